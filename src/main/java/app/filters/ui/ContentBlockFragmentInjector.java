/*
 * Static setters that assign the two dependencies of a ContentBlockFragment and do nothing else.
 */
package app.filters.ui;

import contentfilter.ContentFilter;

import app.storage.WebViewSettings;

public abstract class ContentBlockFragmentInjector {

	public static void setSettings(ContentBlockFragment target, ContentFilter settings) {
		target.settings = settings;
	}

	public static void setPreferences(ContentBlockFragment target, WebViewSettings preferences) {
		target.preferences = preferences;
	}
}
