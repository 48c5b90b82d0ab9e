/*
 * Packs a background's opacity and two switches into one int: opacity in bits 0-6, shadow in bit 7
 * and inversion in bit 8. Getters shift and mask the field, and each setter rewrites only its own
 * bits, so the other fields keep their values.
 */
package app.design;

public class BackgroundDesignInfo {

    public int flag;

    public BackgroundDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public int getOpacity() {
        return flag & 0x7f;
    }

    public boolean isShadowEnabled() {
        return ((flag >> 7) & 0x1) == 1;
    }

    public boolean isInverted() {
        return ((flag >> 8) & 0x1) == 1;
    }

    public void setShadowEnabled(boolean shadowEnabled) {
        if (shadowEnabled) {
            flag |= (0x1 << 7);
        } else {
            flag &= ~(0x1 << 7);
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setInverted(boolean inverted) {
        if (inverted) {
            flag |= (0x1 << 8);
        } else {
            flag &= ~(0x1 << 8);
        }
    }

    public void setOpacity(int opacity) {
        if (opacity > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");
        // Clears bits 0-6 and ORs the new value in. For example, flag 0x1FF with opacity 0x40
        // gives 0x180 | 0x40 = 0x1C0, so shadow and inversion stay set.
        flag = (flag & 0xFFFFFF80) | opacity;
    }

    @Override
    public String toString() {
        return "BackgroundDesignInfo{" +
                "flag=" + Integer.toHexString(flag) +
                '}';
    }
}
