/*
 * Node holding a string, dispatching to the visitor's onTextNode in accept.
 */
package unnamed;

public class TextNode extends Node {
    public String text;

    public TextNode(String text) {
        this.text = text;
    }

    @Override
    public void accept(EventListener visitor) {
        visitor.onTextNode(this);
    }
}
