/*
 * Orders SettingsData items by where their ids sit in an int array parsed from a comma-separated
 * string. Listed ids come first, in array order; unlisted ids compare equal to one another. With
 * no order set, every pair compares equal.
 */
package unnamed;

import java.util.Comparator;

import com.valmeno.support.utils.ArrayUtils;
import com.valmeno.support.utils.StringUtils;

import app.settings3.SettingsData;

public class OrderComparator implements Comparator {
    public int[] order = null;

    public OrderComparator() {
        this(null);
    }

    public OrderComparator(String order) {
        setOrder(order);
    }

    /**
     * For order "3,1", id 3 sorts before id 1, and id 1 before an unlisted id 7.
     */
    public int compareItems(SettingsData a, SettingsData b) {
        int[] order = this.order;
        if (order == null || order.length == 0) {
            return 0;
        }

        int indexa = ArrayUtils.indexOf(order, a.getId());
        int indexb = ArrayUtils.indexOf(this.order, b.getId());

        // Items listed in the order come first; unlisted items keep their relative position
        if (indexb >= 0 && indexa >= 0) {
            if (indexa < indexb) {
                return -1;
            } else if (indexa == indexb) {
                return 0;
            } else {
                return 1;
            }
        } else if (indexa >= 0) {
            return -1;
        } else if (indexb >= 0) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setOrder(String str) {
        order = StringUtils.toIntArray(str, ',');
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((SettingsData) lhs, (SettingsData) rhs);
    }
}
