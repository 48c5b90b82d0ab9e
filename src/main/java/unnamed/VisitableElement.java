/*
 * Double dispatch: accept passes this element to the visitor's visit overload that matches this
 * class.
 */
package unnamed;

public class VisitableElement extends BaseElement {
    @Override
    public void accept(ElementVisitor visitor) {
        visitor.visit(this);
    }
}
