package unnamed;

import com.drakeet.multitype.MultiTypeAdapter;

import java.util.List;

/**
 * MultiType's adapter under the name these callers use.
 */
public class ItemAdapter2 extends MultiTypeAdapter {
    public ItemAdapter2() {
        super();
    }

    public ItemAdapter2(List<?> items) {
        super(items);
    }
}
