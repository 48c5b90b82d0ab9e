/*
 * Static factories for ResolvedDimensionSpec. ofMax sets only the second value and ofMin only the
 * first, with -1 in the other slot; ofAuto sets neither but raises the flag, and none yields null.
 */
package unnamed;

public abstract class DimensionSpec
{
    public static DimensionSpec ofMax(int widthDimension)
    {
        return new ResolvedDimensionSpec(-1, widthDimension, false);
    }

    public static DimensionSpec ofMin(int heightDimension)
    {
        return new ResolvedDimensionSpec(heightDimension, -1, false);
    }

    public static DimensionSpec ofAuto()
    {
        return new ResolvedDimensionSpec(-1, -1, true);
    }

    public static DimensionSpec none()
    {
        return null;
    }
}
