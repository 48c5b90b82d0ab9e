/*
 * Runnable that, when run, writes its stored map entry through EntryWriter.write with a null
 * second argument.
 */
package unnamed;

import java.util.Map;

public final class EntryRunnable implements Runnable {

    public final Map.Entry entry;

    public EntryRunnable(Map.Entry entry, EntryOwner entryOwner) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        EntryWriter.write(this.entry, null);
    }
}
