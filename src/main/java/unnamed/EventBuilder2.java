/*
 * Builds an event message from the Google Play services measurement library; setName calls
 * ensureMutable before writing the name and returns this for chaining.
 */
package unnamed;

public final class EventBuilder2 extends ProtoMessageBase implements ProtoBuilderContract
{
    public EventBuilder2(final ClientContext clientContext) {
        super(com.google.android.gms.internal.measurement.e.G());
    }
    
    public final EventBuilder2 setName(final String name) {
        this.ensureMutable();
        com.google.android.gms.internal.measurement.e.I((com.google.android.gms.internal.measurement.e)this.message, name);
        return this;
    }
}
