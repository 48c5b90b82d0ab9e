package app.upgrade;

/**
 * One settings migration: getVersion is the settings version the step brings the data to, and
 * apply does the migration.
 */
public interface UpgradeStep {
    int getVersion();

    void apply();
}
