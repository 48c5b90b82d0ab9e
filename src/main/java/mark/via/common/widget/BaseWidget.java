/*
 * Declares an empty abstract base type with no members.
 */
package mark.via.common.widget;

public abstract class BaseWidget {
}
