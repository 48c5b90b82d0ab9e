package mark.via;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app under Robolectric as a launcher would (README, "Start"): a VIEW intent for the
 * URL in -Durl goes to mark.via.Trampoline, each activity it starts is started in turn, and the
 * last one's view tree is printed (-Dagree taps the first-run agreement's Agree). Not a test: surefire runs it only when -Dtest names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void start() throws Exception {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);

        String url = System.getProperty("url", "https://example.org/");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Activity activity = Robolectric.buildActivity(Trampoline.class, intent).setup().get();
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("started " + next.getComponent().getClassName() + " " + next.getData());
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        ShadowLooper.idleMainLooper();
        print(activity.getWindow().getDecorView(), "");
        // -Dagree taps "Agree" on the first-run agreement, as a user would, and prints the next screen.
        View agree = activity.findViewById(app.resources.ids.R.id.agree_accept);
        if (agree != null && Boolean.getBoolean("agree")) {
            agree.performClick();
            ShadowLooper.idleMainLooper();
            System.out.println("after Agree:");
            print(activity.getWindow().getDecorView(), "");
        }
        // What the browser screen shows: the address bar's text and the tabs.
        mark.via.browser.BrowserFragment browser = activity instanceof Shell ? ((Shell) activity).getBrowserFragment() : null;
        if (browser != null && browser.addressBar != null) {
            System.out.println("address bar: " + browser.addressBar.titleView.getText());
            for (Object tab : browser.getTabController().getItems()) {
                app.tab.Tab item = (app.tab.Tab) tab;
                System.out.println((item.isActive() ? "tab (current): " : "tab: ") + item.getUrl());
            }
        }
    }

    private static void print(View view, String indent) {
        System.out.println(indent + view.getClass().getName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + (view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "")
                + (view instanceof android.webkit.WebView ? " " + shadowOf((android.webkit.WebView) view).getLastLoadedUrl() : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
