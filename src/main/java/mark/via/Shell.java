/*
 * Main browser activity. Before super.onCreate it injects its fields, applies the night-mode theme
 * and the chosen skin, and sets up the layout. It then builds the fragment container, starts the
 * proxy in the background when its settings enable it, and on a fresh start shows either the
 * browser screen or, when no tab has been opened yet, the agreement screen. It listens for
 * fragment attachment so that FragmentAction fragments can react to each new fragment, forwards
 * keys, focus and new intents to fragments, and re-themes when the device dark mode changes.
 */
package mark.via;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import com.valmeno.support.utils.DarkModeUtils;
import com.valmeno.support.utils.FragmentUtils;

import app.di.AppAccessor;
import app.di.AppInjector;

import mark.via.browser.BrowserFragment;

import app.proxy.ProxyManager;

import app.storage.WebViewSettings;
import app.storage.DarkModeFlags;

import app.resources.ids.StyleIds;
import app.resources.ids.DisplayCutoutHelper;

import app.util.BuildConfig;
import app.util.DefaultSettings;
import app.util.LayoutUtils;
import app.util.ThreadUtils;
import app.util.WindowInsetsUtils;

import app.calvirix.CalviRixFragment;

import agreement.AgreementFragment;

import app.fragment.FragmentAction;
import app.fragment.Hideable;
import app.fragment.IntentHandler;

import app.scheduler.AppSchedulers;

import app.rx.android.MainThreadSchedulers;

import io.reactivex.rxjava3.core.Single;

import app.lifecycle.LifecycleProvider;

import downloads.DownloadTasks;

import unnamed.Pair2;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.ViewCompat;

import prompt.DefaultBrowserPrompt;

import preload.PreloadHelper;

import logging.Logger;

public class Shell extends FragmentActivity implements FragmentOnAttachListener {
    /**
     * Base context exactly as passed to attachBaseContext, before any locale override; null until
     * that call.
     */
    public Context attachedContext = null;
    /**
     * Makes the window relayout in onWindowFocusChanged happen only on the first focus gain.
     */
    public boolean focusHandled;

    /**
     * Filled by injectShell at the start of onCreate, together with settings; both are null before
     * that and are used later in the same method.
     */
    public ProxyManager pageController;

    public WebViewSettings settings;


    @Override
    public void onAttachFragment(FragmentManager fragmentManager, Fragment fragment) {
        // Every FragmentAction already attached is told about the newly attached fragment and the
        // manager it joined.
        for (Fragment item : getSupportFragmentManager().getFragments()) {
            if (item instanceof FragmentAction) {
                ((FragmentAction) item).apply(fragmentManager, fragment);
            }
        }
    }

    public void loadTabs() {
        // Loads the pending download task on the io scheduler and fetches its info only when
        // needsInfo is true. The pair is delivered on the main thread for as long as this
        // activity's lifecycle lasts. A null second element takes the missing-info path. A null
        // result from loadPending, or any failure while loading or fetching, ends up in the error
        // callback and is only logged.
        Single.fromCallable(() -> DownloadTasks.loadPending(this))
                      .map(pendingTask -> new Pair2<>(pendingTask, pendingTask.needsInfo() ? DownloadTasks.fetchInfo(this, pendingTask) : null))
                      .subscribeOn(AppSchedulers.io())
                      .observeOn(MainThreadSchedulers.getMainScheduler())
                      .to(LifecycleProvider.scopeFor(this))
                      .subscribe(pair -> {
                          if (pair.second == null) {
                              DownloadTasks.handleMissingInfo(this, pair.first);
                          } else {
                              DownloadTasks.handleWithInfo(this, pair.first, pair.second.getStatus());
                          }
                      }, e -> {
                          Logger.error(e);
                      });
    }

    @Override
    public void attachBaseContext(Context base) {
        // Stored before the locale override, so getActiveContext returns the unmodified context.
        this.attachedContext = base;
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

    public BrowserFragment getBrowserFragment() {
        androidx.fragment.app.Fragment f = getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        return f instanceof BrowserFragment ? (BrowserFragment) f : null;
    }

    public Context getActiveContext() {
        // Falls back to this activity when attachBaseContext has not stored a context.
        return this.attachedContext == null ? this : this.attachedContext;
    }

    public void showMainFragment() {
        // Core services start before either screen is shown.
        this.initCoreServices();
        if (AppAccessor.getSessionStore().isCalviRixNeeded()) {
            FragmentUtils.showFragment(this, CalviRixFragment.class, CalviRixFragment.createArguments(1), null);
        } else {
            FragmentUtils.showFragment(this, BrowserFragment.class, null, BrowserFragment.class.getName());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final BrowserFragment fragment = this.getBrowserFragment();
        // Keys go to the fragment only when it exists and accepts keys. If the fragment does not
        // consume the event, normal dispatch follows.
        if (fragment == null || !fragment.canHandleKeys()) {
            return super.dispatchKeyEvent(event);
        }

        if (fragment.handleKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public final void initCoreServices() {
        Context c = this.getApplicationContext();
        // Preloading gets the application context and runs on a worker thread, so it holds no
        // reference to this activity.
        ThreadUtils.execute(() -> PreloadHelper.preload(c));

        BuildConfig.init(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.debug("BrowserApp::onConfigurationChanged, check shouldNightMode2Change");
        super.onConfigurationChanged(newConfig);

        // When updateNightMode returns false, the method ends here and nothing is re-themed.
        boolean shouldNightMode2Change = this.settings.updateNightMode(DarkModeUtils.isDarkMode(this));
        if (!shouldNightMode2Change) {
            return;
        }

        // Handle night mode
        boolean nightMode = this.settings.isNightMode();
        this.setTheme(nightMode ? StyleIds.DARK : StyleIds.LIGHT);
        // Null or detached fragments are skipped, and each remaining Hideable receives the new
        // night flag through setFragmentHidden.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment == null || fragment.isDetached()) {
                continue;
            }
            if (fragment instanceof Hideable) {
                ((Hideable) fragment).setFragmentHidden(nightMode);
            }
        }
        Logger.debug("BrowserApp::shouldNightModeChange, setTheme. night: %s", nightMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final long startTime = SystemClock.elapsedRealtime();
        Logger.debug("Shell::onCreate");

        // Injection comes first because settings and pageController, used just below, are filled
        // by injectShell.
        AppAccessor.getAppFromActivity(this).injectShell(this);

        settings.updateNightMode(DarkModeUtils.isDarkMode(this));
        setTheme(settings.isNightMode() ? StyleIds.DARK : StyleIds.LIGHT);
        // The skin chosen on the skins page (which stores it and restarts this screen) themes the icons.
        String skin = settings.getCurrentSkin();
        // A null or empty skin name clears the skin; otherwise the name is resolved to a file
        // inside the skins directory.
        app.skin.SkinDrawables.setSkin(skin == null || skin.isEmpty() ? null
                : new java.io.File(app.util.FileUtils.getSkinsDir(this), skin).getPath());

        LayoutUtils.setupLayout(this);

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            android.view.WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            DisplayCutoutHelper.setCutoutMode(attr, 1);
        }

        View container = FragmentUtils.createContainer(this);
        setContentView(container);
        // Registered here and removed in onDestroy, so onAttachFragment fires only during this
        // activity's lifetime.
        getSupportFragmentManager().addFragmentOnAttachListener(this);

        // Proxy settings are loaded on the io scheduler, and startProxy runs on the main thread
        // only when they report enabled. The subscription is tied to this activity's lifecycle,
        // and failures are logged as warnings.
        Single.fromCallable(() -> {
            this.pageController.getSettings().load();
            return this.pageController.getSettings().isEnabled();
        })
                   .subscribeOn(AppSchedulers.io())
                   .observeOn(MainThreadSchedulers.getMainScheduler())
                   .to(LifecycleProvider.<Boolean>scopeFor(this))
                   .subscribe(on -> {
                       if (on) {
                           pageController.startProxy();
                       }
                   }, e -> Logger.warn(e));

        // Only on a fresh start is a screen chosen here. After recreation, the fragment manager
        // restores the earlier fragments, so only the core services are started again.
        if (savedInstanceState == null) {
            if (DarkModeFlags.getInstance().isEnabled() || DarkModeFlags.getInstance().isSupported()) {
                ThreadUtils.execute(() -> {
                    DefaultBrowserPrompt.showIfNeeded(this);
                });
            }

            int tabCount = this.settings.getOpenedTabCount();
            // For example, a count of 0 (nothing opened before) shows the agreement screen, while
            // 1 or more goes straight to the main screen.
            if (tabCount >= 1) {
                this.showMainFragment();
            } else {
                FragmentUtils.showFragment(this, AgreementFragment.class, null, null);
            }
        } else {
            this.initCoreServices();
        }

        AppInjector.bindActivity(this);

        // Posted so it runs once the container is attached; null insets count as no cutout.
        container.post(() -> {
            final WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(container);
            WindowInsetsUtils.applyCutoutFlag(insets != null && insets.getDisplayCutout() != null);
        });

        Logger.debug("Shell::onCreate, cost time: %d", SystemClock.elapsedRealtime() - startTime);
    }

    @Override
    public void onDestroy() {
        getSupportFragmentManager().removeFragmentOnAttachListener(this);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }

        for (androidx.fragment.app.Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof IntentHandler && ((IntentHandler) fragment).handlesIntent(intent)) {
                break;
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus gain, the decor view is laid out again with the current window
        // attributes. The work is posted to run after the focus change and is skipped if the view
        // has left the window or the activity is finishing.
        if (hasFocus && !this.focusHandled) {
            this.focusHandled = true;
            final View decor = this.getWindow().getDecorView();
            decor.post(() -> {
                if (decor.isAttachedToWindow() && !this.isFinishing()) {
                    this.getWindowManager().updateViewLayout(decor, this.getWindow().getAttributes());
                }
            });
        }

        final BrowserFragment fragment = this.getBrowserFragment();
        if (fragment != null) {
            fragment.setWindowFocus(hasFocus);
        }
    }
}
