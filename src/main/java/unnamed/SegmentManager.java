/*
 * Contract for a component holding an ordered set of Tab items. It creates items and looks them up
 * by index, answers per-index state queries, notifies SegmentListener instances, and pauses,
 * resumes or resets them together.
 */
package unnamed;

import java.util.List;
import app.webview2.TabWebView;

public interface SegmentManager {
    void addListener(SegmentListener listener);

    int count();

    Tab createItem(UrlProvider urlProvider, int position, boolean flag);

    Tab findItem(int index);

    Tab getFirstItem();

    Tab getItemAt(int index);

    List getItems();

    int getIndexAt(int index);

    TabWebView getState(int index);

    boolean isInRange(int itemIndex, int position);

    boolean isSelectable(int index);

    boolean isVisible(int index);

    void pause();

    void reset();

    void resume();

    void setAdapter(WebChromeClientAdapter adapter);

    int size();

    void removeListener(SegmentListener listener);
}
