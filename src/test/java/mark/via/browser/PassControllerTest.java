package mark.via.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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

import android.net.Uri;
import android.view.View;

import androidx.webkit.WebMessageCompat;
import androidx.webkit.WebViewCompat;

import org.json.JSONObject;
import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import app.auth.AuthSession;
import app.di.AppAccessor;
import app.pass.Pass;
import mark.via.ShadowWebViewCompat;
import mark.via.ShadowWebViewFeature;
import mark.via.common.widget.PassListView;
import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PassControllerTest {

    @After
    public void noFrameScripts() {
        ShadowWebViewFeature.SUPPORTED.clear();
        ShadowWebViewCompat.LISTENERS.clear();
        ShadowWebViewCompat.SCRIPTS.clear();
    }

    // A page with a login form (the frame script reports it, action 109) on a site with a saved
    // login: the saved logins show over the foot of the page, and a tap on one (the user unlocked
    // the device a moment ago) fills the page's form with it.
    @Test
    public void savedLoginsShowOnALoginFormAndFillIt() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        BrowserFragment fragment = BrowserScreenTest.start("https://accounts.example.net/login");
        Pass saved = new Pass();
        saved.setId("p1");
        saved.setName("accounts.example.net");
        saved.setUrl("https://accounts.example.net/login");
        saved.setUsername("ann");
        // Stored as the store keeps it (the device's key store, which unwraps the password, is
        // no part of Robolectric's host: the fill gets the login's name and an empty password).
        saved.setPassword("");
        assertTrue(((app.pass.PassManager) AppAccessor.getPassStore()).dao.insert(saved));
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        ShadowWebViewCompat.Page page = new ShadowWebViewCompat.Page();
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", ((BrowserTab) fragment.presenter).secret)
                .put("action", 109).put("show", 1).put("form", 2).toString()), Uri.parse("https://accounts.example.net"), true, page);

        PassListView list = BrowserScreenTest.find(fragment.requireView(), PassListView.class);
        View row = null;
        for (int i = 0; i < 100 && row == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            row = BrowserScreenTest.findText(list, "ann");
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(fragment.backgroundLayout.contentLayout.getBottom(), list.getBottom());
        AuthSession.getInstance().extend();
        row.performClick();
        for (int i = 0; i < 100 && page.sent.isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.sent.get(0), page.sent.get(0).contains("\"ann\",\"\",2)"));
    }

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
