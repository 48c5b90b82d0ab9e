/*
 * Models a color in the CAM16 appearance space and converts between it and packed ARGB ints under
 * given viewing conditions. fromIntInViewingConditions runs the forward model through XYZ, cone
 * responses, adaptation and the opponent axes to hue, J, Q, C, M, s and the UCS coordinates;
 * toIntInViewingConditions inverts it. fromJch builds the attributes straight from J, chroma and
 * hue. solveToInt finds an int with a requested hue, chroma and tone by bisecting chroma around
 * solveByChroma, which bisects J; both fall back to gray.
 */
package unnamed;

public class Cam16Color {
    public final float hue;

    public final float chroma;

    public final float lightness;

    public final float brightness;

    public final float colorfulness;

    public final float saturation;

    public final float jstar;

    public final float astar;

    public final float bstar;

    /**
     * Stores the values as given, with no checks. Callers pass, in order: hue in degrees, chroma,
     * J, Q, M, s, then the UCS J*, a* and b*.
     */
    public Cam16Color(
            float hue,
            float chroma,
            float lightness,
            float brightness,
            float colorfulness,
            float saturation,
            float jstar,
            float astar,
            float bstar) {
        this.hue = hue;
        this.chroma = chroma;
        this.lightness = lightness;
        this.brightness = brightness;
        this.colorfulness = colorfulness;
        this.saturation = saturation;
        this.jstar = jstar;
        this.astar = astar;
        this.bstar = bstar;
    }

    public static Cam16Color fromInt(int argb) {
        return fromIntInViewingConditions(argb, ViewingConditions.DEFAULT);
    }


    public static Cam16Color fromIntInViewingConditions(int argb, ViewingConditions viewingConditions) {
        // Transform ARGB int to XYZ
        float[] xyz = ColorUtils2.xyzFromArgb(argb);

        // Transform XYZ to 'cone'/'rgb' responses
        float[][] matrix = ColorUtils2.xyzToCam16Rgb;
        float rT = matrix[0][0] * xyz[0] + matrix[0][1] * xyz[1] + matrix[0][2] * xyz[2];
        float gT = matrix[1][0] * xyz[0] + matrix[1][1] * xyz[1] + matrix[1][2] * xyz[2];
        float bT = xyz[0] * matrix[2][0] + xyz[1] * matrix[2][1] + xyz[2] * matrix[2][2];

        // Discount illuminant
        float rD = viewingConditions.getRgbD()[0] * rT;
        float gD = viewingConditions.getRgbD()[1] * gT;
        float bD = viewingConditions.getRgbD()[2] * bT;

        // chromatic adaptation
        float rAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(rD) / 100.0, 0.42);
        float gAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(gD) / 100.0, 0.42);
        float bAF = (float) Math.pow(viewingConditions.getFl() * Math.abs(bD) / 100.0, 0.42);
        // Signum restores the sign that abs dropped. The response saturates toward 400: an rAF of
        // 27.13 gives exactly 200.
        float rA = Math.signum(rD) * 400.0f * rAF / (rAF + 27.13f);
        float gA = Math.signum(gD) * 400.0f * gAF / (gAF + 27.13f);
        float bA = Math.signum(bD) * 400.0f * bAF / (bAF + 27.13f);
        // redness-greenness
        float a = (float) (11.0 * rA + -12.0 * gA + bA) / 11.0f;
        // yellowness-blueness
        float b = (float) (rA + gA - 2.0 * bA) / 9.0f;

        // auxiliary components
        float u = (20.0f * rA + 20.0f * gA + 21.0f * bA) / 20.0f;
        float p2 = (40.0f * rA + 20.0f * gA + bA) / 20.0f;
        // hue
        float atan23 = (float) Math.atan2(b, a);
        float atanDegrees = atan23 * 180.0f / (float) Math.PI;
        // atan2 gives degrees in [-180, 180], so negative angles are lifted into [0, 360); -90
        // becomes 270.
        float hue =
                atanDegrees < 0
                        ? atanDegrees + 360.0f
                        : atanDegrees >= 360 ? atanDegrees - 360.0f : atanDegrees;
        float hueRadians = hue * (float) Math.PI / 180.0f;
        // achromatic response to color
        float ac = p2 * viewingConditions.getNbb();
        // CAM16 lightness and brightness
        float j =
                100.0f * (float) Math.pow(ac / viewingConditions.getAw(), viewingConditions.getC() * viewingConditions.getZ());
        float q =
                (4.0f / viewingConditions.getC())
                        * (float) Math.sqrt(j / 100.0f)
                        * (viewingConditions.getAw() + 4.0f)
                        * viewingConditions.getFlRoot();

        // CAM16 chroma, colorfulness, and saturation.
        float huePrime = (hue < 20.14) ? hue + 360 : hue;
        float eHue = 0.25f * (float) (Math.cos(huePrime * Math.PI / 180.0 + 2.0) + 3.8);
        float p1 = eHue * (50000.0f / 13.0f) * viewingConditions.getNc() * viewingConditions.getNcb();
        float t = p1 * (float) Math.sqrt(a * a + b * b) / (u + 0.305f);
        float alpha =
                (float) Math.pow(1.64 - Math.pow(0.29, viewingConditions.getN()), 0.73) * (float) Math.pow(t, 0.9);
        // CAM16 chroma, colorfulness, saturation
        float c = alpha * (float) Math.sqrt(j / 100.0);
        float m = c * viewingConditions.getFlRoot();
        float s = 50.0f * (float) Math.sqrt((alpha * viewingConditions.getC()) / (viewingConditions.getAw() + 4.0f));

        // CAM16-UCS components
        float jstar = 1.7f * j / (0.007f * j + 1.0f);
        float mstar = (float) Math.log(1.0f + .0228f * m) * 43.85965f;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);
        return new Cam16Color(hue, c, j, q, m, s, jstar, astar, bstar);
    }

    public static Cam16Color fromJch(float j, float chroma, float hue) {
        return fromJchInViewingConditions(j, chroma, hue, ViewingConditions.DEFAULT);
    }

    /**
     * Derives Q, M, s and the UCS values from J, chroma and hue alone, without checking that any
     * ARGB color has them.
     */
    public static Cam16Color fromJchInViewingConditions(
            float j, float chroma, float hue, ViewingConditions viewingConditions) {
        float q =
                (4.0f / viewingConditions.getC())
                        * (float) Math.sqrt(j / 100.0)
                        * (viewingConditions.getAw() + 4.0f)
                        * viewingConditions.getFlRoot();
        float m = chroma * viewingConditions.getFlRoot();
        // When j is 0 the sqrt divisor is 0, so s becomes infinite, or NaN when chroma is also 0;
        // no exception is thrown.
        float s = 50.0f * (float) Math.sqrt((chroma / (float) Math.sqrt(j / 100.0)) * viewingConditions.getC() / (viewingConditions.getAw() + 4.0f));
        float hueRadians = hue * (float) Math.PI / 180.0f;
        float jstar = 1.7f * j / (0.007f * j + 1.0f);
        float mstar = (float) Math.log(1.0f + .0228 * m) * 43.85965f;
        float astar = mstar * (float) Math.cos(hueRadians);
        float bstar = mstar * (float) Math.sin(hueRadians);
        return new Cam16Color(hue, chroma, j, q, m, s, jstar, astar, bstar);
    }

    public static int solveToInt(float hueDegrees, float chroma, float lStar) {
        return solveToIntInViewingConditions(hueDegrees, chroma, lStar, ViewingConditions.DEFAULT);
    }

    public static int solveToIntInViewingConditions(float hueDegrees, float chroma, float lStar, ViewingConditions viewingConditions) {
        // Chroma below 1, or a tone that rounds to 0 or 100, skips the search and returns gray.
        // For example, lStar 99.6 rounds to 100.
        if (chroma < 1.0 || Math.round(lStar) <= 0.0 || Math.round(lStar) >= 100.0) {
            return ColorUtils2.grayFromTone(lStar);
        }
        // hueRadians holds degrees clamped to [0, 360], which solveByChroma receives as
        // hueDegrees.
        float hueRadians = hueDegrees < 0 ? 0 : Math.min(360, hueDegrees);
        Cam16Color answer = null;
        float left = 0.0f;
        float right = chroma;

        // The first pass tries the full requested chroma and returns at once if solveByChroma
        // finds a color; only a failure switches to bisection.
        boolean leftAnswerRightness = true;
        // Binary search on chroma; the upper bound narrows whenever no color is found
        while (Math.abs(left - chroma) >= .4f) {
            Cam16Color possibleAnswer =
                    solveByChroma(hueRadians, right, lStar);
            if (leftAnswerRightness) {
                if (possibleAnswer != null) {
                    return possibleAnswer.toIntInViewingConditions(viewingConditions);
                } else {
                    leftAnswerRightness = false;
                    right = (chroma - left) / 2.0f + left;
                    continue;
                }
            }
            if (possibleAnswer == null) {
                chroma = right;
            } else {
                left = right;
                answer = possibleAnswer;
            }
            right = left + (chroma - left) / 2.0f;
        }
        // Returns the last successful probe, which has the highest chroma that worked, or gray if
        // no probe succeeded.
        return answer == null ? ColorUtils2.grayFromTone(lStar) : answer.toIntInViewingConditions(viewingConditions);
    }

    /**
     * Bisects J over [0, 100] until the span is at most 0.01, moving toward the half that brings
     * the tone of the produced int closer to lStar. Returns null when no candidate passes both
     * checks.
     */
    public static Cam16Color solveByChroma(float hueDegrees, float chroma, float lStar) {
        float high = 100.0f;
        float low = 0.0f;
        float mid;
        float bestdL = 1000.0f;
        float bestdE = 1000.0f;

        Cam16Color bestCam16 = null;
        while (Math.abs(low - high) > .01f) {
            mid = low + (high - low) / 2;

            float mid365Hue = mid;
            // mid is used as J, together with the requested chroma and hue, and converted under
            // the default conditions.
            int clipped = fromJch(mid365Hue, chroma, hueDegrees).toInt();
            float clippedLStar = ColorUtils2.toneOf(clipped);
            float dL = Math.abs(lStar - clippedLStar);
            // A candidate within 0.2 of the target tone is re-read from its int. It is kept only
            // if it lies within distance 1 of a color with the same J and chroma at the requested
            // hue.
            if (dL < 0.2f) {
                Cam16Color camBeforeClip = Cam16Color.fromInt(clipped);
                float clipDE = camBeforeClip.distance(fromJch(
                        camBeforeClip.getLightness(), camBeforeClip.getChroma(), hueDegrees));

                // Each accepted candidate replaces the previous one; bestdL and bestdE serve only
                // the exact-zero exit below.
                if (clipDE <= 1.0f) {
                    bestdL = dL;
                    bestdE = clipDE;
                    bestCam16 = camBeforeClip;
                }
            }
            if (bestdL == 0 && bestdE == 0) {
                break;
            }
            // A result darker than lStar raises the lower bound on J; otherwise the upper bound
            // comes down.
            if (clippedLStar < lStar) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return bestCam16;
    }

    public float distance(Cam16Color other) {
        float dJ = getJstar() - other.getJstar();
        float da = getAstar() - other.getAstar();
        float db = getBstar() - other.getBstar();
        double deltaED = Math.sqrt(dJ * dJ + da * da + db * db);
        // Euclidean distance in the UCS coordinates, compressed as 1.41 × ΔE^0.63; a raw distance
        // of 1 gives 1.41.
        return (float) (1.41 * Math.pow(deltaED, 0.63));
    }

    public float getAstar() {
        return astar;
    }

    public float getBstar() {
        return bstar;
    }

    public float getChroma() {
        return chroma;
    }

    public float getHue() {
        return hue;
    }

    public float getLightness() {
        return lightness;
    }

    public float getJstar() {
        return jstar;
    }

    public int toInt() {
        return toIntInViewingConditions(ViewingConditions.DEFAULT);
    }

    public int toIntInViewingConditions(ViewingConditions viewingConditions) {
        float alpha;
        float tT;
        float aw;
        float p2;
        float gamma;
        float x;
        float y;
        float z;
        // Zero chroma or zero J gives alpha 0, which avoids dividing by sqrt(0) when J is 0.
        if (getChroma() == 0.0 || getLightness() == 0.0) {
            alpha = 0.0f;
        } else {
            alpha = getChroma() / (float) Math.sqrt(getLightness() / 100.0);
        }
        // Inverts the forward alpha formula to recover t, held in a.
        double a = Math.pow(alpha / Math.pow(1.64 - Math.pow(0.29, viewingConditions.getN()), 0.73), 1.0 / 0.9);
        float hueRadians = getHue() * (float) Math.PI / 180.0f;
        tT = 0.25f * (float) (Math.cos(hueRadians + 2.0) + 3.8);
        // Inverts the forward J power to get the achromatic response; dividing it by Nbb gives p2.
        aw = viewingConditions.getAw() * (float) Math.pow(getLightness() / 100.0, 1.0 / viewingConditions.getC() / viewingConditions.getZ());
        float p1 = tT * (50000.0f / 13.0f) * viewingConditions.getNc() * viewingConditions.getNcb();
        p2 = (aw / viewingConditions.getNbb());
        float hSin = (float) Math.sin(hueRadians);
        float hCos = (float) Math.cos(hueRadians);
        // Solves for gamma, the size of the opponent a, b pair, from t, p2 and the eccentricity;
        // aA and bA then split it by hue angle.
        gamma = 23.0f * (p2 + 0.305f) * (float) a / (23.0f * p1 + 11.0f * ((float) a) * hCos + 108.0f * ((float) a) * hSin);
        float aA = gamma * hCos;
        float bA = gamma * hSin;
        float rACf = (460.0f * p2 + 451.0f * aA + 288.0f * bA) / 1403.0f;
        float gACf = (460.0f * p2 - 891.0f * aA - 261.0f * bA) / 1403.0f;
        float bACf = (460.0f * p2 - 220.0f * aA - 6300.0f * bA) / 1403.0f;
        // Inverts the forward compression. A response beyond 400 makes the base negative, and max
        // clamps it to 0 before the 1/0.42 power. For example, |rACf| = 200 gives a base of 27.13.
        float rCBase = (float) Math.max(0, (27.13 * Math.abs(rACf)) / (400.0 - Math.abs(rACf)));
        float rC = Math.signum(rACf) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(rCBase, 1.0 / 0.42);
        float gCBase = (float) Math.max(0, (27.13 * Math.abs(gACf)) / (400.0 - Math.abs(gACf)));
        float gC = Math.signum(gACf) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(gCBase, 1.0 / 0.42);
        float bCBase = (float) Math.max(0, (27.13 * Math.abs(bACf)) / (400.0 - Math.abs(bACf)));
        float bC = Math.signum(bACf) * (100.0f / viewingConditions.getFl()) * (float) Math.pow(bCBase, 1.0 / 0.42);
        // Dividing by rgbD undoes the illuminant discount; the second matrix then maps the
        // responses back to XYZ.
        float rF = rC / viewingConditions.getRgbD()[0];
        float gF = gC / viewingConditions.getRgbD()[1];
        float bF = bC / viewingConditions.getRgbD()[2];
        float[][] matrix = ColorUtils2.cam16RgbToXyz;
        x = matrix[0][0] * rF + matrix[0][1] * gF + matrix[0][2] * bF;
        y = matrix[1][0] * rF + matrix[1][1] * gF + matrix[1][2] * bF;
        z = rF * matrix[2][0] + gF * matrix[2][1] + bF * matrix[2][2];
        return ColorConversions.xyzToColor(x, y, z);
    }
}
