/*
 * A delimiter token whose ability to open or close is fixed at construction, linked to other
 * tokens through next and parent. spanLength and spanHeight start at 1 and stay writable, and they
 * feed length() and getHeight().
 */
package unnamed;

public class LexToken implements Delimiter {

    public final LiteralNode inlineSource;
    public final char delimiter;
    public final boolean opener;
    public final boolean closer;
    public LexToken next;
    public LexToken parent;
    public int spanLength = 1;
    public int spanHeight = 1;

    public LexToken(LiteralNode inlineSource, char delimiter, boolean opener, boolean closer, LexToken next) {
        this.inlineSource = inlineSource;
        this.delimiter = delimiter;
        this.opener = opener;
        this.closer = closer;
        this.next = next;
    }

    @Override
    public int getHeight() {
        return spanHeight;
    }

    @Override
    public boolean canOpen() {
        return opener;
    }

    @Override
    public boolean canClose() {
        return closer;
    }

    @Override
    public int length() {
        return spanLength;
    }
}
