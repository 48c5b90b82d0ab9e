/*
 * Context element type whose single shared Key instance, KEY, is how code finds this element in a
 * CoroutineContext.
 */
package coroutines;

import kotlin.coroutines.CoroutineContext;

/**
 * 协程上下文元素
 */
public interface CoroutineJob extends CoroutineContext.Element {

    public final static Key KEY = Key.INSTANCE;

    final static class Key implements CoroutineContext.Key<CoroutineJob> {

        public final static Key INSTANCE = new Key();
    }
}
