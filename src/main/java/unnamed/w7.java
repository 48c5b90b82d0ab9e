/*
 * Map built on UriMap's storage that exposes entrySet, keySet and values through one lazily
 * created mv1 instance. The anonymous mv1 subclass routes each of its callbacks to this map's
 * size, index lookups, put, removeAt, setValueAt, clear and raw array, so every view reads and
 * writes this map directly.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class w7 extends UriMap implements Map {

    public mv1 collectionHelper;

    public w7() {
    }

    public w7(int capacity) {
        super(capacity);
    }

    public boolean removeAllCollection(Collection collection) {

        return mv1.p(this, collection);
    }

    public final mv1 getCollectionHelper() {

        // Created on the first view request and reused for every later one.
        if (this.collectionHelper == null) {

            this.collectionHelper = new mv1() {

                @Override
                public int d() {

                    return w7.this.mapSize;
                }

                @Override
                public int e(Object obj) {

                    return w7.this.indexOfKey(obj);
                }

                @Override
                public int f(Object obj) {

                    return w7.this.indexOfValue(obj);
                }

                @Override
                public void g(Object obj, Object obj2) {

                    w7.this.put(obj, obj2);
                }

                @Override
                public void h(int i) {

                    w7.this.removeAt(i);
                }

                @Override
                public Object i(int i, Object obj) {

                    return w7.this.setValueAt(i, obj);
                }

                @Override
                public void a() {

                    w7.this.clear();
                }

                @Override
                public Object b(int i, int i2) {

                    // Keys and values are interleaved, entry i at slots 2i and 2i+1, so i = 3 with
                    // i2 = 1 reads slot 7.
                    return w7.this.array[(i << 1) + i2];
                }

                @Override
                public Map c() {

                    return w7.this;
                }
            };
        }

        return this.collectionHelper;
    }

    @Override
    public void putAll(Map map) {

        // Grows once for the combined size before inserting; keys already present still count, so
        // capacity can exceed the final size.
        ensureCapacity(this.mapSize + map.size());

        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {

            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public Set entrySet() {

        return getCollectionHelper().l();
    }

    @Override
    public Set keySet() {

        return getCollectionHelper().m();
    }

    @Override
    public Collection values() {

        return getCollectionHelper().n();
    }
}
