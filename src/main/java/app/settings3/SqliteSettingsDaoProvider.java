/*
 * Dagger factory that builds SqliteSettingsDao instances from a DatabaseHelper supplied by a
 * provider.
 */
package app.settings3;

import database.DatabaseHelper;

public final class SqliteSettingsDaoProvider implements dagger.internal.Factory {
  public final javax.inject.Provider helperProvider;

  public SqliteSettingsDaoProvider(javax.inject.Provider helperProvider) {
    this.helperProvider = helperProvider;
  }

  @Override
  public SqliteSettingsDao get() {
    // Each call fetches a helper from the provider and builds a new DAO around it.
    return newInstance((DatabaseHelper) helperProvider.get());
  }

  public static SqliteSettingsDaoProvider create(javax.inject.Provider helperProvider) {
    return new SqliteSettingsDaoProvider(helperProvider);
  }

  public static SqliteSettingsDao newInstance(DatabaseHelper helper) {
    return new SqliteSettingsDao(helper);
  }
}
