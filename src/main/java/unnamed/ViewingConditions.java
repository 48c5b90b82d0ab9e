/*
 * Computes the CAM16 viewing-condition constants once from a white point, adapting luminance,
 * background L*, surround and illuminant discounting, and holds them in public final fields with
 * getters. DEFAULT uses ColorUtils2.WHITE_POINT, a luminance derived from L* 50, a background L*
 * of 50, surround 2 and no discounting.
 */
package unnamed;

/**
 * In traditional color spaces, a color can be identified solely by the
 * observer's measurement of the color. Color appearance models such as CAM16
 * also use information about the environment where the color was
 * observed, known as the viewing conditions.
 *
 * <p>This class caches intermediate values of the CAM16 conversion process that
 * depend only on viewing conditions, enabling speed ups.
 */
public final class ViewingConditions {

    /**
     * The adapting luminance here is 200/π times the relative luminance of L* 50, divided by 100.
     */
    public static final ViewingConditions DEFAULT = create(ColorUtils2.WHITE_POINT,
            (float) (200.0 / Math.PI * ColorUtils2.yFromLstar(50.0f) / 100.0),
            50.0f, 2.0f, false);
    /**
     * n is the background's Y divided by the white point's Y; create derives z, nbb and ncb from
     * it.
     */
    public final float n;
    public final float aw;
    public final float nbb;
    public final float ncb;
    public final float c;
    public final float nc;
    /**
     * Adaptation factors for the red, green and blue channels, in that order.
     */
    public final float[] rgbD;
    public final float fl;
    public final float flRoot;
    public final float z;

    public ViewingConditions(
            float n,
            float aw,
            float nbb,
            float ncb,
            float c,
            float nc,
            float[] rgbD,
            float fl,
            float flRoot,
            float z) {
        this.n = n;
        this.aw = aw;
        this.nbb = nbb;
        this.ncb = ncb;
        this.c = c;
        this.nc = nc;
        this.rgbD = rgbD;
        this.fl = fl;
        this.flRoot = flRoot;
        this.z = z;
    }

    /**
     * Computes the viewing conditions from a white point, the adapting luminance,
     * the background L*, the surround and whether the illuminant is discounted.
     */
    public static ViewingConditions create(
            float[] whitePoint,
            float adaptingLuminance,
            float backgroundLstar,
            float surround,
            boolean discountingIlluminant) {
        // Transform white point XYZ to 'cone'/'rgb' responses
        float[][] matrix = ColorUtils2.XYZ_TO_CONE_MATRIX;
        // Each cone response is one row of XYZ_TO_CONE_MATRIX dotted with the white point.
        float rW =
                whitePoint[0] * matrix[0][0]
                        + whitePoint[1] * matrix[0][1]
                        + whitePoint[2] * matrix[0][2];
        float gW =
                whitePoint[0] * matrix[1][0]
                        + whitePoint[1] * matrix[1][1]
                        + whitePoint[2] * matrix[1][2];
        float bW =
                whitePoint[0] * matrix[2][0]
                        + whitePoint[1] * matrix[2][1]
                        + whitePoint[2] * matrix[2][2];
        // f maps surround 0, 1 and 2 to 0.8, 0.9 and 1.0, and c interpolates within the matching
        // half. Surround 2 gives f 1.0 and c lerp(0.59, 0.69, 1.0) = 0.69, while surround 0 gives
        // c 0.525.
        float f = 0.8f + (surround / 10.0f);
        float c =
                (f >= 0.9)
                        ? ColorUtils2.lerp(0.59f, 0.69f, ((f - 0.9f) * 10.0f))
                        : ColorUtils2.lerp(0.525f, 0.59f, ((f - 0.8f) * 10.0f));
        // Discounting forces full adaptation, d = 1. Otherwise d grows with the adapting luminance
        // and is clamped to the range 0 to 1 on the next line.
        float d =
                discountingIlluminant
                        ? 1.0f
                        : f * (1.0f - ((1.0f / 3.6f) * (float) Math.exp((-adaptingLuminance - 42.0f) / 92.0f)));
        d = d > 1.0 ? 1.0f : (d < 0.0 ? 0.0f : d);
        float nc = f;
        // With d = 1 each factor is 100 over that channel's white response; with d = 0 each factor
        // is 1, so the channel stays unscaled.
        float[] rgbD =
                new float[]{
                        d * (100.0f / rW) + 1.0f - d, d * (100.0f / gW) + 1.0f - d, d * (100.0f / bW) + 1.0f - d
                };
        // k shrinks as the adapting luminance grows, so fl leans on the k4 times luminance term at
        // low luminance and on the cube-root term at high luminance.
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(adaptingLuminance * 5.0);
        float n = ColorUtils2.yFromLstar(backgroundLstar) / whitePoint[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float ncb = nbb;
        float[] rgbAFactors =
                new float[]{
                        (float) Math.pow(fl * rgbD[0] * rW / 100.0, 0.42),
                        (float) Math.pow((fl * rgbD[1] * gW) / 100.0, 0.42),
                        (float) Math.pow((fl * rgbD[2] * bW) / 100.0, 0.42)
                };
        float[] rgbA =
                new float[]{
                        (400.0f * rgbAFactors[0]) / (rgbAFactors[0] + 27.13f),
                        (400.0f * rgbAFactors[1]) / (rgbAFactors[1] + 27.13f),
                        (400.0f * rgbAFactors[2]) / (rgbAFactors[2] + 27.13f)
                };
        // aw weights the white's adapted responses 2 : 1 : 0.05 and scales the sum by nbb; flRoot
        // is fl raised to the power 0.25.
        float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        return new ViewingConditions(n, aw, nbb, ncb, c, nc, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }

    public float getAw() {
        return aw;
    }

    public float getN() {
        return n;
    }

    public float getNbb() {
        return nbb;
    }

    public float getNcb() {
        return ncb;
    }

    public float getC() {
        return c;
    }

    public float getNc() {
        return nc;
    }

    public float[] getRgbD() {
        return rgbD;
    }

    public float getFl() {
        return fl;
    }

    public float getFlRoot() {
        return flRoot;
    }

    public float getZ() {
        return z;
    }
}
