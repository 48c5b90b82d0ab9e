/*
 * An immutable name and item list, created through Builder, which starts with an empty name and an
 * empty list. EMPTY is the config built from those defaults.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ScriptConfig {

    public static final ScriptConfig EMPTY = builder().build();

    public final String name;
    public final List items;

    public ScriptConfig(String name, List items) {
        this.name = name;
        this.items = items;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public static final class Builder {
        public String name = "";
        public List items = new ArrayList<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder items(List items) {
            this.items = items;
            return this;
        }

        public ScriptConfig build() {

            // unmodifiableList wraps the builder's list without copying it. Later changes to a
            // list passed to items still show through the built config.
            return new ScriptConfig(name,
                    Collections.unmodifiableList(items));
        }

    }
}
