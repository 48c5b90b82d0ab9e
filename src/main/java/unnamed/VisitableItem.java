/*
 * Visitor element that double-dispatches to the listener's visit overload for this exact type.
 */
package unnamed;

public class VisitableItem extends VisitableBase {

    @Override
    public void accept(EventListener eventListener) {
        eventListener.visit(this);
    }
}
