/*
 * Packs a logo's width, height, corner radius, font size and its bold and italic flags into one
 * int. Width sits in bits 0 to 6, height in 7 to 13, radius in 14 to 20, font size in 21 to 26,
 * bold in bit 27 and italic in bit 28. Getters shift and mask one field out, while setters clear
 * that field's bits with a mask and OR in the new value, leaving the other fields and the top
 * three bits untouched. The search-part members (blur, search part hidden, background opacity
 * and hidden) read the low bits of the same int in that word's own layout.
 */
package unnamed;

public class LogoDesignInfo {
    public int packed;

    public LogoDesignInfo(int packed) {
        this.packed = packed;
    }

    public int getPacked() {
        return packed;
    }

    public void setPacked(int packed) {
        this.packed = packed;
    }

    public int getFontSize() {
        return (packed >> 21) & 0x3F;
    }

    public int getHeight() {
        return (packed >> 7) & 0x7F;
    }

    public int getRadius() {
        return (packed >> 14) & 0x7F;
    }

    public int getWidth() {
        return packed & 0x7F;
    }

    public boolean isBold() {
        return ((packed >> 27) & 1) == 1;
    }

    public boolean isItalic() {
        return ((packed >> 28) & 1) == 1;
    }

    public void setBold(boolean on) {
        if (on) {
            this.packed = packed | (1 << 27);
        } else {
            // Clears bit 27 only.
            this.packed = packed & 0xf7ffffff;
        }
    }

    public void setFontSize(int fontSize) {
        // A value above the field's maximum goes to Exceptions.throwIllegalArgument and packed is
        // not assigned; otherwise the mask clears bits 21 to 26, the font size field, before the
        // new value is ORed in.
        if (fontSize <= 0x3F) {
            int tmp = 0xf81fffff;
            this.packed = (packed & tmp) | (fontSize << 21);
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x3f");
        }
    }

    public void setHeight(int height) {
        if (height <= 0x7F) {
            int tmp = 0xffffc07f;
            packed = (packed & tmp) | (height << 7);
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    public void setItalic(boolean on) {
        if (on) {
            this.packed = packed | (1 << 28);
        } else {
            this.packed = packed & 0xefffffff;
        }
    }

    public void setRadius(int radius) {
        if (radius <= 0x7F) {
            int tmp = 0xffe03fff;
            this.packed = (packed & tmp) | (radius << 14);
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    public void setWidth(int width) {
        if (width <= 0x7F) {
            int tmp = 0xffffff80;
            packed = (packed & tmp) | (width);
        } else {
            Exceptions.throwIllegalArgument("value can not greater than 0x7f");
        }
    }

    // The search-part word's layout, read from and written to the same packed int: bit 0 blur,
    // bit 1 search part hidden, bits 2-8 background opacity, bit 9 background hidden. Each
    // boolean setter sets or clears only its own bit.
    public boolean isBlur() {
        return (packed & 0x1) == 0x1;
    }

    public boolean isSearchPartHidden() {
        return ((packed >> 1) & 0x1) == 0x1;
    }

    public int getBackgroundOpacity() {
        // Seven bits, so the range is 0 to 127. No setter writes these bits; only the constructor
        // and setPacked do.
        return (packed >> 2) & 127;
    }

    public boolean isBackgroundHidden() {
        return (packed & 0x200) != 0;
    }

    public void setBlur(boolean blur) {
        if (blur) {
            packed |= 0x1;
        } else {
            packed &= ~0x1;
        }
    }

    public void setSearchPartHidden(boolean searchPartHidden) {
        if (searchPartHidden) {
            packed |= 0x2;
        } else {
            packed &= ~0x2;
        }
    }

    public void setBackgroundHidden(boolean backgroundHidden) {
        if (backgroundHidden) {
            packed |= 0x200;
        } else {
            packed &= ~0x200;
        }
    }

    @Override
    public String toString() {
        // Example: width 40, height 30, radius 20, font size 12 and bold give flag=0x9850f28.
        return "LogoDesignInfo{" +
            "width=" + getWidth() +
            ", height=" + getHeight() +
            ", radius=" + getRadius() +
            ", fontSize=" + getFontSize() +
            ", isBold=" + isBold() +
            ", isItalic=" + isItalic() +
            ", flag=0x" + Integer.toHexString(packed) +
            '}';
    }
}
