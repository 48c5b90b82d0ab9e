/*
 * Declares three abstract operations: offer a Probe, acquire a ResolvedValue by key, recycle an
 * object.
 */
package unnamed;

public abstract class ResourcePool {

    public abstract boolean offer(Probe key);

    public abstract ResolvedValue acquire(Object key);

    public abstract void recycle(Object resource);
}
