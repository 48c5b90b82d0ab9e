/*
 * Markdown rendering plugin that puts a caller-supplied MovementMethod on the TextView just before
 * text is set. It also tells the core plugin that the movement method is handled explicitly, so
 * the core plugin does not install its own.
 */
package app.link;

import android.text.Spanned;
import android.text.method.MovementMethod;
import android.widget.TextView;

import app.text.Plugin;
import app.text.TextPlugin;

import io.noties.markwon.core.CorePlugin;

public class LinkMovementPlugin extends TextPlugin {

    private final MovementMethod movementMethod;

    LinkMovementPlugin(MovementMethod movementMethod) {
        this.movementMethod = movementMethod;
    }

    public static LinkMovementPlugin create(MovementMethod movementMethod) {
        return new LinkMovementPlugin(movementMethod);
    }

    @Override
    public void configure(Plugin.Registry registry) {
        registry.require(CorePlugin.class).hasExplicitMovementMethod(true);
    }

    @Override
    public void beforeSetText(TextView textView, Spanned markdown) {
        // Runs before each setText, so the movement method is already in place when the rendered
        // spans arrive.
        textView.setMovementMethod(movementMethod);
    }
}
