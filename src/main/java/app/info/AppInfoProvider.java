package app.info;

import android.content.Context;

import app.util.FileUtils;

/**
 * Thin wrapper over FileUtils for its context. getAppVersion gives the tabs folder under the app's
 * files, not a version: CachedTabList keeps its tab snapshots there.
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
