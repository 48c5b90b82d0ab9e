/*
 * Searches a rectangle of a bit matrix for a square mark whose cross-section is a light run, a
 * dark run and a light run, each about moduleSize wide. Rows are scanned outward from the middle,
 * and each candidate is confirmed by a vertical cross-check. A center seen twice is returned at
 * once. Otherwise the first center seen once is returned, and NotFoundException is thrown when
 * there is none.
 */
package unnamed;

import com.google.zxing.NotFoundException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FinderPatternFinder2 {
    public final BitMatrix2 image;
    /**
     * Scratch counts reused by every crossCheckVertical call.
     */
    public final int[] crossCheckStates;
    public final int height;
    public final int left;
    public final float moduleSize;
    public final List possibleCenters;
    public final PointFoundCallback resultPointCallback;
    public final int top;
    public final int width;

    public FinderPatternFinder2(BitMatrix2 image, int startX, int startY, int width, int height, float moduleSize, PointFoundCallback resultPointCallback) {
        this.image = image;
        this.possibleCenters = new ArrayList(5);
        this.left = startX;
        this.top = startY;
        this.width = width;
        this.height = height;
        this.moduleSize = moduleSize;
        this.crossCheckStates = new int[3];
        this.resultPointCallback = resultPointCallback;
    }

    /**
     * With end 20 and counts 4, 4, 4, the dark run spans 12 to 15 and the result is 20 - 4 - 2 =
     * 14.
     */
    public static float centerFromEnd(int[] stateCount, int end) {
        return (end - stateCount[2]) - (stateCount[1] / 2.0f);
    }

    /**
     * Counts the dark run up and down from startI in column centerJ, then the light run beyond
     * each end. Any run longer than maxCount, or a dark run that reaches the top or bottom edge,
     * gives NaN.
     */
    public final float crossCheckVertical(int startI, int centerJ, int maxCount, int originalStateCountTotal) {
        BitMatrix2 image = this.image;
        int height = image.getHeight();
        int[] stateCount = this.crossCheckStates;
        stateCount[0] = 0;
        stateCount[1] = 0;
        stateCount[2] = 0;
        int i = startI;
        while (i >= 0 && image.get(centerJ, i) && stateCount[1] <= maxCount) {
            stateCount[1] = stateCount[1] + 1;
            i--;
        }
        if (i < 0 || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i >= 0 && !image.get(centerJ, i) && stateCount[0] <= maxCount) {
            stateCount[0] = stateCount[0] + 1;
            i--;
        }
        if (stateCount[0] > maxCount) {
            return Float.NaN;
        }
        int i2 = startI + 1;
        while (i2 < height && image.get(centerJ, i2) && stateCount[1] <= maxCount) {
            stateCount[1] = stateCount[1] + 1;
            i2++;
        }
        if (i2 == height || stateCount[1] > maxCount) {
            return Float.NaN;
        }
        while (i2 < height && !image.get(centerJ, i2) && stateCount[2] <= maxCount) {
            stateCount[2] = stateCount[2] + 1;
            i2++;
        }
        if (stateCount[2] <= maxCount) {
            int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
            // A total that differs from the horizontal one by 40% or more is rejected. With a
            // total of 12, that means a difference of 5 or more, since 4 * 5 = 20 is under 24.
            if (Math.abs(stateCountTotal - originalStateCountTotal) * 5 >= originalStateCountTotal * 2 || !foundPatternCross(stateCount)) {
                return Float.NaN;
            }
            return centerFromEnd(stateCount, i2);
        }
        return Float.NaN;
    }

    public AlignmentMark find() throws NotFoundException {
        int startX = this.left;
        int width = this.width;
        int maxJ = startX + width;
        int middleI = this.top + (this.height / 2);
        int[] stateCount = new int[3];
        for (int iGen = 0; iGen < this.height; iGen++) {
            // Search rows alternately below and above the middle.
            int i = middleI + ((iGen & 1) == 0 ? (iGen + 1) / 2 : -((iGen + 1) / 2));
            stateCount[0] = 0;
            stateCount[1] = 0;
            stateCount[2] = 0;
            int j = startX;
            // Skips leading light pixels so counting always starts on a dark run.
            while (j < maxJ && !this.image.get(j, i)) {
                j++;
            }
            int currentState = 0;
            while (j < maxJ) {
                if (this.image.get(j, i)) {
                    // The counts track the light run, dark run and light run before the current
                    // pixel. State 0 occurs only before the first dark pixel.
                    if (currentState == 1) {
                        stateCount[1] = stateCount[1] + 1;
                    } else if (currentState == 2) {
                        if (foundPatternCross(stateCount)) {
                            AlignmentMark confirmed = handlePossibleCenter(stateCount, i, j);
                            if (confirmed != null) {
                                return confirmed;
                            }
                        }
                        // When a new dark run starts after light, the trailing light run becomes
                        // the leading one, so overlapping candidates are still tried.
                        stateCount[0] = stateCount[2];
                        stateCount[1] = 1;
                        stateCount[2] = 0;
                        currentState = 1;
                    } else {
                        currentState++;
                        stateCount[currentState] = stateCount[currentState] + 1;
                    }
                } else {
                    if (currentState == 1) {
                        currentState++;
                    }
                    stateCount[currentState] = stateCount[currentState] + 1;
                }
                j++;
            }
            // A pattern whose last light run reaches the right edge is tried with maxJ as its end.
            if (foundPatternCross(stateCount)) {
                AlignmentMark confirmed2 = handlePossibleCenter(stateCount, i, maxJ);
                if (confirmed2 != null) {
                    return confirmed2;
                }
            }
        }
        if (this.possibleCenters.isEmpty()) {
            throw NotFoundException.getNotFoundInstance();
        }
        return (AlignmentMark) this.possibleCenters.get(0);
    }

    public final boolean foundPatternCross(int[] stateCount) {
        // Each run must be strictly within half a module of moduleSize, so moduleSize 4 allows
        // runs of 3 to 5 pixels.
        float maxVariance = this.moduleSize / 2.0f;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(this.moduleSize - stateCount[i]) >= maxVariance) {
                return false;
            }
        }
        return true;
    }

    public final AlignmentMark handlePossibleCenter(int[] stateCount, int i, int j) {
        int stateCountTotal = stateCount[0] + stateCount[1] + stateCount[2];
        float centerJ = centerFromEnd(stateCount, j);
        // The vertical check allows each run up to twice the horizontal dark width.
        float centerI = crossCheckVertical(i, (int) centerJ, stateCount[1] * 2, stateCountTotal);
        if (Float.isNaN(centerI)) {
            return null;
        }
        // The module estimate is the mean of the three horizontal runs.
        float estimatedModuleSize = (stateCount[0] + stateCount[1] + stateCount[2]) / 3.0f;
        Iterator it = this.possibleCenters.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            AlignmentMark point = (AlignmentMark) it.next();
            // A match with an earlier center is returned merged. A new center is only recorded and
            // reported to the callback, not yet returned.
            if (point.aboutEquals(estimatedModuleSize, centerI, centerJ)) {
                return point.combineEstimate(centerI, centerJ, estimatedModuleSize);
            }
        }
        AlignmentMark point2 = new AlignmentMark(centerJ, centerI, estimatedModuleSize);
        this.possibleCenters.add(point2);
        PointFoundCallback callback = this.resultPointCallback;
        if (callback != null) {
            callback.onPointFound(point2);
        }
        return null;
    }
}
