/*
 * Wraps a tab's state bundle together with a fixed id. TabSerializer.toBundleEntry builds one from
 * a saved bundle file when one can be read, and otherwise from a record's URL and title.
 */
package app.restore;

import android.os.Bundle;

import app.tabs.BundleTab;

public class PersistedTab extends BundleTab {
	public final String tabId;
	public String getId() {
		 return tabId;
	}
	public PersistedTab(String _id, Bundle _bundle) {
		super(_bundle);
		tabId = _id;
	}
	/**
	 * A null bundle is rejected at once rather than stored, unlike the public constructor.
	 */
	public static PersistedTab fromBundle(String _id, Bundle _bundle) {
		if (_bundle == null)
			throw new NullPointerException("bundle == null");
		return new PersistedTab(_id, _bundle);
	}
	public static PersistedTab create(String _id, String _url, String _title) {
		Bundle b = new Bundle();
		b.putString("URL", _url);
		b.putString("TITLE", _title);
		return new PersistedTab(_id, b);
	}
	
}
