/*
 * SingleTask base that keeps a fixed TabEventCallback for subclasses to call.
 */
package unnamed;

public abstract class DelegatingBase extends SingleTask {

    public final TabEventCallback delegate;

    public DelegatingBase(TabEventCallback delegate) {
        this.delegate = delegate;
    }
}
