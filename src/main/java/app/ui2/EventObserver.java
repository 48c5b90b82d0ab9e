/*
 * Callback with one method that receives the changed value as an untyped Object.
 */
package app.ui2;

public interface EventObserver {
    void onChanged(Object t);
}
