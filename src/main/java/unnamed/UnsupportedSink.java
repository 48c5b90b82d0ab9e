/*
 * A ResourcePool that refuses every offer; acquire and recycle pass the factory to
 * DrawableBuilder.check and then always throw NullPointerException.
 */
package unnamed;

public final class UnsupportedSink extends ResourcePool
{
    @Override
    public final Probe acquire(Object factory)
    {
        DrawableBuilder.check(factory);
        throw null;
    }

    @Override
    public final void recycle(Object factory)
    {
        DrawableBuilder.check(factory);
        throw null;
    }

    @Override
    public final boolean offer(ProbeTarget probe)
    {
        return false;
    }
}
