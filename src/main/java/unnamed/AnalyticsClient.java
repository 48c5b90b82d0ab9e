/*
 * ProtoMessageBase subclass built on the object returned by measurement d.D().
 */
package unnamed;

public final class AnalyticsClient
        extends ProtoMessageBase
        implements ProtoBuilderContract {

    public AnalyticsClient(ClientContext clientContext) {
        super(com.google.android.gms.internal.measurement.d.D());
    }
}
