/*
 * Immutable width and height pair used to order sizes by area and to scale one size against
 * another while keeping its proportions. Equality needs both sides to match, so 4x3 and 8x6 are
 * different values even though their proportions are the same.
 */
package unnamed;

public class AspectRatio implements Comparable<AspectRatio> {
    public final int width;
    public final int height;

    public AspectRatio(final int width, final int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Orders ratios by their area.
     */
    @Override
    public int compareTo(final AspectRatio another) {
        // Only areas are compared, so 2x8 and 4x4 compare as equal here while equals says they
        // differ.
        final int thisArea = width * height;
        final int anotherArea = another.width * another.height;
        if (anotherArea < thisArea) {
            return 1;
        }

        return anotherArea > thisArea ? -1 : 0;
    }

    /**
     * Computes the inverse aspect ratio by swapping the sides.
     */
    public AspectRatio swapped() {
        return new AspectRatio(height, width);
    }

    /**
     * Scales this ratio so that it covers the given size.
     */
    public AspectRatio coverWithin(final AspectRatio container) {
        // Cross-multiplying compares proportions without division; for 4x3 in 16x9, 36 <= 48, so
        // the width is matched and the result is 16x12. Integer division rounds down, and this
        // ratio's sides must be nonzero.
        return width * container.height <= container.width * height
                ? new AspectRatio(container.width, container.width * height / width)
                : new AspectRatio(width * container.height / height, container.height);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AspectRatio c = (AspectRatio) o;
        return width == c.width && height == c.height;
    }

    /**
     * Scales this ratio so that it fits within the given size.
     */
    public AspectRatio fitWithin(final AspectRatio container) {
        // Uses the opposite test to coverWithin; for 4x3 in 16x9, 36 >= 48 fails, so the height is
        // matched and the result is 12x9.
        return width * container.height >= container.width * height
                ? new AspectRatio(container.width, container.width * height / width)
                : new AspectRatio(width * container.height / height, container.height);
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
