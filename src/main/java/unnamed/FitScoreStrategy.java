/*
 * Rates how well a candidate size fits a target size, and uses the candidate's full area as
 * bounds. Each ratio is folded to at least 1. The score is the reciprocal of width mismatch times
 * height mismatch times the aspect mismatch cubed, so aspect counts most. A target without a
 * positive width and height scores 0.
 */
package unnamed;

import android.graphics.Rect;

public class FitScoreStrategy extends BaseFitStrategy {
    @Override
    public float score(AspectRatio targetRatio, AspectRatio realAspect) {
        int targetWidth = targetRatio.width;
        int targetHeight = targetRatio.height;
        if (targetWidth > 0 && targetHeight > 0) {
            float widthRatioDiff = normalizeRatio(targetWidth * 1.0f / realAspect.width);
            float heightRatioDiff = normalizeRatio(targetHeight * 1.0f / realAspect.height);
            float ratioDiff = normalizeRatio((targetRatio.width * 1.0f / (float) targetRatio.height) / (realAspect.width * 1.0f / realAspect.height));
            // Example: a 1920x1080 target against 1280x720 gives 1.5, 1.5 and an aspect mismatch
            // of 1, so the score is 1/1.5/1.5, about 0.444.
            return 1.0f / widthRatioDiff / heightRatioDiff * (1.0f / ratioDiff / ratioDiff / ratioDiff);
        } else {
            return 0.0f;
        }
    }

    @Override
    public Rect computeBounds(AspectRatio targetRatio, AspectRatio realAspect) {
        return new Rect(0, 0, realAspect.width, realAspect.height);
    }

    public static float normalizeRatio(float ratio) {
        // Makes being too small and too large symmetric: 0.5 and 2 both become 2.
        return ratio < 1.0f ? 1.0f / ratio : ratio;
    }
}
