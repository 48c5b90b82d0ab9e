/*
 * Defines a log event as abstract getters plus a matching abstract Builder, and instances come
 * from the LogEventImpl.Builder that create() returns. Event and uptime values are in
 * milliseconds, the timezone offset is in seconds, and network details use the datatransport
 * NetworkConnectionInfo type.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;

public abstract class LogEvent {

    public abstract Integer getEventCode();

    public abstract long getEventTimeMs();

    public abstract long getEventUptimeMs();

    public abstract NetworkConnectionInfo getNetworkConnectionInfo();

    public abstract byte[] getSourceExtension();

    public abstract String getTransportName();

    public abstract long getTimezoneOffsetSeconds();

    /**
     * Every call returns a new builder, so two events never share one.
     */
    public static Builder create() {
        return new LogEventImpl.Builder();
    }

    /**
     * These shortcuts start a new builder with one field already set; the remaining fields are set
     * on the returned builder before build().
     */
    public static Builder withTransportName(String name) {
        return create().setTransportName(name);
    }

    public static Builder withSourceExtension(byte[] bytesArray) {
        return create().setSourceExtension(bytesArray);
    }

    public abstract static class Builder {
        public abstract Builder setEventCode(Integer num);

        public abstract Builder setEventTimeMs(long value);

        public abstract Builder setEventUptimeMs(long eventRetimeMillis);

        public abstract Builder setNetworkConnectionInfo(NetworkConnectionInfo networkConnectionInfo);

        public abstract Builder setSourceExtension(byte[] arr);

        public abstract Builder setTransportName(String transportName);

        public abstract Builder setTimezoneOffsetSeconds(long seconds);

        public abstract unnamed.LogEvent build();
    }
}
