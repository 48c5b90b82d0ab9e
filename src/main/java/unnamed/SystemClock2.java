/*
 * Supplies Clock2 time as the current wall-clock time in milliseconds since the epoch.
 */
package unnamed;

public class SystemClock2 implements Clock2 {

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }
}
