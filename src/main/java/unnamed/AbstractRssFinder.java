/*
 * Holds reusable count, weight and score buffers for finder-pattern matching, plus static helpers
 * that nudge counts, check a four-count ratio and pick a matching pattern. The getters hand out
 * the arrays themselves, so subclass code fills and reads the same buffers across calls.
 */
package unnamed;

import com.google.zxing.NotFoundException;

public abstract class AbstractRssFinder extends OneDimensionalReader {

    public final int[] pattern4 = new int[4];
    public final int[] pattern8 = new int[8];
    public final float[] weights4 = new float[4];
    public final float[] scores4 = new float[4];
    /**
     * Both have length 4, half of pattern8.
     */
    public final int[] evenCounts = new int[pattern8.length / 2];
    public final int[] oddCounts = new int[pattern8.length / 2];

    public final int[] getPattern8() {
        return pattern8;
    }

    public final int[] getPattern4() {
        return pattern4;
    }

    public final float[] getWeights4() {
        return weights4;
    }

    public final float[] getScores4() {
        return scores4;
    }

    public final int[] getEvenCounts() {
        return evenCounts;
    }

    public final int[] getOddCounts() {
        return oddCounts;
    }

    /**
     * Expects non-empty arrays with scores at least as long as counts; on a tie the earliest index
     * is lowered.
     */
    public static void decrementMinScore(int[] counts, float[] scores) {
        int minIndex = 0;
        float minScore = scores[0];

        for (int i = 1; i < counts.length; i++) {
            float score = scores[i];
            if (score < minScore) {
                minIndex = i;
                minScore = score;
            }
        }

        counts[minIndex]--;
    }

    /**
     * Mirror of decrementMinScore, raising the count with the highest score, earliest on a tie.
     */
    public static void incrementMaxScore(int[] counts, float[] scores) {
        int maxIndex = 0;
        float maxScore = scores[0];

        for (int i = 1; i < counts.length; i++) {
            float score = scores[i];
            if (score > maxScore) {
                maxIndex = i;
                maxScore = score;
            }
        }

        counts[maxIndex]++;
    }

    public static boolean isValidRatio(int[] counts) {
        int leftSum = counts[0] + counts[1];
        // For counts 5, 5, 1, 1 the ratio is 10/12 ≈ 0.833, inside the band, and max 5 < 10 × min
        // 1 passes, so the result is true.
        float ratio = leftSum / (float) (leftSum + counts[2] + counts[3]);
        if (ratio >= 0.7916667f && ratio <= 0.89285713f) {
            int minCount = Integer.MAX_VALUE;
            int maxCount = Integer.MIN_VALUE;
            for (int count : counts) {
                if (count > maxCount) {
                    maxCount = count;
                }
                if (count < minCount) {
                    minCount = count;
                }
            }
            return maxCount < 10 * minCount;
        }

        return false;
    }

    public static int findBestPattern(int[] counts, int[][] patternFinders) throws NotFoundException {
        for (int i = 0; i < patternFinders.length; i++) {
            int[] pattern = patternFinders[i];
            // Returns the first pattern under the 0.2 threshold, not the closest one, and throws
            // NotFoundException when none qualify.
            if (OneDimensionalReader.patternMatchVariance(counts, pattern, 0.45f) < 0.2f) {
                return i;
            }
        }

        throw NotFoundException.getNotFoundInstance();
    }
}
