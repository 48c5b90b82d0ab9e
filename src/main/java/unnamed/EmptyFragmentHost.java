/*
 * Adds nothing to FragmentHostBase, so all of its behaviour is inherited.
 */
package unnamed;

public class EmptyFragmentHost extends FragmentHostBase {
}
