/*
 * Groups three value sets, an identity, a token and a group of settings, into one object that is
 * read only through abstract getters. Each abstract class has a static create method that returns
 * its matching ...Data class, so callers build instances through these factories rather than by
 * subclassing. The outer create takes parts that are already built, so Identity, Token and
 * Settings must be created before ConfigFactory.create is called.
 */
package unnamed;

public abstract class ConfigFactory {

    public static ConfigFactory create(
            Identity identity, Token token, Settings settings) {
        return new ConfigFactoryData(identity, token, settings);
    }

    public abstract Identity getIdentity();

    public abstract Token getToken();

    public abstract Settings getSettings();

    public abstract static class Identity {
        /**
         * Passes all six arguments through in order, with the locale as the last.
         */
        public static Identity create(
                String name, String pathName, String id, String label, int code, LocaleInfo locale) {
            return new IdentityData(
                    name, pathName, id, label, code, locale);
        }

        public abstract String getName();

        public abstract String getPathName();

        public abstract String getId();

        public abstract String getLabel();

        public abstract int getCode();

        public abstract LocaleInfo getLocale();
    }

    public abstract static class Token {
        public static Token create(String token, String appVersion, boolean ready) {
            return new TokenData(token, appVersion, ready);
        }

        public abstract String getValue();

        public abstract String getType();

        public abstract boolean isValid();
    }

    public abstract static class Settings {
        /**
         * Takes nine positional arguments of mixed int, long, boolean and String types, so
         * swapping two of the same type still compiles; keep the order as listed when calling.
         */
        public static Settings create(
                int enabledComponents,
                String appId,
                int sequence,
                long initialTimestamp,
                long cacheTtl,
                boolean remoteEnabled,
                int subjectCount, String callback, String configSource) {
            return new SettingsData(
                    enabledComponents,
                    appId,
                    sequence,
                    initialTimestamp,
                    cacheTtl,
                    remoteEnabled,
                    subjectCount,
                    callback,
                    configSource);
        }

        public abstract int getPriority();

        public abstract String getHost();

        public abstract int getRetryCount();

        public abstract long getTimeoutMillis();

        public abstract long getExpiry();

        public abstract boolean isEnabled();

        public abstract int getLimit();

        public abstract String getPath();

        public abstract String getAgent();
    }
}
