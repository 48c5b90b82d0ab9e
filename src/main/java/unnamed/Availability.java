/*
 * Single-method check that reports whether something can be used at the moment.
 */
package unnamed;

public interface Availability {
    boolean isAvailable();
}
