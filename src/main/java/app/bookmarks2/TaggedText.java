/*
 * Holds an int tag and a string, both set once in the constructor and readable through the public
 * final fields or the getters.
 */
package app.bookmarks2;

public final class TaggedText {
    public final int tag;
    public final String text;

    public final int getTag() {
        return this.tag;
    }

    public final String getText() {
        return this.text;
    }

    public TaggedText(int tag, String text) {
        this.tag = tag;
        this.text = text;
    }
}
