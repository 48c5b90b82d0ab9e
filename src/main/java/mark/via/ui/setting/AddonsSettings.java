/*
 * Shows settings for add-on apps: a check box for the mark.qrcode add-on, a chooser for the
 * download add-on preference, and a link to an online add-on page. packageNames and packageLabels
 * are parallel lists rebuilt by loadAddonPackages, with index 0 meaning no add-on. updateLabel and
 * showAddonChooser map the saved add-on name to an index in these lists. onResume runs after
 * onCreate and rebuilds the lists and the check box, so apps installed or removed while the screen
 * was away are picked up.
 */
package mark.via.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mark.via.analytics.Analytics;
import app.di.AppAccessor;
import app.storage.WebViewSettings;
import mark.via.gp.R;
import mark.via.Shell;
import mark.via.ui.dialog.ChoiceDialogBuilder;
import mark.via.util.AppUtils;
import mark.via.util.DialogUtils;
import mark.via.util.IntentUtils;
import unnamed.ResourceUtils;
import mark.via.util.ThemeUtils;

public class AddonsSettings extends Activity {

	private Context context;
	private Activity activity;
	private WebViewSettings prefs;
	private CheckBox qrCheckBox;
	/**
	 * Matches packageLabels index for index; element 0 is always the empty name for the default
	 * choice.
	 */
	private List<String> packageNames = new ArrayList<String>();
	private List<String> packageLabels = new ArrayList<String>();
	private TextView labelView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.p);

		prefs = AppAccessor.getPreferences();
		context = this;
		activity = this;

		loadAddonPackages();

		// View
		refreshQrCheck();
		updateLabel();
		ThemeUtils.themeView(findViewById(R.id.dx));
	}

	private void loadAddonPackages() {
		packageNames.clear();
		packageLabels.clear();

		// Entry 0 is added first so that index 0 always means no add-on, which the fallback in
		// updateLabel and showAddonChooser relies on. Both lists are cleared before this, so
		// reloading on every resume never duplicates rows.
		packageNames.add("");
		packageLabels.add(ResourceUtils.getString(context, R.string.j7));

		PackageManager pm = context.getPackageManager();
		String[] packages = new String[] {
				"com.dv.adm.pay",
				"idm.internet.download.manager.plus",
				"com.dv.adm",
				"idm.internet.download.manager",
				"com.vanda_adm.vanda",
		};
		for (String packageName : packages) {
			try {
				PackageInfo pi = pm.getPackageInfo(packageName, 0);
				ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				// Only installed, enabled apps are added. For an app that is not installed,
				// getPackageInfo throws and the package is skipped, so both lists still line up by
				// index.
				if (null != pi && pi.applicationInfo.enabled) {
					packageLabels.add(pm.getApplicationLabel(applicationInfo).toString());
					packageNames.add(packageName);
				}
			} catch (Exception ignored) {}
		}
	}

	private void updateLabel() {
		if (labelView == null) {
			labelView = (TextView) findViewById(R.id.az);
		}

		String addon = prefs.getDownloadAddon();
		int activeAddon = packageNames.indexOf(addon);
		// A saved name that is no longer listed gives indexOf -1, which is clamped to 0; for
		// example, an uninstalled download app shows the default label.
		activeAddon = Math.max(activeAddon, 0);
		labelView.setText(packageLabels.get(activeAddon));
	}

	private void showAddonChooser() {
		String addon = prefs.getDownloadAddon();
		int activeAddon = packageNames.indexOf(addon);
		activeAddon = Math.max(activeAddon, 0);

		new ChoiceDialogBuilder(context)
				.create()
				.setItems(packageLabels.toArray(new String[packageLabels.size()]),
						activeAddon,
						new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								// checkedId is used as the position in both lists, so choosing 0
								// saves the empty name and any other choice saves the matching
								// package.
								prefs.setDownloadAddon(0 == checkedId ? "" : packageNames.get(checkedId));
								labelView.setText(packageLabels.get(checkedId));
							}
						}).show(labelView);
	}

	private void refreshQrCheck() {
		qrCheckBox = (CheckBox) findViewById(R.id.o);
		qrCheckBox.setChecked(DialogUtils.isAppInstalled(context, "mark.qrcode") && prefs.isAddonEnabled("mark.qrcode"));
		// The box only shows state; changes go through the bl row click, which toggles the
		// preference and then recomputes the box.
		qrCheckBox.setClickable(false);
	}

	private void toggleAddon(final String addon) {
		// When the add-on app is missing, the preference stays unchanged and the confirm dialog
		// offers DialogUtils.openAppPage for it.
		if (!DialogUtils.isAppInstalled(context, addon)) {
			DialogUtils.showConfirmDialog(context,
				context.getResources().getString(R.string.db),
				context.getResources().getString(R.string.fb),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.openAppPage(activity, addon);
					}
				});
		} else {
			prefs.setAddonEnabled(addon, !prefs.isAddonEnabled(addon));
		}
	}

	public void onSettingsItemClick(View view) {
		switch (view.getId()) {
			case R.id.bl: {
				Analytics.getInstance().logAddonEvent("qr_scan");
				toggleAddon("mark.qrcode");
				qrCheckBox.setChecked(DialogUtils.isAppInstalled(context, "mark.qrcode") && prefs.isAddonEnabled("mark.qrcode"));
				break;
			}
			case R.id.c1: {
				showAddonChooser();
				break;
			}
			case R.id.cc: {
				Analytics.getInstance().logAddonEvent("online_page");
				// Server type 1 picks the first address and any other value picks the second; the
				// page opens in Shell and this screen closes.
				int enginePos = AppAccessor.getPreferences().getAddonServerType();
				String onlineUrl = enginePos == 1 ?
						"https://primary.example/addons/" : "http://secondary.example/addons/";
				IntentUtils.openUrl(context, onlineUrl, Shell.class);
				finish();
				break;
			}
		}
	}

	public void onTitleBarBtnClick(View view) {
		switch (view.getId()) {
			case R.id.bf: {
				super.onBackPressed();
				break;
			}
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshQrCheck();
		loadAddonPackages();
		AppUtils.checkPending(context);
	}
}
