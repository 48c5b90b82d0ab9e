/*
 * Collects ExtensionHost plugins and assembles a TextRenderer from them. build() orders the
 * plugins through PluginSorter and lets each one contribute, in that order, to an event builder, a
 * theme builder, a config builder and a component registry builder. The results are then combined
 * into a StateEvent and a RenderContext. The renderer defaults to SPANNABLE buffers with
 * preserveWhitespace set to true.
 */
package unnamed;

import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PluginListBuilder implements TextRenderer.Builder {
    public final Context context;

    public final List plugins;

    public TextView.BufferType bufferType;

    public boolean preserveWhitespace;

    public PluginListBuilder(Context context) {
        // The initial capacity of 3 is only a sizing hint, and the list grows as more plugins are
        // added.
        this.plugins = new ArrayList<>(3);
        this.bufferType = TextView.BufferType.SPANNABLE;
        this.preserveWhitespace = true;
        this.context = context;
    }

    public static List sortPlugins(List list) {
        return new PluginSorter(list).sorted();
    }

    @Override
    public TextRenderer.Builder addPlugin(ExtensionHost priorityProvider) {
        // Duplicates are not checked, so the same plugin added twice is kept twice.
        this.plugins.add(priorityProvider);
        return this;
    }

    @Override
    public TextRenderer build() {
        // An empty plugin list is passed to Exceptions.fail. The null return below is reached only
        // if that call returns normally.
        if (!this.plugins.isEmpty()) {
            List sortPlugins = sortPlugins(this.plugins);
            ViewEvent.Builder eventBuilder = new ViewEvent.Builder();
            MarkdownTheme.Builder builder = MarkdownTheme.defaultBuilder(this.context);
            StateEvent.Builder stateBuilder = new StateEvent.Builder();
            RenderConfig.Builder configBuilder = new RenderConfig.Builder();
            ComponentRegistry.Builder builder2 = new ComponentRegistryImpl.Builder();
            // Contributions are applied in sorted order, so each plugin sees the builders as
            // earlier plugins left them.
            for (ExtensionHost plugin : (List<ExtensionHost>) sortPlugins) {
                plugin.addCallback(eventBuilder);
                plugin.addRequestListener(builder);
                plugin.addResponseListener(stateBuilder);
                plugin.addConfigListener(configBuilder);
                plugin.setInterceptor(builder2);
            }
            // The state is built only after the loop, so the theme and the registry it holds
            // include every plugin's contribution.
            StateEvent state = stateBuilder.build(builder.build(), builder2.build());
            RenderContext renderContext = RenderContext.create(configBuilder, state);
            // The renderer receives an unmodifiable view of the sorted list rather than the
            // builder's mutable list.
            return new TextRendererImpl(this.bufferType, null, eventBuilder.build(), renderContext, state, Collections.unmodifiableList(sortPlugins), this.preserveWhitespace);
        }
        Exceptions.fail("No plugins were added to this builder. Use #usePlugin method to add them");
        return null;
    }
}
