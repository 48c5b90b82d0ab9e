package app.resources.ids;

import app.proxy.ProxyManager;
import app.storage.WebViewSettings;
import mark.via.Shell;

/** Members injection for Shell: the DI graph hands the activity its settings and page controller. */
public abstract class HttpResponse {
    public static void setSettings(Shell shell, WebViewSettings settings) {
        shell.settings = settings;
    }

    public static void setProxy(Shell shell, ProxyManager pageController) {
        shell.pageController = pageController;
    }
}
