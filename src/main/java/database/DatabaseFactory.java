package database;

import android.content.Context;

/**
 * The app's one database helper, opened on the application context. The component wraps this
 * factory in DoubleCheck, so every DAO shares the same helper.
 */
public final class DatabaseFactory implements dagger.internal.Factory<DatabaseHelper> {
    public final javax.inject.Provider<Context> contextProvider;

    public DatabaseFactory(javax.inject.Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static DatabaseFactory create(javax.inject.Provider<Context> contextProvider) {
        return new DatabaseFactory(contextProvider);
    }

    public static DatabaseHelper newInstance(Context context) {
        return new DatabaseHelper(context);
    }

    @Override
    public DatabaseHelper get() {
        return newInstance(this.contextProvider.get());
    }
}
