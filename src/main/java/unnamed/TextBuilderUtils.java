/*
 * Empties a StringBuilder in place and returns it for chaining.
 */
package unnamed;

public abstract class TextBuilderUtils extends TextBuilderBase {
   public static StringBuilder clear(StringBuilder builder) {
      builder.setLength(0);
      return builder;
   }

}
