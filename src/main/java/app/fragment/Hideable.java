/*
 * Contract for fragments that react to being hidden or shown through one call.
 */
package app.fragment;

public interface Hideable {

    void setFragmentHidden(boolean hidden);




}
