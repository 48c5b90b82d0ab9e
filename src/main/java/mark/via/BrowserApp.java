/*
 * Application subclass that, when the process starts, builds the dependency graph, sets up file
 * logging with a one-time reset of the log directory, and brings stored settings up to date. It
 * also installs crash and RxJava error handlers and gives WebView a data directory per process.
 * onCreate fixes the order: initComponent runs before initLogging and the upgrade step because
 * both read settings from the component. The component and the installer name are kept in static
 * fields for the rest of the process to read.
 */
package mark.via;

import android.app.Application;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import app.bookmarks2.FeatureToggleClient;

import app.ui2.FileLogTree;

import java.io.File;

import app.di.AppComponent;
import app.di.AppComponent2;
import app.di.AppInjector;

import reporting.CrashReporter;

import app.util.BuildConfig;
import app.util.ChannelUtils;
import app.util.FileUtils;
import app.util.ThreadUtils;

import logging.Logger;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import com.valmeno.support.crash.CrashHandler;

public class BrowserApp extends Application {

    /**
     * Assigned once by initComponent during onCreate and null before that, so getAppComponent
     * returns null if it is called earlier.
     */
    public static AppComponent appComponent;
    /**
     * Installer name read through ChannelUtils in onCreate; null until then.
     */
    public static String appInfo;

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static String getAppInfo() {
        return appInfo;
    }


    public final void setupCrashHandler() {
        // The handler posts to the main Looper because a Toast needs a Looper thread. The whole
        // body sits inside a catch-all, so a failure while logging, toasting or reporting is
        // swallowed instead of being thrown again from within the handler.
        CrashHandler.setHandler((t, e) -> {
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    String msg = "Exception Happend\n"+t + "\n" + e.toString();
                    Logger.error(e);
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

                    CrashReporter.getInstance().report("UncaughtException", e.getMessage(), e);
                } catch (Throwable ignored) {}
            });
        });

        // RxJava errors that could not reach a subscriber end up here; they are logged and
        // reported, with no toast.
        RxJavaPlugins.setErrorHandler(err -> {
            Logger.error(err);
            CrashReporter.getInstance().report("UncaughtException", err.getMessage(), err);
        });
    }

    public final void initComponent() {
        appComponent = AppComponent2.newFactory().create(this);
    }

    public final void initOptional() {
    }

    public final void initLogging() {
        String filePath = FileUtils.getFilesSubdirPath(this, "logs", "log.txt");
        // Without a resolvable path, file logging is skipped entirely, and the one-time log reset
        // below is skipped with it.
        if (filePath == null) {
            return;
        }

        Logger.plant(new FileLogTree(filePath, 5));

        // Reset the log directory when the last run version is older than this one.
        int LOG_FILE_REWRITTEN = 20261125;
        if (appComponent.getSettings().getLastVersionCode() < LOG_FILE_REWRITTEN) {
            // The wipe runs on a worker thread. It deletes the whole parent directory of log.txt
            // and recreates it empty, and it needs appComponent to be built already.
            ThreadUtils.execute(() -> {
                File parent = new File(filePath).getParentFile();
                if (parent == null) {
                    return;
                }

                FileUtils.deleteRecursively(parent);
                FileUtils.prepareDirectory(parent);
            });
        }
    }

    /**
     * On P and later, each process whose name differs from the package name (the main process)
     * gets its process name as a WebView data suffix, because WebView cannot share one data
     * directory between processes. Below P the API is absent and nothing happens; an empty process
     * name also leaves the default.
     */
    public final void setWebViewDataSuffix() {
        // Use different data directories for different processes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = getPackageName();
            if (!TextUtils.isEmpty(processName) && !processName.equals(packageName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final long startTime = SystemClock.elapsedRealtime();
        Logger.debug("BrowserApp::onCreate");

        AppInjector.bindApplication(this);

        // The short host is used for dev-channel builds or debug builds.
        app.bookmarks2.FeatureToggleClient.INSTANCE.setUseShortHost(
            app.util.ChannelUtils.isDevBuild() || BuildConfig.isDebug());

        appInfo = app.util.ChannelUtils.getInstallerName(this);

        initOptional();
        // Must come before initLogging and the upgrade chain, since both dereference appComponent.
        initComponent();
        initLogging();
        // The settings of an older version are brought up to date before any screen reads them.
        app.upgrade.UpgradeChain.run(new app.storage.PrefsStore(this, getPackageName() + "_preferences"), appComponent.getSettings());
        setupCrashHandler();
        setWebViewDataSuffix();

        Logger.debug("BrowserApp::onCreate, cost time: %d", SystemClock.elapsedRealtime() - startTime);
    }
}
