/*
 * Result of restoring a session: the tab list in order and the selected position within it, as
 * filled in by SessionFiles.readRestoredTabs.
 */
package app.restore;

import java.util.List;

public class TabSnapshot {
	public List tabs;
	public int selectedIndex;
	public TabSnapshot() {
		this(null, 0);
	}
	public TabSnapshot(List tabs, int selectedIndex) {
		this.tabs = tabs;
		this.selectedIndex = selectedIndex;
	}
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public List getTabs() {
		return tabs;
	}

	/**
	 * Tabs that were never set count as empty, so callers do not need a separate null check.
	 */
	public boolean isEmpty() {
		return tabs == null || tabs.isEmpty();
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setTabs(List tabs) {
		this.tabs = tabs;
	}
	
}
