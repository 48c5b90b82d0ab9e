package app.ui3;

/**
 * The preview row at the top of the appearance settings: the theme mode, whether web pages are
 * darkened too, and the text size index. Equal when all three match, so a changed setting
 * rebinds the row.
 */
public class PreviewItem {
    public final int mode;
    public final boolean darkPages;
    public final int sizeIndex;

    public PreviewItem(int mode, boolean darkPages, int sizeIndex) {
        this.mode = mode;
        this.darkPages = darkPages;
        this.sizeIndex = sizeIndex;
    }

    public int getMode() {
        return mode;
    }

    public boolean isDarkPages() {
        return darkPages;
    }

    public int getSizeIndex() {
        return sizeIndex;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PreviewItem)) {
            return false;
        }
        PreviewItem item = (PreviewItem) other;
        return mode == item.mode && darkPages == item.darkPages && sizeIndex == item.sizeIndex;
    }

    @Override
    public int hashCode() {
        return (mode * 31 + (darkPages ? 1 : 0)) * 31 + sizeIndex;
    }
}
