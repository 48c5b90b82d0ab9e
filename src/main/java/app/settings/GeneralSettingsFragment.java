/*
 * Builds the general settings page as three switches and three tappable text rows, each keyed by a
 * numeric id from 0 to 5, and reacts when a row changes. The static search builder registers the
 * same ids, so a search entry and its list row share one id. Switch changes write into
 * generalPrefs and hand the whole object to viewModel.applyBlur. Text rows open the code editor or
 * a confirm dialog. generalPrefs comes from the view model in onCreate and must be set before rows
 * are built or changed.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.home.HomeFragment;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import app.item.DetailItem;
import app.item.SwitchItem;

import app.design.SearchDesignInfo;

import app.ui.TextEditorFragment;
import app.ui.choice.DialogBuilder;

import app.storage.DarkModeFlags;

import app.util.FileUtils;
import app.util.IconCache;

import app.resources.ids.DrawableRes;
import app.resources.ids.IdRes;
import app.resources.ids.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import mark.via.settings.search.SearchItemBuilder;

public class GeneralSettingsFragment extends SettingsListFragment {
  /**
   * Shared design object: its getters set each switch's starting state, and switch changes mutate
   * it in place before it is passed back to the view model.
   */
  public SearchDesignInfo generalPrefs;

  /**
   * Needs only a Context, not a fragment instance; each entry pairs a search key with the row id
   * used in createItems and onItemChanged.
   */
  public static List buildGeneralSearchEntries(Context context) {
    Bundle args = new Bundle();
    args.putInt("settings_search_section", IdRes.generalSection);

    SearchItemBuilder builder = new SearchItemBuilder(
      context,
      HomeFragment.class,
      args,
      new int[] { ResourceIds.customize, ResourceIds.generalSettings }
    );
    // The ids and their order match the rows in createItems: 5, 3, 1, then 0, 2, 4.
    builder.addWithTitleRes("custom.settings.5", 5, ResourceIds.hideLogo);
    builder.addWithTitleRes("custom.settings.3", 3, ResourceIds.blur);
    builder.addWithTitleRes("custom.settings.1", 1, ResourceIds.hideSearch);
    builder.addWithTitleRes("custom.settings.0", 0, ResourceIds.customCode);
    builder.addWithTitleRes("custom.settings.2", 2, ResourceIds.clearIconCache);
    builder.addWithTitleRes("custom.settings.4", 4, ResourceIds.resetDesign);
    return builder.getItems();
  }

  @Override
  public List createItems() {
    List<DetailItem> data = new ArrayList<>();
    // A switch row keeps the same title in both states and swaps only its summary text.
    data.add(DetailItem.toggle(5)
      .checkedText(getString(ResourceIds.hideLogo), getString(ResourceIds.hideLogoSummaryOn))
      .uncheckedText(getString(ResourceIds.hideLogo), getString(ResourceIds.hideLogoSummaryOff))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icStrokeOpacity))
      .checked(generalPrefs.isLogoHidden())
      .build());

    data.add(DetailItem.toggle(3)
      .checkedText(getString(ResourceIds.blur), getString(ResourceIds.blurSummaryOn))
      .uncheckedText(getString(ResourceIds.blur), getString(ResourceIds.blurSummaryOff))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icLine))
      .checked(generalPrefs.isBlur())
      .build());

    data.add(DetailItem.toggle(1)
      .checkedText(getString(ResourceIds.hideSearch), getString(ResourceIds.hideSearchSummaryOn))
      .uncheckedText(getString(ResourceIds.hideSearch), getString(ResourceIds.hideSearchSummaryOff))
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icSearch))
      .checked(generalPrefs.isSearchPartHidden())
      .build());

    data.add(DetailItem.text(0)
      .title(getString(ResourceIds.customCode))
      .summary("")
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icCode))
      .build());

    data.add(DetailItem.text(2)
      .title(getString(ResourceIds.clearIconCache))
      .summary("")
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icClearCache))
      .build());

    data.add(DetailItem.text(4)
      .title(getString(ResourceIds.resetDesign))
      .summary("")
      .icon(ActivityUtils.getDrawable(requireContext(), DrawableRes.icReset))
      .build());
    return data;
  }

  @Override
  public void onItemChanged(DetailItem item, int position) {
    super.onItemChanged(item, position);

    switch (item.getId()) {
      case 0:
        openTextEditor();
        break;
      case 1:
        // The cast holds because id 1 is built as a toggle; changing a row's kind without changing
        // its case here would throw ClassCastException.
        generalPrefs.setSearchPartHidden(((SwitchItem) item).isChecked());
        // Every switch case passes the full generalPrefs to applyBlur, not just the changed field.
        viewModel.applyBlur(generalPrefs);
        break;
      case 2:
        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.clearCacheConfirmTitle,
          ResourceIds.clearCacheConfirmMessage, (view, result) -> {
            // The icon directory is deleted; the message and reload follow only when that
            // succeeds, otherwise confirming shows nothing.
            if (FileUtils.deletePath(IconCache.iconDirectory(requireContext()))) {
              UiUtils.showMessageRes(requireContext(), ResourceIds.cacheCleared);
              viewModel.requestReload();
              viewModel.requestRefresh();
            }
          });
        break;
      case 3:
        generalPrefs.setBlur(((SwitchItem) item).isChecked());
        viewModel.applyBlur(generalPrefs);
        break;
      case 4:
        // The reset runs only from the confirm callback, so dismissing the dialog changes nothing.
        UiUtils.showConfirmDialogRes(requireContext(), ResourceIds.resetConfirmTitle, ResourceIds.resetConfirmMessage, new DialogBuilder.OnConfirmListener() {
          @Override
          public void onConfirm(View view, DialogBuilder.DialogResult result) {
            viewModel.resetAll();
          }
        });
        break;
      case 5:
        generalPrefs.setLogoHidden(((SwitchItem) item).isChecked());
        // Only the logo switch also raises the shared logo-changed flag.
        DarkModeFlags.getInstance().setLogoChanged(true);

        viewModel.applyBlur(generalPrefs);
        break;
    }
  }

  public final void openTextEditor() {
    // When this fragment sits inside another fragment, the listener goes on that parent's parent
    // manager; otherwise it goes on this fragment's own parent manager.
    FragmentManager manager = getParentFragment() == null ? getParentFragmentManager() : getParentFragment().getParentFragmentManager();
    // The listener is registered before the editor opens and is bound to this fragment's
    // lifecycle. It removes itself after its first result, so each call handles one edit.
    manager.setFragmentResultListener("edit_text_result", this, (requestKey, result) -> {
      String text = result.getString("text", null);
      // A missing text key yields null and leaves the custom code untouched, while an empty string
      // is still saved.
      if (text != null) {
        prefs.setCustomCode(text);
        DarkModeFlags.getInstance().setCodeChanged(true);
        viewModel.requestRefresh();
      }
      manager.clearFragmentResultListener("edit_text_result");
    });

    // The editor starts with the stored custom code, and the customCode string fills two argument
    // slots.
    FragmentUtils.open(getParentFragment(), TextEditorFragment.class, TextEditorFragment.newArguments(getString(ResourceIds.customCode), prefs.getCustomCode(), getString(ResourceIds.customCode), true));
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    generalPrefs = viewModel.getBlurOption();
  }
}
