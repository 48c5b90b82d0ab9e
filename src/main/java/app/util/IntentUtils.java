package app.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.valmeno.support.utils.RomUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.resources.ids.R;

import model.DownloadInfo;

import model.DownloadStatus;

import mime.MimeTypes;

import apps.InstalledAppChecker;

/**
 * 取得手機上不同功能、類型 app 的 Intent
 */
public abstract class IntentUtils {

    /**
     * 取得指定 intent 對應的 app 名稱
     */
    public static String getAppLabel(Context context, Intent intent) {
        PackageManager pm = context.getPackageManager();
        ActivityInfo activityInfo = intent.resolveActivityInfo(pm,
                PackageManager.GET_META_DATA);
        if (activityInfo != null) {
            // Returns "" when resolution lands in the framework package "android" rather than in
            // an app, and null when nothing resolves. Callers must tell both apart from a real
            // label.
            if ("android".equals(activityInfo.packageName)) {
                // 解析到系統 (android) 時不顯示名稱
                return "";
            } else {
                return pm.getApplicationLabel(activityInfo.applicationInfo).toString();
            }
        } else {
            // 無法取得指定 intent 對應的 app
            return null;
        }
    }

    /**
     * 由下載物件回傳開啟檔案 Intent
     */
    public static Intent createOpenFileIntent(DownloadInfo downloadInfo) {
        int status = downloadInfo.getStatus();
        // Only completed downloads with a content URI yield an intent; anything else returns null.
        if (DownloadStatus.isCompleted(status) && downloadInfo.getContentUri() != null) {
            String openMimeType = downloadInfo.getMimeType();
            String fileName = downloadInfo.getFileName();
            int extensionPos = fileName.lastIndexOf('.');
            // Unless the download fixes its MIME type, the file extension refines it, with the
            // stored type as fallback. For "report.pdf", extensionPos is 6 and the extension is
            // "pdf". The check extensionPos > 0 skips names with no dot and names like ".cfg"
            // whose only dot comes first.
            if (!downloadInfo.hasFixedMimeType() && extensionPos > 0) {
                String extension = fileName.substring(extensionPos + 1);
                openMimeType = MimeTypes.fromExtension(extension, openMimeType);
            }

            if (openMimeType == null) {
                openMimeType = "application/octet-stream";
            }

            Uri contentUri = downloadInfo.getContentUri();
            Intent openIntent;
            // APK files get the install action instead of a plain view.
            if ("application/vnd.android.package-archive".equals(openMimeType)) {
                openIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            } else {
                openIntent = new Intent(Intent.ACTION_VIEW);
            }
            // NEW_TASK lets the intent start from a context that is not an activity. On API 24 and
            // up, the read grant lets the receiving app open the content URI.
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            openIntent.setDataAndType(contentUri, openMimeType);

            // Oppo & OnePlus: open the image as a single item
            if (openMimeType.startsWith("image/") &&
                    (RomUtils.isOppo() || RomUtils.isOnePlus())) {
                openIntent.putExtra("SingleItemOnly", true);
            }

            return openIntent;
        } else {
            return null;
        }
    }

    /**
     * 回傳可被系統瀏覽器開啟的 Intent
     */
    public static Intent createBrowsableIntent(Context context, String url) {
        Intent browsableIntent = null;
        try {
            browsableIntent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            // Clearing component and selector stops an intent: URI from naming a specific
            // component, and BROWSABLE limits matches to activities that accept links. If parsing
            // fails, the error is logged and null is returned.
            browsableIntent.setComponent(null);
            browsableIntent.setSelector(null);
            browsableIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            browsableIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        } catch (URISyntaxException e) {
            Logger.logException(e);
        }
        return browsableIntent;
    }

    /**
     * 回傳開啟應用程式 App 資訊的 Intent
     */
    public static Intent createAppDetailsIntent() {
        Intent intent = new Intent();
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Opens the system details page for the package fixed in this URI, the same name that
        // createBrowserChooserIntent skips.
        intent.setData(Uri.parse("package:mark.via.gp"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /**
     * 回傳開啟語音設定的 Intent
     */
    public static Intent createTtsSettingsIntent() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 回傳顯示瀏覽器選擇對話框的 Intent
     */
    public static Intent createBrowserChooserIntent(Context context, String url) {
        // Null, empty or InstalledAppChecker-excluded URLs return null without any parsing.
        if (url == null || url.isEmpty() || InstalledAppChecker.isExcluded(context, url)) {
            return null;
        }

        try {
            // Parsed and restricted the same way as createBrowsableIntent before handlers are
            // queried.
            Intent intent = Intent.parseUri(url,
                    Intent.URI_INTENT_SCHEME);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);

            List<Intent> targetIntents = new ArrayList<>();
            for(ResolveInfo activity : resolveInfoList){
                // 略過 app 本身
                String packageName = activity.activityInfo.packageName;
                if (packageName.equals("mark.via.gp")) {
                    continue;
                }

                // 將所有 browser activity 加入關聯列表內
                Intent target = new Intent(intent);
                target.setPackage(packageName);
                targetIntents.add(target);
            }

            // Zero handlers give null, and one handler gives its package-pinned intent directly
            // with no chooser. With more, the first becomes the chooser's target and the rest
            // become initial intents; remove(0) keeps the first from appearing twice. For example,
            // three browsers give one target plus two initial intents.
            if (targetIntents.isEmpty()) {
                return null;
            } else if (targetIntents.size() == 1) {
                return targetIntents.get(0);
            } else {
                Intent chooserIntent = Intent.createChooser(
                        targetIntents.remove(0), context.getString(R.string.intent_browser));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        targetIntents.toArray(new Parcelable[]{}));
                return chooserIntent;
            }
        } catch (URISyntaxException e) {
            // ignore
            return null;
        }
    }

    /**
     * 回傳郵件 Intent
     */
    public static Intent createMailtoIntent(String address, String subject, String body,
                                            String cc) {
        // The whole address string goes into the mailto URI. EXTRA_EMAIL and EXTRA_CC get it split
        // on commas, with the surrounding spaces removed, so "a , b" becomes ["a", "b"]. Empty
        // fields add no extra.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", TextUtils.isEmpty(address) ? "" : address, null));
        if (!TextUtils.isEmpty(address)) {
            mailIntent.putExtra(Intent.EXTRA_EMAIL, address.split("\\s*,\\s*"));
        }
        if (!TextUtils.isEmpty(body)) {
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);
        }
        if (!TextUtils.isEmpty(subject)) {
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (!TextUtils.isEmpty(cc)) {
            mailIntent.putExtra(Intent.EXTRA_CC, cc.split("\\s*,\\s*"));
        }
        return mailIntent;
    }

    /**
     * 回傳視訊 Intent
     */
    public static Intent createVideoIntent(String videoUrl, String title) {
        Intent videoIntent = new Intent(Intent.ACTION_VIEW);
        videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        videoIntent.setDataAndType(Uri.parse(videoUrl), "video/*");
        if (title != null && !title.isEmpty()) {
            // 影片標題
            videoIntent.putExtra(Intent.EXTRA_TITLE, title);
            // The title goes under both the standard EXTRA_TITLE and a plain "title" key, so
            // players that read either key receive it.
            videoIntent.putExtra("title", title);
        }
        return videoIntent;
    }

    /**
     * 回傳檢視檔案 Intent
     */
    public static Intent createViewUriIntent(Context context, Uri uri, String mimeType) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // On API 24 and up, file URIs are swapped for FileProvider URIs under a fixed authority.
        // getUriForFile throws IllegalArgumentException for paths outside the provider's
        // configured roots, and that exception reaches the caller. Other URIs pass through
        // unchanged but still get the read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 透過 provider 取得 file 類型 uri
            if (UriFiles.isFileUri(uri) && uri.getPath() != null) {
                uri = FileProvider.getUriForFile(context,
                        "mark.via.gp.provider",
                        new File(uri.getPath()));
            }
            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        viewIntent.setDataAndType(uri, mimeType);

        // Oppo & OnePlus: open the image as a single item
        if (mimeType != null && mimeType.startsWith("image/") &&
                (RomUtils.isOppo() || RomUtils.isOnePlus())) {
            viewIntent.putExtra("SingleItemOnly", true);
        }
        return viewIntent;
    }

    /**
     * 安全的執行 intent
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        // A null context or intent returns false. Only ActivityNotFoundException is caught, so
        // other failures, such as SecurityException, reach the caller.
        if (context == null || intent == null) {
            return false;
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * 以 intent 分享文字
     */
    public static void shareText(Context context, String text) {
        // Passing a null title means no title extras are added.
        shareTextWithTitle(context, null, text);
    }

    /**
     * 以 intent 分享文字
     */
    public static void shareTextWithTitle(Context context, String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");

        // 加入分享標題，讓接收端顯示
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_TITLE, title);
            send.putExtra("title", title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        // A chooser is always shown, even when only one app can take the text. This startActivity
        // is not wrapped in a try, so its exceptions reach the caller.
        context.startActivity(Intent.createChooser(send,
                context.getResources().getString(R.string.intent_share)));
    }

    /**
     * 以 intent 分享檔案
     */
    public static boolean shareFile(Context context, Uri fileUri, String mimeType) {
        if (fileUri == null) {
            return false;
        } else if (UriFiles.isFileUri(fileUri)) {
            return shareFileFromPath(context,
                    fileUri.getPath(), mimeType);
        } else {
            Intent send = new Intent();
            send.setAction(Intent.ACTION_SEND);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            send.setType(mimeType);
            send.putExtra(Intent.EXTRA_STREAM, fileUri);

            Intent intent = Intent.createChooser(send,
                    context.getString(R.string.intent_share));
            // Any exception from starting the chooser becomes false.
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * 以 intent 分享檔案
     */
    public static boolean shareFileFromPath(Context context, String imagePath, String mimeType) {
        // An empty path or a missing file returns false before any intent is built.
        if (imagePath == null || imagePath.length() <= 0) {
            return false;
        }
        File file = new File(imagePath);
        if (!file.exists()) {
            return false;
        } else {
            Intent send = new Intent();
            send.setAction(Intent.ACTION_SEND);

            Uri imageUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    // Here the authority is the package name plus ".provider". An
                    // IllegalArgumentException, thrown for paths outside the provider's roots,
                    // aborts with false. Other exceptions are logged, and the plain Uri.fromFile
                    // URI is kept without grant flags.
                    imageUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".provider", file);
                    send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } catch (IllegalArgumentException e) {
                    return false;
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            if (mimeType == null) {
                String extension = FileUtils.getFileExtension(imagePath);
                mimeType = MimeTypes.fromExtension(extension, "image/*");
            }
            send.setType(mimeType);
            send.putExtra(Intent.EXTRA_STREAM, imageUri);
            Intent intent = Intent.createChooser(send,
                    context.getResources().getString(R.string.intent_share));
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }
}
