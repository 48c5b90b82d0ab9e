/*
 * Shows a page action sheet as a RecyclerView list and reports the user's choices to an
 * ActionListener. onCreateView builds the list view, and onViewCreated registers one delegate per
 * item class and fills the list. Later changes rebuild the whole list through buildItems and apply
 * it with a DiffUtil diff. The rows depend on the url, title and flag arguments plus sourceType
 * and settingsShown. Each ActionItem3 id from 1 to 8 maps to one branch of handleAction.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import app.di.AppAccessor;
import app.storage.WebViewSettings;
import builder.ViewBuilder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsFragment3 extends BaseFragment {
    public MultiTypeAdapter adapter;
    public WebViewSettings presenter;
    public RecyclerView recyclerView;
    /**
     * 0 shows no setting toggle. 3 turns on the swatch and font-size controls until settingsShown
     * is set.
     */
    public int sourceType;
    /**
     * Set once the close entry (id 8) is tapped. Nothing in this class sets it back, so the swatch
     * and font rows stay hidden from then on.
     */
    public boolean settingsShown;
    public ActionListener listener;

    public interface ActionListener {
        void onBookmark();
        void onChanged();
        void onCopyLink();
        void onDownload();
        void onOpenExternal();
        void onRefresh();
        void onRemove();
        void onReport();
        void onSettingChanged(boolean z);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.presenter = AppAccessor.getSettings();
        // Starts empty, so the first refresh diff inserts every row.
        this.adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);

        UrlResultAdapter urlAdapter = new UrlResultAdapter();
        urlAdapter.setListener(new UrlResultAdapter.ItemActionListener() {
            @Override
            public void onFirstAction() {
                handleAction(5);
            }

            @Override
            public void onSecondAction() {
                handleAction(6);
            }
        });
        // The two header buttons map to refresh (5) and copy link (6).
        adapter.register(PageHeaderItem.class, urlAdapter);

        ClickableAdapter textDelegate = new TextItemDelegate();
        textDelegate.setClickListener((view2, pos, item) -> {
            ActionItem3 action = (ActionItem3) item;
            handleAction(action.getActionId());
        });
        textDelegate.setLongClickListener((view2, pos, item) -> {
            ActionItem3 action = (ActionItem3) item;
            // Long press on the close entry asks the listener to remove
            if (8 == action.getActionId()) {
                if (listener != null) {
                    listener.onRemove();
                }
                // Returning true marks the long press as handled; any other id is left unhandled.
                return true;
            }
            return false;
        });
        adapter.register(ActionItem3.class, textDelegate);

        FontSizeBinder fontBinder = new FontSizeBinder();
        // Font size and swatch changes are saved to the store first, then reported through
        // onChanged.
        fontBinder.setListener(size -> {
            presenter.setFontSize(size);
            notifyListenerRefresh();
        });
        adapter.register(IntValueHolder.class, fontBinder);

        SwatchAdapter swatchAdapter = new SwatchAdapter();
        swatchAdapter.setDimSelected(presenter.isDimmed());
        swatchAdapter.setListener(color -> {
            presenter.setSwatchColor(color);
            notifyListenerRefresh();
        });
        adapter.register(SwatchItem.class, swatchAdapter);

        // recyclerView was created in onCreateView, which must run before this.
        recyclerView.setAdapter(adapter);
        refreshItems();
    }

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds7.pageActionsTitle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) new ViewBuilder(
                new RecyclerView(getContext()),
                new FrameLayout.LayoutParams(-1, -1))
                .applyTo(given -> {
                    RecyclerView view = (RecyclerView) given;
                    view.setLayoutManager(new LinearLayoutManager(getContext()));
                    view.setItemAnimator(new DefaultItemAnimator());
                    ViewStyles.disableOverscroll(view);
                }).getView();

        ContentFrame container2 = new ContentFrame(getContext());
        container2.addView(recyclerView);
        return container2;
    }

    @Override
    public void onDestroyView() {
        ViewUtils.focusFirstItem(recyclerView);
        super.onDestroyView();
    }

    public final List buildItems() {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }

        String url = args.getString("url");
        String pageTitle = args.getString("title");
        // Bit 1 marks a download and bit 2 selects the alternate report label; flag 3 sets both
        // and flag 0 sets neither.
        int flags = args.getInt("flag");

        boolean hasDownload = (flags & 1) != 0;
        boolean isLandscape = (flags & 2) != 0;

        UrlHelper urlHelper = UrlHelper.INSTANCE;
        boolean isWeb = urlHelper.isHttpScheme(url);
        // canBookmark is only true for non-http URLs that an installed app can open.
        boolean canBookmark = !isWeb && IntentUtils.canResolve(getContext(), url);

        ArrayList items = new ArrayList();

        items.add(new PageHeaderItem(url, pageTitle, hasDownload));

        // Example: sourceType 3 with settingsShown false yields the header, swatch, font size, the
        // toggle (7) with the disable label, and close (8). After close is tapped, the regular
        // actions and the toggle appear instead.
        boolean showFullControls = !settingsShown && sourceType == 3;

        if (showFullControls) {
            items.add(new SwatchItem(presenter.getSwatchColor()));
            items.add(new IntValueHolder(presenter.getFontSize()));
        } else {
            if (hasDownload) {
                items.add(new ActionItem3(1, getString(ResourceIds7.downloadLabel)));
            }
            if (isWeb) {
                items.add(new ActionItem3(2, getString(ResourceIds7.openExternalLabel)));
            }
            items.add(new ActionItem3(3,
                    getString(isLandscape ? ResourceIds7.reportAltLabel : ResourceIds7.reportLabel)));
            // The bookmark entry needs the page-options setting on and a non-empty http URL. That
            // URL must not be excluded by the remote config and must match the registry rules.
            if (AppAccessor.getSettings().getPageOptions().isEnabled()
                    && !canBookmark
                    && url != null && !url.isEmpty()
                    && isWeb
                    && !RemoteFeatureLoader.getConfigService().isExcluded(url)
                    && UrlRegistry.getInstance().getRules().matches(url)) {
                items.add(new ActionItem3(4, getString(ResourceIds7.bookmarkLabel)));
            }
        }

        // The toggle label follows the current state: disable when sourceType is 3, enable
        // otherwise.
        if (sourceType != 0) {
            items.add(new ActionItem3(7,
                    getString(sourceType == 3 ? ResourceIds7.disableSettingLabel : ResourceIds7.enableSettingLabel)));
        }
        if (showFullControls) {
            items.add(new ActionItem3(8, getString(ResourceIds7.closeSettingsLabel)));
        }

        return items;
    }

    public final void handleAction(int action) {
        // Returns before the switch, so even id 8, which only touches this fragment, does nothing
        // without a listener.
        if (listener == null) {
            return;
        }
        switch (action) {
            case 1:
                listener.onDownload();
                break;
            case 2:
                listener.onOpenExternal();
                break;
            case 3:
                listener.onReport();
                break;
            case 4:
                listener.onBookmark();
                break;
            case 5:
                listener.onRefresh();
                break;
            case 6:
                listener.onCopyLink();
                break;
            case 7:
                // Asks for the opposite of the current state: true unless sourceType is already 3.
                listener.onSettingChanged(sourceType != 3);
                break;
            case 8:
                settingsShown = true;
                // Rebuilding drops the swatch, font and close rows because showFullControls is now
                // false.
                refreshItems();
                break;
        }
    }

    public final void notifyListenerRefresh() {
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setSourceType(int type) {
        // Setting the same type is a no-op, so no needless diff is run.
        if (sourceType == type) {
            return;
        }
        this.sourceType = type;
        refreshItems();
    }

    private void refreshItems() {
        // getString and getArguments need an attached fragment. A type set before attachment is
        // picked up when onViewCreated builds the list.
        if (!isAdded()) {
            return;
        }
        submitItems(buildItems());
    }

    private void submitItems(List newItems) {
        // The diff must be computed against the old list before setItems replaces it, then
        // dispatched so only the changed rows update.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ItemDiffCallback(adapter.getItems(), newItems));
        adapter.setItems(newItems);
        result.dispatchUpdatesTo(adapter);
    }
}
