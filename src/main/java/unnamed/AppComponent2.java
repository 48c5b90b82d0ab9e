/*
 * Builds and holds the object graph for one app instance from a single Context. The Builder
 * collects the Context and passes it to the constructor, which calls initComponents once to create
 * every provider field; the two getters then resolve objects on demand by calling get() on those
 * fields. Providers are shared rather than duplicated: sessionManager, for example, is handed to
 * syncFactory, scheduler, exporter and importer, in some calls more than once.
 */
package unnamed;

import android.content.Context;

public final class AppComponent2 extends ComponentBase {
    /**
     * Each field holds a provider, not the object itself, and is assigned only inside
     * initComponents, so all of them are null until the constructor has run it.
     */
    public Provider3 clockProvider;
    public Provider3 context;
    public Provider3 dataSource;
    public Provider3 repository;
    public Provider3 networkClient;
    public Provider3 preferences;
    public Provider3 sessionManager;
    public Provider3 credentialsFactory;
    public Provider3 syncFactory;
    public Provider3 scheduler;
    public Provider3 exporter;
    public Provider3 importer;
    public Provider3 viewModelProvider;

    public AppComponent2(Context context) {
        initComponents(context);
    }

    public static final class Builder
        implements ComponentBase.ComponentBuilder {
        public Context context;

        public Builder() {
        }

        @Override
        public Builder context(
            Context context
        ) {
            // The Context goes through Checks.requireNonNull before it is stored; returning this
            // lets the call chain straight into build().
            this.context = (Context) Checks.requireNonNull(context);
            return this;
        }

        @Override
        public ComponentBase build() {
            // build() checks through Checks.requireSet that context() was called, so the required
            // call order is context(...) and then build().
            Checks.requireSet(this.context, Context.class);
            return new AppComponent2(this.context);
        }
    }

    public static ComponentBase.ComponentBuilder createBuilder() {
        return new Builder();
    }

    @Override
    public Clock3 getClock() {
        return (Clock3) sessionManager.get();
    }

    @Override
    public ViewModelFactory getViewModelFactory() {
        return (ViewModelFactory) viewModelProvider.get();
    }

    /**
     * Order matters: each provider must exist before a later factory takes it, so context comes
     * before dataSource, dataSource before repository, networkClient and preferences before
     * sessionManager, and sessionManager and syncFactory before scheduler, exporter and importer.
     * viewModelProvider takes scheduler, exporter and importer, so it comes last. Moving a line
     * above one of its inputs would pass in a null field.
     */
    public final void initComponents(Context context1) {
        clockProvider = ScopedProviders.wrap(
            ClockModule.clockProvider());
        context = AppComponent2_UnnamedModule_ContextFactory.create(context1);
        Provider3 nonNullIoExecutorProvider = FactoryProvider.getInstance();
        Provider3 roomInitializationBriteExecutorProvider = ExecutorModule.provide();
        dataSource = ContextFactory.create(context, nonNullIoExecutorProvider, roomInitializationBriteExecutorProvider);

        repository = ScopedProviders.wrap(RepositoryFactory.create(context, dataSource));


        Provider3 requestExecutorProvider = SchedulerModule.provide();
        networkClient = AppComponent2_UnnamedModule_Provider74Factory.create(context, requestExecutorProvider, ConfigModule.provide());
        preferences = ScopedProviders.wrap(AppComponent2_UnnamedModule_Provider3Factory.create(context));
        Provider3 databasePathProvider = FactoryProvider.getInstance();
        Provider3 restTemplateProvider = ExecutorModule.provide();
        Provider3 certFingerprintProvider = ProviderFactory5.create();
        sessionManager = ScopedProviders.wrap(AppComponent2_UnnamedModule_Provider29Factory.create(databasePathProvider, restTemplateProvider, certFingerprintProvider, networkClient, preferences));

        credentialsFactory = CredentialsProvider.create(FactoryProvider.getInstance());
        syncFactory = UploaderFactory.create(context, sessionManager, credentialsFactory, ExecutorModule.provide());
        scheduler = SchedulerFactory.create(clockProvider, repository, syncFactory, sessionManager, sessionManager);
        exporter = AppComponent2_UnnamedModule_Provider59Factory.create(context, repository, sessionManager, syncFactory, clockProvider, sessionManager, FactoryProvider.getInstance(), ExecutorModule.provide(), sessionManager);
        // These locals only alias providers built above, so importer receives clockProvider,
        // sessionManager, syncFactory and sessionManager again, not new instances.
        Provider3 packageNameProvider = clockProvider;
        Provider3 internalBootStateProvider = sessionManager;
        Provider3 log7jCapableFileProvider = syncFactory;
        Provider3 pref2InternalProvider = sessionManager;
        importer = AppComponent2_UnnamedModule_Provider120Factory.create(packageNameProvider, internalBootStateProvider, log7jCapableFileProvider, pref2InternalProvider);
        viewModelProvider = ScopedProviders.wrap(AppComponent2_ViewModelFactoryModule_Provider37Factory.create(
            FactoryProvider.getInstance()
            ,
            ExecutorModule.provide()
            ,
            scheduler
            ,
            exporter
            ,
            importer));
    }
}
