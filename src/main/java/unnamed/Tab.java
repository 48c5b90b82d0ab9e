/*
 * Contract for one browser tab: lifecycle calls (pause, resume, destroy), navigation and loading
 * control, history and cache clearing, state save and restore, and access to its web view, title,
 * URL, favicon, certificate and incognito status.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.http.SslCertificate;
import android.os.Bundle;

import java.util.List;
import app.webview2.TabWebView;

public interface Tab {

    void pause();

    Bundle saveState();

    void reload();

    boolean canGoBack();

    void goBack();

    void goForward();

    void stopLoading();

    int getId();

    String getTitle();

    String getUrl();

    long getCreationTime();

    boolean isLoading();

    void clearHistory();

    void clearCache();

    void setProgress(int progress);

    boolean isIncognito();

    void destroy();

    TabWebView getWebView();

    boolean isSecure();

    boolean canNavigate(int pages);

    void resume();

    void stopLoad();

    Bitmap getFavicon();

    void setTitle(String title);

    SslCertificate getCertificate();

    void hideCustomView();

    void restoreState();

    void requestFocus();

    List getHistory();
}
