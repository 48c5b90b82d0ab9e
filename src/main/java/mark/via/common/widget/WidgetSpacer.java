/*
 * An empty abstract class; nothing is declared inside it to inherit.
 */
package mark.via.common.widget;

public abstract class WidgetSpacer {}
