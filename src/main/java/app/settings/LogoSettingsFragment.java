/*
 * Edits the start-page logo: its kind, stored as an integer type in prefs, and its size or font
 * style, held in logoStyle. Types 0 and 1 show width, height and radius sliders, type 2 shows font
 * size and style, and types 3 and 4 show only the kind row; the static search builder mirrors this
 * using the type saved when it runs. Choosing a kind in the options dialog runs reset, image pick,
 * text dialog, HTML editor or blank. Text and HTML are also kept in a FileStore so a later edit
 * can start from them. store and logoStyle are set in onCreate.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentManager;

import autodispose2.MaybeSubscribeProxy;

import app.home.HomeFragment;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;

import app.design.LogoTextDesignInfo;

import app.item.ButtonItem;
import app.item.DetailItem;
import app.item.SliderItem;

import app.ui.TextEditorFragment;
import app.ui.choice.DialogBuilder;

import app.di.AppAccessor;

import app.lifecycle.LifecycleProvider;

import logging.Logger;

import app.rx.android.MainThreadSchedulers;

import app.storage.DarkModeFlags;
import app.storage.FileStore;

import app.util.FileSaver;
import app.util.FileUtils;
import app.util.ThreadUtils;

import app.resources.ids.ColorRes;
import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import contract.PickImageContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mark.via.settings.search.SearchItemBuilder;

public class LogoSettingsFragment extends SettingsListFragment {
  /**
   * Created in onCreate over the settings directory; it keeps the last text and HTML logos under
   * KEY_LOGO_TEXT and KEY_LOGO_HTML.
   */
  public FileStore store;
  public LogoTextDesignInfo logoStyle;

  /**
   * Registered as a field initializer, because AndroidX requires result launchers to be registered
   * before the fragment is created. The picked image is saved asynchronously as a .png, the result
   * is observed on the main scheduler, and the subscription is tied to the view lifecycle.
   * Failures are only logged and leave the logo as it was.
   */
  public final ActivityResultLauncher imagePicker = registerForActivityResult(new PickImageContract(), source -> {
    ((MaybeSubscribeProxy) FileSaver.saveAsync(requireContext(), source, "logo", ".png")
      .observeOn(MainThreadSchedulers.getMainScheduler())
      .to(LifecycleProvider.from(getViewLifecycleOwner())))
      .subscribe(path -> {
        prefs.setLogoType(1);
        prefs.setLogoContent("<img class=\"smaller\" src=\"file://" + path + "\" />");
        DarkModeFlags.getInstance().setLogoChanged(true);

        // An image logo starts at 80 by 80 with radius 100, the top of the radius slider's range.
        logoStyle.setHeight(80);
        logoStyle.setWidth(80);
        logoStyle.setRadius(100);
        refreshList();
        viewModel.requestReload();
        viewModel.applyFont(logoStyle);
      }, e -> Logger.e((Throwable) e));
  });

  public static List buildLogoSearchEntries(Context context) {
    Bundle args = new Bundle();
    args.putInt("settings_search_section", IdRes.logoSection);

    SearchItemBuilder builder = new SearchItemBuilder(
      context,
      HomeFragment.class,
      args,
      new int[] { ResourceIds.customize, ResourceIds.logo }
    );
    builder.addWithTitleRes("custom.logo.1", 1, ResourceIds.logo);

    // Read from app-wide preferences because this static method has no fragment prefs; types 3 and
    // 4 get only the logo entry.
    int mode = AppAccessor.getPreferences().getLogoType();
    if (mode == 2) {
      builder.addWithTitleRes("custom.logo.5", 5, ResourceIds.fontSize);
      builder.addWithTitleRes("custom.logo.6", 6, ResourceIds.fontStyle);
    } else if (mode == 0 || mode == 1) {
      builder.addWithTitleRes("custom.logo.3", 3, ResourceIds.width);
      builder.addWithTitleRes("custom.logo.2", 2, ResourceIds.height);
      builder.addWithTitleRes("custom.logo.4", 4, ResourceIds.radius);
    }

    return builder.getItems();
  }

  @Override
  public List createItems() {
    int mode = prefs.getLogoType();
    List<DetailItem> data = new ArrayList<>();
    data.add(DetailItem.text(1)
      .title(getString(ResourceIds.logo))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icLogo))
      .summary(com.valmeno.support.utils.ColorResolver.getArrayItem(requireContext(), ColorRes.logoTypes, prefs.getLogoType()))
      .build());

    if (mode == 0 || mode == 1) {
      // The width and height sliders run from 10 to 127 and label 10 as auto, so a stored 0 is
      // shown at 10. Example: width 0 displays as auto, and moving the slider to 40 stores 40.
      data.add(DetailItem.slider(3)
        .title(getString(ResourceIds.width))
        .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icWidth))
        .range(10, 127)
        .value(logoStyle.getWidth() == 0 ? 10 : logoStyle.getWidth())
        .format("%dpx")
        .specialValue(10, getString(ResourceIds.auto))
        .build());

      data.add(DetailItem.slider(2)
        .title(getString(ResourceIds.height))
        .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icHeight))
        .range(10, 127)
        .value(logoStyle.getHeight() == 0 ? 10 : logoStyle.getHeight())
        .format("%dpx")
        .specialValue(10, getString(ResourceIds.auto))
        .build());

      // The special value -1 lies outside the 0 to 100 range, so no radius position matches it.
      data.add(DetailItem.slider(4)
        .title(getString(ResourceIds.radius))
        .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icRadius))
        .range(0, 100)
        .value(logoStyle.getRadius())
        .format("%d%%")
        .specialValue(-1, null)
        .build());
      return data;
    } else if (mode == 2) {
      data.add(DetailItem.slider(5)
        .title(getString(ResourceIds.fontSize))
        .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icFontSize))
        .range(10, 63)
        .value(logoStyle.getFontSize())
        .format("%dpx")
        .build());

      // With bold only, "%s %s" yields the bold label plus a trailing space, and trim removes the
      // space; with italic only, trim drops the leading space; with neither, the summary stays
      // null.
      String style = null;
      if (logoStyle.isBold() || logoStyle.isItalic()) {
        style = String.format(Locale.getDefault(), "%s %s",
          logoStyle.isBold() ? getString(ResourceIds.bold) : "",
          logoStyle.isItalic() ? getString(ResourceIds.italic) : "").trim();
      }

      data.add(DetailItem.text(6)
        .title(getString(ResourceIds.fontStyle))
        .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icFontStyle))
        .summary(style)
        .build());
      return data;
    }

    return data;
  }

  @Override
  public void onItemChanged(DetailItem item, int position) {
    super.onItemChanged(item, position);
    switch (item.getId()) {
      case 1:
        showLogoOptionsDialog();
        break;
      case 2:
        // the special value stands for automatic size, stored as 0
        SliderItem height = (SliderItem) item;
        // Example: moving the slider back to 10 equals the special value, so 0 is stored rather
        // than 10.
        if (height.getValue() == height.getSpecialValue()) {
          height = null;
        }
        logoStyle.setHeight(height == null ? 0 : height.getValue());
        viewModel.applyFont(logoStyle);
        break;
      case 3:
        SliderItem width = (SliderItem) item;
        if (width.getValue() == width.getSpecialValue()) {
          width = null;
        }
        logoStyle.setWidth(width == null ? 0 : width.getValue());
        viewModel.applyFont(logoStyle);
        break;
      case 4:
        SliderItem radius = (SliderItem) item;
        logoStyle.setRadius(radius.getValue());
        viewModel.applyFont(logoStyle);
        break;
      case 5:
        SliderItem fontSize = (SliderItem) item;
        logoStyle.setFontSize(fontSize.getValue());
        viewModel.applyFont(logoStyle);
        break;
      case 6:
        // cycles through none, bold, italic, bold and italic
        int value = (logoStyle.isBold() ? 1 : 0) + (logoStyle.isItalic() ? 2 : 0) + 1;
        // Trace: bold only encodes as 1 and steps to 2, italic. Bold and italic is 3, which steps
        // to 4 and wraps to 0. Bit 1 then decodes bold and bit 2 decodes italic.
        if (value > 3) {
          value = 0;
        }
        logoStyle.setBold((value & 1) != 0);
        logoStyle.setItalic((value & 2) != 0);
        viewModel.applyFont(logoStyle);
        String style = null;
        if (logoStyle.isBold() || logoStyle.isItalic()) {
          style = String.format(Locale.getDefault(), "%s %s",
            logoStyle.isBold() ? getString(ResourceIds.bold) : "",
            logoStyle.isItalic() ? getString(ResourceIds.italic) : "").trim();
        }
        // The style row is updated in place and only its position is notified, rather than
        // rebuilding the list; the cast assumes DetailItem.text builds a ButtonItem.
        ButtonItem button = (ButtonItem) item;
        button.setSummary(style);
        adapter.notifyItemChanged(position);
        break;
    }
  }

  public final void showLogoEditDialog(boolean html) {
    // The current content becomes the starting text only when the stored type matches the
    // requested kind, 2 for text or 3 for HTML. Otherwise, or when that content is empty, the last
    // saved copy from store is used, defaulting to an empty string.
    int mode = prefs.getLogoType();
    String result = null;
    if ((mode == 2 && !html) || (mode == 3 && html)) {
      result = prefs.getLogoContent();
    }

    if (result == null || result.isEmpty()) {
      String key = html ? "KEY_LOGO_HTML" : "KEY_LOGO_TEXT";
      result = store.readOrDefault(key, "");
    }

    DialogBuilder.create(requireContext())
      .setTitleRes(html ? ResourceIds.editHtml : ResourceIds.editText)
      .addEditText(0, result, "", 4)
      .setNegativeButtonRes(android.R.string.ok, (v, r) -> {
        // The OK-labelled action sits on the negative button; a null entry ends the callback
        // without changing anything.
        String text = r.edits[0];
        if (text == null)
          return;

        // An HTML entry found inside the bundled asset image tag is not saved, and this includes
        // an empty entry; the logo flag and refresh below still run.
        if (html && !"<img class=\"smaller\" src=\"file:///android_asset/logo.svg\" />".contains(text)) {
          prefs.setLogoContent(text);
          prefs.setLogoType(3);
          refreshList();
          // Prefs change at once, and the store copy is written through ThreadUtils.execute.
          ThreadUtils.execute(() -> store.writeText("KEY_LOGO_HTML", text));
        } else if (!html) {
          prefs.setLogoType(2);
          prefs.setLogoContent(text);
          refreshList();
          ThreadUtils.execute(() -> store.writeText("KEY_LOGO_TEXT", text));
        }
        DarkModeFlags.getInstance().setLogoChanged(true);
        viewModel.requestRefresh();
      })
      .setPositiveButtonRes(android.R.string.cancel, null)
      .show();
  }

  public final void showLogoOptionsDialog() {
    DialogBuilder.create(requireContext())
      .setTitleRes(ResourceIds.logo)
      .setSingleChoiceItemsRes(ColorRes.logoTypes, prefs.getLogoType(), (p, v, position, id) -> {
        switch (position) {
          case 0:
            resetLogo();
            break;
          case 1:
            try {
              imagePicker.launch(null);
            } catch (ActivityNotFoundException e) {
              Logger.e(e);
            }
            break;
          case 2:
            showLogoEditDialog(false);
            break;
          case 3:
            openHtmlEditor();
            break;
          case 4:
            prefs.setLogoContent("<br>");
            prefs.setLogoType(4);
            refreshList();
            DarkModeFlags.getInstance().setLogoChanged(true);
            viewModel.requestRefresh();
            break;
        }
      })
      .show();
  }

  public final void resetLogo() {
    prefs.setLogoType(0);
    // Reset clears the content and returns to type 0 with height 72, auto width and no rounding.
    // It calls applyFont but not requestRefresh.
    prefs.setLogoContent(null);
    DarkModeFlags.getInstance().setLogoChanged(true);

    logoStyle.setHeight(72);
    logoStyle.setWidth(0);
    logoStyle.setRadius(0);
    refreshList();
    viewModel.applyFont(logoStyle);
  }

  public final void openHtmlEditor() {
    FragmentManager manager = getParentFragment() == null ? getParentFragmentManager() : getParentFragment().getParentFragmentManager();
    // As on the general page, the listener is registered before the editor opens and removes
    // itself after its first result.
    manager.setFragmentResultListener("edit_text_result", this, (requestKey, result) -> {
      String html = result.getString("text", null);
      if (html != null) {
        // An empty result is stored in prefs as a line break, while the store keeps the text as
        // entered.
        prefs.setLogoContent(html.isEmpty() ? "<br>" : html);
        prefs.setLogoType(3);
        refreshList();
        DarkModeFlags.getInstance().setLogoChanged(true);
        viewModel.requestRefresh();
        ThreadUtils.execute(() -> store.writeText("KEY_LOGO_HTML", html));
      }
      manager.clearFragmentResultListener("edit_text_result");
    });

    String result = null;
    // The starting text prefers the current HTML content and falls back to the last stored HTML.
    if (prefs.getLogoType() == 3) {
      result = prefs.getLogoContent();
    }

    if (result == null || result.isEmpty()) {
      result = store.readOrDefault("KEY_LOGO_HTML", "");
    }

    FragmentUtils.open(getParentFragment(), TextEditorFragment.class, TextEditorFragment.newArguments(getString(ResourceIds.editHtml), result, getString(ResourceIds.editHtml), true));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    store = new FileStore(FileUtils.getSettingsDir(requireContext()));
    // store needs requireContext, so it is created here rather than at construction.
    logoStyle = viewModel.getFontOption();
  }
}
