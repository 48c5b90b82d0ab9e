/*
 * Set base whose final size() returns the value of the abstract getSize().
 */
package app.collect;

import java.util.AbstractSet;
import java.util.Set;

public abstract class CountingSet extends AbstractSet implements Set
{
    @Override
    public final int size() {
        return this.getSize();
    }
    
    public abstract int getSize();
}
