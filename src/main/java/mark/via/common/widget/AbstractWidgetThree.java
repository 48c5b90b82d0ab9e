/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package mark.via.common.widget;

public abstract class AbstractWidgetThree {
}
