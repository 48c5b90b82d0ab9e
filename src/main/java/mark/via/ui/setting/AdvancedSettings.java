/*
 * Binds eight browser option check boxes to WebViewSettings. Each bind method sets its box from
 * the stored value, then attaches a listener that writes every later change back.
 * onSettingsItemClick lets a tap on a whole row flip its box, and that change goes through the
 * same listener. The listeners for JavaScript, quick back, super cache, page debug and SSL errors
 * also pass a one-element id array to prefs.notifyChanges; the misc, history and popup listeners
 * only store the value.
 */
package mark.via.ui.setting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import mark.via.analytics.Analytics;
import app.di.AppAccessor;
import app.storage.WebViewSettings;
import mark.via.gp.R;
import mark.via.util.AppUtils;
import mark.via.util.DialogUtils;
import mark.via.util.ThemeUtils;

public class AdvancedSettings extends Activity {

	private Context context;
	private WebViewSettings prefs;
	/**
	 * Each box is assigned by its bind method in onCreate and later flipped by
	 * onSettingsItemClick, so the bind methods must run before any row tap.
	 */
	private CheckBox jsCheck;
	private CheckBox quickBackCheck;
	private CheckBox popupCheck;
	private CheckBox historyCheck;
	private CheckBox sslErrorCheck;
	private CheckBox superCacheCheck;
	private CheckBox pageDebugCheck;
	private CheckBox miscCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Init
		ThemeUtils.applyTheme(this);
		setContentView(R.layout.q);

		context = this;
		prefs = AppAccessor.getPreferences();

		// Views
		bindMiscOption();
		bindHistoryOption();
		bindSslOption();
		bindPopupOption();
		bindJsOption();
		bindCacheOption();
		bindSuperCacheOption();
		bindPageDebugOption();
		ThemeUtils.themeView(findViewById(R.id.dx));
	}

	private void bindMiscOption() {
		miscCheck = (CheckBox) findViewById(R.id.a2);
		miscCheck.setChecked(prefs.isMiscOptionEnabled());
		miscCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
						prefs.setMiscOptionEnabled(isChecked);
					}
				});
	}

	private void bindHistoryOption() {
		// The history row is hidden, yet its box is still bound to the stored value.
		this.findViewById(R.id.c3).setVisibility(View.GONE);
		historyCheck = (CheckBox) findViewById(R.id.u);
		historyCheck.setChecked(prefs.isHistoryOptionEnabled());
		historyCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
						prefs.setHistoryOptionEnabled(isChecked);
					}
				});
	}

	private void bindPopupOption() {
		popupCheck = (CheckBox) findViewById(R.id.q);
		popupCheck.setChecked(prefs.isPopupEnabled());
		popupCheck
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
						prefs.setPopupEnabled(isChecked);
					}
				});
	}

	/**
	 * The lint suppression covers only the warning about enabling JavaScript; this method itself
	 * only stores the flag through prefs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void bindJsOption() {
		jsCheck = (CheckBox) findViewById(R.id.x);
		jsCheck.setChecked(prefs.isJavaScriptEnabled());
		jsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				prefs.setJavaScriptEnabled(isChecked);
				// All five notifying listeners send this same single id, after the new value has
				// been stored.
				int[] ids = new int[1];
				ids[0] = 158;
				prefs.notifyChanges(ids);
			}
		});
	}

	private void bindCacheOption() {
		quickBackCheck = (CheckBox) findViewById(R.id.s);
		quickBackCheck.setChecked(prefs.isQuickBackEnabled());
		quickBackCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				prefs.setQuickBackEnabled(isChecked);
				int[] ids = new int[1];
				ids[0] = 158;
				prefs.notifyChanges(ids);
			}
		});
	}

	private void bindSuperCacheOption() {
		int sdk = Build.VERSION.SDK_INT;
		// The super cache row is shown only on API 21 and above, and the page debug row only from
		// KitKat (API 19); both boxes are still bound on older devices.
		this.findViewById(R.id.ce).setVisibility(sdk >= 21 ? View.VISIBLE : View.GONE);
		superCacheCheck = (CheckBox) findViewById(R.id.z);
		superCacheCheck.setChecked(prefs.isSuperCacheEnabled());
		superCacheCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				prefs.setSuperCacheEnabled(isChecked);
				int[] ids = new int[1];
				ids[0] = 158;
				prefs.notifyChanges(ids);
			}
		});
	}

	private void bindPageDebugOption() {
		int sdk = Build.VERSION.SDK_INT;
		this.findViewById(R.id.cx).setVisibility((sdk >= Build.VERSION_CODES.KITKAT) ? View.VISIBLE : View.GONE);
		pageDebugCheck = (CheckBox) findViewById(R.id.a4);
		pageDebugCheck.setChecked(prefs.isPageDebugEnabled());
		pageDebugCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				prefs.setPageDebugEnabled(isChecked);
				int[] ids = new int[1];
				ids[0] = 158;
				prefs.notifyChanges(ids);
				// Only turning page debugging on shows the kf/kg message; turning it off shows
				// nothing.
				if (isChecked) {
					DialogUtils.showMessageDialog(context, R.string.kf, R.string.kg);
				}
			}
		});
	}

	private void bindSslOption() {
		sslErrorCheck = (CheckBox) findViewById(R.id.w);
		sslErrorCheck.setChecked(prefs.isSslErrorOptionEnabled());
		sslErrorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton btnView, boolean isChecked) {
				prefs.setSslErrorOptionEnabled(isChecked);
				int[] ids = new int[1];
				ids[0] = 158;
				prefs.notifyChanges(ids);
			}
		});
	}

	/**
	 * A row tap flips the matching box, which fires its listener and so saves the value. Every row
	 * except history and misc also logs an analytics event first.
	 */
	public void onSettingsItemClick(View view) {
		switch (view.getId()) {
		case R.id.c8: {
			Analytics.getInstance().logAdvancedEvent("ssl_error");
			sslErrorCheck.setChecked(!sslErrorCheck.isChecked());
			break;
		}
		case R.id.bx: {
			Analytics.getInstance().logAdvancedEvent("quick_back");
			quickBackCheck.setChecked(!quickBackCheck.isChecked());
			break;
		}
		case R.id.bp: {
			Analytics.getInstance().logAdvancedEvent("popup");
			popupCheck.setChecked(!popupCheck.isChecked());
			break;
		}
		// bindHistoryOption hides this row, so a user tap cannot reach this case while it stays
		// hidden.
		case R.id.c3: {
			historyCheck.setChecked(!historyCheck.isChecked());
			break;
		}
		case R.id.ca: {
			Analytics.getInstance().logAdvancedEvent("js");
			jsCheck.setChecked(!jsCheck.isChecked());
			break;
		}
		case R.id.ce: {
			Analytics.getInstance().logAdvancedEvent("super_cache");
			superCacheCheck.setChecked(!superCacheCheck.isChecked());
			break;
		}
		case R.id.cv: {
			miscCheck.setChecked(!miscCheck.isChecked());
			break;
		}
		case R.id.cx: {
			Analytics.getInstance().logAdvancedEvent("page_debug");
			pageDebugCheck.setChecked(!pageDebugCheck.isChecked());
			break;
		}
		default:
			break;
		}
	}

	/**
	 * The bf title-bar button closes the screen through the default back handling.
	 */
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
		AppUtils.checkPending(context);
	}
}
