/*
 * Maps between country identifiers, setting entries and display names for the device locale.
 * Built-in choices come from CountryIndex and carry ids from -12 to -1, which map to string
 * resources. Positive ids refer to entries of type 2 kept by the history manager.
 * getAllCountryOptions puts both kinds in one list.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class RegionHelper {

    public static int getCountryCode() {
        return CountryIndex.Companion.codeOf(Locale.getDefault().getCountry());
    }

    public static List getCountryOptions(Context context) {
        List list = new ArrayList();
        Locale locale = Locale.getDefault();
        // The third argument is true only in builds that are not Lite.
        List ids = (List) CountryIndex.Companion.listIds(locale.getCountry(), locale.getLanguage(), !AppFlavor.isLite());
        Iterator it = ids.iterator();
        while (it.hasNext()) {
            int intValue = ((Number) it.next()).intValue();
            // Each listed id needs a label in toResourceId, because an id outside -12..-1 yields
            // resource 0 and getString(0) throws.
            list.add(SettingEntry.create(intValue, context.getString(toResourceId(intValue))));
        }
        return list;
    }

    public static CountryIndex findCountry(int i, String str) {
        CountryIndex match = CountryIndex.Companion.find(i, str, Locale.getDefault().getCountry());
        return match;
    }

    public static String getCountryName(Context context, int i) {
        // Positive ids are looked up among stored entries, and a missing entry or one of another
        // type gives an empty string.
        if (i > 0) {
            SettingEntry entry = AppServices.getHistoryManager()
                    .getEntries().findById(i);
            return (entry == null || entry.getType() != 2) ? "" : entry.getName();
        }
        int resourceId = toResourceId(i);
        // A non-positive id without a label, such as 0, gives an empty string and no resource
        // lookup.
        return resourceId != 0 ? context.getString(resourceId) : "";
    }

    public static List getAllCountryOptions(Context context) {
        List countryOptions = getCountryOptions(context);
        List entries = AppServices.getHistoryManager().getEntries().withType(2);
        // Stored type-2 entries follow the built-in options, in the order withType returns them.
        countryOptions.addAll(entries);
        return countryOptions;
    }

    public static int matchCountry(int i, int i2) {
        return CountryIndex.Companion.match(i, i2);
    }

    public static boolean isValidCountry(int i) {
        return CountryIndex.Companion.isValid(i);
    }

    /**
     * Only -12 through -1 have labels, and every other value, zero included, returns 0.
     */
    public static int toResourceId(int i) {
        switch (i) {
            case -12:
                return ResourceIds7.group_label_minus_12;
            case -11:
                return ResourceIds7.group_label_minus_11;
            case -10:
                return ResourceIds7.group_label_minus_10;
            case -9:
                return ResourceIds7.group_label_minus_9;
            case -8:
                return ResourceIds7.group_label_minus_8;
            case -7:
                return ResourceIds7.group_label_minus_7;
            case -6:
                return ResourceIds7.group_label_minus_6;
            case -5:
                return ResourceIds7.group_label_minus_5;
            case -4:
                return ResourceIds7.group_label_minus_4;
            case -3:
                return ResourceIds7.group_label_minus_3;
            case -2:
                return ResourceIds7.group_label_minus_2;
            case -1:
                return ResourceIds7.group_label_minus_1;
            default:
                return 0;
        }
    }
}
