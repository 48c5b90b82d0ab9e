/*
 * Message holder whose base is built from a static measurement-library call; the context argument
 * is not passed on.
 */
package unnamed;

public final class AnalyticsStatusHolder extends ProtoMessageBase implements ProtoBuilderContract {
    public AnalyticsStatusHolder(ClientContext clientContext) {
        super(com.google.android.gms.internal.measurement.f.E());
    }
}
