package mark.via.config;

import java.util.Locale;

/**
 * Fixed values the app shares. LOCALE is the locale for case rules that must not follow the
 * device default (FileBrowser's name order).
 */
public final class Constants {

	public static final Locale LOCALE = Locale.ROOT;

	private Constants() {
	}
}
