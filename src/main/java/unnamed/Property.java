/*
 * Key object for a ScopedStore: reads and writes go through the store with the Property itself as
 * the key. Equality and hash depend only on the name, so two instances made with the same name
 * reach the same entry. getRequired turns a missing value into a NullChecks failure that carries
 * the name.
 */
package unnamed;

public class Property {
    public final String name;

    public Property(String name) {
        this.name = name;
    }

    public static Property of(String name) {
        return new Property(name);
    }

    public Object read(ScopedStore store) {
        return store.get(this);
    }

    public Object getRequired(ScopedStore store) {
        Object value = read(store);
        if (value == null) NullChecks.throwNullPointer(name);
        return value;
    }

    public void write(ScopedStore store, Object value) {
        store.put(this, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so a subclass instance never equals a plain
        // Property with the same name.
        if (o == null || getClass() != o.getClass()) return false;
        Property that = (Property) o;
        return name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "Prop{name='" + name + "'}";
    }
}
