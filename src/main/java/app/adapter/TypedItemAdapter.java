package app.adapter;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.List;

/**
 * MultiType's adapter under the name these callers use.
 */
public class TypedItemAdapter extends MultiTypeAdapter {
    public TypedItemAdapter() {
        super();
    }

    public TypedItemAdapter(List<?> items) {
        super(items);
    }
}
