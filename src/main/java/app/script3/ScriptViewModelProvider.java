package app.script3;

import c7.DatabaseHelperProvider;

import d6.Provider;

import userscripts.ScriptRepository;

public final class ScriptViewModelProvider implements Provider {
    public final DatabaseHelperProvider provider;

    public ScriptViewModelProvider(DatabaseHelperProvider provider) {
        this.provider = provider;
    }

    public static ScriptViewModelProvider of(DatabaseHelperProvider provider) {
        return new ScriptViewModelProvider(provider);
    }

    /**
     * Each call fetches the repository again and builds a new ScriptViewModel, so nothing is
     * cached here.
     */
    @Override
    public ScriptViewModel get() {
        return create((ScriptRepository) this.provider.get());
    }

    public static ScriptViewModel create(ScriptRepository scriptRepository) {
        return new ScriptViewModel(scriptRepository);
    }
}
