/*
 * A BasicQueue whose poll is redeclared here with an Object result.
 */
package unnamed;

public interface PollableQueue extends BasicQueue {
    @Override
    Object poll();
}
