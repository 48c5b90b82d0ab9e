/*
 * Builds the content-blocking settings page as a list of rows and turns row clicks into preference
 * writes or navigation. onViewCreated reads WebViewSettings to build two checkable toggles, a
 * third when isAdvancedAvailable holds, and two navigation rows, all on one MultiTypeAdapter that
 * sends checkable rows to onItemClick and plain rows to onNavClick. The dependencies are injected
 * in onAttach, before any of this runs. Toggling the subscription-filter row sets changed, and
 * onPause then pushes preferences.isBlockingEnabled() to the ContentFilter on a worker thread.
 * buildSearchItems gives settings search the same row ids, so a search hit can highlight the
 * matching row.
 */
package app.filters.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.widget.TitleBar;

import contentfilter.ContentFilter;

import app.di.AppAccessor;

import features.FeatureFlags;

import app.fragment.ListPageFragment;

import java.util.ArrayList;
import java.util.List;

import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import app.resources.ids.ResourceIds;

import app.storage.DarkModeFlags;
import app.storage.ExtendedFlags;
import app.storage.WebSettingsFlags;
import app.storage.WebViewSettings;

import app.util.BuildConfig;
import app.util.ChannelUtils;
import app.util.FileLabels;
import app.util.ThreadUtils;
import app.util.ToolbarTitle;
import app.util.WebSecurity;

public class ContentBlockFragment extends ListPageFragment {
    /**
     * Receives the blocking state in onPause; assignable through ContentBlockFragmentInjector.
     */
    public ContentFilter settings;
    public WebViewSettings preferences;
    /**
     * Set only when the subscription-filter row is toggled, and nothing here resets it, so every
     * later pause of this instance pushes the state again.
     */
    public boolean changed = false;
    public MultiTypeAdapter adapter;

    /**
     * Row ids, shared by the list items and the settings-search entries so a search hit maps to
     * its row; they must stay distinct because both click handlers switch on them.
     */
    private static final int CONTENT_BLOCK_ENABLE = 1;
    private static final int CONTENT_BLOCK_SUBSCRIPTION = 2;
    private static final int CONTENT_BLOCK_FILTER = 3;
    private static final int CONTENT_BLOCK_FILE = 4;
    private static final int CONTENT_BLOCK_ADVANCE = 5;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Injection happens here, before onViewCreated, because the view code reads preferences
        // straight away.
        AppAccessor.getAppFromContext(context).inject(this);
    }

    /**
     * Advanced blocking is offered only on dev or internal builds, and there only when
     * the feature toggles (FeatureFlags) allow it.
     */
    public static boolean isAdvancedAvailable() {
        if (!ChannelUtils.isDevBuild() && !BuildConfig.isInternalBuild()) {
            return false;
        }
        return FeatureFlags.instance().isSupported();
    }

    @Override
    public void onPause() {
        if (changed) {
            // Both the read of preferences and the write to settings run inside the task, so the
            // value pushed is whatever preferences hold when the worker runs it.
            ThreadUtils.execute(() -> settings.setEnabled(preferences.isBlockingEnabled()));
        }

        super.onPause();
    }

    public static List buildSearchItems(Context context) {
        int[] titleIds = {ResourceIds.settings, ResourceIds.content_block};
        SearchItemBuilder builder =
            new SearchItemBuilder(context, ContentBlockFragment.class, titleIds);
        builder.addWithKeywords(ContentBlockFragment.CONTENT_BLOCK_ENABLE, ResourceIds.content_block);
        builder.addWithKeywords(ContentBlockFragment.CONTENT_BLOCK_SUBSCRIPTION, ResourceIds.subscription_filter);
        builder.addWithKeywords(ContentBlockFragment.CONTENT_BLOCK_FILTER, ResourceIds.filter_rules);
        builder.addWithKeywords(ContentBlockFragment.CONTENT_BLOCK_FILE, ResourceIds.subscriptions);

        // Uses the same check that decides whether onViewCreated builds the advanced row, so
        // search never offers a row that is not on the page.
        if (isAdvancedAvailable()) {
            builder.addWithKeywords(ContentBlockFragment.CONTENT_BLOCK_ADVANCE, ResourceIds.advanced_blocking);
        }

        return builder.getItems();
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.content_block);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<ListItem> items = new ArrayList<>();

        final WebSettingsFlags webFlags = preferences.getWebFlags();
        final boolean enabled = webFlags.isBlockingEnabled();
        String text;
        // Off shows a fixed label; on shows the rule count plus a label derived from the rule file
        // path, the same text onItemClick rebuilds after a toggle.
        if (!enabled) {
            text = getString(ResourceIds.disabled);
        } else {
            final int ruleCount = preferences.getRuleCount();
            final String filename = preferences.getFilePath();
            String name = FileLabels.label(getContext(), filename);
            text = getString(ResourceIds.rule_count_summary, ruleCount, name);
        }
        items.add(new CheckableItem(
            ContentBlockFragment.CONTENT_BLOCK_ENABLE,
            getString(ResourceIds.content_block),
            text,
            enabled));
        // This row's checked state comes from preferences.isBlockingEnabled(), while the first
        // row's comes from the web flags, so the two toggles are stored separately.
        items.add(new CheckableItem(
            ContentBlockFragment.CONTENT_BLOCK_SUBSCRIPTION,
            getString(ResourceIds.subscription_filter),
            getString(ResourceIds.subscription_filter_summary),
            preferences.isBlockingEnabled()));

        items.add(new ListItem(
            ContentBlockFragment.CONTENT_BLOCK_FILTER,
            getString(ResourceIds.filter_rules),
            getString(ResourceIds.filter_rules_summary)));
        items.add(new ListItem(
            ContentBlockFragment.CONTENT_BLOCK_FILE,
            getString(ResourceIds.subscriptions),
            getString(ResourceIds.subscriptions_summary)));

        final FeatureFlags feature = FeatureFlags.instance();
        boolean advance = feature.isSupported();
        // The row is built whenever advanced blocking is available, checked only when WebSecurity
        // also reports enabled, and greyed out rather than hidden when FeatureFlags reports no
        // support.
        if (isAdvancedAvailable()) {
            CheckableItem adapterItem = new CheckableItem(
                ContentBlockFragment.CONTENT_BLOCK_ADVANCE,
                getString(ResourceIds.advanced_blocking),
                getString(ResourceIds.advanced_blocking_summary),
                advance && WebSecurity.isEnabled());
            adapterItem.setEnabled(advance);
            items.add(adapterItem);
        }

        adapter = new MultiTypeAdapter(items);
        // The casts hold because each binder is registered for exactly one item class: plain rows
        // go to onNavClick, checkable rows to onItemClick.
        adapter.register(ListItem.class, new ListItemAdapter((v, pos, item) -> {
            onNavClick(v, pos, (ListItem) item);
        }));
        adapter.register(CheckableItem.class,
            new CheckableItemAdapter((v, pos, item) -> {
                onItemClick(v, pos, (CheckableItem) item);
            }));

        LinearLayoutManager layout = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setItemAnimator(null); // 去除渐变效果
        recyclerView.setAdapter(adapter);

        // 处理从搜索跳转过来的页面高亮问题
        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    public final void onItemClick(View v, int position, CheckableItem item) {
        final int id = item.getId();
        // The filter and file rows need no case here: they are plain ListItems and reach
        // onNavClick instead.
        switch (id) {
            case CONTENT_BLOCK_ENABLE: {
                final WebSettingsFlags webFlags = preferences.getWebFlags();
                // The row's own checked state is flipped first and then stored, so the row and the
                // saved flag agree after the click.
                item.setChecked2(!item.isChecked2());
                webFlags.setAdBlockPlus(item.isChecked2());
                preferences.setWebFlags(webFlags);
                DarkModeFlags flags = DarkModeFlags.getInstance();
                flags.setApplied(true);

                // The summary is rebuilt the same way onViewCreated builds it, so the redrawn row
                // shows the current rule count and file label.
                if (item.isChecked2()) {
                    item.setSummary(getString(ResourceIds.rule_count_summary, preferences.getRuleCount(),
                        FileLabels.label(getContext(), preferences.getFilePath())));
                } else {
                    item.setSummary(getString(ResourceIds.disabled));
                }
                adapter.notifyItemChanged(position);
                break;
            }
            case CONTENT_BLOCK_SUBSCRIPTION: {
                // Only this toggle marks the page changed, so only it triggers the push to
                // settings in onPause.
                changed = true;
                item.setChecked2(!item.isChecked2());
                preferences.setBlockingEnabled(item.isChecked2());
                adapter.notifyItemChanged(position);
                break;
            }
            case CONTENT_BLOCK_ADVANCE: {
                final ExtendedFlags flags = preferences.getExtendedFlags();
                item.setChecked2(!item.isChecked2());
                flags.setFlag1024(item.isChecked2());
                preferences.setExtendedFlags(flags);
                boolean advance = flags.isFlag1024();
                // The value read back from the flags is applied at once, not deferred to onPause
                // like the subscription toggle.
                WebSecurity.applyPolicy(advance, false);
                adapter.notifyItemChanged(position);
                break;
            }
        }
    }

    /**
     * Only the filter and file rows are plain ListItems, so any other id falls through with no
     * action.
     */
    public final void onNavClick(View v, int position, ListItem item) {
        switch (item.getId()) {
            case CONTENT_BLOCK_FILTER:
                FragmentUtils.open(this, FilterEditorFragment.class);
                break;
            case CONTENT_BLOCK_FILE:
                FragmentUtils.open(this, SubscriptionFragment.class);
                break;
        }
    }
}
