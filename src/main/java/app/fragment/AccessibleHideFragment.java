package app.fragment;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class AccessibleHideFragment extends Fragment implements Hideable {

    @Override
    public void M1() {
        // The subtree is hidden from accessibility before delegating; R1 restores AUTO only after
        // delegating.
        View view = a1();
        if(view != null)view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        super.M1();
    }

    @Override
    public void R1() {
        super.R1();
        View view = a1();
        if(view != null)view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
    }

    @Override
    public void setFragmentHidden(boolean hidden) {
        // Does nothing before a view exists; otherwise commits two separate transactions on this
        // fragment, in this order.
        if(a1() == null){
            return;
        }
        FragmentManager fragmentManager = L0();
        fragmentManager.q()
                .n(this)
                .i();
        fragmentManager.q()
                .h(this)
                .i();
    }



}
