/*
 * Visitable node holding one separator character; accept passes the node itself to the listener's
 * onEvent.
 */
package unnamed;

public class CharItem extends VisitableNode {
    public char separator;

    @Override
    public void accept(EventListener listener) {
        listener.onEvent(this);
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

}
