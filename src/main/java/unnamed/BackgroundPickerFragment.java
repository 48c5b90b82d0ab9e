/*
 * Settings screen for the homepage background, where the user picks a preset color or a custom
 * image and tunes an overlay for images. One RecyclerView switches between two adapters: the color
 * grid built in onViewCreated and the inherited settings list whose rows come from createItems.
 * Picking a color writes prefs and then refreshes, saves and reloads through backgroundController
 * at once. Picking the image option launches imagePicker, whose callback stores the image path,
 * takes a color from the image and hands file work to BackgroundExecutor2. backgroundSettings
 * comes from the controller in onCreate and is edited in place before each refresh.
 */
package unnamed;

import app.di.AppAccessor;
import logging.Logger;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mark.via.common.widget.LinearLayoutPagerManager;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;
import com.valmeno.support.utils.ViewUtils;
import app.storage.DarkModeFlags;
import com.drakeet.multitype.MultiTypeAdapter;

public class BackgroundPickerFragment extends BaseFragment {

    public BackgroundSettings backgroundSettings;
    /**
     * Color options from createColorOptions, shared by colorAdapter and colorSelector so that both
     * use the same positions.
     */
    public List items;
    public MultiTypeAdapter colorAdapter;
    /**
     * Holds the current selection; it stays null until onViewCreated, and createItems checks for
     * that.
     */
    public SelectableItemAdapter colorSelector;
    /**
     * Registered as a field initializer so the launcher exists before the fragment is created, as
     * the Activity Result API requires; the picked Uri goes to ImageSaver.saveImage with the "bg"
     * prefix and ".png" suffix, and its String result is used below as a file path.
     */
    public final ImagePickerLauncher imagePicker = registerForActivityResult(new PickImageContract(), (r) -> {
        ((ResultFactory) ImageSaver.saveImage(getContext(), (Uri) r, "bg", ".png")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleFlowAdapters.fromLifecycleOwner(getLifecycleOwner())))
                .subscribe((r2) -> {
            String path = (String) r2;
            int customImage;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only one pixel is read, so decoding at one eighth of each side is enough: a
            // 4000x3000 image decodes to 500x375.
            options.inSampleSize = 8;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            int selectedPosition = 0;
            // A null bitmap or a zero size sends the callback to the reset branch below.
            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                customImage = bitmap.getPixel(0, 0);
                // A zero pixel is replaced with a fixed nonzero color before it is stored.
                if (customImage == 0) {
                    customImage = -16777216;
                }

                prefs.setBackgroundColor(customImage);
                prefs.setBackgroundPath(path);
                backgroundSettings.setOverlayEnabled(false);
                backgroundController.refresh(backgroundSettings, false);
                // Inside the executed task the old file is cleared before the new one is copied,
                // and save is posted to the main thread only after the copy, so it runs once the
                // file is in place.
                BackgroundExecutor2.execute(() -> {
                    BackgroundUtils.clearBackgroundFile(getContext());
                    BackgroundUtils.copyBackground(getContext(), path);
                    BackgroundExecutor2.postToMain(this, backgroundController::save);
                });
                // Position 1 is the CustomImageItem slot in createColorOptions.
                selectedPosition = 1;
            } else {
                // Resets to the default: -1 is the stored value for the default color, which
                // onViewCreated maps back to the 0 default option; the overlay is also turned off
                // and its alpha set to 0.
                prefs.setBackgroundColor(-1);
                prefs.setBackgroundPath((String)null);
                backgroundSettings.setOverlayEnabled(false);
                backgroundSettings.setOverlayAlpha(0);
                backgroundController.refresh(backgroundSettings, false);
                BackgroundExecutor2.execute(() -> {
                    BackgroundUtils.clearBackgroundFile(getContext());
                    BackgroundExecutor2.postToMain(this, backgroundController::save);
                });
            }

            // Both branches end the same way: the flags are set, the controller reloads, the
            // selection moves to the default (0) or image (1) slot, and the settings list is shown
            // again.
            DarkModeFlags.getInstance().setOptionOne(true).setOptionFour(true);
            backgroundController.reload();
            colorSelector.setSelectedPosition(colorAdapter,selectedPosition);
            finishWithResult();
            showBackgroundList();
        }, (err) -> {
             // A save failure is only logged, and prefs and the selection stay as they were.
             Logger.logError((Throwable) err);
        });
    });

    /**
     * Static accessor that the anonymous touch listener in onViewCreated uses to compare against
     * the attached adapter.
     */
    public static MultiTypeAdapter getAdapter(BackgroundPickerFragment fragment) {
        return fragment.colorAdapter;
    }

    /**
     * Builds search entries that open HomepageFragment at the background section; the entry keys
     * 1, 2 and 3 match the item ids used in createItems.
     */
    public static List buildSearchIndex(Context context) {
        Bundle args = new Bundle();
        args.putInt("settings_search_section", ResourceIds4.backgroundSection);

        SearchIndexBuilder indexBuilder = new SearchIndexBuilder(context, HomepageFragment.class, args, new int[]{ResourceIds7.homepageTitle, ResourceIds7.backgroundTitle});


        indexBuilder.addEntry("custom.background.1", 1, ResourceIds7.backgroundTitle);
        String bgPath = AppAccessor.getSettings().getBackgroundPath();
        // The overlay entries are indexed only when an image path is stored, which matches
        // createItems showing those rows only for a CustomImageItem.
        if (!StringUtils.isEmpty(bgPath)) {

            indexBuilder.addEntry("custom.background.3", 3, ResourceIds7.overlayModeTitle);
            indexBuilder.addEntry("custom.background.2", 2, ResourceIds7.overlayAlphaTitle);
        }

        return indexBuilder.build();
    }

    @Override
    public List createItems() {
        List items = new ArrayList();
        // The list stays empty until onViewCreated has created the selector, and also when nothing
        // is selected.
        if (this.colorSelector == null) {
            return items;
        } else {
            SettingItem selectedItem = (SettingItem)this.colorSelector.getSelectedItem();
            if (selectedItem == null) {
                return items;
            } else {
                String current = this.getString(ResourceIds7.defaultColorName);
                boolean lightSelected = true;
                boolean isImage = false;
                // For an image, the light flag follows the color that the picker callback stored
                // from the image's first pixel.
                if (selectedItem instanceof CustomImageItem) {
                    current = this.getString(ResourceIds7.customImageSummary);
                    lightSelected = ViewUtils.isLightColor(prefs.getBackgroundColor());
                    isImage = true;
                } else if (selectedItem instanceof ColorItem) {
                    int cid = ((ColorItem)selectedItem).getColor();
                    // Color 0 is the default option, so it keeps the default summary and light
                    // flag.
                    if (cid != 0) {
                        current = this.getString(ResourceIds7.colorSummary);
                        lightSelected = ViewUtils.isLightColor(cid);
                    }
                }

                // An enabled overlay replaces the derived value with the user's dark-overlay
                // choice.
                if (this.backgroundSettings.isOverlayEnabled()) {
                    lightSelected = this.backgroundSettings.isOverlayDark();
                }
                // Ids 1, 3 and 2 are the values onItemClick switches on and the entries
                // buildSearchIndex targets.
                items.add(ItemBuilder.textItem(1).
                        setTitle(this.getString(ResourceIds7.backgroundTitle))
                        .setSubtitle(current).setIcon(ResourceUtils.getDrawable(this.getContext(), ResourceIds10.backgroundIcon)).build());
                if (isImage) {
                    items.add(ItemBuilder.switchItem(3)
                            .setTitleAndDescription(this.getString(ResourceIds7.overlayModeTitle),
                                    this.getString(ResourceIds7.overlayModeDescription))
                            .setSubtitleAndDescription(this.getString(ResourceIds7.overlayModeTitle),
                                    this.getString(ResourceIds7.overlayModeSubtitle))
                            .setChecked(lightSelected)
                            .setIcon(ResourceUtils.getDrawable(this.getContext(), ResourceIds10.overlayModeIcon)).build());
                    // The alpha slider runs from 0 to 80 and shows its value as a percent, so 40
                    // reads "40%".
                    items.add(ItemBuilder.sliderItem(2)
                            .setTitle(this.getString(ResourceIds7.overlayAlphaTitle))
                            .setIcon(ResourceUtils.getDrawable(this.getContext(), ResourceIds10.overlayAlphaIcon)).setRange(0, 80)
                            .setProgress(this.backgroundSettings.getOverlayAlpha()).setValueFormat("%d%%").build());
                }

                return items;
            }
        }


    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SettingItem selectedItem;
        String backgroundPath = prefs.getBackgroundPath();

        // A non-empty stored path means an image background; a cleared path is stored as null or
        // "", and both fail this test.
        if (backgroundPath != null && !backgroundPath.isEmpty()) {
            selectedItem = new CustomImageItem();
        } else {
            int backgroundColor = prefs.getBackgroundColor();
            // -1 is stored for the default option, whose ColorItem carries 0, so the value is
            // mapped back before the selection is built.
            if (backgroundColor == -1) {
                backgroundColor = 0;
            }
            selectedItem = new ColorItem(backgroundColor, "Selected");
        }

        this.items = this.createColorOptions();
        this.colorAdapter = new MultiTypeAdapter(this.items);

        // Both adapters wrap the same items list, and colorSelector is registered with
        // colorAdapter for SettingItem rows.
        this.colorSelector = new SelectableItemAdapter(this.items);
        this.colorSelector.selectItem(selectedItem);
        this.colorSelector.setClickListener((v, position, item) -> this.onColorSelected((SettingItem)item, position));
        this.colorAdapter.register(SettingItem.class, this.colorSelector);

        // While the color list is shown, keep parents from intercepting its touches
        this.recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView parent, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (parent.getAdapter() == getAdapter(BackgroundPickerFragment.this)) {
                        parent.getParent().requestDisallowInterceptTouchEvent(true);
                        // Returning false leaves the event to the RecyclerView's own handling.
                        return false;
                    }
                }

                return false;
            }
        });
        // Arriving from a search target, or with an image already chosen, goes straight to
        // finishWithResult; otherwise the color grid is shown.
        if (getArguments() != null && getArguments().containsKey("settings_search_target")) {
            this.finishWithResult();
        } else if (selectedItem instanceof CustomImageItem) {
            this.finishWithResult();
        } else {
            // Posted so it runs after layout, when the RecyclerView has a width; at width 0,
            // spanCount would be 0 and the page size would fall back to 1.
            this.recyclerView.post(() -> this.showColorList());
        }

    }

    @Override
    public void onItemClick(ItemBuilder item, int position) {
        super.onItemClick(item, position);

        int i = item.getId();
        // Id 1 reopens the color grid, id 2 carries the overlay alpha slider value and id 3 the
        // overlay switch.
        if (i != 1) {
            if (i != 2) {
                if (i == 3) {
                    this.backgroundSettings.setOverlayEnabled(true);
                    this.backgroundSettings.setOverlayDark(((SliderItem)item).getValue());
                    // Unlike the color and image paths, overlay changes refresh with true and are
                    // not saved or reloaded here.
                    this.backgroundController.refresh(this.backgroundSettings, true);
                }
            } else {
                i = ((IntSliderItem)item).getValue();
                this.backgroundSettings.setOverlayAlpha(i);
                this.backgroundController.refresh(this.backgroundSettings, true);
            }
        } else {
            this.showColorList();
        }

    }

    public final List createColorOptions() {
        List options = new ArrayList();
        // Order matters: index 0 is the default option with color 0 and index 1 is the image
        // option, and the picker callback relies on both positions.
        options.add(new ColorItem(0, this.getString(ResourceIds7.defaultColorName)));
        options.add(new CustomImageItem());
        options.add(new ColorItem(-13928247, "Classic blue"));
        options.add(new ColorItem(-13287859, "Indigo"));
        options.add(new ColorItem(-7707309, "Leather"));
        options.add(new ColorItem(-4162752, "Walnut"));
        options.add(new ColorItem(-1919870, "Birch"));
        options.add(new ColorItem(-11776948, "Limestone"));
        options.add(new ColorItem(-3848376, "Red"));
        options.add(new ColorItem(-482746, "Orange"));
        options.add(new ColorItem(-79799, "Yellow"));
        options.add(new ColorItem(-4931980, "Green"));
        options.add(new ColorItem(-9780028, "Cyan"));
        options.add(new ColorItem(-10391622, "Blue"));
        options.add(new ColorItem(-6592854, "Purple"));
        options.add(new ColorItem(-3432857, "Brown"));
        options.add(new ColorItem(-6578261, "Light grey"));
        options.add(new ColorItem(-9876171, "Maroon"));
        options.add(new ColorItem(-6801101, "Light Pink"));
        options.add(new ColorItem(-2519416, "Carnation"));
        options.add(new ColorItem(-2121393, "Hay"));
        options.add(new ColorItem(-10790341, "Tawny"));
        options.add(new ColorItem(-4480632, "Light brown"));
        options.add(new ColorItem(-10727322, "Deep purple"));
        return options;
    }

    public final void onColorSelected(SettingItem item, int position) {
        // The image option always launches the picker, even when it is already selected, so a
        // different image can be chosen.
        if (item instanceof CustomImageItem) {
            try {
                this.imagePicker.launch((String)null);
            } catch (ActivityNotFoundException e) {
              Logger.logError(e);
            }

        } else if (position != this.colorSelector.getSelectedPosition()) {
            // Reached only when a different position is tapped, so tapping the current color does
            // nothing.
            if (item instanceof ColorItem) {
                int selectedColor = ((ColorItem)item).getColor();
                BackgroundUtils.clearBackgroundFile(this.getContext());
                prefs.setBackgroundPath("");
                // The default option's 0 is stored as -1, the value that onViewCreated maps back
                // to 0.
                prefs.setBackgroundColor(selectedColor == 0 ? -1 : selectedColor);
                this.backgroundSettings.setOverlayEnabled(false);
                this.backgroundSettings.setOverlayAlpha(0);
                DarkModeFlags.getInstance().setOptionOne(true).setOptionFour(true);
                // Here refresh, save and reload are called directly in sequence, while the image
                // path posts save only after its file work.
                this.backgroundController.refresh(this.backgroundSettings, false);
                this.backgroundController.save();
                this.backgroundController.reload();
                this.colorSelector.setSelectedPosition(this.colorAdapter,position);
                this.finishWithResult();
            }

        }
    }

    public final void showColorList() {
        if (this.colorAdapter != null && this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            // One column per 56dp, rounded up: a list 1080px wide at 3px per dp gives 1080 / 168 =
            // 6.43, so 7.
            int spanCount = (int)Math.ceil((float)this.recyclerView.getWidth() / ViewUtils.dpToPx(this.getContext(), 56.0F));
            LinearLayoutPagerManager layoutManager = (LinearLayoutPagerManager)this.recyclerView.getLayoutManager();
            layoutManager.setPageSize(Math.max(1, spanCount));
            this.recyclerView.setAdapter(this.colorAdapter);
            // The value passed is the selected index minus half a page, floored at 0; with
            // selection 10 and spanCount 7 it is 10 - 3 = 7.
            this.recyclerView.q1(Math.max(0, this.colorSelector.getSelectedPosition() - spanCount / 2));
        }
    }

    public final void showBackgroundList() {
        if (this.backgroundAdapter != null && this.recyclerView != null && this.recyclerView.getLayoutManager() != null) {
            LinearLayoutPagerManager layoutManager = (LinearLayoutPagerManager)this.recyclerView.getLayoutManager();
            // The settings list always uses a fixed page size of 5.
            layoutManager.setPageSize(5);
            this.recyclerView.setAdapter(this.backgroundAdapter);
        }
    }

    public final void finishWithResult() {
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken here, before onViewCreated and before any click or picker callback reads it.
        this.backgroundSettings = this.backgroundController.getSettings();
    }
}
