/*
 * Reads and writes primitives at raw offsets inside an object through sun.misc.Unsafe. Floats and
 * doubles go through the int and long accessors as their IEEE 754 bit patterns, so putDouble
 * followed by getDouble returns the same number. Boolean and byte access is handed to UnsafeOps,
 * which picks a big- or little-endian routine from UnsafeOps.isBigEndian for both reads and
 * writes.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeMemoryAccessor2 extends UnsafeAccessorBase {

  public UnsafeMemoryAccessor2(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public final double getDouble(Object target, long offset) {
    // Reinterprets the 64 stored bits; for example, the long 0x3FF0000000000000 reads back as 1.0.
    return Double.longBitsToDouble(unsafe.getLong(target, offset));
  }

  @Override
  public final float getFloat(Object target, long offset) {
    return Float.intBitsToFloat(unsafe.getInt(target, offset));
  }

  @Override
  public final void putBoolean(Object target, long offset, boolean value) {
    if (UnsafeOps.isBigEndian) {
      UnsafeOps.putBooleanBigEndian(target, offset, value);
    } else {
      UnsafeOps.putBooleanLittleEndian(target, offset, value);
    }
  }

  @Override
  public final void putByte(Object target, long offset, byte value) {
    if (UnsafeOps.isBigEndian) {
      UnsafeOps.putByteBigEndian(target, offset, value);
    } else {
      UnsafeOps.putByteLittleEndian(target, offset, value);
    }
  }

  @Override
  public final void putDouble(Object target, long offset, double value) {
    unsafe.putLong(target, offset, Double.doubleToLongBits(value));
  }

  @Override
  public final void putFloat(Object target, long offset, float value) {
    unsafe.putInt(target, offset, Float.floatToIntBits(value));
  }

  @Override
  public final boolean getBoolean(Object target, long offset) {
    if (UnsafeOps.isBigEndian) {
      return UnsafeOps.getBooleanBigEndian(target, offset);
    } else {
      return UnsafeOps.getBooleanLittleEndian(target, offset);
    }
  }
}
