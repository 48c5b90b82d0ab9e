/*
 * Packs logo styling values into one int using the bit layout described on the field. Each getter
 * shifts and masks out its own field. Each setter clears that field's bits before ORing in the new
 * value. setFlags replaces the whole word at once.
 */
package unnamed;

public class LogoDesignInfo2 {
    // Packed fields: bits 0-6 radius, 7-13 opacity, 14-20 stroke opacity,
    // 21-23 stroke width, bit 24 line flag
    public int flags;

    public LogoDesignInfo2(int flags) {
        this.flags = flags;
    }

    public int getOpacity() {
        return (flags >> 7) & 127;
    }

    public int getFlags() {
        return flags;
    }

    public int getRadius() {
        return flags & 127;
    }

    public int getStrokeOpacity() {
        return (flags >> 14) & 127;
    }

    public int getStrokeWidth() {
        return (flags >> 21) & 7;
    }

    public void setOpacity(int opacity) {
        // Values above 0x7f would spill into the next field, so they are rejected.
        if (opacity <= 0x7f) {
            flags &= ~0x3f80;
            // Example: setOpacity(5) clears 0x3f80 and ORs in 5 << 7 = 640; getOpacity then
            // returns (640 >> 7) & 127 = 5.
            flags |= opacity << 7;
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setRadius(int radius) {
        if (radius <= 0x7f) {
            // The field must be cleared first: without it, radius 3 written over radius 4 would
            // read back as 7.
            flags &= ~0x7f;
            flags |= radius;
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    public void setStrokeOpacity(int strokeOpacity) {
        if (strokeOpacity <= 0x7f) {
            flags &= ~0x1fc000;
            flags |= strokeOpacity << 14;
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if (strokeWidth <= 0x7) {
            flags &= ~0xe00000;
            // The width field is 3 bits wide, so 7 is its largest value; for example, 3 becomes 3
            // << 21 = 0x600000.
            flags |= strokeWidth << 21;
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7");
        }
    }

    public void setUsingLine(boolean usingLine) {
        if (usingLine) {
            flags |= 0x1000000;
        } else {
            flags &= ~0x1000000;
        }
    }

    public boolean isUsingLine() {
        // Reads bit 24, the same 0x1000000 bit that setUsingLine sets or clears.
        return ((flags >> 24) & 0x1) == 0x1;
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "opacity=" + getOpacity() +
                ", radius=" + getRadius() +
                ", strokeOpacity=" + getStrokeOpacity() +
                ", strokeWidth=" + getStrokeWidth() +
                ", usingLine=" + isUsingLine() +
                ", flag=0x" + Integer.toHexString(flags) +
                '}';
    }
}
