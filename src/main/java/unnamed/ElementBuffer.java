/*
 * Abstract buffer state: a four-slot element array, a size count and a dirty flag.
 */
package unnamed;

public abstract class ElementBuffer extends BufferBase {
   public Object[] elements = new Object[4];
   public boolean dirty;
   public int size = 0;

   public ElementBuffer(int capacity) {
   }
}
