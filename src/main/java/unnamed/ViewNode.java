/*
 * Holds one node of a view tree: content, depth, parent link and listener are fixed at
 * construction, while enabled and selected can change later. createRoot and createChild differ
 * only in the root flag they pass; depth and parent are stored as given and never checked against
 * each other.
 */
package unnamed;

/**
 * A node holding its content, depth, parent and listener, plus mutable state flags.
 */
public class ViewNode {

    public final LiteralNode content;

    public final int depth;

    public final boolean root;

    public final ViewNode parent;

    public final LexToken listener;

    public boolean enabled = true;

    public boolean selected = false;

    // ── Constructor

    public ViewNode(LiteralNode content, int depth, ViewNode parent, LexToken listener, boolean root) {
        this.content = content;
        this.depth = depth;
        this.root = root;
        this.parent = parent;
        this.listener = listener;
    }

    // ── Factory Methods

    public static ViewNode createRoot(LiteralNode content, int depth, ViewNode parent, LexToken listener) {
        return new ViewNode(content, depth, parent, listener, true);
    }

    public static ViewNode createChild(LiteralNode content, int depth, ViewNode parent, LexToken listener) {
        return new ViewNode(content, depth, parent, listener, false);
    }
}
