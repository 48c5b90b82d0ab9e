/*
 * Holds logo display options packed into one int and exposes each option through a getter, and
 * most through a setter. Each boolean setter sets or clears only its own bit and leaves the others
 * untouched. getPacked and setPacked read or replace the whole value at once.
 */
package unnamed;

// Packed flags: bit 0 blur, bit 1 search part hidden, bits 2-8 background opacity, bit 9 background hidden.
public class LogoDesignInfo {

    public int flag;

    public LogoDesignInfo(int flag) {
        this.flag = flag;
    }

    public boolean isBlur() {
        return (this.flag & 0x1) == 0x1;
    }

    public boolean isSearchPartHidden() {
        return ((this.flag >> 1) & 0x1) == 0x1;
    }

    public int getBackgroundOpacity() {
        // Seven bits, so the range is 0 to 127. For example, flag 0x1FC gives (0x1FC >> 2) & 127 =
        // 127. No setter here writes these bits; only the constructor and setPacked do.
        return (this.flag >> 2) & 127;
    }

    public boolean isBackgroundHidden() {
        return (this.flag & (int) 0x200) != 0;
    }

    public void setBlur(boolean blur) {
        if (blur) {
            this.flag |= 0x1;
        } else {
            this.flag &= ~0x1;
        }
    }

    public void setSearchPartHidden(boolean searchPartHidden) {
        if (searchPartHidden) {
            this.flag |= 0x2;
        } else {
            this.flag &= ~0x2;
        }
    }

    public void setBackgroundHidden(boolean backgroundHidden) {
        if (backgroundHidden) {
            this.flag |= 0x200;
        } else {
            this.flag &= ~0x200;
        }
    }

    public int getPacked() {
        return this.flag;
    }

    public void setPacked(int packed) {
        this.flag = packed;
    }

    @Override
    public String toString() {
        // The hex flag shows every bit, including bit 9, which has no named entry in this text.
        return "LogoDesignInfo{" + "blur=" + isBlur() + ", isSearchPartHidden=" + isSearchPartHidden() + ", backgroundOpacity=" + getBackgroundOpacity() + ", flag=0x" + Integer.toHexString(this.flag) + '}';
    }

}
