/*
 * Holds the colour value that ColorPickerDelegate looks up in its colour table.
 */
package app.settings2;

public class ColorItem
{
    public int colorIndex;
    
    public ColorItem(final int colorIndex) {
        this.colorIndex = colorIndex;
    }
    
    public int getColorIndex() {
        return this.colorIndex;
    }
}
