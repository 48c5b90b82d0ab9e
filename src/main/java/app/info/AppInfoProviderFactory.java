/*
 * Dagger factory for AppInfoProvider. Each get call takes a Context from the injected provider,
 * casts it and passes it to newInstance, so every call builds a new AppInfoProvider.
 */
package app.info;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

public final class AppInfoProviderFactory implements Factory<AppInfoProvider> {

	public final Provider contextProvider;

	public AppInfoProviderFactory(Provider contextProvider) {
		this.contextProvider = contextProvider;
	}

	public static AppInfoProviderFactory create(Provider contextProvider) {
		return new AppInfoProviderFactory(contextProvider);
	}

	public static AppInfoProvider newInstance(Context context) {
		return new AppInfoProvider(context);
	}

	@Override
	public AppInfoProvider get() {
		// The untyped Provider's value is cast to Context here, so a provider that yields any
		// other type fails with ClassCastException.
		return newInstance((Context) contextProvider.get());
	}
}
