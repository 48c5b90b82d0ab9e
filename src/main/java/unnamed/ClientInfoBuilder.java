/*
 * Builder around a measurement message instance created by h.E(). Every setter calls ensureMutable
 * before writing, and getters read straight from the wrapped instance. The token argument is not
 * used by the constructor.
 */
package unnamed;

import com.google.android.gms.internal.measurement.h;

public final class ClientInfoBuilder extends ProtoMessageBase implements ProtoBuilderContract {
    public ClientInfoBuilder(ClientInfoBuilderToken token) {
        super(h.E());
    }

    public final int getCode() {
        return ((h) this.instance).D();
    }

    public final ClientInfoBuilder setName(String str) {
        ensureMutable();
        h.G((h) this.instance, str);
        return this;
    }

    public final String getNameValue() {
        return ((h) this.instance).F();
    }

    public final boolean isEnabledOne() {
        return ((h) this.instance).H();
    }

    public final boolean isEnabledTwo() {
        return ((h) this.instance).I();
    }

    public final boolean isEnabledThree() {
        return ((h) this.instance).J();
    }

    public final boolean isEnabledFour() {
        return ((h) this.instance).K();
    }

    public final boolean isEnabledFive() {
        return ((h) this.instance).L();
    }
}
