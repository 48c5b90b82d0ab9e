/*
 * Converts key/value pairs into an Android Bundle by testing each value's runtime type in a fixed
 * order and calling the matching typed put method. The order of the checks decides which put is
 * used when a value fits several types. A value that matches none of them stops the whole call
 * with an IllegalArgumentException, and the partly filled Bundle is never returned.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.util.Size;
import android.util.SizeF;

import java.io.Serializable;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public abstract class Bundles {
    
    /**
     * Create new Bundle of the given pairs
     * Input value types must be one of Boolean/Byte/Character/Double/Float/Int/Long/Short/Bundle/CharSequence/Parcelable,
     * ..Array of above types, Serializable, Binder, Size and SizeF
     * @param pairs Input pairs
     * @return Output Bundle
     * @throws IllegalArgumentException value type does not match
     */
    @SuppressWarnings("unchecked")
    public static final Bundle bundleOf(Pair... pairs) {
        // Dereferences the array so that a null pairs argument fails with a NullPointerException
        // here, before any Bundle is allocated.
        pairs.getClass();
        // The pair count is only the initial capacity; duplicate keys are accepted, and a later
        // pair overwrites the earlier value stored under the same key.
        final Bundle result = new Bundle(pairs.length);
        for (Pair pair : pairs) {
            // The first element is cast to String, so a pair with a non-String key fails with a
            // ClassCastException.
            String key = (String) pair.component1();
            final Object value = pair.component2();
            if (value == null) {
                // A null value of any intended type is stored as a null String, so readers see the
                // key as present with a null value.
                result.putString(key, null);
            } else if (value instanceof Boolean) {
                result.putBoolean(key, (boolean) value);
            } else if (value instanceof Byte) {
                result.putByte(key, (byte) value);
            } else if (value instanceof Character) {
                result.putChar(key, (char) value);
            } else if (value instanceof Double) {
                result.putDouble(key, (double) value);
            } else if (value instanceof Float) {
                result.putFloat(key, (float) value);
            } else if (value instanceof Integer) {
                result.putInt(key, (int) value);
            } else if (value instanceof Long) {
                result.putLong(key, (long) value);
            } else if (value instanceof Short) {
                result.putShort(key, (short) value);
            } else if (value instanceof Bundle) {
                result.putBundle(key, (Bundle) value);
            } else if (value instanceof CharSequence) {
                result.putCharSequence(key, (CharSequence) value);
            } else if (value instanceof Parcelable) {
                result.putParcelable(key, (Parcelable) value);
            } else if (value instanceof boolean[]) {
                result.putBooleanArray(key, (boolean[]) value);
            } else if (value instanceof byte[]) {
                result.putByteArray(key, (byte[]) value);
            } else if (value instanceof char[]) {
                result.putCharArray(key, (char[]) value);
            } else if (value instanceof double[]) {
                result.putDoubleArray(key, (double[]) value);
            } else if (value instanceof float[]) {
                result.putFloatArray(key, (float[]) value);
            } else if (value instanceof int[]) {
                result.putIntArray(key, (int[]) value);
            } else if (value instanceof long[]) {
                result.putLongArray(key, (long[]) value);
            } else if (value instanceof short[]) {
                result.putShortArray(key, (short[]) value);
            } else if (value instanceof Object[]) {
                // For reference arrays the element type comes from the array's class, not its
                // contents, so an Object[] holding only strings is still judged as Object.
                final Class<?> componentType = value.getClass().getComponentType();
                if (componentType == null) {
                    Intrinsics.throwNpe();
                }
                componentType.getClass();
                if (Parcelable.class.isAssignableFrom(componentType)) {
                    result.putParcelableArray(key, (Parcelable[]) value);
                } else if (String.class.isAssignableFrom(componentType)) {
                    result.putStringArray(key, (String[]) value);
                } else if (CharSequence.class.isAssignableFrom(componentType)) {
                    result.putCharSequenceArray(key, (CharSequence[]) value);
                } else if (Serializable.class.isAssignableFrom(componentType)) {
                    result.putSerializable(key, (Serializable) value);
                } else {
                    String canonicalName = componentType.getCanonicalName();
                    throw new IllegalArgumentException("Illegal value array type " + canonicalName + " for key \"" + key + '\"');
                }
            } else if (value instanceof Serializable) {
                result.putSerializable(key, (Serializable) value);
            } else if (value instanceof Binder) {
                result.putBinder(key, (IBinder) value);
            } else if (value instanceof Size) {
                result.putSize(key, (Size) value);
            } else if (value instanceof SizeF) {
                result.putSizeF(key, (SizeF) value);
            } else {
                String canonicalName = value.getClass().getCanonicalName();
                throw new IllegalArgumentException("Illegal value type " + canonicalName + " for key \"" + key + '\"');
            }
        }
        return result;
    }
}
