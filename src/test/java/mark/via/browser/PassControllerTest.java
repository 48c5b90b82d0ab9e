package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.HttpAuthHandler;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.di.AppAccessor;
import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PassControllerTest {

    // A site asks for HTTP authentication: the login dialog's answer goes to the site, and the
    // login is offered to the password store (save, never for this site, cancel); "never for this
    // site" keeps the site's logins from being offered again.
    @Test
    public void httpLoginIsOfferedToThePasswordStore() throws Exception {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://intranet.example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        String[] proceeded = new String[2];
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
                proceeded[1] = password;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, handler, "intranet.example.org", "Staff");
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialogFragment login = null;
        for (Fragment f : fragment.getParentFragmentManager().getFragments()) {
            if (f instanceof LoginDialogFragment) {
                login = (LoginDialogFragment) f;
            }
        }
        assertNotNull(login);
        login.usernameInput.setText("ann");
        login.passwordInput.setText("s3cret");
        login.collectCredentials();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann", proceeded[0]);
        assertEquals("s3cret", proceeded[1]);

        Dialog offer = PageImageActionsTest.waitForDialog(login.getDialog());
        ListView items = offer.findViewById(IdRes.list);
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(items.getChildAt(1), 1, items.getAdapter().getItemId(1));
        boolean asked = true;
        for (int i = 0; i < 100 && asked; i++) {
            Thread.sleep(20);
            asked = AppAccessor.getPassStore().shouldSync("https://intranet.example.org");
        }
        assertFalse(asked);
    }
}
