/*
 * Activity that hosts one browser screen for Custom Tabs launches. onCreate chooses a light or
 * dark theme from the intent's colour-scheme extra or from the device setting, then builds a
 * full-screen container. It hands the intent extras, plus the URL and a custom-tab flag, to
 * BrowserFragment, or shows CalviRixFragment when the session store asks for it. Later intents go
 * to the first attached fragment that accepts them, and finishing while this is the task root
 * removes the whole task.
 */
package mark.via;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valmeno.support.utils.DarkModeUtils;
import com.valmeno.support.utils.FragmentUtils;

import app.di.AppAccessor;

import app.fragment.IntentHandler;

import mark.via.browser.BrowserFragment;

import app.calvirix.CalviRixFragment;

import app.storage.WebViewSettings;

import app.resources.ids.StyleIds;

import app.util.BuildConfig;
import app.util.DefaultSettings;
import app.util.WindowInsetsUtils;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;
import android.view.ViewGroup;

import builder.ViewBuilder;

/**
 * Chrome Custom Tabs Activity
 */
public class CustomTab extends FragmentActivity {

    /**
     * Shared with FragmentUtils, so the container built in onCreate carries the id that the
     * fragment transactions target.
     */
    public static final int containerId = FragmentUtils.CONTAINER_ID;

    public BrowserFragment getBrowserFragment() {
        // Looks the fragment up by the class-name tag set in showBrowserFragment. The result is
        // null while CalviRixFragment is shown instead, or before the asynchronous commit has run.
        Fragment f = getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        return f instanceof BrowserFragment ? (BrowserFragment) f : null;
    }

    public final void showBrowserFragment(Bundle args) {
        if (AppAccessor.getSessionStore().isCalviRixNeeded()) {
            FragmentUtils.showFragment(this, CalviRixFragment.class, CalviRixFragment.createArguments(1), null);
        } else {
            // The class-name tag given here is what getBrowserFragment searches for.
            getSupportFragmentManager().beginTransaction()
                    .replace(containerId, BrowserFragment.class, args, BrowserFragment.class.getName())
                    .commit();
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // An empty language keeps the base context as it is. Otherwise a new Configuration
        // receives the locale, and the context built from it becomes the activity's base, so
        // resources resolve in that language.
        String lang = AppAccessor.getPreferences().getLanguage();

        if (!TextUtils.isEmpty(lang)) {
            Configuration configuration = new Configuration();
            DefaultSettings.updateLocale(base, configuration, lang);
            DefaultSettings.updateConfiguration(configuration);
            Context c = base.createConfigurationContext(configuration);

            super.attachBaseContext(c);
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void finish() {
        // On Lollipop and later, when this activity is the task root, the task is removed too, so
        // no empty Custom Tab entry stays in recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isTaskRoot()) {
            finishAndRemoveTask();
        } else {
            super.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle args = intent == null ? null : intent.getExtras();
        if (args == null) {
            args = new Bundle();
        }

        WebViewSettings prefs = AppAccessor.getPreferences();
        // A value of 0, which is also the result when the extra is absent, follows the device dark
        // mode and stores it in preferences. A value of 2 picks the dark theme, and any other
        // value, such as 1, picks the light one.
        final int colorScheme = args.getInt("androidx.browser.customtabs.extra.COLOR_SCHEME", 0);
        if (colorScheme == 0) {
            prefs.updateNightMode(DarkModeUtils.isDarkMode(this));
            setTheme(prefs.isNightMode() ? StyleIds.DARK : StyleIds.LIGHT);
        } else {
            setTheme(colorScheme == 2 ? StyleIds.DARK : StyleIds.LIGHT);
        }

        // The theme is set before super.onCreate so it applies to the window being created.
        super.onCreate(savedInstanceState);

        FrameLayout container = (FrameLayout) new ViewBuilder(new FrameLayout(this), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).id(containerId).build();
        setContentView(container);
        BuildConfig.init(this);

        if (intent != null) {
            // getDataString may be null, in which case KEY_URL is stored as null.
            args.putString("KEY_URL", intent.getDataString());
        }

        args.putBoolean("CUSTOM_TAB", true);
        showBrowserFragment(args);

        // Posted so the check runs once the container is attached; null insets count as no cutout.
        container.post(() -> {
            final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(container);
            WindowInsetsUtils.applyCutoutFlag(insets != null && insets.getDisplayCutout() != null);
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        // Stops at the first IntentHandler that reports handling the intent; if none does, the
        // intent goes nowhere.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IntentHandler && ((IntentHandler) fragment).handlesIntent(intent)) {
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus changes reach the fragment only while a BrowserFragment is present.
        final BrowserFragment fragment = getBrowserFragment();
        if (fragment != null) {
            fragment.setWindowFocus(hasFocus);
        }
    }
}
