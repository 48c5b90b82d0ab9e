package unnamed;

import com.valmeno.support.utils.ColorUtils;

/**
 * The name the screens of this package use for com.valmeno.support.utils.ColorUtils: colours,
 * string-array labels and dialog-input checks.
 */
public abstract class ColorUtils2 extends ColorUtils {
}
