/*
 * Looks up components by class; Builder registers class-to-component pairs, then builds the
 * registry.
 */
package unnamed;

public interface ComponentRegistry {
    Component getComponent(Class cls);

    public interface Builder {
        public Builder register(Class cls, Component component);

        public ComponentRegistry build();
    }

}
