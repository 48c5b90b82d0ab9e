/*
 * Reads and writes primitive fields at raw offsets. Doubles and floats travel as their bit
 * patterns through the inherited unsafe long and int accessors. Booleans and bytes are routed to
 * MemoryBridge, whose static useFastPath flag picks the fast or slow variant on every call.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor extends MemoryAccessor {
    public UnsafeMemoryAccessor(Unsafe unsafe) {
        super(unsafe);
    }

    @Override
    public final double getDouble(Object target, long offset) {
        // Reinterprets the stored 64 bits, so a value written by putDouble reads back unchanged.
        return Double.longBitsToDouble(unsafe.getLong(target, offset));
    }

    @Override
    public final float getFloat(Object target, long offset) {
        return Float.intBitsToFloat(unsafe.getInt(target, offset));
    }

    @Override
    public final void putBoolean(Object target, long offset, boolean value) {
        if (MemoryBridge.useFastPath) {
            MemoryBridge.putBooleanFast(target, offset, value);
        } else {
            MemoryBridge.putBooleanSlow(target, offset, value);
        }

    }

    @Override
    public final void putByte(Object target, long offset, byte value) {
        if (MemoryBridge.useFastPath) {
            MemoryBridge.putByteFast(target, offset, value);
        } else {
            MemoryBridge.putByteSlow(target, offset, value);
        }

    }

    @Override
    public final void putDouble(Object target, long offset, double value) {
        // doubleToLongBits maps every NaN to one canonical pattern before it is stored.
        long bits = Double.doubleToLongBits(value);
        unsafe.putLong(target, offset, bits);
    }

    @Override
    public final void putFloat(Object target, long offset, float value) {
        int bits = Float.floatToIntBits(value);
        unsafe.putInt(target, offset, bits);
    }

    @Override
    public final boolean getBoolean(Object target, long offset) {
        return MemoryBridge.useFastPath ? MemoryBridge.getBooleanFast(target, offset) : MemoryBridge.getBooleanSlow(target, offset);
    }
}
