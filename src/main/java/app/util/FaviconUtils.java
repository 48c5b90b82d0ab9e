package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.di.AppAccessor;

import com.valmeno.support.utils.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.BitmapUtils;

public abstract class FaviconUtils {

    /**
     * Multiplying by light gray scales every color channel down, which dims icons in night mode.
     * One instance is shared by every caller.
     */
    public static final PorterDuffColorFilter grayFilter =
            new PorterDuffColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);

    /**
     * Dims a drawable with the gray color filter in night mode, else clears its color filter.
     * @param drawable The drawable to apply the color filter to.
     * @return The mutated drawable, or null if the drawable is null.
     */
    public static Drawable applyTint(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // mutate() keeps the filter from reaching other drawables that share this one's state.
        Drawable result = drawable.mutate();
        if (AppAccessor.getPreferences().isNightMode()) {
            result.setColorFilter(grayFilter);
        } else {
            result.setColorFilter(null);
        }
        return result;
    }

    /**
     * A null path or a missing file gives null; decoding is bounded by size on both axes.
     */
    public static Bitmap loadBitmap(String path, int size) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        return BitmapUtils.decodeSampledFile(path, size, size);
    }

    /**
     * Extracts the host name from a complete URL string, supporting scheme-less URLs.
     * The host starts after "://"; if there is none, after the first ":" (or at the start).
     * It ends at the first "/", "?" or "#" after that, else at the end.
     */
    public static String extractHost(String url) {
        int schemeEndIndex = url.indexOf("://");

        int hostStartIndex;

        if (schemeEndIndex >= 0) {
            hostStartIndex = schemeEndIndex + 3;
        } else {
            int firstColonIndex = url.indexOf(':');
            if (firstColonIndex >= 0) {
                hostStartIndex = firstColonIndex + 1;
            } else {
                hostStartIndex = 0;
            }
        }

        int endIndex = -1;
        for (int i = hostStartIndex; i < url.length() && endIndex < 0; i++) {
            if ("/?#".indexOf(url.charAt(i)) >= 0) {
                endIndex = i;
            }
        }

        if (endIndex == -1) {
            return url.substring(hostStartIndex);
        } else {
            return url.substring(hostStartIndex, endIndex);
        }
    }

    /**
     * Load favicon from storage
     */
    public static Bitmap loadFavicon(Context context, String url) {
        String path = FaviconUtils.getFaviconPath(context, url);
        if (path == null) {
            return null;
        }

        // Decoded at 24 dp, the same edge that saveFavicon writes.
        int size = ViewUtils.dpToPx(context, 24.0f);
        return FaviconUtils.loadBitmap(path, size);
    }

    /**
     * Get favicon storage path by URL
     */
    public static String getFaviconPath(Context context, String url) {
        // A null context, a null or empty url, or an empty host all give null.
        if (context == null || url == null || url.isEmpty()) {
            return null;
        }

        String host = extractHost(url);
        if (host.isEmpty()) {
            return null;
        }
        // The MD5 hex of the host is the file name. It has a fixed length, is usable as a file
        // name, and is shared by every URL on that host, port included.
        String hash = CodecUtils.md5Hex(host);

        return FileUtils.getFilesSubdirPath(context, "favicons", hash);
    }

    /**
     * Create a rounded copy of a bitmap, centered in the target aspect ratio
     * @param bitmap Source bitmap
     * @param targetWidth Target width
     * @param targetHeight Target height
     * @param cornerRadius Corner radius
     * @return Rounded bitmap
     */
    public static Bitmap createRoundedIcon(Bitmap bitmap, int targetWidth, int targetHeight, int cornerRadius) {
        // Null or recycled input gives null.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }

        // 1. Calculate center crop area
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // Target aspect ratio
        float targetAspectRatio = (float) targetWidth / targetHeight;
        // Current aspect ratio
        float originalAspectRatio = (float) originalWidth / originalHeight;

        // Example: a 100x50 source with a 24x24 target has aspect 2 >= 1, so the crop is 50x50.
        // The scale is 24/50 = 0.48, the source becomes 48x24 and is drawn at x = 12 - 24 = -12,
        // cutting 12 px from each side.
        int cropWidth, cropHeight;

        // Need to cut whether horizontally or vertically
        if (originalAspectRatio >= targetAspectRatio) {
            // Keep height, cut width
            cropHeight = originalHeight;
            cropWidth = (int) (cropHeight * targetAspectRatio);
        } else {
            // Keep width, cut height
            cropWidth = originalWidth;
            cropHeight = (int) (cropWidth / targetAspectRatio);
        }
        // Capped at 1, so the source is never enlarged.
        float scale = Math.min((float) targetHeight / cropHeight, 1.0f);
        if (scale < 1) {
            // Scale the source down
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
        } else {
            // Without scaling, the output shrinks to the crop size: a 16x16 source for a 24x24
            // target yields 16x16.
            targetHeight = cropHeight;
            targetWidth = cropWidth;
        }
        // 4. Create result bitmap and apply mask
        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Rect rect = new Rect(0, 0, targetWidth, targetHeight);
        RectF rectF = new RectF(rect);

        canvas.drawColor(Color.TRANSPARENT);
        // The rounded rect is the mask and must be drawn first. SRC_IN then keeps bitmap pixels
        // only where the mask is opaque, leaving the corners transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Centers the whole scaled source; whatever falls outside the output is what gets cropped.
        canvas.drawBitmap(bitmap, targetWidth / 2f - (originalWidth * scale / 2f), targetHeight / 2f - (originalHeight * scale / 2f), paint);
        canvas.save();

        return output;
    }

    /**
     * Save bitmap as rounded icon to specific file path
     * @param bitmap Source bitmap
     * @param path Target file path
     * @param targetWidth Target width
     * @param cornerRadius Corner radius
     * @return true if successful, false otherwise
     */
    public static boolean saveIconFile(Bitmap bitmap, String path, int targetWidth, int cornerRadius) {
        if (bitmap == null || bitmap.isRecycled() || path == null || path.isEmpty()) {
            return false;
        }

        // Create rounded icon
        Bitmap icon = createRoundedIcon(bitmap, targetWidth, targetWidth, cornerRadius);
        if (icon == null) {
            return false;
        }

        File file = new File(path);
        File dir = file.getParentFile();
        // A path with no parent directory fails.
        if (dir == null) {
            return false;
        }
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return false;
            }
        }
        // An old file that cannot be deleted is kept, and the call returns false.
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }

        boolean success = false;
        // Success means the write ran without an exception. PNG is lossless, so 100 only fills the
        // quality argument.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            icon.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Save bitmap as rounded icon to storage
     */
    public static boolean saveFavicon(Context context, String url, Bitmap bitmap) {
        String path = FaviconUtils.getFaviconPath(context, url);
        if (path == null) {
            return false;
        }

        // A 24 dp square with 4 dp corners; loadFavicon decodes at the same 24 dp.
        int size = ViewUtils.dpToPx(context, 24.0f);
        int radius = ViewUtils.dpToPx(context, 4.0f);
        return FaviconUtils.saveIconFile(bitmap, path, size, radius);
    }

    /**
     * Set favicon to ImageView with fallback icon
     * @param imageView Target ImageView
     * @param bitmap Target bitmap
     * @param fallbackDrawable Fallback drawable if favicon is not available
     */
    public static void setFavicon(ImageView imageView, Bitmap bitmap, Drawable fallbackDrawable) {
        // Only the favicon gets the night-mode tint. The fallback is shown as given, and may be
        // null.
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(imageView.getResources(), bitmap);
            drawable = FaviconUtils.applyTint(drawable);
            imageView.setImageDrawable(drawable);
        } else {
            imageView.setImageDrawable(fallbackDrawable);
        }
    }
}
