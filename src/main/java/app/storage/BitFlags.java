/*
 * Mutable int bit set: hasBits tests that every bit of a mask is set, updateBits sets or clears a
 * mask, and equality compares only the class and the int.
 */
package app.storage;

import app.util.ObjectUtils;

/**
 * BitFlags
 *
 */
public class BitFlags {

    public int bits;

    public BitFlags(int value) {
        bits = value;
    }

    public int getBits() {
        return bits;
    }

    public boolean hasBits(int flag) {
        // Every bit of the mask must be set: with bits 6, hasBits(2) is true but hasBits(3) is
        // false; a mask of 0 is always true.
        return (bits & flag) == flag;
    }

    public void updateBits(int flag, boolean has) {
        if (has) {
            bits = bits | flag;
        } else {
            bits = bits & (~flag);
        }
    }

    public void setBits(int value) {
        bits = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The classes must match exactly, so a subclass instance never equals a plain BitFlags
        // holding the same bits.
        if (o == null || getClass() != o.getClass()) return false;
        BitFlags flags = (BitFlags) o;
        return bits == flags.bits;
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(bits);
    }
}
