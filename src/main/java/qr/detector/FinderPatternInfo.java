/*
 * Holds the three corner finder patterns unpacked from an array. The detector reads them back by
 * corner when estimating module size and building the sampling transform.
 */
package qr.detector;

/**
 * Encapsulates the three finder patterns found in an image.
 */
public final class FinderPatternInfo {

    public final FinderPattern topLeft;
    public final FinderPattern bottomLeft;
    public final FinderPattern topRight;

    /**
     * The array needs at least three elements: a shorter one throws
     * ArrayIndexOutOfBoundsException, and any extra elements are ignored.
     */
    public FinderPatternInfo(FinderPattern[] patternCenters) {
        // 数组依次为左下、左上和右上
        this.topLeft = patternCenters[1];
        this.bottomLeft = patternCenters[0];
        this.topRight = patternCenters[2];
    }

    public FinderPattern getTopLeft() {
        return topLeft;
    }

    public FinderPattern getBottomLeft() {
        return bottomLeft;
    }

    public FinderPattern getTopRight() {
        return topRight;
    }
}
