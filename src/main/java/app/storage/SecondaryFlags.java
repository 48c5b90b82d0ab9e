/*
 * Three named bits over BitFlags, with masks 1, 2 and 4 held in the private Sync class; each
 * isFlagN/setFlagN pair reads or writes the mask of value N. For bits 5, isFlag1 and isFlag4
 * return true and isFlag2 returns false.
 */
package app.storage;

/**
 * CollectionBitFlags
 */
@SuppressWarnings("ConstantConditions")
public class SecondaryFlags extends BitFlags {

    public SecondaryFlags(int bits) {
        super(bits);
    }

    public boolean isFlag2() {
        return hasBits(Sync.FLAG_HAS_INVALID_ENTRY);
    }

    public boolean isFlag1() {
        return hasBits(Sync.FLAG_LOAD_FINISHED);
    }

    public boolean isFlag4() {
        return hasBits(Sync.FLAG_NEED_OVERRIDE_DATES);
    }

    public void setFlag2(boolean flag) {
        updateBits(Sync.FLAG_HAS_INVALID_ENTRY, flag);
    }

    public void setFlag1(boolean flag) {
        updateBits(Sync.FLAG_LOAD_FINISHED, flag);
    }

    public void setFlag4(boolean flag) {
        updateBits(Sync.FLAG_NEED_OVERRIDE_DATES, flag);
    }

    private static final class Sync {

        private static final int FLAG_LOAD_FINISHED = 1;

        private static final int FLAG_HAS_INVALID_ENTRY = 1 << 1;

        private static final int FLAG_NEED_OVERRIDE_DATES = 1 << 2;
    }
}
