/*
 * Holds a size, passed to the base class, together with two padding values that are checked on
 * construction to lie in 0 to 10. Each padding reports itself as full when it is at the upper
 * bound.
 */
package unnamed;

import com.google.zxing.FormatException;

public final class PaddingSpec extends BaseSpec {

    public final int horizontalPadding;
    public final int verticalPadding;

    public PaddingSpec(int size, int padding0, int padding1) throws FormatException {
        super(size);
        // Either padding outside 0 to 10 inclusive rejects the whole spec, so a constructed
        // instance always has both values in range.
        if (padding0 < 0 || padding0 > 10 || padding1 < 0 || padding1 > 10) {
            throw FormatException.getFormatInstance();
        }
        this.horizontalPadding = padding0;
        this.verticalPadding = padding1;
    }

    public int getHorizontalPadding() {
        return this.horizontalPadding;
    }

    public int getVerticalPadding() {
        return this.verticalPadding;
    }

    /**
     * 10 is the largest value the constructor accepts, so full means the padding is at its
     * maximum.
     */
    public boolean isHorizontalFull() {
        return this.horizontalPadding == 10;
    }

    public boolean isVerticalFull() {
        return this.verticalPadding == 10;
    }

}
