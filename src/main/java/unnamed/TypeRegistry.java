/*
 * Maps classes to integer type ids and stores TypeInfo by id.
 */
package unnamed;

public interface TypeRegistry {
    boolean isRegistered(Class <?> clazz);

    int getTypeId(Class<?> clazz);

    void register(TypeInfo info);

    TypeInfo getType(int id);
}
