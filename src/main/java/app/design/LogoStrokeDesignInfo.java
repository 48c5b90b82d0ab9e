/*
 * Packs a logo's stroke style into one int. Radius sits in bits 0-6, opacity in 7-13 and stroke
 * opacity in 14-20, followed by a three-bit stroke width in 21-23 and a line switch in bit 24.
 * Getters shift right and mask to the field's width, and each setter clears its own range before
 * ORing in the new value, so setting one field keeps the others.
 */
package app.design;

public class LogoStrokeDesignInfo {

    public int flag;

    public LogoStrokeDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getOpacity() {
        return (flag >> 7) & 0x7f;
    }

    public int getFlag() {
        return flag;
    }

    public int getRadius() {
        return flag & 0x7f;
    }

    public int getStrokeOpacity() {
        return (flag >> 14) & 0x7f;
    }

    public int getStrokeWidth() {
        // The stroke width has only three bits, so it ranges 0-7, unlike the seven-bit fields that
        // go up to 127.
        return (flag >> 21) & 0x7;
    }

    public void setOpacity(int opacity) {
        if (opacity > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFFFC07F | (opacity << 7);
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setRadius(int radius) {
        if (radius > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFFFFF80 | radius;
    }

    public void setStrokeOpacity(int strokeOpacity) {
        if (strokeOpacity > 0x7f) throw new IllegalArgumentException("value can not greater than 0x7f");

        flag = flag & 0xFFE03FFF | (strokeOpacity << 14);
    }

    public void setStrokeWidth(int strokeWidth) {
        if (strokeWidth > 0x7) throw new IllegalArgumentException("value can not greater than 0x7");

        // The mask 0xFF1FFFFF clears bits 21-23. A stroke width of 3 becomes 3 << 21 = 0x600000,
        // and the line switch in bit 24 is untouched.
        flag = flag & 0xFF1FFFFF | (strokeWidth << 21);
    }

    public void setUsingLine(boolean usingLine) {
        if (usingLine) {
            flag |= (0x1 << 24);
        } else {
            flag &= ~(0x1 << 24);
        }
    }

    public boolean isUsingLine() {
        return ((flag >> 24) & (0x0001)) == 1;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "opacity=" + getOpacity() +
                ", radius=" + getRadius() +
                ", strokeOpacity=" + getStrokeOpacity() +
                ", strokeWidth=" + getStrokeWidth() +
                ", usingLine=" + isUsingLine() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
