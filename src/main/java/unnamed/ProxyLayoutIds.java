/*
 * Holds one mutable static layout resource id for a two-line detailed button item.
 */
package unnamed;

import app.resources.ids.R;

public abstract class ProxyLayoutIds {

    public static int layoutRes = R.layout.subitem_button_detailed_two_lines;
}
