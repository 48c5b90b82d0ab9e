package palette;

import app.util.ClearHelper;

/**
 * The colour a URL stands in when it has no icon (favorite tiles, placeholder icons, the homepage).
 */
public abstract class UrlColors {

    public static int colorFor(String url) {
        // Forces full opacity. The RGB part comes straight from hashColor.
        return hashColor(url) | 0xFF000000;
    }

    /**
     * Maps a URL to a stable muted color. Each channel is 3 hex digits taken from the start,
     * middle and end of the hash. The hash must be at least 6 characters long.
     */
    public static int hashColor(String input) {
        input = ClearHelper.hashHex(input);
        String redHex = input.substring(0, 3);
        String greenHex = input.substring(input.length() / 2 - 3, input.length() / 2);
        String blueHex = input.substring(input.length() - 3);

        // The modulo keeps each channel in 0..127, and adding 90 gives 90..217. For example, "fff"
        // is 4095, 4095 % 128 = 127, and 127 + 90 = 217.
        int r = Integer.parseInt(redHex, 16) % 128;
        int g = Integer.parseInt(greenHex, 16) % 128;
        int b = Integer.parseInt(blueHex, 16) % 128;

        r += 90;
        g += 90;
        b += 90;
        return (r << 16) | (g << 8) | b;
    }
}
