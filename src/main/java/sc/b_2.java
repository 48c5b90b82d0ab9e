/*
 * Declares a single method a that takes one long.
 */
package sc;

public interface b_2 {

    void a(long args);
}
