/*
 * Holds the font size that FontSizeDelegate maps onto its seek bar by subtracting 10.
 */
package app.settings2;

public class FontSizeItem
{
    public int progress;
    
    public FontSizeItem(final int progress) {
        this.progress = progress;
    }
    
    public int getProgress() {
        return this.progress;
    }
}
