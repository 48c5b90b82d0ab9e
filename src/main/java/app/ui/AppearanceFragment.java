/*
 * Builds a two-row settings list with a plain row that opens a seek-bar dialog over a preview
 * text, and a switch row for forced dark mode. Row taps reach onActionClicked or onSwitchToggled
 * through the adapter callbacks, which dispatch on the row ids 1 and 2; the search index uses the
 * same ids. The dialog view is built once and cached in contentView, and later openings detach it
 * from its old parent and reuse it. The seek bar passes its changes to ForegroundSeekListener,
 * which reaches prefs through getPrefs.
 */
package app.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
import static app.resources.ids.ResourceIds.*;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.di.AppAccessor;
import app.fragment.ListPageFragment;
import app.list.CheckableItem;
import app.list.CheckableItemAdapter;
import app.list.ListItem;
import app.list.ListItemAdapter;
import app.resources.ids.ColorRes;
import app.resources.ids.StyleIds;
import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;
import app.ui.choice.DialogBuilder;
import app.util.BuildConfig;
import app.util.ToolbarTitle;
import app.util.ViewStyles;

import builder.ViewBuilder;

import com.valmeno.support.utils.ColorUtils;
import com.valmeno.support.utils.UiUtils;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;
import mark.via.settings.search.SettingsSearchLocator;

import com.drakeet.multitype.MultiTypeAdapter;

import ui.ThemeDrawables;

public class AppearanceFragment extends ListPageFragment {
    /**
     * Fetched once when the fragment is constructed. The row callbacks and ForegroundSeekListener
     * read and write settings through this same object.
     */
    public final WebViewSettings prefs = AppAccessor.getPreferences();

    /**
     * Assigned in onViewCreated, so the row callbacks that call notifyItemChanged on it only work
     * after the view exists.
     */
    public MultiTypeAdapter adapter;
    /**
     * Cache for the dialog content. It stays null until the first call to buildFontSizeView and is
     * then reused for the fragment's lifetime.
     */
    public View contentView = null;

    /**
     * Static accessor that ForegroundSeekListener uses to store the seek bar value.
     */
    public static WebViewSettings getPrefs(AppearanceFragment fragment) {
        return fragment.prefs;
    }

    public static List buildSearchIndex(Context context) {
        var keywords = new int[]{kw_font_size, title_appearance};
        var builder = new SearchItemBuilder(context, AppearanceFragment.class, keywords);

        // Entry ids 1 and 2 are the same ids given to the list rows in onViewCreated.
        builder.addWithKeywords(1, adapter_list_item_font_size);
        builder.addWithKeywords(2, pref_force_dark_mode);
        return builder.getItems();
    }

    private void onSwitchToggled(View targetView, int position, CheckableItem model) {
        // Only the dark-mode row (id 2) reacts. The model's own flag is flipped instead of reading
        // the switch view, and the row is then redrawn from the model.
        if (model.getId() == 2) {
            model.setChecked2(!model.isChecked2());

            // The warning is shown only when turning the option on, when the flags report no
            // support, and when the device is below Android 10 (Q). The setting is still saved in
            // that case.
            if (model.isChecked2() && !prefs.getDarkModeFlags().isSupported() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                UiUtils.showMessageRes(getContext(), supportDarkTheme);
            }

            // The new value is saved before the row is redrawn and before the flags are committed,
            // so the commit sees the updated preference.
            prefs.setForceDark(model.isChecked2());
            adapter.notifyItemChanged(position);

            DarkModeFlags.getInstance().commit(true);
        }

    }

    private void onActionClicked(View targetView, int position, ListItem model) {
        var id = model.getId();

        // Only the font-size row (id 1) has an action. Any other id is ignored.
        if (id == 1) {
            showFontSizeDialog();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Insertion order sets the adapter positions: the font row is 0 and the switch row is 1.
        // The switch starts from the stored isForceDark value.
        List list = new ArrayList();
        list.add(new ListItem(1, getString(adapter_list_item_font_size)));
        list.add(new CheckableItem(2, getString(pref_force_dark_mode), getString(fx_like_darkening), prefs.isForceDark()));
        adapter = new MultiTypeAdapter(list);
        // Each row class gets its own binder. The lambdas cast the generic model back to the class
        // they were registered for.
        adapter.register(ListItem.class, new ListItemAdapter((v, p, m) -> onActionClicked(v, p, (ListItem) m)));
        adapter.register(CheckableItem.class, new CheckableItemAdapter((v, p, m) -> onSwitchToggled(v, p, (CheckableItem) m)));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, notifyItemChanged redraws the toggled row in place without a
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        // Runs after the adapter is attached, so any row requested by a settings search already
        // exists for highlighting.
        SettingsSearchLocator.highlightPending(this, recyclerView);
    }

    @Override
    public void onHeaderActionCreated(TitleBar titleBar) {
        ToolbarTitle.bindTitleRes(titleBar, title_appearance);
    }

    public final View buildFontSizeView() {
        // The first call builds the whole tree: a vertical layout holding a padded frame around a
        // centered version-name text, followed by the seek bar.
        if (contentView == null) {
            var layout = (LinearLayout) new ViewBuilder(new LinearLayout(getContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    .apply(v -> ((LinearLayout) v).setOrientation(LinearLayout.VERTICAL))
                    .build();

            var frameLayout = (FrameLayout) new ViewBuilder(new FrameLayout(getContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    .padding(TypedValue.COMPLEX_UNIT_DIP, 22, 16, 22, 16)
                    .build();

            var textView = (TextView) new ViewBuilder(new TextView(getContext()), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)).margin(TypedValue.COMPLEX_UNIT_DIP, 0, 32, 0, 32)
                    .apply(v -> {
                        TextView txt = (TextView) v;
                        txt.setText(BuildConfig.getVersionName());
                        txt.setGravity(Gravity.CENTER);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeDrawables.getTitleSize(getContext()));
                        txt.setTextColor(ColorUtils.getColor(getContext(), ColorRes.preview_text));
                    }).build();

            // The ContextThemeWrapper applies the seek_bar style to this one widget.
            // requireActivity throws if the fragment is not attached.
            var seekBar = (SeekBar) new ViewBuilder(new SeekBar(new ContextThemeWrapper(requireActivity(), StyleIds.seek_bar)), new FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
                    .margin(TypedValue.COMPLEX_UNIT_DIP, 16, 0, 16, 0)
                    .padding(TypedValue.COMPLEX_UNIT_DIP, 16, 0, 16, 16)
                    .apply(v -> {
                        SeekBar seekBar2 = (SeekBar) v;
                        seekBar2.setMax(154);
                        ViewStyles.applySeekBarStyle(seekBar2);
                        seekBar2.setMinimumHeight(ViewUtils.dpToPx(getContext(), 2));
                        // The listener gets the frame, not the text, so its overlay covers the
                        // padded preview area.
                        seekBar2.setOnSeekBarChangeListener(new ForegroundSeekListener(this, frameLayout));
                    }).build();

            frameLayout.addView(textView);
            layout.addView(frameLayout);
            layout.addView(seekBar);
            // Progress is set after the listener is attached, so a stored nonzero value draws its
            // overlay right away. A stored 0 causes no change event, which leaves the frame
            // without an overlay, the same as alpha 0.
            seekBar.setProgress(prefs.getFontSize());
            contentView = layout;
        } else {
            // A view can have only one parent, so the cached view is removed from the previous
            // dialog before it is handed to a new one.
            var parent = contentView.getParent();
            ((ViewGroup) parent).removeView(contentView);
        }
        return contentView;
    }

    public final void showFontSizeDialog() {
        // A new dialog is created on every call, while the content view is the shared cached one.
        DialogBuilder.create(getContext()).setCustomView(buildFontSizeView()).show();
    }
}
