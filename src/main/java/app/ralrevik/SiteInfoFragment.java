/*
 * Shows the detail page for the selected rule: a bold title with the rule name, a clear icon, and
 * a list that starts with a status line, a header, an optional host label and an action, followed
 * by the rule's scripts. It reads a SiteViewModel scoped to the parent fragment, so onCreate must
 * find a parent before onViewCreated uses viewModel. onCreateView builds the views, and
 * onViewCreated wires the adapter and three observers. A new selected rule or newly loaded scripts
 * rebuild the whole list, while an enabled change only rewrites the status row. Taps go back to
 * the view model as a tab id or a pending item.
 */
package app.ralrevik;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import adapter.ItemCallbacks;
import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import app.fragment.AccessibleHideFragment;

import ui.list.ItemLayout;
import ui.list.ItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.list.ListItem;

import mark.via.common.widget.SizedLinearLayoutManager;
import mark.via.common.widget.ThemedContext;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.bookmarks2.UrlHelper;

import app.script2.ScriptMeta;

import app.util.ViewStyles;

public class SiteInfoFragment extends AccessibleHideFragment {
    public TextView titleView;
    public ImageView iconView;
    /**
     * Holds the last list given to the adapter; updateStatusText edits its first entry in place.
     */
    public List<ListItem> items = Collections.EMPTY_LIST;
    public MultiTypeAdapter adapter;
    public RecyclerView listView;
    public SiteViewModel viewModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ids are generated up front so each view can name the others in its rule calls before
        // any of them is added to the root.
        int titleId = ViewUtils.generateId();
        int iconId = ViewUtils.generateId();

        titleView = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(titleId).paddingSides(TypedValue.COMPLEX_UNIT_DIP, 6, 16, 16, 16).rule(2, iconId).apply(v -> {
            TextView view = (TextView) v;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
            view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.TEXT_COLOR));
            view.setText(ResourceIds.TEXT_NO_RULES);
            TextViewUtils.setSingleLineEllipsis(view);
            ViewStyles.setRtlTextDirection(view);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            TextViewUtils.applyDefaultTypeface(view);
        }).build();
        // The icon has a fixed width of 48 dp and is tappable; its click is wired in
        // onViewCreated.
        iconView = (ImageView) new ViewBuilder(new ImageView(requireContext()), new RelativeLayout.LayoutParams(ViewUtils.dpToPx(requireContext(), 48.0f), ViewGroup.LayoutParams.WRAP_CONTENT)).id(iconId).background(ActivityUtils.getDrawable(requireContext(), DrawableRes.SELECTABLE_BACKGROUND)).padding(TypedValue.COMPLEX_UNIT_DIP, 13).rule(16, titleId).rule(128, titleId).apply(v -> {
            ImageView image = (ImageView) v;
            image.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.CLEAR_ICON, ResourceIds.FALLBACK_ICON));
            image.setContentDescription(getString(ResourceIds.TEXT_CLEAR_DESC));
            image.setColorFilter(ColorUtils.getColor(requireContext(), ColorRes.ICON_COLOR));
        }).build();
        listView = (RecyclerView) new ViewBuilder(new ThemedContext(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rule(32, titleId).apply(v -> {
            ThemedContext context = (ThemedContext) v;
            SizedLinearLayoutManager layoutManager = new SizedLinearLayoutManager(requireContext());
            // The list height is capped by both a share of the screen and a dp limit. For example,
            // on a 2000 px screen where dpToPx gives 1800 for 600 and 600 for 200: max = min(1000,
            // 1800) = 1000 and min = min(500, 600) = 500.
            int maxHeight = Math.min(ViewUtils.getScreenHeight(requireContext()) / 2, ViewUtils.dpToPx(requireContext(), 600.0f));
            int minHeight = Math.min(ViewUtils.getScreenHeight(requireContext()) / 4, ViewUtils.dpToPx(requireContext(), 200.0f));
            layoutManager.setMaxHeight(maxHeight);
            layoutManager.setMinHeight(minHeight);
            context.setLayoutManager(layoutManager);
            ViewStyles.disableOverScrollGlow(context);
            ViewStyles.applyFastScroll(context);
        }).build();

        RelativeLayout root = (RelativeLayout) new ViewBuilder(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();

        root.addView(titleView);
        root.addView(listView);
        // Because it is added last, the icon is drawn above the title and the list wherever their
        // bounds overlap.
        root.addView(iconView);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        View contentView = getView();
        if (contentView != null) {
            // Asks for a fresh measure and layout of the whole page each time the fragment
            // resumes.
            contentView.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Posts tab id 0 to the view model; this fragment does nothing else on the tap.
        iconView.setOnClickListener(v -> viewModel.setTabId(0));
        // The adapter starts empty; updateItems supplies the real rows.
        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder binder = new ItemCallbacks<ListItem>() {

            @Override
            public void bind(ItemViewHolder holder, ListItem item, int position) {
                holder.setText(ItemLayout.titleId, item.getTitle());
            }

            @Override
            public View createView(ViewGroup parent) {
                return ItemLayout.builder().create(parent);
            }
        };

        // A tapped row is posted as the view model's pending item rather than handled here.
        binder.setOnItemClick((itemView, position, item) -> {
            viewModel.setPendingItem((ListItem) item);
        });
        adapter.register(ListItem.class, binder);
        listView.setAdapter(adapter);

        viewModel.selectedRuleLive.observe(getViewLifecycleOwner(), data -> {
            ScriptMeta rule = (ScriptMeta) data;
            titleView.setText(rule.getName());
            // The script list is read at this moment, so the page has no script rows while the
            // script map is not loaded; the host scripts observer below rebuilds the list once the
            // map arrives.
            updateItems(rule, viewModel.getScripts());
        });

        // Only the status row changes, so a toggle does not rebuild the list.
        viewModel.enabledLive.observe(getViewLifecycleOwner(), data -> updateStatusText((Boolean) data));
        viewModel.getHostScriptsLive().observe(getViewLifecycleOwner(), data -> updateItems(viewModel.getSelectedRule(), viewModel.getScripts()));
    }

    /**
     * Rebuilds every row from scratch in a fixed order: status, header, optional host label,
     * action, then one row per script. A null rule counts as disabled, which also drops the host
     * label.
     */
    public final void updateItems(ScriptMeta rule, List<String> scripts) {
        List<ListItem> newItems = new ArrayList<>();
        boolean isEnabled = rule != null && rule.isEnabled();

        int statusTextId = isEnabled ? ResourceIds.TEXT_ENABLED : ResourceIds.TEXT_DISABLED;
        newItems.add(new ListItem(2, getString(statusTextId)));
        newItems.add(new ListItem(1, getString(ResourceIds.TEXT_HEADER)));
        String host = null;
        if (isEnabled && UrlHelper.INSTANCE.isHttpScheme(viewModel.getUrl())) {
            host = UrlHelper.INSTANCE.getHostname(viewModel.getUrl());
        }
        // A host label needs more than three characters: a host of "abc" is skipped, while "abcd"
        // is shown.
        if (isEnabled && host != null && host.length() > 3) {
            String formattedHost = getString(ResourceIds.TEXT_HOST_LABEL, host);
            newItems.add(new ListItem(4, formattedHost));
        }
        newItems.add(new ListItem(3, getString(ResourceIds.TEXT_ACTION)));

        // A null or empty script list adds no rows after the action row.
        if (scripts != null && !scripts.isEmpty()) {
            for (String script : scripts) {
                newItems.add(new ListItem(-1, script));
            }
        }
        // The list is kept in the field so later status updates change the same list the adapter
        // shows.
        this.items = newItems;
        adapter.setItems(newItems);
        adapter.notifyDataSetChanged();
    }

    /**
     * Index 0 is the status row, which updateItems always adds first; its ListItem is updated and
     * only that row is redrawn.
     */
    public final void updateStatusText(boolean enabled) {
        int textId = enabled ? ResourceIds.TEXT_ENABLED : ResourceIds.TEXT_DISABLED;
        items.get(0).setTitle(getString(textId));
        adapter.notifyItemChanged(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // viewModel stays null when getParentFragment() returns null.
        if (getParentFragment() != null) {
            // Scoping to the parent fragment gives this page and SiteScriptsFragment the same
            // SiteViewModel when they share a parent.
            viewModel = new ViewModelProvider(getParentFragment()).get(SiteViewModel.class);
        }
    }
}
