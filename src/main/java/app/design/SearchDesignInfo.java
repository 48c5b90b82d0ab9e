/*
 * Packs search bar options into one int: blur in bit 0, hiding the search part in bit 1,
 * background opacity in bits 2-8 and hiding the logo in bit 9. Background opacity is only read
 * here, so it changes only through the constructor or setFlag.
 */
package app.design;

public class SearchDesignInfo {

    public int flag;

    public SearchDesignInfo(int flag) {
        this.flag = flag;
    }

    public int getBackgroundOpacity() {
        return (flag >> 2) & 0x7f;
    }

    public int getFlag() {
        return flag;
    }

    public boolean isBlur() {
        return (flag & 0x1) == 1;
    }

    public boolean isLogoHidden() {
        // 0x200 is bit 9, the same bit that setLogoHidden sets with 1 << 9.
        return (flag & 0x200) != 0;
    }

    public boolean isSearchPartHidden() {
        return ((flag >> 1) & 0x1) == 1;
    }

    public void setBlur(boolean blur) {
        if (blur) {
            flag |= 0x1;
        } else {
            flag &= ~0x1;
        }
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setLogoHidden(boolean logoHidden) {
        if (logoHidden) {
            flag |= (0x1 << 9);
        } else {
            flag &= ~(0x1 << 9);
        }
    }

    public void setSearchPartHidden(boolean searchPartHidden) {
        if (searchPartHidden) {
            flag |= (0x1 << 1);
        } else {
            flag &= ~(0x1 << 1);
        }
    }

    @Override
    public String toString() {
        return "LogoDesignInfo{" +
                "blur=" + isBlur() +
                ", isSearchPartHidden=" + isSearchPartHidden() +
                ", backgroundOpacity=" + getBackgroundOpacity() +
                ", flag=0x" + Integer.toHexString(flag) +
                '}';
    }
}
