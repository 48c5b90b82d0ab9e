/*
 * Keeps site icons as PNG files in one directory, named by toFileKey plus ".png"; the domain-based
 * methods all build that same name, so toFileKey's output is the key they share. An icon arrives
 * by download, after which compressIconFile rewrites it as a center-cropped PNG of at most 144×144
 * on white, or through moveIntoCache from a file already on disk. Loading decodes the file and
 * center-crops it into a rounded, transparent-cornered bitmap, and loadIconOrPlaceholder draws a
 * letter tile when nothing loads. The rest builds paths and background drawables.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.IoUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.bookmarks2.UrlHelper;

import app.di.AppAccessor;

import app.shortcut.LauncherPermissions;

import app.skin.SkinDrawables;

import logging.Logger;
import palette.UrlColors;

import app.resources.ids.ResourceIds;
import app.resources.ids.DrawableRes;
import app.resources.ids.ColorRes;

public abstract class IconCache {

    /**
     * Returns early on any empty argument, an unusable directory or an existing icon file, so a
     * site is fetched once until its file is deleted.
     */
    public static void downloadIcon(String iconDir, String url, String domain) {
        if (iconDir == null || iconDir.isEmpty()) return;
        if (url == null || url.isEmpty()) return;
        if (domain == null || domain.isEmpty()) return;
        if (!FileUtils.ensureDirectoryPath(iconDir)) return;

        File cached = new File(iconDir, toFileKey(domain) + ".png");
        if (cached.exists()) return;

        try {
            // The empty file claims the slot before the network call, so another call for the same
            // domain meanwhile sees it and returns.
            cached.createNewFile();
        } catch (Exception ignored) { }

        boolean success = false;
        try {
            success = downloadToFile(url, cached);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Deleting on failure lets a later call retry. On success the compression result is not
        // checked, so data that does not decode as an image stays as downloaded.
        if (!success) {
            cached.delete();
        } else {
            compressIconFile(cached);
        }
    }

    /**
     * Only status 200 writes the body; other statuses return false without opening outputFile. An
     * exception mid-stream leaves a partial file, which downloadIcon deletes.
     */
    public static boolean downloadToFile(String urlString, File outputFile) {
        HttpURLConnection connection = null;
        FileOutputStream fos = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                fos = new FileOutputStream(outputFile);
                InputStream inputStream = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    fos.write(buffer, 0, bytesRead);
                }
                connection.disconnect();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
            if (connection != null)
                connection.disconnect();
        }
        return false;
    }

    public static boolean compressIconFile(File file) {
        if (!file.exists() || file.isDirectory()) return false;
        try {
            // decodeFile gives null for non-image data. scaleBitmapToFit then returns null, and
            // the file is left unchanged with false returned.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            bitmap = scaleBitmapToFit(bitmap, 144, 144);
            if (bitmap != null) {
                // Opening the stream truncates the file; this is fine because decoding already
                // finished above.
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                bitmap.recycle();
                return true;
            }
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
        return false;
    }

    /**
     * The temp file is compressed in place first, so a non-image returns false and stays at
     * tempPath. An existing icon is deleted before the rename; if renameTo then fails, for example
     * across file systems, the domain is left without an icon.
     */
    public static boolean moveIntoCache(String iconDir, String tempPath, String domain) {
        if (domain == null || domain.isEmpty()) return false;
        if (tempPath == null || tempPath.isEmpty()) return false;
        if (!FileUtils.ensureDirectoryPath(iconDir)) return false;

        File tempFile = new File(tempPath);
        if (!tempFile.exists() || tempFile.isDirectory()) return false;
        if (!compressIconFile(tempFile)) return false;

        File destFile = new File(iconDir, toFileKey(domain) + ".png");
        if (destFile.exists()) {
            if (!destFile.delete()) return false;
        }
        return tempFile.renameTo(destFile);
    }

    public static boolean isStorageAvailable(String iconDir) {
        return FileUtils.ensureDirectoryPath(iconDir);
    }

    /**
     * True when the file is absent afterwards, including when it never existed; false for an empty
     * domain or a failed delete.
     */
    public static boolean deleteIcon(String iconDir, String domain) {
        if (domain == null || domain.isEmpty()) return false;
        File iconFile = new File(iconDir, toFileKey(domain) + ".png");
        return !iconFile.exists() || iconFile.delete();
    }

    // Deletes cached icons whose domain is not in keepDomains; true if nothing to prune or something was removed.
    public static boolean pruneIcons(String iconDir, Set<String> keepDomains) {
        File folder = new File(iconDir);
        // An empty or null keep set deletes nothing rather than clearing the directory.
        if (!folder.isDirectory() || keepDomains == null || keepDomains.isEmpty()) return true;

        File[] files = folder.listFiles();
        if (files == null || files.length == 0) return true;

        Set<String> allowNames = new HashSet<>();
        for (String domain : keepDomains) {
            if (domain != null && !domain.isEmpty()) {
                // Names are built the way icons were saved, so a domain keeps its file only if
                // toFileKey maps it to the same name; null and empty entries are skipped.
                allowNames.add(toFileKey(domain) + ".png");
            }
        }

        int removed = 0;
        for (File f : files) {
            if (!f.isFile()) continue;
            if (!allowNames.contains(f.getName())) {
                if (f.delete()) removed++;
            }
        }

        // False also when files exist but all are kept, or every delete failed; subdirectories are
        // never touched.
        return removed > 0;
    }

    public static Drawable loadIconDrawable(String iconDir, String domain, int w, int h, int rd) {
        String fileName = toFileKey(domain) + ".png";
        return loadDrawable(iconDir, fileName, w, h, rd);
    }

    public static Drawable loadDrawable(String iconDir, String fileName, int w, int h, int rd) {
        Bitmap bitmap = loadScaledBitmap(iconDir, fileName, w, h, rd);
        if (bitmap == null) return null;
        return new BitmapDrawable(bitmap);
    }

    /**
     * A missing file gives null; an undecodable one gives a null bitmap, which roundScaleBitmap
     * also turns into null.
     */
    public static Bitmap loadScaledBitmap(String dir, String fileName, int targetWidth, int targetHeight, int cornerRadius) {
        if (fileName == null || fileName.isEmpty()) return null;
        File file = new File(dir, fileName);
        if (!file.exists() || file.isDirectory()) return null;
        try {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            return roundScaleBitmap(bitmap, targetWidth, targetHeight, cornerRadius);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }

    // Center-crops the source to the target aspect ratio on a white background, downscaling only if needed.
    public static Bitmap scaleBitmapToFit(Bitmap sourceBitmap, int targetWidth, int targetHeight) {
        // The bitmap drawn last is recycled before returning; without scaling that is the argument
        // itself, so callers must not use it afterwards.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return null;

        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        float srcRatio = (float) srcWidth / srcHeight;
        float targetRatio = (float) targetWidth / targetHeight;

        int scaledWidth, scaledHeight;
        // Picks the largest region with the target aspect ratio: a wider source keeps its full
        // height, a taller one its full width.
        if (srcRatio >= targetRatio) {
            scaledHeight = srcHeight;
            scaledWidth = (int) (srcHeight * targetRatio);
        } else {
            scaledWidth = srcWidth;
            scaledHeight = (int) (srcWidth / targetRatio);
        }

        // The factor fits the crop's height to targetHeight but never exceeds 1, so small icons
        // are not enlarged. At 144×144 a 512×256 source crops to 256×256, scales by 0.5625 to
        // 288×144 and is drawn at left −72, top 0, leaving a 144×144 center crop; a 64×32 source
        // keeps factor 1 and yields its 32×32 crop.
        float scaleFactor = Math.min((float) targetHeight / scaledHeight, 1.0f);
        if (scaleFactor < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        } else {
            // No downscaling needed: keep the cropped size as output size
            targetWidth = scaledWidth;
            targetHeight = scaledHeight;
        }

        // RGB_565 has no alpha, so the white fill shows through transparent source pixels.
        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);

        canvas.drawColor(Color.WHITE);
        float left = targetWidth / 2f - srcWidth * scaleFactor / 2f;
        float top = targetHeight / 2f - srcHeight * scaleFactor / 2f;
        canvas.drawBitmap(sourceBitmap, left, top, paint);
        canvas.save();

        sourceBitmap.recycle();
        return resultBitmap;
    }

    // Like scaleBitmapToFit, but on a transparent background clipped to a rounded rectangle.
    public static Bitmap roundScaleBitmap(Bitmap sourceBitmap, int targetWidth, int targetHeight, int cornerRadius) {
        if (sourceBitmap == null || sourceBitmap.isRecycled()) return null;

        int srcWidth = sourceBitmap.getWidth();
        int srcHeight = sourceBitmap.getHeight();

        float srcRatio = (float) srcWidth / srcHeight;
        float targetRatio = (float) targetWidth / targetHeight;

        int scaledWidth, scaledHeight;
        if (srcRatio >= targetRatio) {
            scaledHeight = srcHeight;
            scaledWidth = (int) (srcHeight * targetRatio);
        } else {
            scaledWidth = srcWidth;
            scaledHeight = (int) (srcWidth / targetRatio);
        }

        float scaleFactor = Math.min((float) targetHeight / scaledHeight, 1.0f);
        if (scaleFactor < 1.0f) {
            Matrix matrix = new Matrix();
            matrix.postScale(scaleFactor, scaleFactor);
            sourceBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
        } else {
            // No downscaling needed: keep the cropped size as output size
            targetWidth = scaledWidth;
            targetHeight = scaledHeight;
        }

        Bitmap resultBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        RectF redRect = new RectF(rect);
        canvas.drawColor(0);
        // The rounded rectangle, drawn in the paint's default opaque black, is a mask: with SRC_IN
        // the source is kept only inside it, so the corners stay transparent. A cornerRadius of 0
        // gives a plain rectangle.
        canvas.drawRoundRect(redRect, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        float left = targetWidth / 2f - srcWidth * scaleFactor / 2f;
        float top = targetHeight / 2f - srcHeight * scaleFactor / 2f;
        canvas.drawBitmap(sourceBitmap, left, top, paint);
        canvas.save();

        sourceBitmap.recycle();
        return resultBitmap;
    }

    public static String iconPath(String iconDir, String domain) {
        return new File(iconDir, toFileKey(domain) + ".png").getAbsolutePath();
    }

    public static String iconDirectory(Context context) {
        return new File(context.getFilesDir(), "icon").getAbsolutePath();
    }

    public static String relativeIconPath(String domain) {
        String separator = File.separator;
        return "." + separator + "icon" + separator + toFileKey(domain) + ".png";
    }

    public static Bitmap createPlaceholderBitmap(Context context, String text, int textColor, int backgroundColor, int width, int height, int radius) {
        float scale = context.getResources().getDisplayMetrics().density;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0);

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);

        Rect rect = new Rect(0, 0, width, height);
        RectF redRect = new RectF(rect);
        canvas.drawRoundRect(redRect, radius, radius, paint);

        paint.setColor(textColor);
        // Text size is the larger of 16 dp in pixels and a quarter of the width: at density 3.0
        // both are 48 px for width 192, while width 400 gives 100 px.
        paint.setTextSize(Math.max((int) (16 * scale), width / 4));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Both divisions are on ints, truncating to whole pixels. y is the baseline, so adding the
        // glyph height and halving puts the measured bounds roughly mid-height.
        float x = (bitmap.getWidth() - textBounds.width()) / 2;
        float y = (bitmap.getHeight() + textBounds.height()) / 2;
        canvas.drawText(text, x, y, paint);

        return bitmap;
    }

    public static Bitmap loadIconOrPlaceholder(Context ctx, String url, String shortTitle) {
        // Below Android O with a 192-px icon, setting 127 gives 96, a circle, and 64 gives
        // 64/127×96 ≈ 48.4, truncated to 48; from O on the icon loads square.
        int iconSize = LauncherPermissions.getIconSize(ctx);
        // Below Android O the corner setting (out of 127) is applied relative to half the icon size
        int rd = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? 0 :
                (int) (AppAccessor.getPreferences().getFavoritesDesign().getRadius() * 1.0f / 127 * iconSize / 2.0f);
        // toFileKey on the full URL gives the lower-cased host for http(s), so only files stored
        // under a string with that same key are found.
        String fileName = toFileKey(url) + ".png";
        String iconDir = iconDirectory(ctx);
        Bitmap bitmap = loadScaledBitmap(iconDir, fileName, iconSize, iconSize, rd);
        // On failure a white tile shows the first code point of shortTitle, or the host's
        // registrable domain when the title is null or empty, on a color derived from the URL.
        if (bitmap == null) {
            String host = UrlHelper.INSTANCE.getHostname(url);
            String textToDraw = (shortTitle == null || shortTitle.isEmpty())
                    ? UrlHelper.INSTANCE.getRegistrableDomain(host)
                    : StringUtils.firstCodePoint(shortTitle);
            int bgColor = UrlColors.colorFor(url);
            bitmap = createPlaceholderBitmap(ctx, textToDraw, Color.WHITE, bgColor, iconSize, iconSize, rd);
        }
        return bitmap;
    }

    // HTTP(S) URLs are keyed by their lower-cased host; anything else is encoded.
    public static String toFileKey(String url) {
        // Null and empty input share the key untitled, so they map to one file.
        if (url == null || url.isEmpty()) return "untitled";

        if (UrlHelper.INSTANCE.isHttpScheme(url)) {
            int start = url.indexOf("://") + 3;
            int end = url.indexOf('/', start);
            if (end < 0) end = url.indexOf('?', start);
            if (end < 0) end = url.length();
            if (end > start) {
                return url.substring(start, end).toLowerCase(Locale.ROOT);
            }
        }

        return CodecUtils.md5Hex(url.toLowerCase(Locale.ROOT));
    }

    /**
     * cornerRadiusDp goes to setCornerRadius unchanged, which takes pixels.
     */
    public static Drawable roundedBackground(int cornerRadiusDp, int colorInt) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(colorInt);
        bg.setCornerRadius(cornerRadiusDp);
        return bg;
    }

    /**
     * A filled rounded rectangle with a 1 dp dashed outline (4 dp dashes and gaps) under the
     * skin's addIcon drawable, tinted with SRC_IN.
     */
    public static Drawable createStrokedIconDrawable(Context context, int cornerRadius) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setColor(549503168);
        bgDrawable.setCornerRadius(cornerRadius);
        bgDrawable.setStroke(ViewUtils.dpToPx(context, 1.0f), 1073741824, ViewUtils.dpToPx(context, 4.0f), ViewUtils.dpToPx(context, 4.0f));
        
        int addIconId = DrawableRes.addIcon;
        Drawable addIcon = SkinDrawables.getDrawable(context, addIconId, ResourceIds.addIconSkin);
        if (addIcon != null) {
            addIcon.setColorFilter(ColorUtils.getColor(context, ColorRes.iconTint), PorterDuff.Mode.SRC_IN);
        }
        
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{bgDrawable, addIcon});
        int iconPadding = ViewUtils.dpToPx(context, 12.0f);
        // Layer 1 is the icon, so only it is inset 12 dp and the background fills the full bounds.
        layerDrawable.setLayerInset(1, iconPadding, iconPadding, iconPadding, iconPadding);
        
        return layerDrawable;
    }
}
