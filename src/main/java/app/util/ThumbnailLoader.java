/*
 * Produces preview images for URIs: thumbnail bitmaps for images and videos, and the icon of an
 * APK archive. On Android Q and later the content resolver builds thumbnails at the requested
 * size. Earlier versions look up the MediaStore row id behind the URI and fetch the legacy
 * MINI_KIND thumbnail, ignoring the size. The methods return null when input is missing or a
 * lookup fails.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Size;

import java.io.IOException;

public abstract class ThumbnailLoader {

    /**
     * Returns thumbnail for a URI if available.
     */
    public static Bitmap thumbnail(Context context, Uri uri, int width, int height, boolean image) {
        if (context == null || uri == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        Bitmap thumb = null;

        // The image flag matters only below Q. Here an IOException, such as no thumbnail being
        // available, gives null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                thumb = cr.loadThumbnail(uri, new Size(width, height), null);
            } catch (IOException e) {
                return null;
            }
        } else {
            if (image) {
                thumb = imageThumbnail(context, uri);
            } else {
                thumb = videoThumbnail(context, uri);
            }
        }

        return thumb;
    }

    /**
     * Returns thumbnail for a Image URI if available.
     */
    public static Bitmap imageThumbnail(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        String[] projection = new String[] { MediaStore.Images.Media._ID };
        long id = 0;
        // Only the _ID column is queried. An empty cursor, a missing column or a failing query all
        // leave id at 0, which is treated below as no thumbnail.
        try (Cursor cursor = cr.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                if (idx >= 0) {
                    id = cursor.getLong(idx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id <= 0) {
            return null;
        }

        return MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
    }

    /**
     * Returns thumbnail for a Video URI if available.
     */
    public static Bitmap videoThumbnail(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }

        ContentResolver cr = context.getContentResolver();
        if (cr == null) {
            return null;
        }

        String[] projection = new String[] { MediaStore.Video.Media._ID };
        long id = 0;
        // Same lookup as imageThumbnail, but against the video _ID column and the video thumbnail
        // store.
        try (Cursor cursor = cr.query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int idx = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                if (idx >= 0) {
                    id = cursor.getLong(idx);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (id <= 0) {
            return null;
        }

        return MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
    }

    /**
     * Reads an APK archive without installing it and loads its icon. Content URIs are opened as a
     * file descriptor and passed by its /proc/self/fd path, since getPackageArchiveInfo takes a
     * path. Any exception, including one from a null context or uri, gives null.
     */
    @SuppressWarnings("deprecation")
    public static Drawable appIcon(Context context, Uri uri) {
        Drawable avatar = null;
        ParcelFileDescriptor pfd = null;
        try {
            final PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }

            String path = null;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            } else {
                pfd = context.getContentResolver().openFileDescriptor(uri, "r");
                if (pfd != null) {
                    path = "/proc/self/fd/" + pfd.getFd();
                }
            }

            if (path != null) {
                PackageInfo pkgInfo = pm.getPackageArchiveInfo(path, 0);
                if (pkgInfo != null) {
                    ApplicationInfo appInfo = pkgInfo.applicationInfo;
                    if (appInfo != null) {
                        // loadIcon reads the icon from the resources at these paths, so both must
                        // name the archive itself.
                        appInfo.sourceDir = path;
                        appInfo.publicSourceDir = path;
                        avatar = appInfo.loadIcon(pm);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            // The descriptor is closed only after the icon is loaded, because the /proc path is
            // valid only while it stays open.
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (Exception e) {

                }
            }
        }

        return avatar;
    }

}
