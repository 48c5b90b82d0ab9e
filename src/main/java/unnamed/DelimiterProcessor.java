/*
 * Handles emphasis-style delimiter runs where one character both opens and closes. getDelimiterUse
 * decides how many characters a matching pair uses: 0 for none, or 1 or 2. process then wraps the
 * nodes of the pair into a TextNode or a DoubleTextNode.
 */
package unnamed;

/**
 * Processor for delimiter runs.
 *
 *
 * @see Delimiter
 */
public abstract class DelimiterProcessor implements DelimiterHandler {

    public final char delimiter;

    public DelimiterProcessor(char delimiter) {
        this.delimiter = delimiter;
    }

    /**
     * @return the delimiter character used for opening, e.g. {@code *}
     */
    @Override
    public char getOpeningCharacter() {
        return delimiter;
    }

    /**
     * @return the delimiter character used for closing, e.g. {@code *}
     */
    @Override
    public char getClosingCharacter() {
        return delimiter;
    }

    /**
     * Minimum length of a delimiter run required for these delimiters to process.
     */
    @Override
    public int getMinLength() {
        return 1;
    }

    // region DelimiterHandler.

    @Override
    public void process(LiteralNode opener, LiteralNode closer, int delimiterUse) {
        char openDelim = getOpeningCharacter();
        String delimString = String.valueOf(openDelim);

        Node node;
        // A use of 1 builds a TextNode holding the single character; any other use builds a
        // DoubleTextNode with it doubled, such as "**" for '*'.
        if (delimiterUse == 1) {
            node = new TextNode(delimString);
        } else {
            String delimString2 = delimString + delimString;
            node = new DoubleTextNode(delimString2);
        }

        // Starting at the node after the opener, each node up to but not including closer is
        // appended to the new node. next is saved before appendChild so the walk can continue past
        // the moved node.
        for (Node tmp = opener.getNext(); tmp != null && tmp != closer; ) {
            Node next = tmp.getNext();
            node.appendChild(tmp);
            tmp = next;
        }

        opener.insertNode(node);
    }

    @Override
    public int getDelimiterUse(Delimiter opener, Delimiter closer) {
        if (opener.canClose() || closer.canOpen()) {
            // Multiple of 3 rule:
            // If one of them can open and close, sum of lengths must not be a multiple of 3 unless both lengths are
            // multiples of 3.
            if ((opener.getOriginalLength() + closer.getOriginalLength()) % 3 == 0
                    && (closer.getOriginalLength() % 3 != 0)) {
                // Example: lengths 2 and 1 sum to 3 and the closer's 1 is not a multiple of 3, so
                // the pair does not match. Lengths 3 and 3 pass because the closer is a multiple
                // of 3.
                return 0;
            }
        }

        if (opener.length() >= 2 && closer.length() >= 2) {
            // Use delimiter char count 2 if both have at least 2 characters, i.e. strong delimiter <strong> instead
            // of <em>
            return 2;
        } else {
            return 1;
        }
    }

    // endregion DelimiterHandler.
}
