/*
 * Builds the homepage logo settings screen and applies the user's changes to it. The logo mode
 * held by logoSource decides which rows appear: modes 0 and 1 add width, height and radius
 * sliders, mode 2 adds font size and style, and other modes show only the type row. Clicks change
 * the LogoDesignInfo loaded alongside the preference store and save it through designStore. The
 * type dialog leads to an image picker, a text dialog, an HTML editor fragment, a blank logo or a
 * reset. Entered text and HTML are also kept in that preference store, so the editors can prefill
 * them later.
 */
package unnamed;

import app.di.AppAccessor;
import logging.Logger;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.valmeno.support.dialog.DialogBuilder;
import com.valmeno.support.utils.FragmentUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import app.storage.DarkModeFlags;

public class LogoSettingsFragment extends BaseFragment {
    public PreferenceStore prefs;
    public final ImagePickerLauncher imagePickerLauncher;
    public LogoDesignInfo logoSettings;

    public LogoSettingsFragment() {
        super();
        // Registered at construction, before the fragment is created, as the Activity Result API
        // requires; the picked Uri goes to saveImageLogo.
        ImagePickerLauncher picker = registerForActivityResult(new PickImageContract(),
                result -> LogoSettingsFragment.saveImageLogo(LogoSettingsFragment.this, (Uri) result));
        this.imagePickerLauncher = picker;
    }

    /**
     * Switches to mode 1 with an img tag that points at the saved file, and fixes the size at
     * 80x80 with radius 100, the radius slider's maximum.
     */
    private static void applyImageLogo(LogoSettingsFragment fragment, String imagePath) {
        fragment.logoSource.setLogoMode(1);
        fragment.logoSource.setLogoHtml("<img class=\"smaller\" src=\"file://" + imagePath + "\" />");
        DarkModeFlags.getInstance().setOptionOne(true);
        fragment.logoSettings.setHeight(80);
        fragment.logoSettings.setWidth(80);
        fragment.logoSettings.setRadius(100);
        fragment.refreshPreview();
        // The store is reloaded before the changed design is saved.
        fragment.designStore.reload();
        fragment.designStore.saveDesign(fragment.logoSettings);
    }

    /**
     * Copies the picked image into a "logo" .png through ImageSaver, binds the work to the
     * fragment lifecycle, and hands the saved path to applyImageLogo; errors are only logged.
     */
    private static void saveImageLogo(LogoSettingsFragment fragment, Uri imageUri) {
        ((ResultFactory) ImageSaver.saveImage(fragment.requireContext(), imageUri, "logo", ".png")
                .subscribeOn(AndroidSchedulers.mainThread())
                .compose(LifecycleBinder.bind(fragment.getViewLifecycleOwner())))
                .subscribe(result -> applyImageLogo(fragment, (String) result),
                        err -> Logger.logError((Throwable) err));
    }

    /**
     * Builds the settings-search entries for this screen. Keys "custom.logo.N" carry the same ids
     * as the rows in getSettingItems, and the mode is read from the app settings store rather than
     * from a fragment.
     */
    public static List buildSettingsItems(Context ctx) {
        Bundle bundle = new Bundle();
        bundle.putInt("settings_search_section", ResourceIds4.searchSection);
        int titleResId = ResourceIds7.logoTypeTitle;
        int styleResId = ResourceIds7.sectionTitle;
        int[] styleIds = new int[2];
        styleIds[0] = styleResId;
        styleIds[1] = titleResId;
        SearchIndexBuilder builder = new SearchIndexBuilder(ctx, HomepageFragment.class, bundle, styleIds);
        int logoType = ResourceIds7.logoTypeTitle;
        builder.addItem("custom.logo.1", 1, logoType);
        int logoMode = AppAccessor.getSettings().getLogoType();
        if (logoMode == 2) {
            builder.addItem("custom.logo.5", 5, ResourceIds7.fontSizeLabel);
            int fontStyle = ResourceIds7.styleLabel;
            builder.addItem("custom.logo.6", 6, fontStyle);
        } else {
            // Modes other than 0, 1 and 2 index only the type entry.
            if (logoMode != 0 && logoMode != 1) {
                return builder.build();
            }
            int width = ResourceIds7.widthLabel;
            builder.addItem("custom.logo.3", 3, width);
            int height = ResourceIds7.heightLabel;
            builder.addItem("custom.logo.2", 2, height);
            builder.addItem("custom.logo.4", 4, ResourceIds7.radiusLabel);
        }
        return builder.build();
    }

    @Override
    public List getSettingItems() {
        List items = new ArrayList();
        int logoMode = this.logoSource.getLogoMode();
        items.add(ItemBuilder.simple(1)
                .title(getString(ResourceIds7.logoTypeTitle))
                .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.logoTypeIcon))
                .subtitle(ColorUtils2.getChoiceLabel(requireContext(), ChoiceArrays.logoModes, this.logoSource.getLogoMode()))
                .build());

        // A stored width or height of 0 is shown as 10, the value given to autoOption; the click
        // handler stores 0 again when the slider sits at its default value.
        if (logoMode == 0 || logoMode == 1) {
            // Width item
            int widthValue = this.logoSettings.getWidth();
            if (widthValue == 0) {
                widthValue = 10;
            }
            items.add(ItemBuilder.slider(3)
                    .title(getString(ResourceIds7.widthLabel))
                    .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.widthIcon))
                    .range(10, 127)
                    .value(widthValue)
                    .format("%dpx")
                    .autoOption(10, getString(ResourceIds7.autoLabel))
                    .build());

            // Height item
            int heightValue = this.logoSettings.getHeight();
            if (heightValue == 0) {
                heightValue = 10;
            }
            items.add(ItemBuilder.slider(2)
                    .title(getString(ResourceIds7.heightLabel))
                    .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.heightIcon))
                    .range(10, 127)
                    .value(heightValue)
                    .format("%dpx")
                    .autoOption(10, getString(ResourceIds7.autoLabel))
                    .build());

            // Radius item
            items.add(ItemBuilder.slider(4)
                    .title(getString(ResourceIds7.radiusLabel))
                    .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.radiusIcon))
                    .range(0, 100)
                    .value(this.logoSettings.getRadius())
                    .format("%d%%")
                    .autoOption(-1, null)
                    .build());

            return items;
        } else if (logoMode == 2) {
            // Font size item
            items.add(ItemBuilder.slider(5)
                    .title(getString(ResourceIds7.fontSizeLabel))
                    .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.fontSizeIcon))
                    .range(10, 63)
                    .value(this.logoSettings.getFontSize())
                    .format("%dpx")
                    .build());

            // Style item
            String styleSubtitle;
            boolean isBold = this.logoSettings.isBold();
            boolean isItalic = this.logoSettings.isItalic();
            // Trimming removes the space left by a missing label, so italic alone shows just the
            // italic label; with neither style set, the subtitle is null.
            if (isBold || isItalic) {
                styleSubtitle = String.format(Locale.getDefault(), "%s %s",
                    isBold ? getString(ResourceIds7.boldLabel) : "",
                    isItalic ? getString(ResourceIds7.italicLabel) : "").trim();
            } else {
                styleSubtitle = null;
            }

            items.add(ItemBuilder.simple(6)
                    .title(getString(ResourceIds7.styleLabel))
                    .icon(ResourceUtils.getDrawable(requireContext(), ResourceIds10.styleIcon))
                    .subtitle(styleSubtitle)
                    .build());
            return items;
        }
        return items;
    }

    @Override
    public void onItemClick(ItemBuilder item, int position) {
        super.onItemClick(item, position);
        int itemId = item.getId();
        // Cases match the ids given to the rows in getSettingItems.
        switch (itemId) {
            case 1: {
                showLogoTypeDialog();
                break;
            }
            case 2: {
                IntSliderItem sliderItem = (IntSliderItem)item;
                int value = sliderItem.getValue();
                int defaultValue = sliderItem.getDefaultValue();
                // The default slider value is stored as 0, the value that getSettingItems shows as
                // auto.
                int height = (value == defaultValue) ? 0 : sliderItem.getValue();
                this.logoSettings.setHeight(height);
                this.designStore.saveDesign(this.logoSettings);
                break;
            }
            case 3: {
                IntSliderItem sliderItem = (IntSliderItem)item;
                int value = sliderItem.getValue();
                int defaultValue = sliderItem.getDefaultValue();
                int width = (value == defaultValue) ? 0 : sliderItem.getValue();
                this.logoSettings.setWidth(width);
                this.designStore.saveDesign(this.logoSettings);
                break;
            }
            case 4: {
                IntSliderItem sliderItem = (IntSliderItem)item;
                int value = sliderItem.getValue();
                // Radius and font size are stored exactly as the slider reports them.
                this.logoSettings.setRadius(value);
                this.designStore.saveDesign(this.logoSettings);
                break;
            }
            case 5: {
                IntSliderItem sliderItem = (IntSliderItem)item;
                int value = sliderItem.getValue();
                this.logoSettings.setFontSize(value);
                this.designStore.saveDesign(this.logoSettings);
                break;
            }
            case 6: {
                // Cycle through none, bold, italic, bold + italic
                int style = 0;
                boolean bold = this.logoSettings.isBold();
                if (bold) {
                    style = 1;
                }
                boolean italic = this.logoSettings.isItalic();
                if (italic) {
                    style |= 2;
                }
                // Bold counts as bit 0 and italic as bit 1, so bold alone (1) becomes 2, italic
                // only, and both (3) wrap to 0.
                int newStyle = style + 1;
                if (newStyle > 3) {
                    newStyle = 0;
                }

                boolean bold2 = (newStyle & 1) != 0;
                this.logoSettings.setBold(bold2);
                boolean italic2 = (newStyle & 2) != 0;
                this.logoSettings.setItalic(italic2);
                this.designStore.saveDesign(this.logoSettings);

                String subtitle;
                boolean bold3 = this.logoSettings.isBold();
                boolean italic3 = this.logoSettings.isItalic();
                if (!bold3 && !italic3) {
                    subtitle = null;
                } else {
                    subtitle = String.format(Locale.getDefault(), "%s %s",
                        bold3 ? getString(ResourceIds7.boldLabel) : "",
                        italic3 ? getString(ResourceIds7.italicLabel) : "");
                    subtitle = subtitle.trim();
                }

                ((ListItem2)item).setSubtitle(subtitle);
                this.adapter.notifyItemChanged(position);
                break;
            }
            default:
                break;
        }
    }

    public final void showLogoInputDialog(boolean isHtmlMode) {
        int logoMode = this.logoSource.getLogoMode();
        String initialText = null;
        // Prefills from the current logo HTML only in the matching mode, 2 for the text dialog or
        // 3 for the HTML dialog; otherwise the last saved value in the preference store is used.
        if ((logoMode != 2 || isHtmlMode) && (!isHtmlMode || logoMode != 3)) {
            initialText = null;
        } else {
            initialText = this.logoSource.getLogoHtml();
        }

        if (initialText == null || initialText.isEmpty()) {
            String prefKey = isHtmlMode ? "KEY_LOGO_HTML" : "KEY_LOGO_TEXT";
            String prefValue = this.prefs.getString(prefKey, "");
            initialText = prefValue;
        }

        DialogBuilder builder = DialogBuilder.create(requireContext());
        int titleRes = isHtmlMode ? ResourceIds7.htmlEditTitle : ResourceIds7.textEditTitle;
        builder.setTitleRes(titleRes).addEditText(0, initialText, "", 4)
                .setPositiveButtonRes(android.R.string.ok, (dialogInterface, dialog) -> {
                    // Null input changes nothing.
                    String inputText = dialog.inputValues[0];
                    if (inputText == null) {
                        return;
                    }

                    // HTML input that is a substring of the built-in logo tag is not stored.
                    if (isHtmlMode && !"<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />".contains(inputText)) {
                        this.logoSource.setLogoHtml(inputText);
                        this.logoSource.setLogoMode(3);
                        refreshPreview();
                        // The preference write is handed to a background executor, after the
                        // preview has been refreshed.
                        BackgroundExecutor2.submit(() -> this.prefs.putString("KEY_LOGO_HTML", inputText));
                    } else if (!isHtmlMode) {
                        this.logoSource.setLogoMode(2);
                        this.logoSource.setLogoHtml(inputText);
                        refreshPreview();
                        BackgroundExecutor2.submit(() -> this.prefs.putString("KEY_LOGO_TEXT", inputText));
                    }

                    // Runs for every non-null input, including HTML that was not stored.
                    DarkModeFlags.getInstance().setOptionOne(true);
                    this.designStore.refresh();
                })
                .setNegativeButtonRes(android.R.string.cancel, null)
                .show();
    }

    public final void showLogoTypeDialog() {
        DialogBuilder builder = DialogBuilder.create(requireContext());
        int titleRes = ResourceIds7.logoTypeTitle;
        builder = builder.setTitleRes(titleRes);
        int choices = ChoiceArrays.logoModes;
        int current = this.logoSource.getLogoMode();
        // Choice indices equal logo modes and the current mode is preselected. Choosing image
        // changes nothing until a picked image has been saved, and a launch failure is only
        // logged.
        builder.setSingleChoiceRes(choices, current, (dialogInterface, which, id) -> {
            if (which == 0) {
                resetLogo();
                return;
            }

            if (which == 1) {
                try {
                    this.imagePickerLauncher.launch(null);
                } catch (ActivityNotFoundException e) {
                    Logger.logError(e);
                }
                return;
            }

            if (which == 2) {
                showLogoInputDialog(false);
                return;
            }

            if (which == 3) {
                showTextEditor();
                return;
            }

            if (which == 4) {
                this.logoSource.setLogoHtml("<br>");
                this.logoSource.setLogoMode(4);
                refreshPreview();
                DarkModeFlags.getInstance().setOptionOne(true);
                this.designStore.refresh();
            }
        }).show();
    }

    /**
     * Returns to mode 0 with no HTML, height 72, width 0 (auto) and radius 0, then saves the
     * design.
     */
    public final void resetLogo() {
        this.logoSource.setLogoMode(0);
        this.logoSource.setLogoHtml(null);
        DarkModeFlags.getInstance().setOptionOne(true);
        this.logoSettings.setHeight(72);
        this.logoSettings.setWidth(0);
        this.logoSettings.setRadius(0);
        refreshPreview();
        this.designStore.saveDesign(this.logoSettings);
    }

    /**
     * Opens the HTML editor fragment and listens for its result. The listener is registered on the
     * same fragment manager, before opening, and tied to this fragment's lifecycle.
     */
    public final void showTextEditor() {
        FragmentManager fragmentManager;
        if (getParentFragment() == null) {
            fragmentManager = getParentFragmentManager();
        } else {
            fragmentManager = getParentFragment().getParentFragmentManager();
        }
        FragmentManager fm = fragmentManager;
        String resultKey = "edit_text_result";
        fm.setFragmentResultListener(resultKey, this, (requestKey, result) -> onEditTextResult(fm, result));

        String initialText = null;
        int logoMode = this.logoSource.getLogoMode();
        // Only mode 3 prefills from the current HTML; otherwise the saved KEY_LOGO_HTML value is
        // used.
        if (logoMode == 3) {
            initialText = this.logoSource.getLogoHtml();
        } else {
            initialText = null;
        }

        if (initialText == null || initialText.isEmpty()) {
            String prefKey = "KEY_LOGO_HTML";
            String prefValue = this.prefs.getString(prefKey, "");
            initialText = prefValue;
        }

        String titleStr = getString(ResourceIds7.htmlEditTitle);
        String subtitleStr = getString(ResourceIds7.htmlEditTitle);
        Bundle args = TextEditorFragment.createArguments(titleStr, initialText, subtitleStr, true);
        FragmentUtils.openFragment(getParentFragment(), TextEditorFragment.class, args);
    }

    private void onEditTextResult(FragmentManager fragmentManager, Bundle result) {
        // A null text leaves the logo unchanged, while an empty text is stored as "<br>" in mode
        // 3.
        String text = result.getString("text", null);
        if (text != null) {
            this.logoSource.setLogoHtml(text.isEmpty() ? "<br>" : text);
            this.logoSource.setLogoMode(3);
            refreshPreview();
            DarkModeFlags.getInstance().setOptionOne(true);
            this.designStore.refresh();

            final LogoSettingsFragment fragment = this;
            BackgroundExecutor2.submit(() -> fragment.prefs.putString("KEY_LOGO_HTML", text));
        }
        fragmentManager.clearFragmentResultListener("edit_text_result");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs and logoSettings are first assigned here, and every other method of this screen
        // reads them.
        this.prefs = new PreferenceStore(FileUtils.getPrefsFile(requireContext()));
        LogoDesignInfo design = this.designStore.getDesign();
        this.logoSettings = design;
    }
}
