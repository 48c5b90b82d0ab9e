package webclient;

import android.webkit.WebResourceRequest;

/**
 * One navigation a web view asks about: the URL (null when the platform gave none), its type, the
 * platform request when there is one, and whether it is a history navigation (a redirect or a load
 * without a user gesture).
 */
public class NavigationRequest {
    public final String url;
    public final int type;
    public final WebResourceRequest request;
    public final boolean historyNavigation;

    public NavigationRequest(String url, int type, WebResourceRequest request, boolean historyNavigation) {
        this.url = url;
        this.type = type;
        this.request = request;
        this.historyNavigation = historyNavigation;
    }

    public String getUrl() {
        return url;
    }

    public boolean isHistoryNavigation() {
        return historyNavigation;
    }
}
