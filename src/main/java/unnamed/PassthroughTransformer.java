/*
 * Returns the original string unchanged and ignores the context argument.
 */
package unnamed;

public class PassthroughTransformer implements TextTransformer {
    @Override
    public CharSequence transform(String context, String original) {
        return original;
    }
}
