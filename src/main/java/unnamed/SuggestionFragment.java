/*
 * Builds a script menu panel in code: a title, a close button and a height-bounded list inside a
 * RelativeLayout. w1 obtains the ScriptMenuViewModel, A1 creates the views, and V1 wires the
 * adapter and observers, so w1 and A1 must run before V1. Three observed values (script, enabled,
 * menu commands) rebuild or patch the list through renderItems and updateHeader. Clicks on entries
 * go back to the view model as SettingItem2 objects.
 */
package unnamed;

import app.bookmarks2.UrlHelper;
import mark.via.common.widget.ThemedContext;
import ui.ThemeDrawables;
import app.resources.ids.ResourceIds;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.adapter.ItemBinder;

import builder.ViewBuilder;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import mark.via.common.widget.SizedLinearLayoutManager;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;

public class SuggestionFragment extends BaseFragment {
    /**
     * Mirrors the adapter's current rows so updateHeader can patch the first one; stays empty
     * until renderItems runs.
     */
    public List items = Collections.EMPTY_LIST;
    public ItemAdapter adapter;
    public ImageView clearButton;
    public RecyclerView resultList;
    public TextView titleView;
    public ScriptMenuViewModel viewModel;

    public static void onEnabledChanged(SuggestionFragment fragment, boolean enabled) {
        fragment.updateHeader(enabled);
    }

    public static void onMenuCommandsChanged(SuggestionFragment fragment, Map commands) {
        // The map payload is ignored; the command names are read again from the view model.
        fragment.renderItems(fragment.viewModel.getScript(), fragment.viewModel.getMenuCommandNames());
    }

    public static void onEntryClicked(SuggestionFragment fragment, View view, int position, SettingItem2 item) {
        fragment.viewModel.onEntryClick(item);
    }

    public static void setUpList(SuggestionFragment fragment, ThemedContext list) {
        SizedLinearLayoutManager manager = new SizedLinearLayoutManager(fragment.requireContext());
        // Example: on a 1800px screen at density 3, half the screen is 900 and 600dp is 1800, so
        // the maximum is 900. A quarter is 450 and 200dp is 600, so the minimum is 450.
        int maxHeight = Math.min(ViewUtils.getScreenHeight(fragment.requireContext()) / 2, ViewUtils.dpToPx(fragment.requireContext(), 600.0F));
        int minHeight = Math.min(ViewUtils.getScreenHeight(fragment.requireContext()) / 4, ViewUtils.dpToPx(fragment.requireContext(), 200.0F));
        manager.setMaxHeight(maxHeight);
        manager.setMinHeight(minHeight);
        list.setLayoutManager(manager);
        ViewStyles.styleList(list);
        ViewStyles.styleListScrollbar(list);
    }

    public static void onScriptChanged(SuggestionFragment fragment, ScriptMeta script) {
        fragment.titleView.setText(script.getName());
        fragment.renderItems(script, fragment.viewModel.getMenuCommandNames());
    }

    public static void setUpActionIcon(SuggestionFragment fragment, ImageView view) {
        view.setImageResource(DrawableIds.icClose);
        view.setContentDescription(fragment.getString(ResourceIds.close));
        view.setColorFilter(ColorResolver.getColor(fragment.requireContext(), ColorIds.iconTint));
    }

    public static void setUpTitle(SuggestionFragment fragment, TextView view) {
        view.setTextSize(0, ThemeDrawables.getTitleTextSize(fragment.requireContext()));
        view.setTextColor(ColorResolver.getColor(fragment.requireContext(), ColorIds.textPrimary));
        view.setText(ResourceIds.scriptMenu);
        TextStyles.applyTitleStyle(view);
        ViewStyles.styleText(view);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        TextStyles.applyTitleLayout(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        View root = getView();
        if (root != null) {
            root.requestLayout();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Both ids are generated before any view is built, so the title and close button can
        // reference each other in addRules.
        int generateViewId = ViewUtils.generateViewId();
        int generateViewId2 = ViewUtils.generateViewId();
        this.titleView = (TextView) new ViewBuilder(new TextView(requireContext()), new RelativeLayout.LayoutParams(-1, -2)).setId(generateViewId).setPaddingRelativeDp(1, 6, 16, 16, 16).addRules(2, generateViewId2).applyTo(created -> setUpTitle(this, (TextView) created)).getView();
        this.clearButton = (ImageView) new ViewBuilder(new ImageView(requireContext()), new RelativeLayout.LayoutParams(ViewUtils.dpToPx(requireContext(), 48.0f), -2)).setId(generateViewId2).setBackgroundDrawable(ActivityResolver.getDrawable(requireContext(), DrawableIds.itemBackground)).setPaddingAllDp(1, 13).addRules(16, generateViewId).addRules(128, generateViewId).applyTo(created -> setUpActionIcon(this, (ImageView) created)).getView();
        this.resultList = (RecyclerView) new ViewBuilder(new ThemedContext(requireContext()), new RelativeLayout.LayoutParams(-1, -2)).addRules(32, generateViewId).applyTo(created -> setUpList(this, (ThemedContext) created)).getView();
        // Child order is title, list, then button, so the button is added last and sits on top
        // where views overlap.
        ViewGroup view = (RelativeLayout) new ViewBuilder(new RelativeLayout(requireContext()), new FrameLayout.LayoutParams(-1, -1)).getView();
        view.addView(this.titleView);
        view.addView(this.resultList);
        view.addView(this.clearButton);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        SuggestionFragment fragment = this;
        // The close button calls performAction with action 0 on the view model.
        this.clearButton.setOnClickListener(clicked -> fragment.viewModel.performAction(0));
        this.adapter = new ItemAdapter(Collections.EMPTY_LIST);
        ItemBinder binder = new SimpleItemBinder() {
            @Override
            public void bindItem(ItemViewHolder holder, Object item, int position) {
                bindEntry(holder, (SettingItem2) item, position);
            }

            @Override
            public View createItemView(ViewGroup group) {
                return TextItemView.builder().create(group);
            }

            public void bindEntry(ItemViewHolder holder, SettingItem2 item, int position) {
                holder.setText(TextItemView.textId, item.getText());
            }
        };
        // Row clicks pass the SettingItem2 to the view model, and its id field tells the view
        // model which action was chosen.
        binder.setClickListener((clickedView, position, item) -> onEntryClicked(this, clickedView, position, (SettingItem2) item));
        this.adapter.register(SettingItem2.class, binder);
        this.resultList.setAdapter(this.adapter);
        // Observers are bound to getViewLifecycleOwner(), so they stop when that owner ends.
        this.viewModel.script.g(getViewLifecycleOwner(), script -> onScriptChanged(this, (ScriptMeta) script));
        this.viewModel.enabled.g(getViewLifecycleOwner(), enabled -> onEnabledChanged(this, (Boolean) enabled));
        this.viewModel.getMenuCommands().g(getViewLifecycleOwner(), commands -> onMenuCommandsChanged(this, (Map) commands));
    }

    public final void renderItems(ScriptMeta script, List commands) {
        boolean enabled;
        ArrayList arrayList = new ArrayList();
        // A null script is treated as disabled.
        if (script != null && script.isEnabled()) {
            enabled = true;
        } else {
            enabled = false;
        }
        // Fixed rows use ids 2 for enable/disable, 1 for settings, 4 for disable-on-site and 3 for
        // delete. Script menu commands use -1.
        arrayList.add(new SettingItem2(2, getString(enabled ? ResourceIds.disable : ResourceIds.enable)));
        arrayList.add(new SettingItem2(1, getString(ResourceIds.scriptSettings)));
        UrlHelper urlHelperInstance;
        String hostName;
        // A host name is looked up only for an enabled script on an http-scheme page.
        if (enabled && (urlHelperInstance = UrlHelper.INSTANCE).isHttpScheme(this.viewModel.getUrl())) {
            hostName = urlHelperInstance.getHostname(this.viewModel.getUrl());
        } else {
            hostName = null;
        }
        // The per-site row needs a host longer than three characters; for example "a.b" is
        // skipped.
        if (!(!enabled || hostName == null || hostName.length() <= 3)) {
            arrayList.add(new SettingItem2(4, getString(ResourceIds.disableOnSite, hostName)));
        }
        arrayList.add(new SettingItem2(3, getString(ResourceIds.deleteScript)));
        if (commands != null && !commands.isEmpty()) {
            for (String command : (List<String>) commands) {
                arrayList.add(new SettingItem2(-1, command));
            }
        }
        this.items = arrayList;
        this.adapter.setItems(arrayList);
        this.adapter.notifyDataSetChanged();
    }

    public final void updateHeader(boolean enabled) {
        // Relies on renderItems having run, which always puts the enable/disable row at index 0.
        SettingItem2 item = (SettingItem2) this.items.get(0);
        item.setText(getString(enabled ? ResourceIds.disable : ResourceIds.enable));
        this.adapter.notifyItemChanged(0);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The view model comes from getParentFragment() and is left null when getParentFragment() returns null.
        if (getParentFragment() != null) {
            this.viewModel = (ScriptMenuViewModel) new androidx.lifecycle.ViewModelProvider(getParentFragment())
                    .get(ScriptMenuViewModel.class);
        }
    }
}
