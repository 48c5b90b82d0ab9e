/*
 * Gives static access to the values of a SettingsSnapshot. A single shared instance wraps a
 * ConfigSupplier delegate seeded with SettingsDefaults, get() casts what the delegate supplies to
 * SettingsSnapshot, and each static getter reads one value from that result. The class also
 * implements ConfigSupplier itself, so it can be passed wherever a supplier is expected.
 */
package unnamed;

public final class SettingsAccessor implements ConfigSupplier {
    public static final SettingsAccessor instance = new SettingsAccessor();
    /**
     * Built once per instance around a new SettingsDefaults; every getter reads through this
     * delegate.
     */
    public final ConfigSupplier delegate = com.google.android.gms.internal.measurement.c0.a(
            com.google.android.gms.internal.measurement.c0.b(new SettingsDefaults())
    );

    public SettingsAccessor() {
    }

    /**
     * Each static getter calls get() again, so reading several settings makes one delegate get()
     * call per value.
     */
    public static long getSettingC() { return instance.get().settingC(); }
    public static long getSettingR() { return instance.get().settingR(); }
    public static long getSettingW() { return instance.get().settingW(); }
    public static long getSettingK() { return instance.get().settingK(); }
    public static long getSettingN() { return instance.get().settingN(); }
    public static long getSettingQ() { return instance.get().settingQ(); }
    public static long getSettingH() { return instance.get().settingH(); }
    public static long getSettingT() { return instance.get().settingT(); }
    public static long getSettingB() { return instance.get().settingB(); }
    public static long getSettingE() { return instance.get().settingE(); }
    public static long getSettingU() { return instance.get().settingU(); }
    public static long getSettingY() { return instance.get().settingY(); }
    public static long getSettingM() { return instance.get().settingM(); }
    public static long getSettingO() { return instance.get().settingO(); }
    public static long getSettingJ() { return instance.get().settingJ(); }
    public static long getSettingA() { return instance.get().settingA(); }
    public static long getSettingF() { return instance.get().settingF(); }
    public static long getSettingV() { return instance.get().settingV(); }
    public static long getSettingX() { return instance.get().settingX(); }
    public static long getSettingL() { return instance.get().settingL(); }
    public static long getSettingP() { return instance.get().settingP(); }
    public static long getSettingG() { return instance.get().settingG(); }
    public static long getSettingI() { return instance.get().settingI(); }
    public static String getSettingStr1() { return instance.get().settingStr1(); }
    public static String getSettingStr2() { return instance.get().settingStr2(); }
    public static String getSettingStr3() { return instance.get().settingStr3(); }

    public static long getSettingS() { return instance.get().settingS(); }
    public static long getSettingD() { return instance.get().settingD(); }
    public static long getSettingZ() { return instance.get().settingZ(); }
    /**
     * Like the other getters, this one returns a long, not a boolean.
     */
    public static long getSettingBool() { return instance.get().settingBool(); }
    public static long getSettingTime() { return instance.get().settingTime(); }

    public static long getSettingRate() { return instance.get().settingRate(); }
    public static long getSettingDelay() { return instance.get().settingDelay(); }
    public static long getSettingLimit() { return instance.get().settingLimit(); }
    public static long getSettingCount() { return instance.get().settingCount(); }
    public static long getSettingWindow() { return instance.get().settingWindow(); }
    public static long getSettingTimeout() { return instance.get().settingTimeout(); }
    public static long getSettingInterval() { return instance.get().settingInterval(); }

    /**
     * The delegate is typed only as ConfigSupplier, so its result is cast; anything other than a
     * SettingsSnapshot throws ClassCastException here.
     */
    @Override
    public final SettingsSnapshot get() {
        return (SettingsSnapshot) delegate.get();
    }
}
