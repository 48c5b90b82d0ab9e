package app.link;

import android.text.method.MovementMethod;

import app.text.Plugin;
import app.text.TextPlugin;

import io.noties.markwon.core.a_2;

public class LinkMovementPlugin extends TextPlugin {

    private final MovementMethod movementMethod;

    LinkMovementPlugin(MovementMethod movementMethod) {
        this.movementMethod = movementMethod;
    }

    /**
     * Static factory for callers outside app.link, since the constructor is package-private.
     */
    public static LinkMovementPlugin create(MovementMethod movementMethod) {
        return new LinkMovementPlugin(movementMethod);
    }

    @Override
    public void configure(Plugin.Registry registry) {
        registry.require(a_2.class).t(true);
    }
}
