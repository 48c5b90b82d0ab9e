package unnamed;

/**
 * Hands out increasing int ids, starting at 1, from one lazily built shared instance.
 */
public class UniqueIdGenerator {
    public static volatile UniqueIdGenerator instance;
    public int counter = 1;

    /**
     * Double-checked locking on a volatile field builds the instance once.
     */
    public static UniqueIdGenerator getInstance() {
        if (instance == null) {
            synchronized (UniqueIdGenerator.class) {
                if (instance == null) {
                    instance = new UniqueIdGenerator();
                }
            }
        }
        return instance;
    }

    public synchronized int nextId() {
        int id = counter;
        counter = id + 1;
        return id;
    }
}
