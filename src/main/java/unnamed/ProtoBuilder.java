/*
 * Builder that produces a Probe and merges serialized bytes, optionally with an extension
 * registry, declaring zzll for failed merges.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzll;

public abstract interface ProtoBuilder extends Cloneable, ProtoBuilderContract {
    public abstract Probe build();
    public abstract ProtoBuilder mergeFrom(byte[] input) throws zzll;
    public abstract ProtoBuilder mergeFrom(byte[] input, ExtensionSource extensionRegistry) throws zzll;
}
