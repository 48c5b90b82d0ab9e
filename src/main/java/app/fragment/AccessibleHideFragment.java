/*
 * Fragment base that hides its view subtree from accessibility services while paused and restores
 * automatic importance on resume. It hides by detaching and reattaching itself, which makes the
 * FragmentManager tear down and rebuild its view.
 */
package app.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AccessibleHideFragment extends Fragment implements Hideable {

    @Override
    public void onPause() {
        // The subtree is hidden from accessibility before delegating; onResume restores AUTO only after
        // delegating.
        View view = getView();
        if(view != null)view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        View view = getView();
        if(view != null)view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    @Override
    public void setFragmentHidden(boolean hidden) {
        // The hidden flag is ignored. Without a view there is nothing to rebuild, and the two
        // commits run later in the order they were made.
        if(getView() == null){
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        fragmentManager.beginTransaction()
                .detach(this)
                .commit();
        fragmentManager.beginTransaction()
                .attach(this)
                .commit();
    }



}
