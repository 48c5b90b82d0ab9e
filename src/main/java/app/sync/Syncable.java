package app.sync;

/**
 * One kind of data synced as a single text value under its key: export gives the value,
 * importData takes one back and says whether it was applied.
 */
public interface Syncable {
    String getKey();

    String export();

    boolean importData(String data);
}
