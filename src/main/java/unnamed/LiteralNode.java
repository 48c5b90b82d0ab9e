/*
 * Node holding one mutable literal string; accept dispatches to the listener's visit for this
 * type, and describe turns literal x into literal=x.
 */
package unnamed;

public class LiteralNode extends Node {
   public String literal;

   public LiteralNode(String lit) {
      this.literal = lit;
   }

   @Override
   public void accept(EventListener e) {
      e.visit(this);
   }

   @Override
   public String describe() {
      return "literal=" + this.literal;
   }

   public String getLiteral() {
      return this.literal;
   }

   public void setLiteral(String literal) {
      this.literal = literal;
   }
}
