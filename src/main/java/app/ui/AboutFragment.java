/*
 * Builds the app's about page as a list with a header card and contact and info rows, and also
 * supplies a search index for those rows. buildSearchIndex and onViewCreated apply the same
 * channel and edition checks and the same numeric ids, so a row added or removed in one must be
 * matched in the other for search hits to line up with visible rows. Row clicks reach
 * handleItemClick, which acts on the row id and mostly calls openUrl. The header card opens a log
 * page on click and the WebView developer screen on long click.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.drakeet.multitype.MultiTypeAdapter;
import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;
import app.ui.choice.DialogBuilder;
import app.ui3.MenuAdapter;
import app.ui3.ToggleEntry;
import app.util.BrowserLauncher;
import app.util.BuildConfig;
import app.util.ChannelUtils;
import app.util.IntentUtils;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.via.Shell;
import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

public class AboutFragment extends ListPageFragment {
    /**
     * Returns the search entries for this page, and each addWithKeywords call pairs a row id with
     * its title resource. These ids are the same ones handleItemClick switches on, so a search hit
     * maps to the row the list shows. For example, on a non-official channel the first entry added
     * is id 12, the load-tabs row.
     */
    public static List buildSearchIndex(Context context) {
        SearchItemBuilder builder = new SearchItemBuilder(context, AboutFragment.class, new int[]{ResourceIds.about});
        if (!ChannelUtils.isOfficial()) {
            builder.addWithKeywords(12, ResourceIds.load_tabs);
        }
        if (ChannelUtils.isOfficial() || ChannelUtils.isCoolApk() || ChannelUtils.isTestChannel()) {
            builder.addWithKeywords(5, ResourceIds.telegram); // Telegram
        }
        if (BuildConfig.isChinaEdition()) {
            builder.addWithKeywords(6, ResourceIds.qq_group); // QQ 群
        }
        builder.addWithKeywords(13, ResourceIds.email); // 邮箱
        if (BuildConfig.isChinaEdition()) {
            builder.addWithKeywords(14, ResourceIds.wechat); // 微信
        }
        builder.addWithKeywords(4, ResourceIds.github); // GitHub
        builder.addWithKeywords(2, ResourceIds.help);
        builder.addWithKeywords(3, ResourceIds.website);
        builder.addWithKeywords(1, ResourceIds.changelog);
        if (BuildConfig.isChinaEdition()) {
            // The filing entry is added by literal text rather than a resource id, under the key
            // string "about.filing".
            builder.addFiltered("about.filing", 16, "备案号");
        }
        return builder.getItems();
    }

    /**
     * Acts on a clicked row according to its id, and an id with no case does nothing. Every link
     * goes through openUrl, so a blank link from preferences is ignored rather than opened.
     */
    private void handleItemClick(View view, int position, ListItem item) {
        switch (item.getId()) {
            case 1:
                FragmentUtils.startFragment(this, ChangelogFragment.class);
                break;
            case 10:
                openUrl("https://weibo.com/u/1000000001");
                break;
            case 9:
                // twitter
                openUrl("https://twitter.com/example_dev");
                break;
            case 2:
                // The help and website links come from stored preferences, not from constants in
                // this class.
                openUrl(AppAccessor.getPreferences().getLinks().getHelpUrl());
                break;
            case 3:
                openUrl(AppAccessor.getPreferences().getLinks().getWebsiteUrl());
                break;
            case 4:
                // Github
                openUrl("https://github.com/example-dev/example-app");
                break;
            case 5:
                // 电报
                if (ChannelUtils.isOfficial() && !BuildConfig.isChinaEdition()) {
                    openUrl("http://vendor.example/contact/telegram/");
                } else {
                    openUrl("http://vendor.example/contact/telegram-zh/");
                }
                break;
            case 6:
                // QQ 群
                openUrl("http://vendor.example/contact/qqgroup/");
                break;
            case 7:
                showInfoDialog();
                break;
            case 12:
                // Loading tabs needs the host activity to be a Shell; when the page is hosted
                // anywhere else, the click does nothing and no hint is shown.
                androidx.fragment.app.FragmentActivity activity = getActivity();
                if (activity instanceof Shell) {
                    UiUtils.showMessageRes(requireContext(), ResourceIds.load_tabs_hint);
                    ((Shell) activity).loadTabs();
                }
                break;
            case 13:
                // The mail intent is wrapped in a chooser titled with the email label, so the user
                // picks which app handles it.
                Intent intent = IntentUtils.createMailtoIntent("contact@mail.example", "", "", "");
                Intent shareIntent = Intent.createChooser(intent, getString(ResourceIds.email));
                startActivity(shareIntent);
                break;
            case 14:
                openUrl("http://vendor.example/contact/wechat/");
                break;
            case 15:
                openUrl("https://support.qq.com/product/PRODUCT_ID");
                break;
            case 16:
                openUrl("https://beian.miit.gov.cn/");
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no item animator, rows change without animating.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);
        ViewStyles.disableOverScrollGlow(recyclerView);

        // These flags decide which rows are shown below, and the same tests appear in
        // buildSearchIndex.
        boolean isDebug = BuildConfig.isChinaEdition();
        boolean isOfficial = ChannelUtils.isOfficial();

        List items = new ArrayList<>();
        // The header card shows the name, a fixed version text, build info, a summary and the
        // icon. It is the only ToggleEntry, so it is the only row bound by MenuAdapter.
        items.add(new ToggleEntry(getString(ResourceIds.app_name), "7.5.0", BuildConfig.getBuildInfo(), getString(ResourceIds.app_summary), DrawableRes.app_icon));

        if (!isOfficial) {
            items.add(new ListItem(12, getString(ResourceIds.load_tabs)));
        }
        if (isOfficial || ChannelUtils.isCoolApk() || ChannelUtils.isTestChannel()) {
            items.add(new ListItem(5, getString(ResourceIds.telegram))); // Telegram
        }
        if (isDebug) {
            items.add(new ListItem(6, getString(ResourceIds.qq_group))); // QQ 群
        }
        items.add(new ListItem(13, getString(ResourceIds.email))); // 邮箱
        if (isDebug) {
            items.add(new ListItem(14, getString(ResourceIds.wechat))); // 微信
        }

        items.add(new ListItem(4, getString(ResourceIds.github))); // GitHub
        items.add(new ListItem(2, getString(ResourceIds.help)));
        items.add(new ListItem(3, getString(ResourceIds.website)));
        items.add(new ListItem(1, getString(ResourceIds.changelog)));
        if (isDebug) {
            items.add(new ListItem(16, "备案号", "沪ICP备2022019616号-3A")); // 备案号
        }

        MultiTypeAdapter adapter = new MultiTypeAdapter(items);

        MenuAdapter subPageAdapter = new MenuAdapter();
        subPageAdapter.setOnItemClickListener(view1 -> openSubPage());
        // Returning true consumes the long click, so no ordinary click follows it.
        subPageAdapter.setOnItemLongClickListener(view2 -> {
            openWebViewDevUi();
            return true;
        });
        adapter.register(ToggleEntry.class, subPageAdapter);

        // Every other row is a ListItem and reaches handleItemClick together with its position.
        ListItemAdapter listItemBinder = new ListItemAdapter((v, position, item) -> {
            handleItemClick(v, position, (ListItem) item);
        });
        adapter.register(ListItem.class, listItemBinder);

        recyclerView.setAdapter(adapter);
        // Runs after the adapter is attached, so a pending search hit can be found among the rows.
        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.about);

    }


    /**
     * Null or empty links are dropped here, which covers preference links that were never set.
     */
    public final void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        BrowserLauncher.open(requireContext(), url);
    }

    public final void openSubPage() {
        // Reached from a click on the header card.
        FragmentUtils.startFragment(this, DebugLogFragment.class);
    }

    public final void showInfoDialog() {
        DialogBuilder.create(requireContext())
                .setTitleRes(ResourceIds.info_title)
                .setMessageRes(ResourceIds.info_message)
                .setNegativeButtonRes(android.R.string.ok, null)
                .show();
    }

    /**
     * Sends the WebView developer UI action. If no activity handles it, the thrown exception is
     * caught and nothing happens.
     */
    public final void openWebViewDevUi() {
        Intent intent = new Intent("com.android.webview.SHOW_DEV_UI");
        try {
            startActivity(intent);
        } catch (Exception e) {
        }
    }
}
