/*
 * Lazily turns a PixelBinarizer's output into a BitMatrix2 and keeps it. Row reads, dimensions and
 * crop support go straight to the binarizer and its source image. invert builds a fresh wrapper
 * around a new binarizer over the inverted source, so the new object starts with no cached matrix.
 */
package unnamed;

import com.google.zxing.NotFoundException;

/**
 * Wraps a binarizer and caches the bit matrix it produces.
 */
public final class BinarizedBitmap
{
    public final PixelBinarizer binarizer;
    /**
     * Null until getBitmap first succeeds and never cleared afterwards, so later calls return the
     * same matrix object.
     */
    public BitMatrix2 cachedBitmap;

    /**
     * Creates a new instance wrapping the given binarizer.
     *
     * @param binarizer The binarizer to use
     */
    public BinarizedBitmap(PixelBinarizer binarizer)
    {
        if (binarizer == null)
        {
            Exceptions.throwIllegalArgument("Binarizer must be non-null.");
            // Throwing null raises a NullPointerException, so construction can never finish with a
            // null binarizer even if the helper returns normally.
            throw null;
        }
        this.binarizer = binarizer;
    }

    /**
     * Returns the black/white matrix, creating it on first use.
     *
     * @return The cached bit matrix
     * @throws NotFoundException if the image can't be binarized
     */
    public BitMatrix2 getBitmap() throws NotFoundException
    {
        // If getBlackMatrix throws, the field stays null and the next call tries again.
        if (cachedBitmap == null)
        {
            cachedBitmap = binarizer.getBlackMatrix();
        }
        return cachedBitmap;
    }

    /**
     * Reads one row of black/white values from the binarizer.
     */
    public BitRow getBlackRow(int y, BitRow row) throws NotFoundException
    {
        return binarizer.getBlackRow(y, row);
    }

    /**
     * @return The width of the bitmap.
     */
    public int getWidth()
    {
        return binarizer.getWidth();
    }

    /**
     * @return The height of the bitmap.
     */
    public int getHeight()
    {
        return binarizer.getHeight();
    }

    public boolean isCropSupported()
    {
        return binarizer.getSource().isCropSupported();
    }

    /**
     * Returns a new object built from a transformed copy of the source image.
     *
     * @return A new bitmap over the transformed source.
     */
    public BinarizedBitmap invert()
    {
        LuminanceImage newSource = binarizer.getSource().invert();
        return new BinarizedBitmap(binarizer.createBinarizer(newSource));
    }

    /**
     * @see BitMatrix2#toString()
     */
    @Override
    public String toString()
    {
        try
        {
            return getBitmap().toString();
        }
        catch (NotFoundException ignored)
        {
            // A failed binarization yields an empty string instead of passing the exception on.
            return "";
        }
    }
}
