/*
 * Holds a timestamp, payload and position tied to a Dispatcher; a null source throws
 * NullPointerException in the constructor.
 */
package unnamed;

public final class ResultHolder {
    public final Dispatcher source;
    public long timestamp;
    public Object payload;
    public int position;

    public ResultHolder(Dispatcher source) {
        if (source == null) {
            source.getClass();
        }
        this.source = source;
    }
}
