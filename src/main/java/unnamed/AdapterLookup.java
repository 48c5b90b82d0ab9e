/*
 * Looks up a TypeAdapter by class and reports whether one exists.
 */
package unnamed;

public interface AdapterLookup {
    TypeAdapter getAdapter(Class<?> clazz);

    boolean hasAdapter(Class<?> clazz);
}
