package qr.detector;

import com.google.zxing.ResultPoint;

/**
 * <p>Encapsulates a finder pattern, which are the three square patterns found in
 * the corners of QR Codes. It also encapsulates a count of similar finder patterns,
 * as a convenience to the finder's bookkeeping.</p>
 */
public final class FinderPattern extends ResultPoint {

    // 估计模块尺寸
    public final float estimatedModuleSize;
    // 计数
    public final int count;

    /**
     * A newly found pattern counts as a single observation.
     */
    public FinderPattern(float posX, float posY, float estimatedModuleSize) {
        this(posX, posY, estimatedModuleSize, 1);
    }

    /**
     * count is how many observations combineEstimate has merged into this estimate.
     */
    public FinderPattern(float posX, float posY, float estimatedModuleSize, int count) {
        super(posX, posY);
        // 用于存储估计的模块尺寸
        this.estimatedModuleSize = estimatedModuleSize;
        // 用于表示该Finder Pattern的计数
        this.count = count;
    }

    public float getEstimatedModuleSize() {
        return estimatedModuleSize;
    }

    public int getCount() {
        return count;
    }

    /**
     * <p>Determines if this finder pattern "about equals" a finder pattern at the stated
     * position and size -- meaning, it is at nearly the same center with nearly the same size.</p>
     * <p>比较 FinderPattern 与传递的模块尺寸和位置是否相近</p>
     */
    public boolean aboutEquals(float moduleSize,
                               float i,
                               float j) {
        // 目标点的 y、x 坐标与本图案中心的距离都不超过 moduleSize 时才继续比较
        if (Math.abs(i - d()) <= moduleSize && Math.abs(j - c()) <= moduleSize) {
            // 计算传入的模块尺寸与当前 FinderPattern 的估计模块尺寸之差的绝对值
            // 如果该差值不大于 1 或者不大于当前 FinderPattern 的估计模块尺寸
            // 则返回 true
            float moduleSizeDiff = Math.abs(moduleSize - estimatedModuleSize);
            // E.g. estimated size 3 and candidate 5.5 differ by 2.5, which is within 3, so they
            // match.
            return moduleSizeDiff <= 1.0f || moduleSizeDiff <= estimatedModuleSize;
        }
        return false;
    }

    /**
     * Combines this object's current estimate of a finder pattern position and module size
     * with a new estimate. It returns a new {@code FinderPattern} containing an average of the two.
     * @param posY 新 FinderPattern 的 Y 坐标
     * @param posX 新 FinderPattern 的 X 坐标
     * @param newModuleSize 新的模块尺寸估计
     * @return new {@link FinderPattern} consisting of average of this and combined pattern
     */
    public FinderPattern combineEstimate(float posY,
                                         float posX,
                                         float newModuleSize) {
        // Weighted running average in which the existing estimate counts count times. E.g. count 2
        // at size 4 plus a new 7 gives (8 + 7) / 3 = 5 with count 3. posY comes before posX in the
        // parameters.
        int combinedCount = count + 1;
        float combinedX = (count * c() + posX) / combinedCount;
        float combinedY = (count * d() + posY) / combinedCount;
        float combinedModuleSize =
                (count * estimatedModuleSize + newModuleSize) / combinedCount;
        return new FinderPattern(combinedX, combinedY, combinedModuleSize, combinedCount);
    }
}
