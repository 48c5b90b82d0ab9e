/*
 * Builds a new list from the registrar's components in the same order, replacing each one whose
 * i() is non-null with the result of r called on a lambda that runs
 * originalComponent.h().a(container) between TraceScope.begin and TraceScope.end.
 */
package components;

import com.google.firebase.components.ComponentRegistrar;

import java.util.ArrayList;
import java.util.List;

import n2.c_2;
import n2.j_2;

public class ComponentListProcessor implements j_2 {

    @Override
    public List a(ComponentRegistrar registrar) {
        List result = new ArrayList<>();
        for (c_2 component : (List<c_2>) registrar.getComponents()) {
            String name = component.i();
            if (name != null) {
                // Wrap the factory so that creating the component runs inside a named trace scope.
                c_2 originalComponent = component;
                component = originalComponent.r(container -> {
                    try {
                        TraceScope.begin(name);
                        return originalComponent.h().a(container);
                    } finally {
                        // This sits in finally, so the scope begun with name is ended even when
                        // creating the component throws.
                        TraceScope.end();
                    }
                });
            }
            result.add(component);
        }
        return result;
    }
}
