package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import app.fragment.BaseListFragment;
import app.resources.ids.ResourceIds;
import app.util.ToolbarTitle;

/**
 * The about page's changelog: what each version changed, as text.
 */
public class ChangelogFragment extends BaseListFragment {
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container) {
        ScrollView scroll = new ScrollView(requireContext());
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView text = new TextView(requireContext());
        int padding = ViewUtils.dpToPx(requireContext(), 16.0F);
        text.setPadding(padding, padding, padding, padding);
        text.setText(ResourceIds.changelog_text);
        scroll.addView(text);
        return scroll;
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        super.onHeaderActionCreated(titleBar);
        ToolbarTitle.bindTitleRes(titleBar, ResourceIds.changelog);
    }
}
