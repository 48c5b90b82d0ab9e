/*
 * Helpers around a DownloadTask2. They turn shared Dropbox links into direct downloads, log
 * failures, and create the destination content URI with rename and backup-directory fallbacks.
 * They also refresh MediaStore metadata and derive a MIME type from a URL. The class keeps no
 * state. saveDownload changes the task's uri, file name and possibly its directory.
 * updateImageMetadata reads the file behind the URI, so it only yields values once content exists.
 */
package unnamed;

import logging.Logger;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import io.reactivex.rxjava3.core.Completable;

//用于常规 DownloadUtils工具类，提供下载相关的有用函数。
//具体功能包括：  1、日志记录下载失败信息。 2、修复 Dropbox 链接  3、更新媒体库信息   4、保存下载文件  5、获取文件 MIME 类型  6、检查字符串是否为 null 或空。
public abstract class DownloadUtils {
    /**
     * Fix for common error trying to download one file in dropbox folder
     * 在下载文件时遇到的Dropbox链接问题。通常，从Dropbox分享的链接可能会导致下载失败，
     * 因为这些链接并不直接指向文件内容，而是指向一个分享页面。此方法的目的是将这些分享链接转换为直接下载链接，
     * 从而解决下载问题。
     *
     * @param downloadTask 需要修复其URL的下载任务
     */
    public static void fixDropboxLink(DownloadTask2 downloadTask) {
        // 解析下载任务的原始URL
        ParsedUrl url = ParsedUrl.parse(downloadTask.getUrl());
        if (url == null) {
            return;
        }

        // 检查URL是否来自Dropbox的用户内容域名
        if ("dl.dropboxusercontent.com".equals(url.getHost()) || url.getHost().endsWith(".dl.dropboxusercontent.com")) {
            // 如果没有引荐者，无需处理
            if (downloadTask.getReferer() == null) {
                // For a user-content download the referer is what gets rewritten; with no referer,
                // or one that does not parse, the task stays unchanged.
                return;
            }
            // 更新URL为引荐者URL
            url = ParsedUrl.parse(downloadTask.getReferer());
            if (url == null) {
                return;
            }
        }

        // 检查URL是否来自Dropbox的主要或次要域名
        if (!"www.dropbox.com".equals(url.getHost()) && !"dropbox.com".equals(url.getHost())) {
            // Only the two main hosts qualify, and only paths under the shared-file prefixes;
            // anything else returns without touching the task.
            return;
        }

        // 检查URL路径是否指示普通文件链接
        if (!url.getPath().startsWith("/scl/fi/") && !url.getPath().startsWith("/s/")) {
            return;
        }

        // 将URL修改为直接下载URL
        downloadTask.setUrl(url.toBuilder()
                .appendPath("raw") // 将"/raw"附加到路径
                .appendQueryParameter("dl", "1") // 添加下载的查询参数
                .setFragment(null) // 移除URL片段
                .build().toString());
        // The flag and status 1 are set only after a rewrite; every early return leaves url, flag
        // and status as they were.
        downloadTask.setUrlFixed(true); // 标记URL已被修复
        downloadTask.setStatus(1); // 更新下载状态
    }
    /**
     * 记录下载失败错误。如果下载任务失败，会记录错误信息到日志。
     *
     * @param downloadTask 下载任务
     */
    public static void logDownloadFailure(DownloadTask2 downloadTask) {
        // Only failed tasks with a URL are logged. The referer is printed as null when it equals
        // the URL, so the same address is not logged twice.
        if (downloadTask == null || downloadTask.getUrl() == null ||
                !DownloadStatus.isFailure(downloadTask.getStatus())) {
            return;
        }
        // 记录下载失败的信息
        Logger.logFormatted("Failed to download: %s, referer: %s", downloadTask.getUrl(),
                downloadTask.getUrl().equals(downloadTask.getReferer()) ?
                        null : downloadTask.getReferer());
        if (downloadTask.getException() != null) {
            Logger.logThrowable(downloadTask.getException()); // 记录异常
        }
    }
    /**
     * 更新媒体库。将下载的文件添加到系统的媒体库中。
     *
     * @param context    上下文
     * @param contentUri 文件的内容URI
     */
    public static void updateMediaStore(Context context, Uri contentUri) {
        if (context == null || contentUri == null) {
            return;
        }
        // 根据不同的Android版本执行不同的操作
        if (BuildInfo.isAtLeastQ() || BuildInfo.isAtLeastR()) {
            // The deferred metadata update captures only the application context, so it holds no
            // reference to the passed context. Its failures go to the logger rather than to the
            // caller.
            final Context applicationContext = context.getApplicationContext();
            Completable.fromAction(() -> updateImageMetadata(applicationContext, contentUri))
                    .subscribeOn(RxSchedulers.io())
                    .subscribe(() -> {
                    }, throwable -> Logger.logThrowable((Throwable) throwable));
        }
        // 如果是媒体存储URI，更新媒体库
        if (UriStreams.isMediaStoreUri(contentUri) && contentUri.getPath() != null) {
            // Regardless of the version branch, media-store URIs are also sent to the media
            // scanner, with the URI path used as the file path.
            MediaScannerConnection.scanFile(context, new String[]{contentUri.getPath()}, null, null);
        }
    }
    public static void updateImageMetadata(Context context, Uri downloadUri) {
        if (context == null || downloadUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        Uri downloadsUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL);
        // Only URIs inside the external Downloads collection are updated. They need the same
        // scheme and authority and a path that starts with the collection path plus a slash, so
        // the collection URI itself is excluded.
        if (!(downloadsUri.getScheme().equals(downloadUri.getScheme()) &&
                downloadsUri.getAuthority().equals(downloadUri.getAuthority()) &&
                downloadUri.getPath() != null &&
                downloadUri.getPath().startsWith(downloadsUri.getPath() + "/"))) {
            return;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds reads only the image header and fills outWidth and outHeight without
        // allocating pixels. For non-images they stay non-positive, and no dimensions are written.
        options.inJustDecodeBounds = true;
        try (ParcelFileDescriptor fileDescriptor = context.getContentResolver()
                .openFileDescriptor(downloadUri, "r")) {
            if (fileDescriptor == null) {
                return;
            }

            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            ContentValues values = new ContentValues();
            if (options.outWidth > 0 && options.outHeight > 0) {
                values.put(MediaStore.Images.ImageColumns.WIDTH, options.outWidth);
                values.put(MediaStore.Images.ImageColumns.HEIGHT, options.outHeight);
            }

            long fileSize = fileDescriptor.getStatSize();
            // getStatSize is negative when the size is unknown, and then SIZE is left out.
            if (fileSize >= 0) {
                values.put(MediaStore.MediaColumns.SIZE, fileSize);
            }

            if (values.size() > 0) {
                context.getContentResolver().update(downloadUri, values, null, null);
            }
        } catch (Exception e) {
            Logger.logFormattedThrowable(e, "Failed to update image metadata for uri: %s", downloadUri);
        }
    }
    /**
     * 保存下载的文件。为下载任务在指定目录中创建保存位置。
     *
     * @param context           上下文
     * @param task              下载任务
     * @param backupDirectory 备份目录
     * @return 保存结果状态
     */
    public static int saveDownload(Context context, DownloadTask2 task, String backupDirectory) {
        // 验证下载任务的有效性
        if (task == null || isNullOrEmpty(task.getDirectory()) ||
                isNullOrEmpty(task.getFileName())) {
            // Return codes: 2 for an invalid task, 0 when already downloaded, 3 when no
            // destination could be created, and 1 when the task was updated.
            return 2;
        }
        // 检查文件是否已经下载
        if (UriStreams.isAlreadyDownloaded(context, task.getUri())) {
            return 0;
        }
        Uri uri = UriStreams.createUri(context, task.getDirectory(), task.getFileName(),
                task.getMimeType()); // 创建一个URI用于保存文件
        if (uri == null) {
            // 文件名可能有问题.
            String fileName = task.getFileName();
            // On failure the hex time is inserted before the first dot. With hex abc, photo.jpg
            // becomes photo_abc.jpg and archive.tar.gz becomes archive_abc.tar.gz. A name without
            // a dot, or one starting with a dot, gets the suffix at the end.
            int index = fileName.indexOf('.');
            String timestamp = '_' + Long.toHexString(System.currentTimeMillis());
            if (index > 0) {
                fileName = new StringBuilder(fileName.substring(0, index))
                        .append(timestamp)
                        .append(fileName.substring(index))
                        .toString();
            } else {
                fileName += timestamp;
            }
            uri = UriStreams.createUri(context, task.getDirectory(), fileName, task.getMimeType());
            // The backup directory is tried only when it differs from the task's directory: first
            // with the unchanged name, then with the timestamped one. The task's directory changes
            // only if one of these succeeds.
            if (uri == null && backupDirectory != null &&
                    !backupDirectory.equals(task.getDirectory())) {
                // 回退到备份目录
                uri = UriStreams.createUri(context, backupDirectory, task.getFileName(),
                        task.getMimeType());
                if (uri == null) {
                    uri = UriStreams.createUri(context, backupDirectory, fileName,
                            task.getMimeType());
                }
                if (uri != null) {
                    task.setDirectory(backupDirectory);
                }
            }
        }
        if (uri == null) {
            return 3;
        }

        // From here uri is non-null. The task takes the new uri and the resolver's display name,
        // falling back to its own file name and then to Unknown.
        UriStreams.finish(context, uri);
        task.setUri(uri); // 更新下载任务的URI
        String name = UriStreams.getDisplayName(context, uri); // 获取文件显示名称
        if (name == null) {
            name = task.getFileName();
        }
        task.setFileName(name == null ? "Unknown" : name); // 更新文件名

        return 1;
    }
    /**
     * 获取文件的MIME类型。根据URL和内容类型确定文件的MIME类型。
     *
     * @param url         文件的URL
     * @param contentType 内容类型
     * @return 文件的MIME类型
     */
    public static String getMimeType(String url, String contentType) {
        // 解析文件名来确定MIME类型
        String mimeType = FileNameParser.parseFileName(url);
        if (mimeType != null) {
            return mimeType;
        }

        // 解码URL并检查路径以确定MIME类型
        String path = Uri.decode(url);
        if (path == null || path.isEmpty()) {
            return contentType; // 返回默认的内容类型
        }

        int queryIndex = path.indexOf('?');
        // A query is cut off only when the question mark is not the first character.
        if (queryIndex > 0) {
            path = path.substring(0, queryIndex);
        }
        if (path.endsWith("/")) {
            return contentType;
        }
        // Worked case: /files/report.pdf?x=1 trims to /files/report.pdf. The last slash is at 6,
        // so fileStart is 7, and the last dot after it is at 13, so pdf is looked up with
        // contentType as the fallback. A name without a dot falls through to contentType.
        int fileStart = path.lastIndexOf('/') + 1;
        if (fileStart > 0) {
            int fileEnd = path.lastIndexOf('.');
            if (fileEnd >= fileStart) {
                return MimeTypeMap2.fromExtension(path.substring(fileEnd + 1), contentType);
            }
        }
        return contentType; // 返回默认的内容类型
    }
    /**
     * 检查字符串是否为null或空。
     *
     * @param s 待检查的字符串
     * @return 如果字符串为null或空，返回true；否则返回false
     */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
