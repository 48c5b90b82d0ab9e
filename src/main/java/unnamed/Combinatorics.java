/*
 * Counting helpers built on the binomial coefficient. combinations gives n choose k, and
 * computeValue calls it to add up, position by position, how many compositions come before the
 * given one when parts are capped at maxVal.
 */
package unnamed;

public abstract class Combinatorics {
  // n choose k, dividing as it goes to keep the intermediate product small
  public static int combinations(int n, int k) {
    // small becomes min(k, n-k) and k becomes the larger one, so there are fewer factors; for n=5,
    // k=2 this gives small=2, k=3, and the loop computes 5/1=5, then 20/2=10.
    int small = n - k;
    if (small > k) {
      int temp = small;
      small = k;
      k = temp;
    }
    int result = 1;
    int j = 1;
    while (n > k) {
      result *= n--;
      if (j <= small) {
        result /= j++;
      }
    }
    while (j <= small) {
      result /= j++;
    }
    return result;
  }

  public static int computeValue(int[] nums, int maxVal, boolean strict) {
    int sum = 0;
    for (int num : nums) {
      sum += num;
    }
    int count = 0;
    int numLen = nums.length;
    int mask = 0;
    int i = 0;
    while (i < numLen - 1) {
      int bit = 1 << i;
      mask |= bit;
      int j = 1;
      while (j < nums[i]) {
        int remaining = sum - j;
        int elementsLeft = numLen - i;
        // Compositions of remaining into elementsLeft-1 positive parts, C(remaining-1,
        // elementsLeft-2), before subtracting the cases that break maxVal.
        int pathCount = combinations(remaining - 1, elementsLeft - 2);
        // mask is zero only from the second j onward, and only if every earlier position also ran
        // its inner loop and cleared its bit.
        if (strict && mask == 0) {
          int requiredForRest = elementsLeft - 1;
          if (remaining - requiredForRest >= requiredForRest) {
            pathCount -= combinations(remaining - elementsLeft, elementsLeft - 2);
          }
        }
        if (elementsLeft - 1 > 1) {
          int subtract = 0;
          for (int m = remaining - (elementsLeft - 2); m > maxVal; m--) {
            subtract += combinations(remaining - m - 1, elementsLeft - 3);
          }
          pathCount -= subtract * (numLen - 1 - i);
        } else if (remaining > maxVal) {
          pathCount -= 1;
        }
        count += pathCount;
        j++;
        mask &= ~bit;
      }
      sum -= j;
      i++;
    }
    return count;
  }
}
