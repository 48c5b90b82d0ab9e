package adapter;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.List;

/**
 * MultiType's adapter under the name these callers use.
 */
public class TypedListAdapter extends MultiTypeAdapter {
    public TypedListAdapter() {
        super();
    }

    public TypedListAdapter(List<?> items) {
        super(items);
    }
}
