/*
 * Holds either a String (type 0) or a byte array (type 1), together with optional segments. Each
 * typed accessor first calls checkType, so reading the wrong kind fails through ErrorUtils with
 * readable type names instead of returning the unset null field.
 */
package unnamed;

import java.util.Objects;

public class TypedPayload {
    public final int type;
    public final byte[] bytes;
    public final String text;
    public final PayloadSegment[] segments;


    /**
     * The text is not null-checked, so getText can return null for a type 0 payload.
     */
    public TypedPayload(String str, PayloadSegment[] segmentArr) {
        this.text = str;
        this.bytes = null;
        this.segments = segmentArr;
        this.type = 0;
    }

    public TypedPayload(byte[] bArr, PayloadSegment[] segmentArr) {
        Objects.requireNonNull(bArr);
        this.bytes = bArr;
        this.text = null;
        this.segments = segmentArr;
        this.type = 1;
    }

    public final void checkType(int i) {
        if (i == this.type) {
            return;
        }
        // Example: calling getBytes on a text payload gives type 0 against requested 1, producing
        // "Wrong data accessor type detected. String expected, but got ArrayBuffer".
        ErrorUtils.throwIllegalState("Wrong data accessor type detected. ", typeName(this.type), " expected, but got ", typeName(i));
    }

    public byte[] getBytes() {
        checkType(1);
        Objects.requireNonNull(this.bytes);
        return this.bytes;
    }

    public String getText() {
        checkType(0);
        return this.text;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Any code other than 0 or 1 is reported as "Unknown".
     */
    public final String typeName(int i) {
        if (i == 0) {
            return "String";
        }
        if (i != 1) {
            return "Unknown";
        }
        return "ArrayBuffer";
    }

}
