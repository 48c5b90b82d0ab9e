/*
 * Integer range helpers: a half-open range, a descending progression, and clamping of a value to a
 * lower bound, an upper bound or both. Every method is a pure static function with no shared
 * state.
 */
package unnamed;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;

public abstract class IntRangesKt extends IntRangeBase {
   /**
    * The upper end is exclusive, so the closed range ends at to - 1. When to is Integer.MIN_VALUE,
    * that subtraction would wrap to MAX_VALUE, so the shared empty range is returned instead.
    * Example: until(2, 5) covers 2, 3 and 4.
    */
   public static final IntRange until(int $this$until, int to) {
      return to <= Integer.MIN_VALUE ? IntRange.Companion.getEMPTY() : new IntRange($this$until, to - 1);
   }

   public static final int coerceAtLeast(int $this$coerceAtLeast, int minimumValue) {
      return $this$coerceAtLeast < minimumValue ? minimumValue : $this$coerceAtLeast;
   }

   public static final int coerceAtMost(int $this$coerceAtMost, int maximumValue) {
      return $this$coerceAtMost > maximumValue ? maximumValue : $this$coerceAtMost;
   }

   public static final IntProgression downTo(int $this$downTo, int to) {
      return IntProgression.Companion.fromClosedRange($this$downTo, to, -1);
   }

   /**
    * Bounds are checked before the value, so an inverted range always throws, even when the value
    * lies between them. Example: coerceIn(12, 0, 10) returns 10.
    */
   public static final int coerceIn(int $this$coerceIn, int minimumValue, int maximumValue) {
      if (minimumValue > maximumValue) {
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + '.');
      } else if ($this$coerceIn < minimumValue) {
         return minimumValue;
      } else {
         return $this$coerceIn > maximumValue ? maximumValue : $this$coerceIn;
      }
   }
}
