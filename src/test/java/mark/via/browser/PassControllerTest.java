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
import org.robolectric.shadows.ShadowBiometricPrompt;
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
import mark.via.ShadowWebViewCompat;
import mark.via.ShadowWebViewFeature;
import mark.via.common.widget.PassListView;
import app.resources.ids.IdRes;
import app.webview.WebViewConfiguratorTest;
import app.webview2.TabWebView;
import mark.via.BrowserApp;
import testing.Ui;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class PassControllerTest {

    @After
    public void noFrameScripts() {
        ShadowWebViewFeature.SUPPORTED.clear();
        ShadowWebViewCompat.LISTENERS.clear();
        ShadowWebViewCompat.SCRIPTS.clear();
    }

    // A login typed into a page's form (the frame script reports it, action 110) is saved from the
    // offer's "Save"; on the site's login form (action 109) it shows over the foot of the page, and a
    // tap on it, once a finger unlocks the prompt, fills the page's form with it.
    @Test
    public void savedLoginShowsOnALoginFormAndFillsIt() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        AuthSession.getInstance().expiry = 0; // locked, as after a fresh start
        BrowserFragment fragment = BrowserScreenTest.start("https://accounts.example.net/login");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        ShadowWebViewCompat.Page page = new ShadowWebViewCompat.Page();
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        String secret = ((BrowserTab) fragment.presenter).secret;
        Uri origin = Uri.parse("https://accounts.example.net");
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret).put("action", 110)
                .put("url", "https://accounts.example.net/login").put("user", "ann").put("pass", "s3cret").toString()), origin, true, page);
        ListView offer = PageImageActionsTest.waitForDialog(null).findViewById(IdRes.list);
        offer.performItemClick(offer.getChildAt(0), 0, offer.getAdapter().getItemId(0));
        Ui.waitFor(() -> AppAccessor.getPassStore().listAll().size() == 1);
        via2.onPostMessage(webView, new WebMessageCompat(new JSONObject().put("secret", secret)
                .put("action", 109).put("show", 1).put("form", 2).toString()), origin, true, page);

        PassListView list = BrowserScreenTest.find(fragment.requireView(), PassListView.class);
        Ui.waitFor(() -> BrowserScreenTest.findText(list, "ann") != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(fragment.backgroundLayout.contentLayout.getBottom(), list.getBottom());
        BrowserScreenTest.findText(list, "ann").performClick();
        ShadowLooper.idleMainLooper();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        Ui.waitFor(() -> !page.sent.isEmpty());
        assertTrue(page.sent.get(0), page.sent.get(0).contains("\"ann\",\"s3cret\",2)"));
    }

    // The same login typed again is not offered again; with a new password it is offered as
    // "Update password", and OK updates the saved login.
    @Test
    public void savedLoginIsOfferedOnlyAsAnUpdate() throws Exception {
        ShadowWebViewFeature.SUPPORTED.add("DOCUMENT_START_SCRIPT");
        ShadowWebViewFeature.SUPPORTED.add("WEB_MESSAGE_LISTENER");
        BrowserFragment fragment = BrowserScreenTest.start("https://shop.example.net/login");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        WebViewCompat.WebMessageListener via2 = ShadowWebViewCompat.LISTENERS.get(webView).get("via2");
        JSONObject login = new JSONObject().put("secret", ((BrowserTab) fragment.presenter).secret).put("action", 110)
                .put("url", "https://shop.example.net/login").put("user", "carol@example.net").put("pass", "Tr0ub4dor&3");
        Uri origin = Uri.parse("https://shop.example.net");
        via2.onPostMessage(webView, new WebMessageCompat(login.toString()), origin, true, new ShadowWebViewCompat.Page());
        Dialog offer = PageImageActionsTest.waitForDialog(null);
        ListView items = offer.findViewById(IdRes.list);
        items.performItemClick(items.getChildAt(0), 0, items.getAdapter().getItemId(0));
        Ui.waitFor(() -> AppAccessor.getPassStore().listAll().size() == 1);
        String id = AppAccessor.getPassStore().listAll().get(0).getId();

        via2.onPostMessage(webView, new WebMessageCompat(login.toString()), origin, true, new ShadowWebViewCompat.Page());
        via2.onPostMessage(webView, new WebMessageCompat(login.put("pass", "n3w-Tr0ub4dor").toString()), origin, true, new ShadowWebViewCompat.Page());
        PageImageActionsTest.waitForDialog(offer);
        assertTrue(Ui.clickInDialog(fragment.getString(android.R.string.ok)));
        Ui.waitFor(() -> "n3w-Tr0ub4dor".equals(AppAccessor.getPassStore().loadPass(id).getPassword()));
        assertEquals("n3w-Tr0ub4dor", AppAccessor.getPassStore().loadPass(id).getPassword());
        assertEquals(1, AppAccessor.getPassStore().listAll().size());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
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
        LoginDialogFragment login = loginDialog(fragment);
        assertNotNull(login);
        login.usernameInput.setText("ann");
        login.passwordInput.setText("s3cret");
        Dialog loginDialog = login.getDialog();
        login.collectCredentials();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ann", proceeded[0]);
        assertEquals("s3cret", proceeded[1]);

        Dialog offer = PageImageActionsTest.waitForDialog(loginDialog);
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

    // A second HTTP authentication request comes while the first one's dialog is still open: the
    // first request is answered (cancelled) and its dialog closed, so it does not wait forever,
    // and the dialog left answers the second one.
    @Test
    public void aSecondHttpLoginRequestCancelsTheFirst() {
        BrowserFragment fragment = WebViewConfiguratorTest.showBrowser("https://intranet.example.org/");
        TabWebView webView = fragment.getTabController().getCurrent().getWebView();
        boolean[] cancelled = new boolean[1];
        String[] proceeded = new String[1];
        HttpAuthHandler first = new HttpAuthHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        HttpAuthHandler second = new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
            }
        };
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, first, "intranet.example.org", "Staff");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(webView).getWebViewClient().onReceivedHttpAuthRequest(webView, second, "intranet.example.org", "Staff");
        shadowOf(Looper.getMainLooper()).idle();
        LoginDialogFragment login = loginDialog(fragment);
        login.usernameInput.setText("ann");
        login.passwordInput.setText("s3cret");
        login.collectCredentials();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertEquals("ann", proceeded[0]);
    }

    // The login dialog the browser shows for an HTTP authentication request (the last one added).
    private static LoginDialogFragment loginDialog(BrowserFragment fragment) {
        LoginDialogFragment login = null;
        for (Fragment f : fragment.getParentFragmentManager().getFragments()) {
            if (f instanceof LoginDialogFragment) {
                login = (LoginDialogFragment) f;
            }
        }
        return login;
    }
}
