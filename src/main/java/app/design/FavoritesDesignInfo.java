/*
 * Packs a favorites item's layout into one int: width in bits 0-6, height in 7-13, radius in
 * 14-20, an icon-disabled switch in bit 21 and a frame switch in bit 22. Getters shift and mask.
 * Setters check the upper bound of 0x7f, clear their own range and OR the shifted value in, so
 * setting one field keeps the rest.
 */
package app.design;

public class FavoritesDesignInfo {

    public int flag;

    public FavoritesDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public int getHeight() {
        return (flag >> 7) & 0x7f;
    }

    public int getRadius() {
        return (flag >> 14) & 0x7f;
    }

    public int getWidth() {
        return flag & 0x7f;
    }

    public boolean isFrameEnabled() {
        return ((flag >> 22) & (0x0001)) == 1;
    }

    public boolean isIconDisabled() {
        return ((flag >> 21) & (0x0001)) == 1;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setHeight(int height) {
        if (height > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        // Because & binds before |, the mask 0xFFFFC07F first clears bits 7-13 and then the
        // shifted height is ORed in. Height 5 on flag 0 gives 0x280, which getHeight reads back as
        // 5.
        flag = flag & 0xFFFFC07F | (height << 7);
    }

    public void setFrameEnabled(boolean frameEnabled) {
        if (frameEnabled) {
            flag |= (0x1 << 22);
        } else {
            flag &= ~(0x1 << 22);
        }
    }

    public void setIconDisabled(boolean iconDisabled) {
        if (iconDisabled) {
            flag |= (0x1 << 21);
        } else {
            flag &= ~(0x1 << 21);
        }
    }

    public void setRadius(int radius) {
        if (radius > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        // The mask 0xFFE03FFF clears only bits 14-20, so the icon and frame switches above them
        // keep their values.
        flag = flag & 0xFFE03FFF | (radius << 14);
    }

    public void setWidth(int width) {
        if (width > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFFFFF80 | width;
    }

    @Override
    public String toString() {
        return "FavoritesDesignInfo{" +
                "width=" + getWidth() +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", isIconDisabled=" + isIconDisabled() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
