/*
 * Stores a logo text style in one int, using the bit ranges given at the field. Each getter shifts
 * the field right and masks it to the range's width. Each setter checks the upper bound, clears
 * its range with a mask and ORs the shifted value in, so fields set earlier keep their values and
 * the calls can come in any order.
 */
package app.design;

public class LogoTextDesignInfo {

    /*
     * Bit layout of flag:
     * 0-6 width, 7-13 height, 14-20 radius, 21-26 font size, 27 bold, 28 italic
     */
    public int flag;

    public LogoTextDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public int getFontSize() {
        // The font size has six bits, so it ranges 0-63 instead of the 0-127 of the width, height
        // and radius fields.
        return (flag >> 21) & 0x3f;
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

    public boolean isBold() {
        // Reads bit 27 alone. The font-size mask in setFontSize stops at bit 26, so changing the
        // size never touches this switch.
        return ((flag >> 27) & (0x0001)) == 1;
    }

    public boolean isItalic() {
        return ((flag >> 28) & (0x0001)) == 1;
    }

    public void setBold(boolean bold) {
        if (bold) {
            flag |= (0x1 << 27);
        } else {
            flag &= ~(0x1 << 27);
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setFontSize(int fontSize) {
        if (fontSize > 0x3f) throw new IllegalArgumentException("value can not greater than 0x3f");

        // The mask 0xF81FFFFF clears only bits 21-26. A font size of 12 becomes 12 << 21 =
        // 0x1800000, and bold and italic in bits 27 and 28 stay as they were.
        flag = flag & 0xF81FFFFF | (fontSize << 21);
    }

    public void setHeight(int height) {
        if (height > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFFFC07F | (height << 7);
    }

    public void setItalic(boolean italic) {
        if (italic) {
            flag |= (0x1 << 28);
        } else {
            flag &= ~(0x1 << 28);
        }
    }

    public void setRadius(int radius) {
        if (radius > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFE03FFF | (radius << 14);
    }

    public void setWidth(int width) {
        if (width > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFFFFF80 | width;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "width=" + getWidth() +
                ", height=" + getHeight() +
                ", radius=" + getRadius() +
                ", fontSize=" + getFontSize() +
                ", isBold=" + isBold() +
                ", isItalic=" + isItalic() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
