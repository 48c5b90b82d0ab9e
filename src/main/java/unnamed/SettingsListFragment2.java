/*
 * Settings screen with two rows: an action row that opens a dialog with a preview frame and an
 * opacity slider, and a toggle row whose state is written to LayoutSettings. onViewCreated builds
 * the rows and binds each row class to its click handler; the handlers check row ids 1 and 2,
 * which also key buildSearchIndex. The dialog content is built once, cached in cachedView, and
 * detached from its old parent each time it is reused. Slider changes go through
 * OpacityChangeListener, which reaches the settings via getSettings.
 */
package unnamed;

import app.di.AppAccessor;
import builder.ViewBuilder;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import com.valmeno.support.dialog.DialogBuilder;
import mark.via.settings.search.SettingsSearchLocator;
import app.list.CheckableItem;
import app.util.ToolbarTitle;
import app.util.BuildConfig;
import ui.ThemeDrawables;
import app.util.ViewStyles;
import com.valmeno.support.utils.ViewUtils;
import com.valmeno.support.widget.TitleBar;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class SettingsListFragment2 extends RecyclerListFragment {
    public final LayoutSettings settings;
    /**
     * Assigned in onViewCreated, so it is null until the view exists; toggleItem depends on it.
     */
    public MultiTypeAdapter adapter;
    /**
     * Null until the first dialog opens; after that it holds the vertical layout that every later
     * dialog reuses.
     */
    public View cachedView;

    public SettingsListFragment2() {
        this.settings = AppAccessor.getSettings();
        this.cachedView = null;
    }

    /**
     * Static accessor that OpacityChangeListener uses to read this fragment's settings.
     */
    public static LayoutSettings getSettings(SettingsListFragment2 fragment) {
        return fragment.settings;
    }

    /**
     * Keys the two row titles by ids 1 and 2, the same ids the rows receive in onViewCreated.
     */
    public static List buildSearchIndex(Context context) {
        int[] ids = {ResourceIds7.preferenceTitle, ResourceIds7.toolbarTitle};
        SearchIndexBuilder builder = new SearchIndexBuilder(context, SettingsListFragment2.class, ids);
        builder.add(1, ResourceIds7.actionTitle);
        builder.add(2, ResourceIds7.toggleTitle);
        return builder.build();
    }

    private void toggleItem(View view, int position, CheckableItem item) {
        // Only row 2 reacts. The state is flipped before the checks, so the message can appear
        // only when switching on.
        if (item.getId() == 2) {
            item.setChecked(!item.isChecked());
            // For example, on API 28 with isMargined false, switching on shows the message and
            // switching off does not; from API 29 on, it never shows.
            if (item.isChecked() && !this.settings.getLayoutFlags().isMargined() && Build.VERSION.SDK_INT < 29) {
                MessageUtils.showMessage(getContext(), ResourceIds7.confirmMessage, ResourceIds10.messageIcon);
            }
            this.settings.setToggleState(item.isChecked());
            // refreshItem redraws the row from the item that has already been flipped.
            this.adapter.refreshItem(position);
            // Set after every saved change, as OpacityChangeListener also does.
            DarkModeFlags.getInstance().setOptionOneTwentyEight(true);
        }
    }

    private void onActionItemClick(View view, int position, SettingItem2 item) {
        if (item.getId() == 1) {
            showDialog();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List items = new ArrayList();
        items.add(new SettingItem2(1, getString(ResourceIds7.actionTitle)));
        // The toggle starts from the saved state, so it shows whatever was last written.
        items.add(new CheckableItem(2, getString(ResourceIds7.toggleTitle), getString(ResourceIds7.toggleSummary), this.settings.getToggleState()));
        this.adapter = new MultiTypeAdapter(items);
        // Binders are keyed by row class; each lambda casts the item back to that class before
        // dispatching.
        this.adapter.registerBinder(SettingItem2.class, new SettingItemBinder(
                (view2, position, item) -> onActionItemClick(view2, position, (SettingItem2) item)));
        this.adapter.registerBinder(CheckableItem.class, new ToggleItemAdapter((v, pos, item) ->
                toggleItem(v, pos, (CheckableItem) item)));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // With no item animator, refreshItem updates the row in place without a change animation.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(this.adapter);
        SettingsSearchLocator.attach(this, this.recyclerView);
    }

    @Override
    public void configureSearch(TitleBar toolbar) {
        ToolbarTitle.bindTitleRes(toolbar, ResourceIds7.toolbarTitle);
    }

    public final View buildDialogView() {
        View dialogView;
        if (this.cachedView == null) {
            // Params -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with a height that
            // fits the content.
            LinearLayout contentLayout = (LinearLayout) new ViewBuilder(
                    new LinearLayout(getContext()), new FrameLayout.LayoutParams(-1, -2))
                    .applyTo(anchor -> anchor.setOrientation(LinearLayout.VERTICAL)).getView();

            FrameLayout colorGrid = (FrameLayout) new ViewBuilder(
                    new FrameLayout(getContext()), new FrameLayout.LayoutParams(-1, -2))
                    .setMargins(1, 22, 16, 22, 16).getView();

            TextView messageText = (TextView) new ViewBuilder(
                    new TextView(getContext()), new ViewGroup.LayoutParams(-1, -2))
                    .setPaddingRelativeDp(1, 0, 32, 0, 32).applyTo(anchor -> {
                        anchor.setText(BuildConfig.getEmptyMessage());
                        anchor.setGravity(17);
                        anchor.setTextSize(0, ThemeDrawables.getIconSize(getContext()));
                        anchor.setTextColor(ThemeColorUtils.getColorAttr(getContext(), ThemeAttrs.messageTextColor));
                    }).getView();

            // The slider range 0–154 becomes the overlay alpha in OpacityChangeListener, so the
            // darkest overlay is 154 out of 255.
            SeekBar opacitySeekBar = (SeekBar) new ViewBuilder(
                    new SeekBar(new ContextThemeWrapper(requireContext(), ResourceIds8.seekBarTheme)),
                    new FrameLayout.LayoutParams(-1, -2)).setPaddingRelativeDp(1, 16, 0, 16, 0)
                    .setMargins(1, 16, 0, 16, 16).applyTo(anchor -> {
                        anchor.setMax(154);
                        ViewStyles.styleSeekBar(anchor);
                        anchor.setMinimumHeight(ViewUtils.dpToPx(getContext(), 2.0f));
                        // The listener paints colorGrid's foreground, so the overlay is drawn
                        // above the message text it holds.
                        anchor.setOnSeekBarChangeListener(
                                new OpacityChangeListener(this, colorGrid));
                    }).getView();

            colorGrid.addView(messageText);
            contentLayout.addView(colorGrid);
            contentLayout.addView(opacitySeekBar);
            // Progress is set after the listener is attached, so a saved value that differs from
            // the current progress triggers onProgressChanged and paints the initial overlay.
            opacitySeekBar.setProgress(this.settings.getOpacity());
            this.cachedView = contentLayout;
            dialogView = contentLayout;
        } else {
            // Detach the cached view from the previous dialog before reusing it
            View parent = (View) this.cachedView.getParent();
            ((ViewGroup) parent).removeView(this.cachedView);
            // The reused view keeps the slider position from its last use; the saved opacity is
            // not read again.
            dialogView = this.cachedView;
        }
        return dialogView;
    }

    public final void showDialog() {
        // Each call creates a new dialog; after the first call, buildDialogView supplies the same
        // content view.
        DialogBuilder.create(getContext()).setCustomView(buildDialogView()).show();
    }
}
