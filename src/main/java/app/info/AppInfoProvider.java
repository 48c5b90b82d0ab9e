package app.info;

import android.content.Context;

import app.util.FileUtils;

/**
 * Thin wrapper that reads the app version through FileUtils for its context.
 */
public class AppInfoProvider {

	public final Context context;

	public AppInfoProvider(Context context) {
		this.context = context;
	}

	public String getAppVersion() {
		return FileUtils.getTabsDir(context);
	}
}
