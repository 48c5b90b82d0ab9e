/*
 * Shows a popup list of actions for a link: a header row, then either appearance controls (color
 * and font size) or plain action rows. onViewCreated reads the preferences and registers one
 * delegate per item type on a MultiTypeAdapter, and each delegate routes its clicks into
 * handleItem or into a preference write. buildItems chooses the rows from the arguments, the mode
 * and the locked flag, and refreshItems diffs them against what the adapter already shows.
 * handleItem maps each row id to one Listener callback, so it and buildItems must agree on the
 * ids.
 */
package app.popup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bookmarks2.UrlHelper;

import app.di.AppAccessor;

import app.list.ListItem;

import app.resources.ids.ResourceIds;

import app.settings2.ArticleDelegate;
import app.settings2.ArticleItem;
import app.settings2.ColorItem;
import app.settings2.ColorPickerDelegate;
import app.settings2.DiffCallback;
import app.settings2.FontSizeDelegate;
import app.settings2.FontSizeItem;
import app.settings2.SingleLineTextDelegate;

import app.storage.WebViewSettings;

import app.util.ViewStyles;

import com.valmeno.support.utils.ViewUtils;


import app.block.UrlBlocklist;

import apps.InstalledAppChecker;

import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActionListFragment extends BasePopupFragment {
    /**
     * Receives every action; when it is null, handleItem and notifyChanged do nothing, though a
     * long press on row 8 is still consumed.
     */
    public Listener listener;

    public RecyclerView listView;
    /**
     * Assigned in onViewCreated; buildItems reads it on the mode-3 path, so building rows there
     * needs onViewCreated to have run first.
     */
    public WebViewSettings tabManager;
    public MultiTypeAdapter adapter;

    /**
     * Mode 0 adds no row 7; mode 3 (while not locked) swaps the action rows for the appearance
     * rows; any other nonzero value adds row 7 with the other label.
     */
    public int mode;

    /**
     * Set by a click on row 8 and never cleared in this class; once true, mode 3 shows the plain
     * action rows instead of the appearance rows.
     */
    public boolean locked;

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds.resad);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tabManager = AppAccessor.getPreferences();

        adapter = new MultiTypeAdapter(Collections.emptyList());
        // The header row's two click targets map to ids 5 and 6, which buildItems never gives to a
        // ListItem.
        var delegate = new ArticleDelegate();
        delegate.setListener(new ArticleDelegate.ArticleActionListener() {
            @Override
            public void onPrimaryClick() {
                handleItem(5);
            }

            @Override
            public void onSecondaryClick() {
                handleItem(6);
            }
        });
        adapter.register(ArticleItem.class, delegate);
        var delegate2 = new SingleLineTextDelegate();
        delegate2.setOnItemClick((itemView, position, data) -> {
            var item = (ListItem) data;
            handleItem(item.getId());
        });
        // Only row 8 reacts to a long press, asking for removal instead of the lock a short click
        // applies; returning false for other rows leaves the press unconsumed.
        delegate2.setOnItemLongClick((itemView, position, data) -> {
            var item = (ListItem) data;
            if (8 == item.getId()) {
                if (listener != null) {
                    listener.onRemove();
                }
                return true;
            }
            return false;
        });
        adapter.register(ListItem.class, delegate2);
        var delegate3 = new FontSizeDelegate();
        // Writes the new size straight into preferences and then reports through notifyChanged;
        // the list itself is not rebuilt.
        delegate3.setListener(size -> {
            tabManager.setFontSize(size);
            notifyChanged();
        });
        adapter.register(FontSizeItem.class, delegate3);
        var delegate4 = new ColorPickerDelegate();
        // The dark-mode flag is read once, when the view is created.
        delegate4.setDarkenColors(tabManager.isDarkMode());
        delegate4.setListener(index -> {
            tabManager.setColorIndex(index);
            notifyChanged();
        });
        adapter.register(ColorItem.class, delegate4);

        listView.setAdapter(adapter);
        refreshItems();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        listView = (RecyclerView) new ViewBuilder(
                new RecyclerView(requireContext()),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                )
        )
                .apply(it -> {
                    var v = (RecyclerView) it;
                    v.setLayoutManager(new LinearLayoutManager(requireContext()));
                    v.setItemAnimator(new DefaultItemAnimator());
                    ViewStyles.disableOverScrollGlow(v);
                })
                .build();

        return listView;
    }

    @Override
    public void focusContent() {
        ViewUtils.focusFirstItem(listView);
    }

    public interface Listener {
        void onNewTab();

        void onOpenInBackground();

        void onShare();

        void onCopyLink();

        void onBookmark();

        void onRemove();

        void onDismiss();

        void onSettings();

        void onToggleMode(boolean desktop);
    }

    public final List buildItems() {
        // Missing arguments behave like an empty Bundle, so url and title are null and flag is 0.
        var args = getArguments() == null ? new Bundle() : getArguments();
        var url = args.getString("url");
        var title = args.getString("title");

        // Bit 1 marks tracker and bit 2 background; flag 3 sets both, flag 2 only background.
        var flag = args.getInt("flag");
        var tracker = (flag & 1) != 0;
        var backgroound = (flag & 2) != 0;

        var httpUrl = UrlHelper.INSTANCE.isHttpScheme(url);
        // The installed-app lookup runs only for non-http urls, so an http url never counts as an
        // app.
        var isApp = !httpUrl && InstalledAppChecker.isInstalled(requireContext(), url);

        var result = new ArrayList();
        result.add(new ArticleItem(url, title, tracker));

        // Example: mode 3 and unlocked gives header, color, font size, row 7 and row 8; after row
        // 8 locks, the same mode gives header, row 3, row 7, plus rows 1, 2 and 4 when their
        // conditions hold.
        var noAd = !locked && mode == 3;
        if (noAd) {
            result.add(new ColorItem(tabManager.getColorIndex()));
            result.add(new FontSizeItem(tabManager.getFontSize()));
        } else {
            if (tracker) {
                result.add(new ListItem(1, getString(ResourceIds.resni)));
            }
            if (httpUrl) {
                result.add(new ListItem(2, getString(ResourceIds.resl0)));
            }
            // Row 3 is always present on this branch; only its label depends on the background
            // bit.
            result.add(new ListItem(3, getString(backgroound ? ResourceIds.resYc : ResourceIds.resXc)));

            // All of these must hold: the setting is enabled, the url is not an installed app, it
            // is non-empty http, it is not blocked, and it is saved (DataStore.getEntry, as the menu checks its item 7).
            var addToHome = AppAccessor.getPreferences().getSettings().isEnabled()
                    && !isApp && null != url && !url.isEmpty() && httpUrl
                    && !UrlBlocklist.getInstance().isBlocked(url)
                    && AppAccessor.getRepository().getEntry(url) != null;
            if (addToHome) {
                result.add(new ListItem(4, getString(ResourceIds.resqi)));
            }
        }
        // Mode 3 uses one label and every other nonzero mode the other.
        if (mode != 0) {
            result.add(new ListItem(
                    7,
                    getString(mode == 3 ? ResourceIds.rest6 : ResourceIds.resQc)
            ));
        }
        if (noAd) {
            result.add(new ListItem(8, getString(ResourceIds.resI8)));
        }

        return result;
    }

    /**
     * Ids come from buildItems rows and the header's two clicks; any id outside 1 to 8 falls
     * through with no action.
     */
    public final void handleItem(int id) {
        if (null == listener) {
            return;
        }

        switch (id) {
            case 1 -> listener.onOpenInBackground();
            case 2 -> listener.onCopyLink();
            case 3 -> listener.onSettings();
            case 4 -> listener.onShare();
            case 5 -> listener.onNewTab();
            case 6 -> listener.onBookmark();
            // Passes true for any mode except 3, so from mode 3 it asks for false.
            case 7 -> listener.onToggleMode(mode != 3);
            // Handled locally: no listener call, just a rebuild with locked set, which drops the
            // appearance rows.
            case 8 -> {
                locked = true;
                refreshItems();
            }
        }
    }

    /**
     * Called after a font size or color write; it only forwards to onDismiss.
     */
    public final void notifyChanged() {
        if (null != listener) {
            listener.onDismiss();
        }
    }

    /**
     * 设立事件监听器
     *
     * @param listener 事件监听器
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    public void setMode(int mode) {
        // An unchanged mode skips the rebuild, so repeated calls with the same value cost nothing.
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        refreshItems();
    }

    private void refreshItems() {
        // When isAdded() is false nothing is built. onViewCreated calls this again after the adapter is
        // attached.
        if (!isAdded()) {
            return;
        }
        submitList(buildItems());
    }

    private void submitList(List list) {
        // The diff is computed before setItems because it reads the old list from the adapter;
        // dispatching after setItems lets the adapter animate from old rows to new.
        var result = DiffUtil.calculateDiff(
                new DiffCallback(adapter.getItems(), list)
        );
        adapter.setItems(list);
        result.dispatchUpdatesTo(adapter);
    }
}
