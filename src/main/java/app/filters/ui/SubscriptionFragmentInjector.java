/*
 * Static setters that assign the subscription store and preferences of a SubscriptionFragment and
 * do nothing else.
 */
package app.filters.ui;

import contentfilter.ContentFilter;

import app.storage.WebViewSettings;

public abstract class SubscriptionFragmentInjector {

	public static void setSubscriptionStore(SubscriptionFragment target, ContentFilter subscriptionStore) {
		target.subscriptionStore = subscriptionStore;
	}

	public static void setPreferences(SubscriptionFragment target, WebViewSettings preferences) {
		target.preferences = preferences;
	}
}
