/*
 * Declares a concrete BaseBottomSheet that adds no behaviour of its own beyond the base class.
 */
package unnamed;

public class DefaultBottomSheet extends BaseBottomSheet {

}
