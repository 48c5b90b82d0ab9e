/*
 * Declares the operations a browser component offers to its helpers. These are read access to
 * context, flags, tabs, count, title and settings, a per-host boolean check, history recording,
 * script injection and user-agent changes, page loading and deferred execution, and UI feedback
 * through orientation, visibility, progress, menu state, actions and snackbars.
 */
package mark.via.browser;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import app.storage.WebViewSettings;
import app.tabs.TabEntry;

public interface BrowserCallbacks {

    Context getContext();

    int getFlags();

    List getTabs();

    int getCount();

    String getTitle();

    WebViewSettings getSettings();

    FragmentActivity getFragmentManager();

    boolean isBlocked(String host);

    void putHistory(String url, List hosts);

    void injectScripts(String[] names, String urlPrefix);

    void setUserAgent(String ua);

    void applyStyle(TabEntry page, int delay, boolean deep);

    void loadUrl(String url);

    void runWhenReady(Runnable next);

    void setOrientation(int orientation);

    void setVisibility(int visibility);

    void setProgress(int progress);

    int getMenuItemState(int id);

    void showAction(int id, int text, View.OnClickListener listener);

    void showSnackbar(String text, int color, View.OnClickListener listener);

}
