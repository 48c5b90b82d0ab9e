/*
 * A Dagger factory that builds a ScriptViewModel. Each get call takes a UserScriptManager from the
 * injected provider and passes it to the static create method.
 */
package app.script3;

import javax.inject.Provider;

import dagger.internal.Factory;

import userscripts.UserScriptManager;

public final class ScriptViewModelProvider implements Factory {
    public final Provider provider;

    public ScriptViewModelProvider(Provider provider) {
        this.provider = provider;
    }

    public static ScriptViewModelProvider of(Provider provider) {
        return new ScriptViewModelProvider(provider);
    }

    @Override
    public ScriptViewModel get() {
        // The provider is raw, so its value is cast to UserScriptManager here.
        return create((UserScriptManager) this.provider.get());
    }

    public static ScriptViewModel create(UserScriptManager scriptRepository) {
        return new ScriptViewModel(scriptRepository);
    }
}
