/*
 * Colour helpers: XYZ-to-sRGB conversion, alpha compositing of two ARGB colours, clamping and
 * alpha replacement.
 */
package unnamed;

import android.graphics.Color;

public abstract class ColorUtils {
    public static final ThreadLocal threadLocalTemp = new ThreadLocal<>();

    public static int xyzToColor(double x, double y, double z) {
        // Linear-RGB matrix for XYZ with Y in 0..100, hence the division by 100. White (95.047,
        // 100, 108.883) gives about 1.0 per channel.
        double r = ((3.2406 * x + (-1.5372 * y)) + (-0.4986 * z)) / 100.0;
        double g = (((-0.9689 * x) + (1.8758 * y)) + (0.0415 * z)) / 100.0;
        double b = ((0.0557 * x + (-0.204 * y)) + (1.057 * z)) / 100.0;
        // sRGB transfer curve: linear below 0.0031308, otherwise 1.055 * c^(1/2.4) - 0.055.
        // Out-of-range results are clamped to 0..255 after rounding.
        r = r > 0.0031308 ?
                Math.pow(r, 0.4166666666666667) * 1.055 - 0.055
                : 12.92 * r;
        g = g > 0.0031308 ?
                Math.pow(g, 0.4166666666666667) * 1.055 - 0.055
                :
                12.92 * g;
        b = b > 0.0031308 ?
                Math.pow(b, 0.4166666666666667) * 1.055 - 0.055 :
                12.92 * b;
        return Color.rgb(clamp((int) Math.round(r * 255.0), 0, 255), clamp((int) Math.round(g * 255.0),
                0, 255), clamp((int) Math.round(b * 255.0), 0, 255));
    }

    public static int blendScreen(int foregroundAlpha, int backgroundAlpha) {
        // Screen-style union of two alphas. Example: 128 over 128 gives 255 - 127 * 127 / 255 =
        // 255 - 63 = 192.
        return 255 - ((255 - backgroundAlpha) * (255 - foregroundAlpha) / 255);
    }

    public static int compositeColors(int foreground, int background) {
        int backgroundAlpha = Color.alpha(background);
        int foregroundAlpha = Color.alpha(foreground);
        int alpha = ColorUtils.blendScreen(foregroundAlpha, backgroundAlpha);
        return Color.argb(alpha, ColorUtils.compositeChannel(Color.red(foreground), foregroundAlpha, Color.red(background), backgroundAlpha, alpha),
                ColorUtils.compositeChannel(Color.green(foreground), foregroundAlpha, Color.green(background), backgroundAlpha, alpha),
                ColorUtils.compositeChannel(Color.blue(foreground), foregroundAlpha, Color.blue(background), backgroundAlpha, alpha));
    }

    public static int compositeChannel(int foreground, int foregroundAlpha, int background, int backgroundAlpha, int alpha) {
        // A fully transparent result would divide by zero, so the channel is 0.
        if(alpha == 0) {
            return 0;
        }

        // The foreground is weighted by its alpha, and the background by its own alpha times what
        // the foreground lets through. The sum is divided by the combined alpha.
        return (foregroundAlpha * (foreground * 255) + background * backgroundAlpha * (255 - foregroundAlpha)) / (alpha * 255);
    }

    public static int clamp(int value, int min, int max) {
        if(value < min) {
            value = min;
        }
        else {
            value = Math.min(value, max);
        }

        return value;
    }

    public static int withAlpha(int color, int alpha) {
        if(alpha >= 0 && alpha <= 255) {
            // Keeps the RGB bits and replaces the top byte. Example: 0xFF112233 with alpha 0x80
            // gives 0x80112233.
            return color & 0xFFFFFF | alpha << 24;
        }

        // Out-of-range alpha goes to Exceptions.throwIllegalArgument.
        Exceptions.throwIllegalArgument("alpha must be between 0 and 255.");
        return 0;
    }
}
