package qr.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.qrcode.detector.FinderPatternFinder;

import java.util.Map;

import common.BitMatrix;
import common.DetectorResult;
import common.GridSampler;
import common.PerspectiveTransform;
import decoder.Version;
import geometry.GeometryUtils;

/**
 * Locates a QR Code in a binarized image. It finds three finder patterns and estimates the module
 * size and grid dimension. It then optionally refines the estimate with an alignment pattern and
 * samples a square grid through a perspective transform.
 */
public class QrDetector {

    // 存储二维码的二值化矩阵图像数据
    public final BitMatrix image;

    // 结果点回调，可为 null
    public ResultPointCallback resultPointCallback;


    // QrDetector类的构造函数
    public QrDetector(BitMatrix b) {
        // resultPointCallback stays null until detect runs; findAlignmentInRegion passes on
        // whatever it holds at that moment.
        this.image = b;
    }


    // 计算并返回二维码尺寸
    public static int computeDimension(
            ResultPoint topLeft,
            ResultPoint topRight,
            ResultPoint bottomLeft,
            float moduleSize) throws NotFoundException {
        // 计算二维码尺寸
        int tltrCentersDimension = GeometryUtils.round(ResultPoint.distance(topLeft, topRight) / moduleSize);
        int tlblCentersDimension = GeometryUtils
                .round(ResultPoint.distance(topLeft, bottomLeft) / moduleSize);
        // Finder centers sit 3.5 modules in from each edge, so adding 7 turns the center distance
        // into the full width. E.g. 136px and 144px at 4px per module give 34 and 36, average 35,
        // dimension 42.
        int dimension = ((tltrCentersDimension + tlblCentersDimension) / 2) + 7;   // 取中心距离的平均值再加 7 得到二维码尺寸
        // Valid QR dimensions are 17 + 4 * version, so they are 1 mod 4. A remainder of 0 or 2 is
        // nudged by one (42 becomes 41). Remainder 3 is equally far from two valid sizes and is
        // rejected.
        switch (dimension & 0x03) { // mod 4
            case 0:
                dimension++;
                break;
            // 1? do nothing
            case 2:
                dimension--;
                break;

            case 3:
                throw NotFoundException.getNotFoundInstance();
        }
        return dimension;
    }


    // 根据二维码的位置和大小信息创建投影变换，以便将原始图像投影到校正后的坐标系统中
    public static PerspectiveTransform createTransform(
            ResultPoint topLeft,
            ResultPoint topRight,
            ResultPoint bottomLeft,
            ResultPoint alignmentPattern,
            int dimension) {
        // Finder centers map to module coordinates 3.5 from the edges; for dimension 25 this value
        // is 21.5.
        float dimMinusThree = dimension - 3.5f;
        float bottomRightX;
        float bottomRightY;
        float sourceBottomRightX;
        float sourceBottomRightY;
        if (alignmentPattern != null) {
            bottomRightX = alignmentPattern.getX();
            bottomRightY = alignmentPattern.getY();
            // The bottom-right alignment center lies three modules further in than a fourth finder
            // center would, e.g. 18.5 for dimension 25.
            sourceBottomRightX = sourceBottomRightY = dimMinusThree - 3.0f;
        } else {
            // Don't have an alignment pattern, just make up the bottom-right point
            bottomRightX = (topRight.getX() - topLeft.getX()) + bottomLeft.getX();
            bottomRightY = (topRight.getY() - topLeft.getY()) + bottomLeft.getY();
            sourceBottomRightX = sourceBottomRightY = dimMinusThree;
        }

        // Source and destination corners must be listed in the same order: top-left, top-right,
        // bottom-right, bottom-left.
        return PerspectiveTransform.quadrilateralToQuadrilateral(
                3.5f,
                3.5f,
                dimMinusThree,
                3.5f,
                sourceBottomRightX,
                sourceBottomRightY,
                3.5f,
                dimMinusThree,
                topLeft.getX(),
                topLeft.getY(),
                topRight.getX(),
                topRight.getY(),
                bottomRightX,
                bottomRightY,
                bottomLeft.getX(),
                bottomLeft.getY());
    }


    // 根据输入的 BitMatrix、PerspectiveTransform 和二维码尺寸，采样生成二维码矩阵
    public static BitMatrix sampleGrid(BitMatrix image,
                                       PerspectiveTransform transform,
                                       int dimension) {
        // Samples dimension by dimension cells, so the result is always square.
        GridSampler sampler = GridSampler.getInstance();
        return sampler.sampleGrid(image, dimension, dimension, transform);
    }


    // 估算模块（Module）的尺寸
    public final float calculateModuleSize(
            ResultPoint topLeft,
            ResultPoint topRight,
            ResultPoint bottomLeft) {
        // Take the average
        return (calculateModuleSizeOneWay(topLeft, topRight) +
                calculateModuleSizeOneWay(topLeft, bottomLeft)) / 2.0f;
    }


    // 沿两个定位图案之间的连线估算模块（Module）的尺寸
    public final float calculateModuleSizeOneWay(ResultPoint pattern,
                                                 ResultPoint otherPattern) {
        // One estimate scans from each pattern toward the other, so both runs start at a finder
        // center.
        float moduleSizeEst1 = sizeOfBlackWhiteBlackRunBothWays((int) pattern.getX(),
                (int) pattern.getY(),
                (int) otherPattern.getX(),
                (int) otherPattern.getY());
        float moduleSizeEst2 = sizeOfBlackWhiteBlackRunBothWays((int) otherPattern.getX(),
                (int) otherPattern.getY(),
                (int) pattern.getX(),
                (int) pattern.getY());
        // A run through a finder center covers 3.5 modules each way, 7 in all, hence the divisors
        // 7 and 14. NaN marks a failed scan, and if both scans fail the result stays NaN.
        if (Float.isNaN(moduleSizeEst1)) {
            // 第一个估算无效 返回第二个的7分之一
            return moduleSizeEst2 / 7.0f;
        }
        if (Float.isNaN(moduleSizeEst2)) {
            // 第二个估算无效 返回第一个的7分之一
            return moduleSizeEst1 / 7.0f;
        }
        // 两个估算都有效 返回两个估算的平均值的14分之一
        return (moduleSizeEst1 + moduleSizeEst2) / 14.0f;
    }


    /**
     * Detects a QR Code in an image.
     *
     * @param hints optional hints to detector
     * @return {@link DetectorResult} encapsulating results of detecting a QR Code
     * @throws NotFoundException if QR Code cannot be found
     * @throws FormatException   if a QR Code cannot be decoded
     */
    public final DetectorResult detect(Map hints) throws FormatException, NotFoundException {
        // 初始化 resultPointCallback 为 Map hints 对象的 NEED_RESULT_POINT_CALLBACK 值
        resultPointCallback = hints == null ? null : (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);

        // 初始化 FinderPatternFinder 对象
        FinderPatternFinder finder = new FinderPatternFinder(image, resultPointCallback);
        // 调用 FinderPatternFinder 的查找方法，返回 FinderPatternInfo 对象
        FinderPatternInfo info = finder.find(hints);

        // 处理 FinderPatternInfo 对象，返回 DetectorResult 对象
        return processFinderPatternInfo(info);
    }

    // 在估计位置附近的区域内寻找对齐图案
    public final AlignmentPattern findAlignmentInRegion(float overallEstModuleSize,
                                                        int estAlignmentX,
                                                        int estAlignmentY,
                                                        float allowanceFactor) throws NotFoundException {
        // 根据给定的允许因子计算对齐点的允许值
        // 该允许值表示在寻找对齐点时，允许的最大偏差量
        int allowance = (int) (allowanceFactor * overallEstModuleSize);

        // 计算左侧坐标
        int alignmentAreaLeftX = Math.max(0, estAlignmentX - allowance);

        // 计算右侧坐标，确保其不会超过图像的右侧
        int alignmentAreaRightX = Math.min(image.getWidth() - 1, estAlignmentX + allowance);
        // The window is clamped to the image, then it must still be at least three modules wide.
        // E.g. module size 4 and factor 4 give allowance 16; centered at 5 the window clamps to
        // 0..21, and 21 still exceeds 12.
        if (alignmentAreaRightX - alignmentAreaLeftX < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance();
        }

        // 计算上方坐标
        int alignmentAreaTopY = Math.max(0, estAlignmentY - allowance);

        // 计算下方坐标，确保其不会超过图像的下方
        int alignmentAreaBottomY = Math.min(image.getHeight() - 1, estAlignmentY + allowance);
        // The same three-module minimum applies vertically after clamping.
        if (alignmentAreaBottomY - alignmentAreaTopY < overallEstModuleSize * 3) {
            throw NotFoundException.getNotFoundInstance();
        }

        // 初始化 AlignmentPatternFinder 对象
        AlignmentPatternFinder alignmentFinder =
                new AlignmentPatternFinder(image,
                        alignmentAreaLeftX,
                        alignmentAreaTopY,
                        alignmentAreaRightX - alignmentAreaLeftX,
                        alignmentAreaBottomY - alignmentAreaTopY,
                        overallEstModuleSize,
                        resultPointCallback);
        // The finder takes the window's origin plus width and height, not its far corner, and
        // reports to the same callback as the finder pattern search.
        return alignmentFinder.find();
    }


    // 检查 FinderPatternInfo 对象，计算出 PerspectiveTransform ，
    // 将图像转换为 BitMatrix 对象，并返回 DetectorResult 对象
    public final DetectorResult processFinderPatternInfo(FinderPatternInfo info)
            throws FormatException, NotFoundException {

        // 取出三个定位图案
        ResultPoint topLeft = info.getTopLeft();
        ResultPoint topRight = info.getTopRight();
        ResultPoint bottomLeft = info.getBottomLeft();

        // 计算模块尺寸
        float moduleSize = calculateModuleSize(topLeft, topRight, bottomLeft);
        // A module smaller than one pixel is rejected before any dimension is computed.
        if (moduleSize < 1.0f) {
            throw NotFoundException.getNotFoundInstance();
        }

        // 计算二维码尺寸
        int dimension = computeDimension(topLeft, topRight, bottomLeft, moduleSize);
        // 构造二维码版本
        Version provisionalVersion = Version.getProvisionalVersionForDimension(dimension);
        // 定位图案中心之间的模块数
        int modulesBetweenFPCenters = provisionalVersion.getDimensionForVersion() - 7;
        // 初始化 alignment pattern
        AlignmentPattern alignmentPattern = null;

        // 检查二维码版本是否有对齐点
        if (provisionalVersion.getAlignmentPatternCenters().length > 0) {
            // 从左上角向估计的右下角按比例修正
            float correctionToTopLeft = 1.0f - 3.0f / (float) modulesBetweenFPCenters;
            // 分别计算对齐点的 x 坐标和 y 坐标估算值，并取整
            int estAlignmentX = (int) (topLeft.getX() + correctionToTopLeft * (topRight.getX() - topLeft.getX() + bottomLeft.getX() - topLeft.getX()));
            // Both coordinates use the same factor, which places the estimate three modules in
            // from where a fourth finder center would be. For dimension 25, 18 modules separate
            // the centers and the factor is 1 - 3/18 ≈ 0.833.
            int estAlignmentY = (int) (topLeft.getY() + correctionToTopLeft * (topRight.getY() - topLeft.getY() + bottomLeft.getY() - topLeft.getY()));

            // 在估计位置附近寻找对齐图案
            for (int i = 4; i <= 16; i <<= 1) {
                // Windows grow through factors 4, 8 and 16 of the module size, and the first hit
                // wins. If all three fail, detection goes on with a null alignment pattern and the
                // made-up bottom-right corner.
                try {
                    alignmentPattern = findAlignmentInRegion(moduleSize, estAlignmentX, estAlignmentY, i);
                    break;
                } catch (NotFoundException re) {
                    // 每次迭代将搜索区域扩大一倍，最多尝试三次
                }
            }
            // If we didn't find alignment pattern... well try anyway without it
        }

        // 根据定位图案和对齐点创建投影变换
        PerspectiveTransform transform =
                createTransform(topLeft, topRight, bottomLeft, alignmentPattern, dimension);

        // 将图像转换为二维码对象
        BitMatrix bits = sampleGrid(image, transform, dimension);
        // Points are ordered bottom-left, top-left, top-right; the alignment pattern is appended
        // only when one was found.
        ResultPoint[] points;
        // 如果未找到对齐点，则只使用三个定位图案的位置
        if (alignmentPattern == null) {
            points = new ResultPoint[]{bottomLeft, topLeft, topRight};
        } else {
            points = new ResultPoint[]{bottomLeft, topLeft, topRight, alignmentPattern};

        }
        return new DetectorResult(bits, points);
    }


    // 沿直线扫描黑-白-黑模式，返回该模式的长度
    public final float sizeOfBlackWhiteBlackRun(int fromX, int fromY, int toX, int toY) {
        // Mild variant of Bresenham's algorithm
        boolean steep = Math.abs(toY - fromY) > Math.abs(toX - fromX);
        // Steep lines are transposed so the loop advances one pixel per step along the longer
        // axis. realX and realY undo the swap for image lookups.
        if (steep) {
            int temp = fromX;
            fromX = fromY;
            fromY = temp;
            temp = toX;
            toX = toY;
            toY = temp;
        }

        int dx = Math.abs(toX - fromX);
        int dy = Math.abs(toY - fromY);
        // Starting the error at -dx/2 centers the y steps on the ideal line.
        int error = -dx / 2;
        int xStep = fromX < toX ? 1 : -1;
        int yStep = fromY < toY ? 1 : -1;

        // In black pixels, looking for white, first or second time.
        int state = 0;
        // Loop up to and including toX
        int xLimit = toX + xStep;
        for (int x = fromX, y = fromY; x != xLimit; x += xStep) {

            int realX = steep ? y : x;
            int realY = steep ? x : y;

            // Does current pixel mean we have moved white to black or vice versa?
            // Scanning black in state 0,2 and white in state 1, so if we find the wrong
            // color, advance to next state or end if we are in state 2 already
            if ((state == 1) == image.get(realX, realY)) {
                // Leaving the second black run ends the scan. The distance is taken in swapped
                // coordinates, which does not change its value.
                if (state == 2) {
                    return GeometryUtils.distance(x, y, fromX, fromY);
                }
                state++;
            }

            error += dy;
            if (error > 0) {
                // Stops once y has reached toY and would step again, so y never passes its end.
                if (y == toY) {
                    break;
                }
                y += yStep;
                error -= dx;
            }
        }
        // Found black-white-black; give the benefit of the doubt that the next pixel outside the image
        // is "white" so this last point at (toX+xStep,toY) is the right ending. This is really a
        // small approximation; (toX+xStep,toY+yStep) might be really correct. Ignore this.
        if (state == 2) {
            return GeometryUtils.distance(toX + xStep, toY, fromX, fromY);
        }
        // else we didn't find even black-white-black; no estimate is really possible
        return Float.NaN;
    }

    /**
     * 从中心向一个方向和它的反方向拓展，寻找黑-白-黑模式，计算该模式下的位置长度的平均值
     *
     * @param fromX start of scan
     * @param fromY start of scan
     * @param toX   end of scan
     * @param toY   end of scan
     * @return the average size of a black-white-black pattern in the center
     */
    public final float sizeOfBlackWhiteBlackRunBothWays(int fromX, int fromY, int toX, int toY) {

        float result = sizeOfBlackWhiteBlackRun(fromX, fromY, toX, toY);

        // Now count other way -- don't run off image though of course
        float scale = 1.0f;
        // Mirror the end point through the start. If the mirrored x leaves the image, clamp it and
        // shrink the y offset by the same ratio to keep the direction. E.g. from (10,50) toward
        // (40,80) the mirrored x is -20, the scale is 10/30, and the end becomes (0,40).
        int otherToX = fromX - (toX - fromX);
        if (otherToX < 0) {
            scale = (float) fromX / (float) (fromX - otherToX);
            otherToX = 0;
        } else if (otherToX >= image.getWidth()) {
            scale = (float) (image.getWidth() - 1 - fromX) / (float) (otherToX - fromX);
            otherToX = image.getWidth() - 1;
        }
        int otherToY = (int) (fromY - (toY - fromY) * scale);

        // Then clamp y the same way and rescale the x offset to match.
        scale = 1.0f;
        if (otherToY < 0) {
            scale = (float) fromY / (float) (fromY - otherToY);
            otherToY = 0;
        } else if (otherToY >= image.getHeight()) {
            scale = (float) (image.getHeight() - 1 - fromY) / (float) (otherToY - fromY);
            otherToY = image.getHeight() - 1;
        }
        otherToX = (int) (fromX + (otherToX - fromX) * scale);

        result += sizeOfBlackWhiteBlackRun(fromX, fromY, otherToX, otherToY);

        // Middle pixel is double-counted this way; subtract 1
        return result - 1.0f;
    }

}
