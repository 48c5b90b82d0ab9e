package app.urlstore;

import java.util.Locale;

/**
 * Whitespace-only input returns "" rather than null, so callers check for both.
 */
public abstract class UrlNormalizer {

	/**
	 * Normalizes a URL by trimming whitespace and converting to lowercase.
	 * Returns null if the input is null or empty.
	 *
	 * @param url The URL to normalize.
	 * @return The normalized URL or null.
	 */
	public static String normalize(String url) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		// Locale.ROOT keeps case mapping the same on every device locale, e.g. Turkish settings
		// would otherwise change "I".
		return url.trim().toLowerCase(Locale.ROOT);
	}

}
