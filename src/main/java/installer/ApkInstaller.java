package installer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

import app.util.IntentUtils;
import mark.via.download.DownloadUtils;
import mark.via.download.FileIntents;
import model.DownloadInfo;

/**
 * A downloaded app package (DownloadController$DownloadListener): what the archive says it is,
 * whether it can still be installed, and the system installer for it.
 */
public abstract class ApkInstaller {
    public static final String MIME_TYPE = "application/vnd.android.package-archive";

    public static final class ApkInfo {
        public final String packageName;
        public final String versionName;
        public final String path;

        public ApkInfo(String packageName, String versionName, String path) {
            this.packageName = packageName;
            this.versionName = versionName;
            this.path = path;
        }
    }

    /**
     * The package the downloaded archive holds, or null when the file is no package the system
     * can read (or is not a local file).
     */
    public static ApkInfo getApkInfo(Context context, DownloadInfo downloadInfo) {
        String path = downloadInfo.getFilePath();
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : new ApkInfo(info.packageName, info.versionName, path);
    }

    /**
     * The archive is still the package it was when the download finished (the check runs off
     * the main thread).
     */
    public static boolean checkApk(Context context, DownloadInfo downloadInfo, ApkInfo apkInfo) {
        ApkInfo now = getApkInfo(context, downloadInfo);
        return now != null && now.packageName.equals(apkInfo.packageName);
    }

    public static void onCheckFailed(Context context, DownloadInfo downloadInfo) {
        DownloadUtils.logDownloadFailure(downloadInfo);
    }

    /**
     * Hands the archive to the system's package installer.
     */
    public static void install(Activity activity, ApkInfo apkInfo, String path) {
        if (activity == null) {
            return;
        }
        IntentUtils.startActivitySafely(activity, FileIntents.createViewIntent(activity, FileIntents.parseFileUri(path), MIME_TYPE));
    }
}
