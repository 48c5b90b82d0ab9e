/*
 * Named accessors over the BitFlags integer. Each boolean property maps to one bit through hasFlag
 * and setFlag, and two four-value modes are each stored in a pair of bits. Focusable and visible
 * are stored inverted, so a cleared bit means true. fixed is a plain field outside the bit set,
 * and isRtlLayout combines it with the stretched and centered bits.
 */
package unnamed;

public class LayoutFlags extends BitFlags {

    /**
     * Kept outside the packed flags, so the constructor's int never sets it; it starts as false.
     */
    public boolean fixed;

    public LayoutFlags(int flags) {
        super(flags);
    }

    public boolean isFocusableFlag() {
        // Stored inverted: a set 268435456 bit means not focusable, so a flags value of zero reads
        // as focusable.
        return !hasFlag(268435456);
    }

    public boolean isSelectableFlag() {
        return hasFlag(536870912);
    }

    public boolean isSticky() {
        return hasFlag(4096);
    }

    public boolean isRtlLayout() {
        // When stretched, the result is the fixed field; otherwise it is the centered bit. For
        // example, stretched with fixed false gives false even if centered is set.
        return isStretched() && isFixedFlag() || !isStretched() && isCentered();
    }

    public void setLocked(boolean value) {
        setFlag(1, value);
    }

    public void setInset(boolean value) {
        setFlag(32768, value);
    }

    public void setScrollable(boolean value) {
        setFlag(8388608, value);
    }

    // Modes 0-2 use the lower bit (set only for 2), mode 3 uses the upper bit
    public void setAlignmentMode(int mode) {
        // Modes 0 and 1 both clear the pair, so getAlignmentMode reads either back as 1. Any value
        // outside 0 to 3 leaves the flags unchanged.
        if (mode == 0 || mode == 1 || mode == 2) {
            setFlag(131072, mode == 2);
            setFlag(262144, false);
        } else if (mode == 3) {
            setFlag(131072, false);
            setFlag(262144, true);
        }
    }

    public void setCompact(boolean value) {
        setFlag(8192, value);
    }

    public void setVisibleFlag(boolean value) {
        // Stored inverted, like the focusable flag: setVisibleFlag(true) clears 134217728.
        setFlag(134217728, !value);
    }

    public void setWrapping(boolean value) {
        setFlag(2048, value);
    }

    public void setRounded(boolean value) {
        setFlag(128, value);
    }

    public void setBorderless(boolean value) {
        setFlag(524288, value);
    }

    public void setPadded(boolean value) {
        setFlag(1024, value);
    }

    public void setClipped(boolean value) {
        setFlag(512, value);
    }

    public void setCentered(boolean value) {
        setFlag(16, value);
    }

    public void setStretched(boolean value) {
        setFlag(32, value);
    }

    public void setShadowed(boolean value) {
        setFlag(64, value);
    }

    public void setOverlay(boolean value) {
        setFlag(8, value);
    }

    public void setAnimated(boolean value) {
        setFlag(2, value);
    }

    public void setHideNavigation(boolean value) {
        setFlag(16777216, value);
    }

    public void setElevated(boolean value) {
        setFlag(4194304, value);
    }

    public void setFixed(boolean fixedFlags) {
        // Only the field changes; the packed integer is not touched.
        this.fixed = fixedFlags;
    }

    // Modes 0-2 use the lower bit (set only for 2), mode 3 uses the upper bit
    public void setLayoutMode(int mode) {
        // Uses the same encoding as setAlignmentMode on the pair 33554432 and 67108864.
        // setLayoutMode(2) sets the lower one and clears the upper, and getLayoutMode then returns
        // 2.
        if (mode == 0 || mode == 1 || mode == 2) {
            setFlag(33554432, mode == 2);
            setFlag(67108864, false);
        } else if (mode == 3) {
            setFlag(33554432, false);
            setFlag(67108864, true);
        }
    }

    public void setMargined(boolean value) {
        setFlag(1048576, value);
    }

    public void setTransparent(boolean value) {
        setFlag(65536, value);
    }

    public void setExpanded(boolean value) {
        setFlag(16384, value);
    }

    public void setFocusableFlag(boolean value) {
        setFlag(268435456, !value);
    }

    public void setSelectableFlag(boolean value) {
        setFlag(536870912, value);
    }

    public void setSticky(boolean value) {
        setFlag(4096, value);
    }

    public int getAlignmentMode() {
        // The upper bit is checked first, so if both bits are set, for example through the
        // constructor's int, the mode reads as 3.
        if (hasFlag(262144)) {
            return 3;
        }
        if (hasFlag(131072)) {
            return 2;
        }
        // With neither bit set the result is 1, which is also what modes 0 and 1 read back as.
        return 1;
    }

    public int getLayoutMode() {
        if (hasFlag(67108864)) {
            return 3;
        }
        if (hasFlag(33554432)) {
            return 2;
        }
        return 1;
    }

    public boolean isLocked() {
        return hasFlag(1);
    }

    public boolean isInset() {
        return hasFlag(32768);
    }

    public boolean isScrollable() {
        return hasFlag(8388608);
    }

    public boolean isCompact() {
        return hasFlag(8192);
    }

    public boolean isVisibleFlag() {
        // True while 134217728 is clear, matching the inverted write in setVisibleFlag.
        return !hasFlag(134217728);
    }

    public boolean isWrapping() {
        return hasFlag(2048);
    }

    public boolean isRounded() {
        return hasFlag(128);
    }

    public boolean isBorderless() {
        return hasFlag(524288);
    }

    public boolean isPadded() {
        return hasFlag(1024);
    }

    public boolean isClipped() {
        return hasFlag(512);
    }

    public boolean isCentered() {
        return hasFlag(16);
    }

    public boolean isStretched() {
        return hasFlag(32);
    }

    public boolean isShadowed() {
        return hasFlag(64);
    }

    public boolean isOverlay() {
        return hasFlag(8);
    }

    public boolean isAnimated() {
        return hasFlag(2);
    }

    public boolean isHideNavigation() {
        return hasFlag(16777216);
    }

    public boolean isElevated() {
        return hasFlag(4194304);
    }

    public boolean isFixedFlag() {
        return fixed;
    }

    public boolean isTransparent() {
        return hasFlag(65536);
    }

    public boolean isExpanded() {
        return hasFlag(16384);
    }
}
