/*
 * Lets the user set the home background to the default, a preset color or an image picked from the
 * device. The shared recyclerView shows either the base class's settings rows or a horizontal
 * strip of color choices (listAdapter delegating to colorAdapter), and this class swaps between
 * the two. Each choice writes the color and image path to prefs and the shadow and opacity to
 * bgConfig, then pushes them through viewModel.applyAlpha and requestRefresh. bgConfig is taken
 * from the view model in onCreate, so it is set before any createItems call, and
 * buildSearchEntries only offers the contrast and opacity entries when an image path is stored.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.list.MenuAdapter;
import app.home.HomeFragment;
import app.design.BackgroundDesignInfo;
import app.di.AppAccessor;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;
import app.storage.DarkModeFlags;
import app.util.FileSaver;
import app.util.ThreadUtils;
import app.rx.android.MainThreadSchedulers;
import contract.PickImageContract;
import model.ColorChoice;
import model.ColorOption;
import model.EqualityMarker;
import app.item.DetailItem;
import app.item.SliderItem;
import app.item.SwitchItem;
import background.BackgroundFiles;
import app.lifecycle.LifecycleProvider;
import logging.Logger;
import com.drakeet.multitype.MultiTypeAdapter;
import autodispose2.MaybeSubscribeProxy;
import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.StringUtils;
import com.valmeno.support.utils.ViewUtils;
import java.util.ArrayList;
import java.util.List;
import mark.via.common.widget.LinearLayoutPagerManager;
import mark.via.settings.search.SearchItemBuilder;

public class BackgroundFragment extends SettingsListFragment {
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; the Uri of a picked image goes to handleImagePicked.
     */
    public final ActivityResultLauncher pickImageLauncher = registerForActivityResult(
            new PickImageContract(),
            this::handleImagePicked
    );

    /**
     * The color choices from createColorOptions; the same list backs both listAdapter and
     * colorAdapter, so a position in one is the same position in the other.
     */
    public List items;
    public MultiTypeAdapter listAdapter;
    public BackgroundDesignInfo bgConfig;
    /**
     * Holds the strip's selection: position 0 is the default entry and position 1 the image
     * marker, and createItems derives the settings rows from the selected item.
     */
    public MenuAdapter colorAdapter;

    /**
     * Copies the picked image into app storage as a .png via FileSaver, then on the main thread
     * validates it and updates prefs, bgConfig and the selection; the subscription is tied to the
     * view lifecycle owner.
     */
    private void handleImagePicked(Uri uri) {
        ((MaybeSubscribeProxy) FileSaver.saveAsync(
                requireContext(), uri, "bg", ".png")
                .observeOn(MainThreadSchedulers.getMainScheduler())
                .to(LifecycleProvider.from(getViewLifecycleOwner()))
        ).subscribe(result -> {
            final String path = (String) result;
            // The application context is captured here so the background tasks below don't call
            // requireContext on a worker thread.
            final Context context = requireContext().getApplicationContext();
            boolean hasImage = false;
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // Only validity and one pixel are needed, so the file is decoded at one eighth of each
            // side: a 4000x3000 image decodes to 500x375.
            opts.inSampleSize = 8;

            final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            // A file that can't be decoded falls back to the default background: white with no
            // path, shadow and opacity reset, and stored background files removed.
            if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
                prefs.setColor(Color.WHITE);
                prefs.setPath(null);
                bgConfig.setShadowEnabled(false);
                bgConfig.setOpacity(0);
                viewModel.applyAlpha(bgConfig, false);

                // File work runs off the main thread, and clearReset is posted back to the UI
                // thread once it ends.
                ThreadUtils.runInBackground(() -> {
                    BackgroundFiles.clear(context);
                    ThreadUtils.runOnUi(this, viewModel::clearReset);
                });
            } else {
                // The top-left pixel serves as the color behind the image
                int color = bitmap.getPixel(0, 0);
                // A pixel of 0 is fully transparent, so opaque black is stored instead to keep the
                // background color visible.
                if (color == 0) {
                    color = Color.BLACK;
                }
                prefs.setColor(color);
                prefs.setPath(path);
                bgConfig.setShadowEnabled(false);
                viewModel.applyAlpha(bgConfig, false);

                // clear runs before save so the previous background is removed before the new one
                // is stored.
                ThreadUtils.runInBackground(() -> {
                    BackgroundFiles.clear(context);
                    BackgroundFiles.save(context, path);
                    ThreadUtils.runOnUi(this, viewModel::clearReset);
                });
                hasImage = true;
            }
            DarkModeFlags.getInstance().setForce(true).setReload(true);
            viewModel.requestRefresh();
            // Selects position 1 (the image marker) on success or 0 (the default entry) on
            // failure; this must precede refreshItems because createItems reads the selected item,
            // and showDefaultAdapter then swaps the settings rows back in so the contrast and
            // opacity rows become visible.
            colorAdapter.setSelectedPosition(listAdapter, hasImage ? 1 : 0);
            refreshItems();
            showDefaultAdapter();
        }, error -> Logger.error((Throwable) error));
    }

    @Override
    public List createItems() {
        final List items = new ArrayList<>();
        // Null during the base onViewCreated, which calls createItems before this class's
        // onViewCreated builds colorAdapter, so an empty list is returned then.
        if (colorAdapter == null) {
            return items;
        }

        final ColorChoice selectedItem = colorAdapter.getSelectedItem();
        if (selectedItem == null) {
            return items;
        }

        String bgTitle = getString(ResourceIds.background_default);
        boolean hasImage = false;
        // Initial checked state of the contrast switch: it follows whether the image's stored
        // color or the picked color is light, and stays true for the default entry.
        boolean darkModeMayDisable = true;
        if (selectedItem instanceof EqualityMarker) {
            bgTitle = getString(ResourceIds.background_image);
            hasImage = true;
            darkModeMayDisable = ViewUtils.isLightColor(prefs.getColor());
        } else if (selectedItem instanceof ColorOption) {
            final int pColor = ((ColorOption) selectedItem).getColor();
            // A ColorOption with color 0 is the default entry and keeps the default subtitle.
            if (pColor != 0) {
                bgTitle = getString(ResourceIds.background_color);
                darkModeMayDisable = ViewUtils.isLightColor(pColor);
            }
        }
        // Once the user has touched the contrast switch, case 3 in onItemChanged has set the
        // shadow flag, and the stored inverted value overrides the derived one; for example, a
        // dark image gives false, but a user who turned the switch on keeps it on.
        if (bgConfig.isShadowEnabled()) {
            darkModeMayDisable = bgConfig.isInverted();
        }

        items.add(DetailItem.detailItem(1)
                .setTitle(getString(ResourceIds.background))
                .setSubtitle(bgTitle)
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_background))
                .build());
        // Contrast and opacity rows exist only for an image background, matching the ids 3 and 2
        // that buildSearchEntries adds only when a path is stored.
        if (!hasImage) {
            return items;
        }

        items.add(DetailItem.switchItem(3)
                .setTitles(getString(ResourceIds.background_contrast), getString(ResourceIds.background_contrast_alt))
                .setSubtitles(getString(ResourceIds.background_contrast), getString(ResourceIds.background_contrast_summary))
                .setChecked(darkModeMayDisable)
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_contrast))
                .build());
        // Opacity is limited to 0..80 and shown as a percentage, so 40 renders as 40%.
        items.add(DetailItem.sliderItem(2)
                .setLabel(getString(ResourceIds.background_opacity))
                .setIcon(ActivityUtils.getDrawable(requireContext(), DrawableRes.ic_opacity))
                .setRange(0, 80)
                .setValue(bgConfig.getOpacity())
                .setFormat("%d%%")
                .build());

        return items;
    }

    @Override
    public void onItemChanged(final DetailItem item, final int pos) {
        super.onItemChanged(item, pos);
        switch (item.getId()) {
            case 1:
                // Tapping the background row swaps in the color strip.
                updateAdapterLayout();
                break;
            case 2:
                final int opacity = ((SliderItem) item).getValue();
                bgConfig.setOpacity(opacity);
                viewModel.applyAlpha(bgConfig, true);
                break;
            case 3:
                // Marks that the user has made a choice, so from now on createItems reads
                // isInverted instead of deriving the state from the color.
                bgConfig.setShadowEnabled(true);
                bgConfig.setInverted(((SwitchItem) item).isChecked());
                viewModel.applyAlpha(bgConfig, true);
                break;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // The base call creates recyclerView and the settings adapter; createItems yields an empty
        // list there because colorAdapter is still null.
        super.onViewCreated(view, savedInstanceState);

        final String path = prefs.getPath();
        final ColorChoice selected;
        // A non-empty path means an image background, while onColorSelected stores an empty path
        // for colors.
        if (path != null && !path.isEmpty()) {
            selected = new EqualityMarker();
        } else {
            final int color = prefs.getColor();
            // White is mapped back to 0 because onColorSelected stores the default entry (color 0)
            // as white, so a stored white selects position 0.
            final int selectedColorValue = color == Color.WHITE ? 0 : color;
            selected = new ColorOption(selectedColorValue, "Selected");
        }

        items = createColorOptions();

        listAdapter = new MultiTypeAdapter(items);
        colorAdapter = new MenuAdapter(items);
        colorAdapter.setSelectedItem(selected);
        colorAdapter.setOnItemClickListener((itemView, position, item) ->
                onColorSelected((ColorChoice) item, position));
        // ColorChoice rows in the strip are bound by colorAdapter, which also handles their
        // clicks.
        listAdapter.register(ColorChoice.class, colorAdapter);

        // Keep the parent from taking over touches that start on the color list
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv,
                                                 final MotionEvent e) {
                // Only applies while the color strip is showing; returning false still lets the
                // RecyclerView handle the gesture itself.
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN
                        && rv.getAdapter() == listAdapter) {
                    rv.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        // && binds tighter than ||, so a pending search target or an image selection shows the
        // settings rows; otherwise the color strip is shown after layout, since
        // updateAdapterLayout needs the measured width.
        if (getArguments() != null && getArguments().containsKey("settings_search_target")
                || selected instanceof EqualityMarker) {
            refreshItems();
        } else {
            recyclerView.post(this::updateAdapterLayout);
        }
    }

    public final List createColorOptions() {
        final List list = new ArrayList<>();
        // Positions 0 (default, color 0) and 1 (image marker) are fixed, and handleImagePicked
        // selects by these positions.
        list.add(new ColorOption(0, getString(ResourceIds.background_default)));
        list.add(new EqualityMarker());

        list.add(new ColorOption(0xFF2B78C9, "Classic blue"));
        list.add(new ColorOption(0xFF353E4D, "Indigo"));
        list.add(new ColorOption(0xFF8A6553, "Leather"));
        list.add(new ColorOption(0xFFC07B40, "Walnut"));
        list.add(new ColorOption(0xFFE2B482, "Birch"));
        list.add(new ColorOption(0xFF4C4C4C, "Limestone"));

        list.add(new ColorOption(0xFFC54748, "Red"));
        list.add(new ColorOption(0xFFF8A246, "Orange"));
        list.add(new ColorOption(0xFFFEC849, "Yellow"));
        list.add(new ColorOption(0xFFB4BE74, "Green"));
        list.add(new ColorOption(0xFF6AC4C4, "Cyan"));
        list.add(new ColorOption(0xFF616FBA, "Blue"));
        list.add(new ColorOption(0xFF9B66AA, "Purple"));
        list.add(new ColorOption(0xFFCB9E67, "Brown"));
        list.add(new ColorOption(0xFF9B9FAB, "Light grey"));
        list.add(new ColorOption(0xFF694D35, "Maroon"));
        list.add(new ColorOption(0xFF983933, "Light Pink"));
        list.add(new ColorOption(0xFFD98E88, "Carnation"));
        list.add(new ColorOption(0xFFDFA14F, "Hay"));
        list.add(new ColorOption(0xFF5B5A3B, "Tawny"));
        list.add(new ColorOption(0xFFBBA188, "Light brown"));
        list.add(new ColorOption(0xFF5C5066, "Deep purple"));
        return list;
    }

    public final void onColorSelected(final ColorChoice choice, final int position) {
        // The image marker opens the picker without changing the selection; handleImagePicked
        // updates it once a file is chosen.
        if (choice instanceof EqualityMarker) {
            try {
                pickImageLauncher.launch(null);
            } catch (final ActivityNotFoundException e) {
                Logger.error(e);
            }
        } else if (position != colorAdapter.getSelectedPosition()
                && choice instanceof ColorOption) {
            final int color = ((ColorOption) choice).getColor();
            // Unlike in handleImagePicked, files are cleared on the calling thread here.
            BackgroundFiles.clear(requireContext());

            // An empty path means no image to onViewCreated and buildSearchEntries.
            prefs.setPath("");
            // The default entry (0) is stored as white, and onViewCreated reverses this mapping.
            prefs.setColor(color == 0 ? Color.WHITE : color);
            bgConfig.setShadowEnabled(false);
            bgConfig.setOpacity(0);
            DarkModeFlags.getInstance().setForce(true).setReload(true);

            viewModel.applyAlpha(bgConfig, false);
            viewModel.clearReset();
            viewModel.requestRefresh();
            // The strip stays showing; refreshItems only rebuilds the settings rows behind it,
            // which drops the image-only rows.
            colorAdapter.setSelectedPosition(listAdapter, position);
            refreshItems();
        }
    }

    /**
     * Shows the color strip, returning silently before the view exists or has a layout manager.
     */
    public final void updateAdapterLayout() {
        if (listAdapter == null) return;
        if (recyclerView == null) return;
        if (recyclerView.getLayoutManager() == null) return;

        // As many 56dp cells as fit the width, with the selection scrolled to the middle
        final int maxSpanSize = (int) Math.ceil((float) recyclerView.getWidth()
                / ViewUtils.dpToPx(requireContext(), 56.0F));
        ((LinearLayoutPagerManager) recyclerView.getLayoutManager())
                .setPageSize(Math.max(1, maxSpanSize));
        recyclerView.setAdapter(listAdapter);
        recyclerView.scrollToPosition(
                Math.max(0, colorAdapter.getSelectedPosition() - maxSpanSize / 2));
    }

    /**
     * Restores the settings rows with the page size of 5 that the base class sets up.
     */
    public final void showDefaultAdapter() {
        if (adapter == null) return;
        if (recyclerView == null) return;
        if (recyclerView.getLayoutManager() == null) return;

        ((LinearLayoutPagerManager) recyclerView.getLayoutManager())
                .setPageSize(5);
        recyclerView.setAdapter(adapter);
    }

    public final void refreshItems() {
        refreshList();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate must run first because it obtains viewModel.
        bgConfig = viewModel.getAlphaOption();
    }

    /**
     * Search entries under the customize > background tabs; their keys and ids mirror the
     * createItems ids 1, 3 and 2.
     */
    public static List buildSearchEntries(Context context) {
        Bundle args = new Bundle();
        args.putInt("settings_search_section", IdRes.section_background);
        int[] tabPath = new int[]{ResourceIds.customize, ResourceIds.background};
        SearchItemBuilder builder = new SearchItemBuilder(context, HomeFragment.class, args, tabPath);
        builder.addWithTitleRes("custom.background.1", 1, ResourceIds.background);
        if (!StringUtils.isEmpty(AppAccessor.getPreferences().getPath())) {
            builder.addWithTitleRes("custom.background.3", 3, ResourceIds.background_contrast);
            builder.addWithTitleRes("custom.background.2", 2, ResourceIds.background_opacity);
        }
        return builder.getItems();
    }
}
