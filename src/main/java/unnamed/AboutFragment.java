/*
 * Shows the about page: an app header row followed by link and action rows, some of which appear
 * only under the LocaleInfo checks or BuildConfig.isChinaEdition(). createAboutItems builds the
 * settings-search entries for the same rows under the same conditions, so the two lists must be
 * kept in step whenever a row is added or removed. Clicking a row dispatches on its id in
 * onItemClick. Most ids open a URL through openUrl; the others open another fragment, an email
 * chooser or an action on the host activity. Tapping the header opens the log viewer, and a long
 * press opens the system WebView developer screen.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;

import mark.via.Shell;
import mark.via.settings.search.SettingsSearchLocator;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import app.util.ViewStyles;
import com.valmeno.support.widget.TitleBar;
import com.drakeet.multitype.MultiTypeAdapter;

public class AboutFragment extends RecyclerListFragment {

    public static List createAboutItems(Context context) {
        int[] parents = new int[] {ResourceIds7.aboutTitle};
        final SearchIndexBuilder builder = new SearchIndexBuilder(context, AboutFragment.class, parents);

        // Row 12 is offered only outside the international channel, the same check onViewCreated
        // uses.
        if (!LocaleInfo.isInternational()) {
            builder.add(12, ResourceIds7.aboutAction);
        }

        // Row 5 appears in the international channel or in either of the two locales that
        // LocaleInfo tests.
        if (LocaleInfo.isInternational() || LocaleInfo.isTelegramLocale() || LocaleInfo.isAlternateTelegramLocale()) {
            builder.add(5, ResourceIds7.telegramGroup);
        }

        if (BuildConfig.isChinaEdition()) {
            builder.add(6, ResourceIds7.qqGroup);
        }

        builder.add(13, ResourceIds7.feedbackEmail);

        if (BuildConfig.isChinaEdition()) {
            builder.add(14, ResourceIds7.wechat);
        }

        builder.add(4, ResourceIds7.sourceCode);
        builder.add(2, ResourceIds7.website);
        builder.add(3, ResourceIds7.manual);

        builder.add(1, ResourceIds7.credits);

        if (BuildConfig.isChinaEdition()) {
            // This row has a literal title rather than a string resource, so it is added through
            // addEntry with an explicit key.
            builder.addEntry("about.filing", 16, "备案号");
        }

        return builder.build();
    }

    private void onItemClick(View view, int position, ActionItem3 item) {
        // Ids with no case do nothing.
        switch (item.getId()) {
            case 1: {
                FragmentUtils.open(this, CreditsFragment.class);
                break;
            }
            case 2: {
                openUrl(AppServices.getSettings().getWebsiteUrl());
                break;
            }
            case 3: {
                openUrl(AppServices.getSettings().getManualUrl());
                break;
            }
            case 4: {
                openUrl("https://source.example/app");
                break;
            }
            case 5: {
                // The first address is used only when the build is international and
                // isChinaEdition() is false; every other combination gets the second address.
                if (LocaleInfo.isInternational() && !BuildConfig.isChinaEdition()) {
                    openUrl("http://app.example/contact/telegram/");
                } else {
                    openUrl("http://app.example/contact/telegram-zh/");
                }
                break;
            }
            case 6: {
                openUrl("http://app.example/contact/qqgroup/");
                break;
            }
            case 7: {
                showDisclaimer();
                break;
            }
            case 9: {
                openUrl("https://social.example/developer");
                break;
            }
            case 10: {
                openUrl("https://microblog.example/u/developer");
                break;
            }
            case 12: {
                // The action runs only when the hosting activity is a Shell, so under any other
                // host this row does nothing.
                Object settings = getActivity();
                if (settings instanceof Shell) {
                    MessageUtils.showMessage(getContext(), ResourceIds7.aboutActionMessage, ResourceIds10.noticeIcon);
                    Shell shell = (Shell)settings;
                    shell.runAboutAction();
                }

                break;
            }
            case 13: {
                // The three empty strings leave the rest of the email intent blank, and the
                // chooser is titled with the feedback label.
                Intent intent = IntentFactory.createEmailIntent(
                        "contact@mail.example", "", "", "");
                startActivity(Intent.createChooser(intent, getString(ResourceIds7.feedbackEmail)));
                break;
            }
            case 14: {
                openUrl("http://app.example/contact/wechat/");
                break;
            }
            case 15: {
                openUrl("https://support.example/product/app");
                break;
            }
            case 16: {
                openUrl("https://beian.miit.gov.cn/");
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator and no overscroll effect are used, because the rows are built once here
        // and never updated.
        recyclerView.setItemAnimator(null);

        ViewStyles.disableOverscroll(recyclerView);

        // Both flags are read once. The rows below must follow the same conditions and order as
        // createAboutItems.
        boolean qEdition = BuildConfig.isChinaEdition();
        boolean channel = LocaleInfo.isInternational();
        List items = new ArrayList();
        // The header row always comes first and is bound by infoAdapter rather than by the row
        // adapter.
        items.add(new AppInfoItem(
                getString(ResourceIds7.appName),
                "7.6.1",
                BuildConfig.getBuildLabel(),
                getString(ResourceIds7.appSummary),
                ResourceIds10.appIcon));

        if (!channel) {
            items.add(new ActionItem3(12, getString(ResourceIds7.aboutAction)));
        }

        if (channel || LocaleInfo.isTelegramLocale() || LocaleInfo.isAlternateTelegramLocale()) {
            items.add(new ActionItem3(5, getString(ResourceIds7.telegramGroup)));
        }

        if (qEdition) {
            items.add(new ActionItem3(6, getString(ResourceIds7.qqGroup)));
        }

        items.add(new ActionItem3(13, getString(ResourceIds7.feedbackEmail)));

        if (qEdition) {
            items.add(new ActionItem3(14, getString(ResourceIds7.wechat)));
        }

        items.add(new ActionItem3(4, getString(ResourceIds7.sourceCode)));
        items.add(new ActionItem3(2, getString(ResourceIds7.website)));
        items.add(new ActionItem3(3, getString(ResourceIds7.manual)));

        items.add(new ActionItem3(1, getString(ResourceIds7.credits)));

        if (qEdition) {
            items.add(new ActionItem3(16, "备案号", "沪ICP备0000000000号-1A"));
        }

        MultiTypeAdapter adapter = new MultiTypeAdapter(items);

        final AppInfoAdapter infoAdapter = new AppInfoAdapter();
        infoAdapter.setClickAction(v -> {
            openFeedback();
        });
        infoAdapter.setLongClickAction(v -> {
            openWebViewDevUi();
            // Returning true marks the long press as handled.
            return true;
        });

        adapter.register(AppInfoItem.class, infoAdapter);
        adapter.register(ActionItem3.class, new FaviconAdapter((v, position, item) -> {
            onItemClick(v, position, (ActionItem3)item);
        }));

        recyclerView.setAdapter(adapter);

        SettingsSearchLocator.attach(this, recyclerView);
    }

    @Override
    public void buildSearchIndex(TitleBar toolbar) {
        super.buildSearchIndex(toolbar);
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.aboutTitle);
    }

    public final void openUrl(String url) {
        // Null or empty URLs are ignored, for example an unset website or manual address from the
        // settings.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        IntentUtils.openInBrowser(getContext(), url);
    }

    public final void openFeedback() {
        FragmentUtils.open(this, LogViewerFragment.class);
    }

    public final void showDisclaimer() {
        DialogBuilder builder = DialogBuilder.create(getContext())
                .setTitleRes(ResourceIds7.disclaimerTitle)
                .setMessageRes(ResourceIds7.disclaimerMessage)
                .setCheckButtonRes(android.R.string.ok, null);
        builder.show();
    }

    public final void openWebViewDevUi() {
        // Implicit intent for the system WebView developer screen. Where nothing handles it,
        // startActivity throws and the exception is swallowed, so the long press simply does
        // nothing.
        Intent intent = new Intent("com.android.webview.SHOW_DEV_UI");
        try {
            startActivity(intent);
        } catch (Exception ignored) {
        }
    }
}
