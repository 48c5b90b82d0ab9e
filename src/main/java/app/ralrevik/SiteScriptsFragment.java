/*
 * Shows the rules found for the current page's host: a title with the hostname, a hidden icon, a
 * checkable rule list, and a placeholder that replaces the list when no rules exist. Like the
 * detail page, it uses a SiteViewModel scoped to the parent fragment, set in onCreate and read
 * from onViewCreated on. ScriptAdapter binds the rows. Tapping a row makes it the selected rule
 * and posts tab id 1, its checkbox saves the enabled flag, and the icon posts a pending ListItem.
 * Two observers keep the screen in step: new host rules replace the list, and an enabled change
 * redraws the selected rule's row.
 */
package app.ralrevik;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ItemBinder;
import com.drakeet.multitype.MultiTypeAdapter;

import builder.ViewBuilder;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.ViewUtils;

import app.fragment.AccessibleHideFragment;

import java.util.Collections;
import java.util.List;

import app.list.ListItem;

import mark.via.common.widget.SizedLinearLayoutManager;
import mark.via.common.widget.ThemedContext;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.ResourceIds;

import app.skin.SkinDrawables;

import ui.TextViewUtils;
import ui.ThemeDrawables;

import app.bookmarks2.UrlHelper;

import app.script2.ScriptMeta;

import app.util.ViewStyles;

public class SiteScriptsFragment extends AccessibleHideFragment {
    public TextView emptyPlaceholder;
    public MultiTypeAdapter adapter;
    public RecyclerView listView;
    public TextView titleView;
    public ImageView iconView;
    public SiteViewModel viewModel;

    /**
     * ScriptAdapter's checkbox listener uses this static accessor to reach the fragment's view
     * model at toggle time.
     */
    public static SiteViewModel getViewModel(SiteScriptsFragment fragment) {
        return fragment.viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int titleId = ViewUtils.generateId();
        int iconId = ViewUtils.generateId();

        // The title is placed by a rule against the icon's generated id, which exists before
        // either view is added.
        titleView = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(titleId).padding(TypedValue.COMPLEX_UNIT_DIP, 16).rule(4, iconId).apply(v -> {
            TextView view = (TextView) v;
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getLargeSize(requireContext()));
            view.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.TEXT_COLOR));
            view.setText(ResourceIds.TEXT_NO_RULES);
            TextViewUtils.setSingleLineEllipsis(view);
            ViewStyles.setRtlTextDirection(view);
            view.setTypeface(Typeface.DEFAULT_BOLD);
            TextViewUtils.applyDefaultTypeface(view);
        }).build();
        // The icon starts GONE; onViewCreated only gives it a click action, so nothing here makes
        // it visible.
        iconView = (ImageView) new ViewBuilder(new ImageView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)).id(iconId).width(TypedValue.COMPLEX_UNIT_DIP, 48).background(ActivityUtils.getDrawable(requireContext(), DrawableRes.SELECTABLE_BACKGROUND)).padding(TypedValue.COMPLEX_UNIT_DIP, 13).visibility(View.GONE).rule(16, titleId).rule(128, titleId).apply(v -> {
            ImageView view = (ImageView) v;
            view.setImageDrawable(SkinDrawables.getDrawable(requireContext(), DrawableRes.SCRIPT_ICON, ResourceIds.FALLBACK_SCRIPT_ICON));
            view.setColorFilter(ColorUtils.getColor(requireContext(), ColorRes.ICON_COLOR));
            view.setContentDescription(getString(ResourceIds.TEXT_CONTENT_DESC));
        }).build();
        listView = (RecyclerView) new ViewBuilder(new ThemedContext(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).rule(32, titleId).apply(v -> {
            ThemedContext context = (ThemedContext) v;
            SizedLinearLayoutManager layoutManager = new SizedLinearLayoutManager(requireContext());
            int maxHeight = Math.min(ViewUtils.getScreenHeight(requireContext()) / 2, ViewUtils.dpToPx(requireContext(), 600.0f));
            // The caps are the same as on the detail page, but the minimum is a fifth of the
            // screen. On a 2000 px screen with 600 dp at 1800 px and 200 dp at 600 px, max = 1000
            // and min = min(400, 600) = 400.
            int minHeight = Math.min(ViewUtils.getScreenHeight(requireContext()) / 5, ViewUtils.dpToPx(requireContext(), 200.0f));
            layoutManager.setMaxHeight(maxHeight);
            layoutManager.setMinHeight(minHeight);
            context.setLayoutManager(layoutManager);
            ViewStyles.disableOverScrollGlow(context);
            ViewStyles.applyFastScroll(context);
        }).build();
        // The placeholder is a fixed 100 dp message placed by the same rule as the list, so the
        // two occupy one spot and only one of them is shown at a time.
        emptyPlaceholder = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)).height(TypedValue.COMPLEX_UNIT_DIP, 100).rule(32, titleId).apply(v -> {
            TextView textView = (TextView) v;
            ViewStyles.setEmptyPlaceholder(textView);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getXLargeSize(requireContext()));
            textView.setTextColor(ColorUtils.getColor(requireContext(), ColorRes.TEXT_COLOR));
            textView.setVisibility(View.GONE);
            textView.setGravity(Gravity.CENTER);
        }).build();

        RelativeLayout root = (RelativeLayout) new ViewBuilder(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)).build();

        root.addView(titleView);
        root.addView(iconView);
        root.addView(listView);
        root.addView(emptyPlaceholder);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        View contentView = getView();
        if (contentView != null) {
            contentView.requestLayout();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new MultiTypeAdapter(Collections.EMPTY_LIST);
        ItemBinder binder = new ScriptAdapter(this);

        // setValue notifies observers at once, so selectedRuleLive observers have already run with
        // this rule before the tab id changes.
        binder.setOnItemClick((view2, position, item) -> {
            viewModel.setSelectedRule((ScriptMeta) item);
            viewModel.setTabId(1);
        });
        adapter.register(ScriptMeta.class, binder);
        listView.setAdapter(adapter);

        // Posts a ListItem built with 0 and a null title as the pending item.
        iconView.setOnClickListener(v -> viewModel.setPendingItem(new ListItem(0, null)));
        String hostname = UrlHelper.INSTANCE.getHostname(viewModel.getUrl());
        // An empty hostname falls back to the generic no-rules text instead of a formatted title.
        titleView.setText(hostname.isEmpty() ? getString(ResourceIds.TEXT_NO_RULES) : getString(ResourceIds.TEXT_HOST_RULES_FORMAT, hostname));

        viewModel.hostRulesLive.observe(getViewLifecycleOwner(), data -> {
            List<ScriptMeta> rules = (List<ScriptMeta>) data;
            adapter.setItems(rules);
            adapter.notifyDataSetChanged();
            // The placeholder and the list swap visibility, so an empty result shows the message
            // in place of the list.
            emptyPlaceholder.setVisibility(rules.isEmpty() ? View.VISIBLE : View.GONE);
            listView.setVisibility(rules.isEmpty() ? View.GONE : View.VISIBLE);
        });

        // getTabId gives the selected rule's id, so only that rule's row is updated to the new
        // state.
        // A value already held before this view was created is not applied again.
        final Object[] heldState = {viewModel.enabledLive.getValue()};
        viewModel.enabledLive.observe(getViewLifecycleOwner(), state -> {
            // For example, if enabledLive holds TRUE at creation, the observer's first call
            // receives that same object and returns early. heldState is cleared on the first call
            // either way, so every later value, even an equal one, reaches setRuleChecked.
            boolean held = heldState[0] != null && state == heldState[0];
            heldState[0] = null;
            if (held) {
                return;
            }
            setRuleChecked(viewModel.getTabId(), (Boolean) state);
        });
    }

    /**
     * Searches the current host rules by id, one by one; it returns -1 when the list is not loaded
     * yet or no rule has that id. With ids 5, 9 and 12, id 9 gives index 1.
     */
    public final int findRuleIndex(int id) {
        List<ScriptMeta> rules = (List<ScriptMeta>) viewModel.hostRulesLive.getValue();
        if (rules == null) {
            return -1;
        }

        int size = rules.size();
        for (int i = 0; i < size; i++) {
            if ((rules.get(i)).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Writes the state onto the list's own ScriptMeta and redraws only that row, so its checkbox
     * shows the new value; an id with no match changes nothing. Nothing is persisted here; storing
     * the flag is left to the view model.
     */
    public final void setRuleChecked(int id, boolean checked) {
        int index = findRuleIndex(id);
        if (index >= 0) {
            List<ScriptMeta> rules = (List<ScriptMeta>) viewModel.hostRulesLive.getValue();
            if (rules != null) {
                rules.get(index).setEnabled(checked);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() != null) {
            // This shares the parent's SiteViewModel with the detail page and must succeed before
            // onViewCreated, which reads viewModel directly.
            viewModel = new ViewModelProvider(getParentFragment()).get(SiteViewModel.class);
        }
    }
}
