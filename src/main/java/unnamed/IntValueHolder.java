/*
 * Wraps a single public mutable int that the getter reads.
 */
package unnamed;

public class IntValueHolder {
   public int value;

   public IntValueHolder(int initialValue) {
      this.value = initialValue;
   }

   public int getValue() {
      return this.value;
   }
}
