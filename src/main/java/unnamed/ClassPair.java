/*
 * Pairs an annotation class with a value type to form a value key. equals and hashCode use both
 * classes, and Marker stands for no annotation.
 */
package unnamed;

public final class ClassPair {
    // <editor-fold defaultstate="collapsed" desc="Static Factory">
    public static ClassPair of(Class annotation, Class type) {
        return new ClassPair(annotation, type);
    }

	/**
	 * Uses Marker as the annotation, which toString then leaves out.
	 */
	public static ClassPair ofClass(Class type) {
		return new ClassPair(Marker.class, type);
	}
	// </editor-fold>

	public final Class annotation;
	public final Class valueType;

    public ClassPair(Class annotation, Class type) {
        this.annotation = annotation;
        this.valueType = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } 
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        ClassPair other = (ClassPair) obj;
        return valueType.equals(other.valueType)
            && annotation.equals(other.annotation);
    }

    @Override
    public int hashCode() {
        // Combines both hashes, so pairs with the same type but different annotations usually
        // differ. Both fields must be non-null here and in equals.
        return 31 * valueType.hashCode() + annotation.hashCode();
    }

	@Override
	public String toString() {
		// Example: ofClass(String.class) prints "java.lang.String". A real annotation adds "@" and
		// its name in front.
		if (annotation == Marker.class) {
			return valueType.getName();
		}
		return "@" + annotation.getName() + " " + valueType.getName();
	}

	public @interface Marker {}
}
