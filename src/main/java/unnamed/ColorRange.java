/*
 * Holds an id, an int array and two ScanPoints on one horizontal line. Equality is decided by the
 * id alone.
 */
package unnamed;

public final class ColorRange {
    public final int id;
    public final int[] values;
    public final ScanPoint[] stops;

    public ColorRange(int id, int[] values, int startX, int endX, int y) {
        this.id = id;
        this.values = values;
        float bottom = (float) y;
        // Both stops share the same y, one at startX and one at endX.
        this.stops = new ScanPoint[]{
                new ScanPoint((float) startX, bottom),
                new ScanPoint((float) endX, bottom)
        };
    }

    /**
     * Returns the stored array itself, so changes made through it alter this object.
     */
    public ScanPoint[] getStops() {
        return this.stops;
    }

    public int[] getValues() {
        return this.values;
    }

    public int getId() {
        return this.id;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColorRange)) {
            return false;
        }
        ColorRange colorRange = (ColorRange) obj;
        // Only id is compared; values and stops are ignored, which matches hashCode.
        return this.id == colorRange.id;
    }

    public int hashCode() {
        return this.id;
    }
}
