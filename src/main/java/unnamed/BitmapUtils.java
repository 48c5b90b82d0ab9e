/*
 * Decodes image files at reduced size and center-crops them to a target box. decodeSampledFile
 * first reads only the bounds, picks a power-of-two sample size with calculateInSampleSize, and
 * then decodes at that size. It passes the decoded bitmap to cropCenter, which trims the excess
 * width or height equally from both sides and scales down when the crop is larger than the target.
 * A missing path, a non-positive size, a recycled bitmap or a failed decode yields null.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public abstract class BitmapUtils {

    // Crops the bitmap around its center to the target aspect ratio and scales it down if it is larger.
    public static Bitmap cropCenter(Bitmap bitmap, int width, int height) {
        if (bitmap != null && !bitmap.isRecycled() && height > 0 && width > 0) {
            int sourceWidth = bitmap.getWidth();
            int sourceHeight = bitmap.getHeight();
            if (sourceHeight > 0 && sourceWidth > 0) {
                float targetRatio = (float) width / height;
                float sourceWidthF = sourceWidth;
                float sourceHeightF = sourceHeight;
                // Example: a 400x200 source with a 100x100 target has ratio 2.0 > 1.0. Width is
                // cut to 200 starting at x=100, and since 200 > 100 the 200x200 crop is scaled to
                // 100x100.
                if (sourceWidthF / sourceHeightF > targetRatio) {
                    int cropWidth = Math.min((int) (sourceHeightF * targetRatio), sourceWidth);
                    Bitmap crop1 = Bitmap.createBitmap(bitmap, (sourceWidth - cropWidth) / 2, 0, cropWidth, sourceHeight);
                    // This crop keeps the full source height, so the height alone decides whether
                    // the result exceeds the target.
                    return sourceHeight > height ? Bitmap.createScaledBitmap(crop1, width, height, true) : crop1;
                }
                int cropHeight = Math.min((int) (sourceWidthF / targetRatio), sourceHeight);
                Bitmap crop2 = Bitmap.createBitmap(bitmap, 0, (sourceHeight - cropHeight) / 2, sourceWidth, cropHeight);
                // This crop keeps the full source width, so the width decides whether to scale.
                return sourceWidth > width ? Bitmap.createScaledBitmap(crop2, width, height, true) : crop2;
            }
        }
        return null;
    }

    /**
     * The size doubles while both halved dimensions, divided by it, stay at or above the request.
     * Example: 4000x3000 to 1000x1000 gives halves 2000x1500. A size of 1 passes, 2 gives 750 <
     * 1000 for the height, so it returns 2. Non-positive input, including the -1 bounds of a
     * failed bounds pass, returns 1.
     */
    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (width > 0 && height > 0 && reqWidth > 0 && reqHeight > 0) {
            if (height <= reqHeight && width <= reqWidth) {
                return 1;
            }
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            for (; halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledFile(String source, int width, int height) {
        if (source != null && !source.isEmpty() && height > 0 && width > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass fills only outWidth and outHeight and allocates no pixels. The flag
            // is reset below because, while it is set, the second decode would also return no
            // bitmap.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source, options);
            options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeFile(source, options);
            if (decoded == null) {
                return null;
            }
            return cropCenter(decoded, width, height);
        }
        return null;
    }
}
