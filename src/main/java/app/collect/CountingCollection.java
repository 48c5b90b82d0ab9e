/*
 * Collection base whose final size() returns whatever the subclass's abstract count() reports.
 */
package app.collect;

import java.util.AbstractCollection;
import java.util.Collection;

public abstract class CountingCollection extends AbstractCollection implements Collection
{
    @Override
    public final int size() {
        return this.count();
    }
    
    public abstract int count();
}
