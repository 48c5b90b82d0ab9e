/*
 * Sequence read as long values by index, where skip returns another LongSequence.
 */
package unnamed;

public interface LongSequence extends BaseSequence {

    /**
     * Get the element at the given index.
     */
    public long getLong(int index);

    LongSequence skip(int buffered);
}
