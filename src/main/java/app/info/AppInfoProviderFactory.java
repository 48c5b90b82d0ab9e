package app.info;

import android.content.Context;

import c7.DatabaseHelperProvider;

import d6.Provider;

/**
 * Provider that builds a new AppInfoProvider on every get().
 */
public final class AppInfoProviderFactory implements Provider<AppInfoProvider> {

	public final DatabaseHelperProvider contextProvider;

	public AppInfoProviderFactory(DatabaseHelperProvider contextProvider) {
		this.contextProvider = contextProvider;
	}

	public static AppInfoProviderFactory create(DatabaseHelperProvider contextProvider) {
		return new AppInfoProviderFactory(contextProvider);
	}

	public static AppInfoProvider newInstance(Context context) {
		return new AppInfoProvider(context);
	}

	@Override
	public AppInfoProvider get() {
		// The cast assumes contextProvider yields a Context; otherwise this throws
		// ClassCastException.
		return newInstance((Context) contextProvider.get());
	}
}
