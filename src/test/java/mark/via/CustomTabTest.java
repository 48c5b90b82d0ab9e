package mark.via;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsIntent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import android.support.customtabs.ICustomTabsService;

import mark.via.browser.BrowserFragment;
import mark.via.service.CustomTabsConnectionService;

@RunWith(RobolectricTestRunner.class)
@Config(application = BrowserApp.class)
public class CustomTabTest {

    // An app opens a link as a Custom Tab: the launcher activity routes the intent to CustomTab,
    // which shows the browser screen with the link loaded; the Custom Tabs service answers an
    // app that binds to it and warms it up.
    @Test
    public void customTabsIntentOpensTheLinkInCustomTab() throws Exception {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        Intent intent = new CustomTabsIntent.Builder().build().intent;
        intent.setData(Uri.parse("https://www.example.org/tab"));

        Trampoline trampoline = Robolectric.buildActivity(Trampoline.class, intent).setup().get();
        Intent routed = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(CustomTab.class.getName(), routed.getComponent().getClassName());

        CustomTab tab = Robolectric.buildActivity(CustomTab.class, routed).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BrowserFragment fragment = tab.getBrowserFragment();
        assertNotNull(fragment);
        assertEquals("https://www.example.org/tab",
                shadowOf(fragment.getTabController().getCurrent().getWebView()).getLastLoadedUrl());

        Intent bind = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
        IBinder binder = Robolectric.buildService(CustomTabsConnectionService.class, bind).create().get().onBind(bind);
        assertTrue(ICustomTabsService.Stub.asInterface(binder).warmup(0));
    }
}
