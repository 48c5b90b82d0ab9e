/*
 * Callback that applies an operation given a FragmentManager and the host fragment.
 */
package app.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface FragmentAction {
    void apply(FragmentManager fm, Fragment host);
}
