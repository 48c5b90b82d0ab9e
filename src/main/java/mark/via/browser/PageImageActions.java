/*
 * Runs image actions from the browser's context menu: open/share, QR decoding, saving to the
 * gallery, copying to the clipboard and reverse image search. Each request enters loadImage with a
 * bit set of actions. Local files and cached files go straight to applyImageActions. Other images
 * are fetched, either by a script run inside the page that reports back through handleImageUrl, or
 * by downloadImage. The imageCache keeps the pending action bits per URL, so a finished download
 * runs only the actions still recorded when it completes; onDestroy clears them.
 */
package mark.via.browser;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import autodispose2.SingleSubscribeProxy;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import contract.Optional;

import unnamed.Pair2;
import javax.inject.Provider;

import app.ui.choice.DialogBuilder;

import model.DownloadInfo;

import android.webkit.URLUtil;
import mime.MimeTypes;
import net.UrlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.rx.android.MainThreadSchedulers;

import mark.via.download.DownloadUtils;

import org.json.JSONObject;

import unnamed.QrCodeUtils;

import app.resources.ids.ResourceIds;

import download2.DownloadResult;

import io.reactivex.rxjava3.core.Single;

import app.scheduler.AppSchedulers;

import app.lifecycle.LifecycleProvider;

import webview.WebViewUtils;

import app.storage.WebViewSettings;

import app.location.store.LocationStoreImpl;

import app.tab.Tab;

import app.bookmarks2.UrlHelper;

import app.util.BuildConfig;
import app.util.ChannelUtils;
import app.util.FileUtils;
import app.util.IntentUtils;
import app.util.PermissionHelper;
import app.util.StreamUtils;
import app.util.UriFiles;

import app.webview2.TabWebView;

/**
 * Registers itself as a lifecycle observer of the fragment in the constructor, so onDestroy runs
 * when the fragment is destroyed.
 */
final class PageImageActions implements DefaultLifecycleObserver {

    public final Fragment fragment;
    public final BrowserTab browserTab;
    public final WebViewSettings settings;
    /**
     * Supplies the current Tab, or null; it is read both for the page WebView and for the download
     * referrer.
     */
    public final Provider webViewProvider;
    /**
     * Supplies the string put in place of the placeholder in the injected script, so page messages
     * can be matched to this request.
     */
    public final Provider tokenProvider;
    /**
     * Per-instance state for image requests: pending action bits per URL, files already fetched,
     * and the in-progress downloads.
     */
    public final ImageDiskCache imageCache = new ImageDiskCache();
    public final ActivityResultLauncher<String> permissionLauncher;
    /**
     * Holds the URL while the storage permission dialog is open; the grant callback reads it and
     * clears it, and the deny callback only clears it.
     */
    public String pendingUrl;

    public PageImageActions(Fragment fragment, BrowserTab browserTab, WebViewSettings settings,
                     Provider webViewProvider, Provider tokenProvider) {
        this.fragment = fragment;
        this.browserTab = browserTab;
        this.settings = settings;
        this.webViewProvider = webViewProvider;
        this.tokenProvider = tokenProvider;

        // The grant callback reruns the save (action 4) for the stored URL. The denied callback
        // drops it and explains the denial instead.
        this.permissionLauncher = PermissionHelper.registerPermissionLauncherWithFallback(fragment, () -> {
            String url = pendingUrl;
            pendingUrl = null;
            loadImage(url, 4);
        }, () -> {
            pendingUrl = null;
            PermissionHelper.showPermissionDeniedDialog(fragment.getActivity());
        });
        FragmentUtils.addObserver(fragment, this);
    }

    /**
     * Checks getView first because getViewLifecycleOwner throws when the fragment has no view.
     * Every async result path depends on this before touching the UI.
     */
    public final boolean isFragmentAlive() {
        return fragment.getView() != null && fragment.getViewLifecycleOwner().getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED;
    }

    /**
     * Picks the cheapest source: a file: URL is used in place, then a cached file, otherwise a
     * fetch. Fetches merge their bits into the cache flags, which downloadImage reads back when it
     * finishes.
     */
    public final void loadImage(String url, int action) {
        if (!isFragmentAlive() || TextUtils.isEmpty(url)) {
            return;
        }

        if (UrlHelper.INSTANCE.isFileUrl(url)) {
            // The file: URL is turned into a local path and nothing is downloaded or cached.
            File file = new File(Uri.parse(url).getPath());
            applyImageActions(url, file, action);
            return;
        }

        File cached = imageCache.getFile(url);
        if (cached != null) {
            applyImageActions(url, cached, action);
            return;
        }

        // A false result ends the call without starting another fetch, so only one fetch path
        // starts per accepted request.
        if (!imageCache.addFlags(url, action)) {
            return;
        }

        // A data: URL already holds the bytes, so it goes to downloadImage as both the key and the
        // payload. It returns before the loading message.
        if (UrlHelper.INSTANCE.isDataUrl(url)) {
            downloadImage(url, url);
            return;
        }

        Tab currentWebView = (Tab) webViewProvider.get();
        TabWebView webView = currentWebView == null ? null : currentWebView.getWebView();
        // Without a WebView neither fetch path can run, so the flags just added are dropped again;
        // a later request is then not blocked by stale bits.
        if (webView == null) {
            imageCache.removeFlags(url);
            return;
        }

        // Fetching inside the page reuses the page's own session and network context. The script
        // posts the URL and a data URL, or an empty string on failure, which is the pair
        // handleImageUrl takes.
        if (browserTab.canInjectScript(webView.getUrl())) {
            // fetch the image inside the page and post it back as a data URL
            String script = "javascript:(function(){var n=\"__URL__\",e=new XMLHttpRequest;e.open(\"GET\",n,!0);e.responseType=\"blob\";e.onload=function(){if(200===e.status){var a=new FileReader;a.onloadend=function(){window.via.postMessage(\"__SECRET__\",JSON.stringify({action:119,url:n,data:a.result}))};a.readAsDataURL(e.response)}else window.via.postMessage(\"__SECRET__\",JSON.stringify({action:119,url:n,data:\"\"}))};e.onerror=function(){window.via.postMessage(\"__SECRET__\",JSON.stringify({action:119,url:n,data:\"\"}))};e.send()})();"
                    .replace("\"__URL__\"", JSONObject.quote(url))
                    .replace("__SECRET__", (CharSequence) tokenProvider.get());
            // JSONObject.quote returns a quoted, escaped string literal, which replaces the quoted
            // placeholder including its quotes. A URL holding quotes therefore cannot break out of
            // the script string.
            WebViewUtils.evaluateScript(webView, script);
        } else {
            downloadImage(url, null);
        }
        UiUtils.showMessageRes(this.fragment.requireContext(), ResourceIds.image_loading);
    }

    /**
     * Writing to shared storage needs WRITE_EXTERNAL_STORAGE only on API 23 to 28. From API 29 the
     * MediaStore insert in saveImageToGallery needs no such permission, and below 23 it is granted
     * at install. Those cases save at once.
     */
    public void saveImageWithPermission(String url) {
        if (!isFragmentAlive() || TextUtils.isEmpty(url)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityUtils.hasPermission(
                fragment.requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadImage(url, 4);
            return;
        }

        // Stored before launching so the grant callback knows which image to save. If launch
        // throws, it is cleared so a later grant cannot save the wrong image.
        pendingUrl = url;
        try {
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (Exception e) {
            pendingUrl = null;
            Logger.error(e);
        }
    }

    /**
     * Copies a fetched file into Pictures/Via and returns the new Uri with its MIME type, or null
     * on any failure. A missing source file returns null before anything is created.
     */
    public final Pair2 saveImageToGallery(Context context, File src, String url) {
        if (!src.isFile())
            return null;
        String ext = FileUtils.getFileExtension(src.getPath());
        String mime = MimeTypes.getMimeTypeOrDefault(ext, "image/*");
        String filename = URLUtil.guessFileName(url, null, mime);

        // make sure file extension matches file name
        int i = filename.lastIndexOf('.');
        // Replaces only a short trailing extension that disagrees with the real file type. With
        // ext "jpg" and "photo.png" (length 9, dot at 5, 5 > 9-3-3), the name becomes "photo.jpg".
        // With "file.v1.backup" (dot at 7, not > 8) the name is left alone.
        if (ext != null && i > 0 && i > filename.length() - ext.length() - 3 && !ext.equals(filename.substring(i + 1)))
            filename = filename.substring(0, i + 1) + ext;

        Uri uri = null;
        boolean success = false;
        try {
            OutputStream stream;
            // From API 29 the image is inserted through MediaStore under a relative path, and the
            // resolver picks the final name. Older versions write a file directly and choose a
            // name that does not clash with existing files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Via");
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null)
                    return null;
                stream = context.getContentResolver().openOutputStream(uri);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Via");
                filename = FileUtils.getUniqueFilePath(dir.getAbsolutePath(), filename);
                File file = new File(dir, filename);
                uri = Uri.fromFile(file);
                stream = new FileOutputStream(file);
            }

            try (
                    OutputStream os = stream;
                    InputStream is = UriFiles.openInputStream(context, Uri.fromFile(src))
            ) {
                // A null stream also returns null with success still false, so the finally block
                // removes the empty entry created above.
                if (os == null || is == null)
                    return null;
                StreamUtils.copyStream(is, os);
                os.flush();
            }
            success = true;
            // Runs only after a complete copy, so a partial image is never announced to the media
            // scanner.
            DownloadUtils.scanMediaFile(context, uri);
            return Pair2.of(uri, mime);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        } finally {
            // Deletes the half-made MediaStore row or file whenever the copy did not finish,
            // including early returns and exceptions.
            if (!success && uri != null)
                UriFiles.deleteFile(context, uri);
        }
    }

    public void scanQrCode(String url) {
        loadImage(url, 2);
    }

    /**
     * Decodes on the IO scheduler and shows the result on the main thread. The subscription is
     * tied to the view lifecycle, so it is dropped if the view goes away. An IOException yields an
     * empty string, which the UI reports as no code found.
     */
    public final void decodeQrCode(Uri uri) {
        Context context = fragment.requireContext();
        ((SingleSubscribeProxy) Single.fromCallable(() -> {
            String result;
            try (InputStream inputStream = UriFiles.openInputStream(context, uri)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                result = QrCodeUtils.decodeQrCode(bitmap);
                // Recycles the bitmap as soon as the text is read; the null check covers streams
                // BitmapFactory cannot decode.
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            } catch (IOException e) {
                Logger.error(e);
                return "";
            }
            return result;
        }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler()).to(LifecycleProvider.from(fragment.getViewLifecycleOwner())))
                .subscribe(given -> {
                    String result = (String) given;
                    if (result == null || result.isEmpty()) {
                        UiUtils.showMessageRes(fragment.requireContext(), ResourceIds.qr_code_not_found);
                        return;
                    }
                    DialogBuilder.create(fragment.requireContext()).setTitle(ResourceIds.qr_code_result)
                            .setMessage(result).setPositiveButtonRes(android.R.string.cancel, null)
                            .setNeutralButtonRes(android.R.string.copy,
                                    view -> UiUtils.copyTextWithResId(fragment.requireContext(), result, ResourceIds.text_copied))
                            .setNegativeButtonRes(UrlHelper.INSTANCE.isParsable(result) ? ResourceIds.action_open : ResourceIds.action_search, (d, id) -> {
                                String url = UrlHelper.INSTANCE.sanitizeUrl(result, settings.getSearchUrl());
                                browserTab.openUrl(url, true);
                            }).show();
                }, error -> Logger.error((Throwable) error));
    }

    /**
     * Shows a list of reverse image search engines at the touch point (x, y). The chosen item's id
     * picks a query prefix, and the encoded image URL is appended to it.
     */
    public void showSearchByImageMenu(final String imageUrl, int x, int y) {
        if (!isFragmentAlive()) {
            return;
        }
        // Ids 6 and 7 are only listed on dev or debug builds, so in release builds the switch
        // never receives them.
        final boolean showDebugEngines = ChannelUtils.isDevBuild() || BuildConfig.isDebug();
        List<DialogBuilder.ListItem> items = new ArrayList<>();
        // 1
        items.add(new DialogBuilder.ListItem(1, fragment.getString(ResourceIds.engine_google)));
        // 2
        items.add(new DialogBuilder.ListItem(2, fragment.getString(ResourceIds.engine_google_lens)));
        // 3
        items.add(new DialogBuilder.ListItem(3, fragment.getString(ResourceIds.engine_bing)));
        // 4
        items.add(new DialogBuilder.ListItem(4, fragment.getString(ResourceIds.engine_tineye)));
        // 5
        items.add(new DialogBuilder.ListItem(5, fragment.getString(ResourceIds.engine_yandex)));
        // 6
        if (showDebugEngines){
            items.add(new DialogBuilder.ListItem(6, fragment.getString(ResourceIds.engine_baidu)));
            // 7
            items.add(new DialogBuilder.ListItem(7, fragment.getString(ResourceIds.engine_so)));
        }
        // 8
        items.add(new DialogBuilder.ListItem(8, fragment.getString(ResourceIds.engine_saucenao)));
        // 9
        items.add(new DialogBuilder.ListItem(9, fragment.getString(ResourceIds.engine_iqdb)));
        // 10
        items.add(new DialogBuilder.ListItem(10, fragment.getString(ResourceIds.engine_iqdb_3d)));
        // 11
        items.add(new DialogBuilder.ListItem(11, fragment.getString(ResourceIds.engine_trace_moe)));
        // 12
        items.add(new DialogBuilder.ListItem(12, fragment.getString(ResourceIds.engine_ascii2d)));

        DialogBuilder.create(fragment.requireContext()).setTitle(ResourceIds.search_by_image)
                .setItems(items, (parent, view, position, id) -> {
                    String url;
                    switch ((int) id) {
                        case 2:
                            url = "https://lens.google.com/uploadbyurl?url=";
                            break;
                        case 3:
                            url = "https://www.bing.com/images/search?view=detailv2&iss=sbi&form=SBIVSP&sbisrc=UrlPaste&q=imgurl:";
                            break;
                        case 4:
                            url = "https://tineye.com/search/?url=";
                            break;
                        case 5:
                            url = "https://yandex.com/images/touch/search?family=yes&rpt=imageview&url=";
                            break;
                        case 6:
                            url = "https://graph.baidu.com/details?isfromtusoupc=1&tn=pc&carousel=0&promotion_name=pc_image_shituindex&extUiData%5bisLogoShow%5d=1&image=";
                            break;
                        case 7:
                            url = "https://st.so.com/r?img_url=";
                            break;
                        case 8:
                            url = "https://saucenao.com/search.php?db=999&url=";
                            break;
                        case 9:
                            url = "https://iqdb.org/?url=";
                            break;
                        case 10:
                            url = "https://3d.iqdb.org/?url=";
                            break;
                        case 11:
                            url = "https://trace.moe/?url=";
                            break;
                        case 12:
                            url = "https://ascii2d.net/search/url/";
                            break;
                        // Id 1 falls through to the default branch, so any id without a case of
                        // its own also gets this engine.
                        default: // 1
                            url = "https://www.google.com/searchbyimage?safe=off&sbisrc=tg&image_url=";
                            break;
                    }
                    // Uri.encode escapes the whole image URL, including '/', '?' and '&', so it
                    // stays one query value. The ascii2d prefix ends with a path segment, so there
                    // the encoded URL becomes part of the path.
                    browserTab.openUrl(url + Uri.encode(imageUrl), true);
                }).showAt(x, y);
    }

    public void openImage(String url) {
        loadImage(url, 1);
    }

    /**
     * Clearing the flags makes any download still finishing see zero bits, so it applies no
     * actions after the fragment is gone.
     */
    @Override
    public void onDestroy(LifecycleOwner owner) {
        imageCache.clearFlags();
        pendingUrl = null;
    }

    // action is a bit set: 1 share, 2 decode QR code, 4 save to gallery, 8 copy
    public final void applyImageActions(String url, File file, int action) {
        // Only the save runs asynchronously. Copy, share and QR decoding below start right away in
        // that order and do not wait for it.
        if ((action & 4) != 0) {
            Context context = fragment.requireContext();
            ((SingleSubscribeProxy) Single.fromCallable(() -> Optional.ofNullable(saveImageToGallery(context, file, url)))
                    .subscribeOn(AppSchedulers.io())
                    .observeOn(MainThreadSchedulers.getMainScheduler())
                    .to(LifecycleProvider.from(fragment.getViewLifecycleOwner()))).subscribe(given -> {
                Optional result = (Optional) given;
                if (result.isPresent()) {
                    Pair2 pair = (Pair2) result.get();
                    UiUtils.showMessageResWithAction(fragment.requireContext(), ResourceIds.image_saved, ResourceIds.action_view, view -> {
                        try {
                            fragment.startActivity(IntentUtils.createViewUriIntent(fragment.requireContext(), (Uri) pair.first, (String) pair.second));
                        } catch (Exception e) {
                            Logger.error(e);
                            UiUtils.showMessageRes(fragment.requireContext(), ResourceIds.operation_failed);
                        }
                    });
                } else {
                    UiUtils.showMessageRes(fragment.requireContext(), ResourceIds.operation_failed);
                }
            }, error -> Logger.error((Throwable) error));
        }
        Uri uri = Uri.fromFile(file);
        if ((action & 8) != 0)
            copyFileToClipboard(file);
        if ((action & 1) != 0) {
            int pos = file.getName().lastIndexOf('.');
            String mime = "image/*";
            if (pos > 0)
                mime = MimeTypes.getMimeTypeOrDefault(file.getName().substring(pos + 1), mime);
            IntentUtils.shareFile(fragment.requireContext(), uri, mime);
        }
        if ((action & 2) != 0)
            decodeQrCode(uri);
    }

    /**
     * Uses the same load path as the other actions with only the copy bit (8), so the clipboard
     * step runs once the file is local.
     */
    public void copyImageToClipboard(String url) {
        loadImage(url, 8);
    }

    /**
     * Copy the file to clipboard.
     *
     * @param file file to be copied
     */
    public final void copyFileToClipboard(File file) {
        Context context = fragment.requireContext();
        try {
            if (!file.isFile() || !file.canRead()) {
                UiUtils.showMessageRes(context, ResourceIds.operation_failed);
                return;
            }

            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard == null) {
                UiUtils.showMessageRes(context, ResourceIds.operation_failed);
                return;
            }
            // The authority must match a FileProvider declared in the manifest. getUriForFile
            // throws IllegalArgumentException for files outside its configured paths, and the
            // catch below reports that as a failed operation.
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            ClipData clip = ClipData.newUri(context.getContentResolver(),
                    fragment.getString(ResourceIds.clip_label_image), contentUri);
            clipboard.setPrimaryClip(clip);
            UiUtils.showMessageRes(context, ResourceIds.image_copied);
        } catch (Exception e) {
            Logger.error(e);
            UiUtils.showMessageRes(context, ResourceIds.operation_failed);
        }
    }

    /**
     * Fetches or decodes an image into the disk cache and then runs the pending actions. The
     * tryAcquire guard stops a second concurrent download of the same URL. The referrer is read on
     * the calling thread before the work moves to the IO scheduler.
     */
    public final void downloadImage(String url, String dataUrl) {
        if (!imageCache.tryAcquire(url)) {
            return;
        }
        Context context = fragment.requireContext();
        Tab currentWebView = (Tab) webViewProvider.get();
        String referrer = currentWebView == null ? null : currentWebView.getUrl();

        ((SingleSubscribeProxy) Single.fromCallable(() -> {
                    String path = FileUtils.getCacheSubdir(context, "download");
                    if (path == null) {
                        throw new IOException("Cannot create image cache directory");
                    }
                    // The payload decides the mode: a data URL is decoded locally, otherwise only
                    // http(s) URLs are accepted for a network download.
                    boolean isData = UrlHelper.INSTANCE.isDataUrl(dataUrl);
                    if (!isData && !UrlHelper.INSTANCE.isHttpScheme(url)) {
                        throw new IOException("Unsupported image URL");
                    }
                    String mimeType = isData ? UrlUtils.getDataUrlMimeType(dataUrl)
                            : DownloadUtils.guessMimeType(url, "image/*");
                    String ext = MimeTypes.getExtension(mimeType);
                    // Data URLs whose MIME type has no known extension fall back to "png". Network
                    // downloads may keep a null extension.
                    if (isData && ext == null) {
                        ext = "png";
                    }
                    File cacheDir = new File(path, "images-v2");
                    // saveImageFile creates the target file in images-v2 and hands it to this
                    // writer. An exception from the writer ends the whole Single with an error.
                    return ImageDiskCache.saveImageFile(cacheDir, ext, file -> {
                        if (isData) {
                            try (FileOutputStream os = new FileOutputStream(file)) {
                                if (!UrlUtils.writeDataUrl(dataUrl, os)) {
                                    throw new IOException("Cannot decode image data");
                                }
                                os.flush();
                            }
                            return;
                        }

                        DownloadInfo info = new DownloadInfo();
                        info.setFileName(file.getName());
                        info.setUrl(url);
                        info.setReferrer(referrer);
                        info.setMimeType(mimeType);
                        info.setDestination(Uri.fromFile(file));
                        // Runs the download task synchronously on the IO thread. A failed result
                        // is wrapped in an IOException so it reaches the error handler with the
                        // URL.
                        DownloadResult result =
                                LocationStoreImpl.getInstance(context).createTask(info).call();
                        if (!result.isSuccess()) {
                            throw new IOException("Cannot download image: " + url, result.getError() == null ? null : result.getError().getCause());
                        }
                    });
                }).subscribeOn(AppSchedulers.io()).observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(fragment.getViewLifecycleOwner())))
                .subscribe(given -> {
                    File cachedFile = (File) given;
                    // Reads and clears the bits in one step. Zero means the request was cleared,
                    // for example by onDestroy, so the file is neither cached nor used.
                    int action = imageCache.removeFlags(url);
                    if (action != 0) {
                        imageCache.putFile(url, cachedFile);
                        applyImageActions(url, cachedFile, action);
                    }
                }, error -> {
                    // Clears the bits so the same image can be requested again after a failure.
                    imageCache.removeFlags(url);
                    Logger.error((Throwable) error);
                    UiUtils.showMessageRes(context, ResourceIds.image_download_failed);
                });
    }

    /**
     * Entry point for the page script's reply. It returns false when no request for this URL is
     * pending, so the caller can treat the message as not meant for this class.
     */
    public boolean handleImageUrl(String url, String dataUrl) {
        if (imageCache.getFlags(url) == 0) {
            return false;
        }
        // An empty payload for a non-http(s) URL cannot be retried as a download. The request is
        // dropped and the user is told the image is unavailable.
        if (TextUtils.isEmpty(dataUrl) && !UrlHelper.INSTANCE.isHttpScheme(url)) {
            imageCache.removeFlags(url);
            UiUtils.showMessageRes(fragment.requireContext(), ResourceIds.image_unavailable);
            return true;
        }
        // A non-empty data URL is decoded. An empty one for an http(s) URL falls back to a normal
        // network download.
        downloadImage(url, dataUrl);
        return true;
    }

}
