/*
 * Lazily creates one shared generator, using double-checked locking on a volatile field. It hands
 * out ids 1, 2, 3 and so on, one per synchronized nextId call.
 */
package app.tabs2;

public class IdGenerator {
    public static volatile IdGenerator instance;
    public int counter = 1;

    public static IdGenerator getInstance() {
        IdGenerator result = instance;
        if (result == null) {
            synchronized (IdGenerator.class) {
                result = instance;
                if (result == null) {
                    instance = result = new IdGenerator();
                }
            }
        }
        return result;
    }

    public synchronized int nextId() {
        return counter++;
    }
}
