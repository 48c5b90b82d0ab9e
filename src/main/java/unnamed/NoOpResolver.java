/*
 * Resolver whose resolve always returns null; INSTANCE is the shared instance.
 */
package unnamed;

public final class NoOpResolver implements StringResolver {

    public static final NoOpResolver INSTANCE = new NoOpResolver();

    @Override
    public final String resolve(String first, String second) {
        return null;
    }
}
