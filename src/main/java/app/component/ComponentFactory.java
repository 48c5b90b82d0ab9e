/*
 * Produces container components that each contribute one ComponentKey into the ComponentKey set.
 * The key uses either a fixed namespace and name, or a name a StringResolver computes from the
 * Context when the container builds the component.
 */
package app.component;

import android.content.Context;

import app.di.Component;
import app.di.Dependency;

public abstract class ComponentFactory {

    public interface StringResolver {
        String resolve(Object context);
    }

    public static Component createNamedComponent(String namespace, String name) {
        return Component.intoSet(ComponentKey.create(namespace, name), ComponentKey.class);
    }

    public static Component createContextComponent(String namespace, StringResolver resolver) {
        return Component.intoSetBuilder(ComponentKey.class)
            .add(Dependency.single(Context.class))
            .factory(container -> ComponentKey.create(namespace, resolver.resolve((Context) container.get(Context.class))))
            .build();
    }
}
