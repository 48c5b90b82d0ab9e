/*
 * A hash set of non-null objects using open addressing with linear probing in a table whose length
 * is a power of two, so masking with length minus 1 picks a slot. add and remove probe forward
 * from the hashed slot until they find the key or an empty slot; null marks empty, so a null key
 * fails at hashCode. Growth doubles the table once size reaches maxFill, and deletion shifts later
 * entries back instead of leaving markers, keeping every probe chain unbroken.
 */
package unnamed;

public final class LinearProbingHashSet {
    public final float loadFactor;
    public int maxFill;
    public int mask;
    public int size;
    public Object[] table;

    public LinearProbingHashSet() {
        // Defaults: 16 slots with load factor 0.75 give maxFill 12, so the 12th add grows the
        // table to 32 slots with maxFill 24.
        this(16, 0.75f);
    }

    public static int hash(int x) {
        x *= -1640531527; // 0x9e3779b9
        // Folding the high half into the low bits lets the mask, which keeps only low bits, still
        // depend on the whole hash.
        return x ^ (x >>> 16);
    }

    public boolean add(Object key) {
        int slot;
        Object curr;
        Object[] keys = this.table;
        int mask = this.mask;
        int hash = hash(key.hashCode());

        if ((curr = keys[(slot = hash & mask)]) != null) {
            if (curr.equals(key)) {
                // Equal keys are rejected, so size counts distinct entries only.
                return false;
            }
            while (true) {
                slot = (slot + 1) & mask;
                if ((curr = keys[slot]) == null) {
                    break;
                }
                if (curr.equals(key)) {
                    return false;
                }
            }
        }
        keys[slot] = key;
        int s = this.size + 1;
        this.size = s;
        // Checked after insertion, so the table grows on the add that reaches maxFill.
        if (s >= this.maxFill) {
            resize();
        }
        return true;
    }

    public Object[] getTable() {
        // Returns the live backing array, not a copy; null slots are empty and entries sit at
        // probe positions, not in insertion order.
        return table;
    }

    public void resize() {
        Object[] oldTable = this.table;
        int oldSlot = oldTable.length;
        int newSize = oldSlot << 1;
        int mask = newSize - 1;
        Object[] newTable = new Object[newSize];
        int remaining = this.size;
        // Walks the old table from the top, stopping after size entries, so empty slots below the
        // last entry are never read.
        while (remaining-- != 0) {
            Object key;
            while ((key = oldTable[--oldSlot]) == null) {
            }
            int pos = hash(key.hashCode()) & mask;
            // Old entries are already distinct, so a new slot is found by probing only for an
            // empty place, without equality checks.
            if (newTable[pos] != null) {
                while (true) {
                    pos = (pos + 1) & mask;
                    if (newTable[pos] == null) {
                        break;
                    }
                }
            }
            newTable[pos] = key;
        }
        this.mask = mask;
        this.maxFill = (int) (newSize * this.loadFactor);
        this.table = newTable;
    }

    public boolean remove(Object key) {
        int hash = key.hashCode();
        final Object[] keys = table;
        final int mask = this.mask;
        int slot;
        Object curr = keys[slot = hash(hash) & mask];
        if (curr == null) {
            return false;
        }

        if (curr.equals(key)) {
            return removeAt(slot, keys, mask);
        }
        // A null slot ends the chain, so reaching one means the key is absent.
        while ((curr = keys[slot = (slot + 1) & mask]) != null) {
            if (curr.equals(key)) {
                return removeAt(slot, keys, mask);
            }
        }
        return false;
    }

    // Shifts following entries back so that probe chains stay unbroken.
    public boolean removeAt(int pos, Object[] keys, int mask) {
        // Each round frees last; a later entry moves into it only if its home slot lies outside
        // the cyclic range (last, pos]. Example with mask 15, last 5, pos 6: an entry homed at 5
        // moves to 5; one homed at 6 stays and the scan continues.
        --this.size;
        for (;;) {
            int last = pos;
            Object curr;
            int slot;
            pos = ((pos + 1) & mask);
            for (;;) {
                if ((curr = keys[pos]) == null) {
                    // Reaching an empty slot means no later entry depends on last, so clearing it
                    // ends the shift.
                    keys[last] = null;
                    return true;
                }
                slot = hash(curr.hashCode()) & mask;
                if ((last <= pos) ? ((last >= slot) || (slot > pos)) : ((last >= slot) && (slot > pos))) {
                    break;
                }
                pos = ((pos + 1) & mask);
            }
            keys[last] = curr;
        }
    }

    public LinearProbingHashSet(int n, float loadFactor) {
        this.loadFactor = loadFactor;
        // The mask arithmetic requires TableSizes.forCapacity to return a power of two.
        n = TableSizes.forCapacity(n);
        this.mask = n - 1;
        this.maxFill = (int)(n * loadFactor);
        this.table = new Object[n];
    }
}
