/*
 * Builds a text description from component keys. The fixed part is joined once, at construction,
 * from the key set the container supplies. On each describe call, whatever keys the registry holds
 * at that moment are appended. Keys render as namespace/name joined by single spaces, so keys
 * (a,b) and (c,d) give "a/b c/d", in the set's iteration order.
 */
package app.component;

import java.util.Iterator;
import java.util.Set;

import app.di.Component;
import app.di.Dependency;

public class ComponentDescriptor implements Describable {
    public final String summary;
    public final KeyRegistry registry;

    /**
     * Registers a Describable provider that needs the ComponentKey set from the container and uses
     * the shared KeyRegistry instance.
     */
    public static Component createComponent() {
        return Component.builder(Describable.class)
            .add(Dependency.setOf(ComponentKey.class))
            .factory(container -> new ComponentDescriptor(container.getSet(ComponentKey.class), KeyRegistry.getInstance()))
            .build();
    }

    public ComponentDescriptor(Set componentKeys, KeyRegistry registry) {
        this.summary = joinComponentKeys(componentKeys);
        this.registry = registry;
    }

    @Override // app.component.Describable
    public String describe() {
        // With no registry keys the summary is returned alone, so no trailing space is added.
        if (this.registry.getKeys().isEmpty()) {
            return this.summary;
        }
        return this.summary + " " + joinComponentKeys(this.registry.getKeys());
    }

    // Joins the keys as "namespace/name", separated by spaces.
    public static String joinComponentKeys(Set componentKeys) {
        StringBuilder sb = new StringBuilder();
        Iterator it = componentKeys.iterator();
        while (it.hasNext()) {
            ComponentKey key = (ComponentKey) it.next();
            sb.append(key.getNamespace());
            sb.append('/');
            sb.append(key.getName());
            if (it.hasNext()) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }
}
