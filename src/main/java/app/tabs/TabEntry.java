package app.tabs;

import android.os.Bundle;

/**
 * What a tab is opened from: its saved state, with the page's URL and title under "URL" and
 * "TITLE".
 */
public interface TabEntry {
    Bundle getBundle();

    String getUrl();

    String getTitle();
}
