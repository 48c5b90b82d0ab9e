package app.settings3;

import database.DatabaseHelper;

/**
 * Each get() builds a new SqliteSettingsDao around the helper from helperProvider, cast to
 * DatabaseHelper.
 */
public final class SqliteSettingsDaoProvider implements d6.d_2 {
  public final c7.a_2 helperProvider;

  public SqliteSettingsDaoProvider(c7.a_2 helperProvider) {
    this.helperProvider = helperProvider;
  }

  @Override
  public SqliteSettingsDao get() {
    return newInstance((DatabaseHelper) helperProvider.get());
  }

  public static SqliteSettingsDaoProvider create(c7.a_2 helperProvider) {
    return new SqliteSettingsDaoProvider(helperProvider);
  }

  public static SqliteSettingsDao newInstance(DatabaseHelper helper) {
    return new SqliteSettingsDao(helper);
  }
}
