/*
 * Answers Custom Tabs client calls with fixed results and keeps no state. Sessions, warmup,
 * relationship validation and URL prefetch hints are accepted. Visual updates, postMessage
 * channels and file transfers are refused, postMessage returns -1 and extraCommand returns null.
 * Nothing is stored or prepared, so a true result only tells the client the call was accepted.
 */
package mark.via.service;

import android.net.Uri;
import android.os.Bundle;

import androidx.browser.customtabs.CustomTabsService;
import androidx.browser.customtabs.CustomTabsSessionToken;

import java.util.List;

public class CustomTabsConnectionService extends CustomTabsService {

    @Override
    public boolean newSession(CustomTabsSessionToken session) {
        return true;
    }

    @Override
    public boolean warmup(long sessionId) {
        return true;
    }

    @Override
    public boolean updateVisuals(CustomTabsSessionToken session, Bundle extras) {
        return false;
    }

    @Override
    public boolean requestPostMessageChannel(CustomTabsSessionToken session, Uri url) {
        return false;
    }

    @Override
    public boolean receiveFile(CustomTabsSessionToken session, Uri url, int relation, Bundle extras) {
        return false;
    }

    @Override
    public boolean validateRelationship(CustomTabsSessionToken session, int direction, Uri origin, Bundle extras) {
        return true;
    }

    @Override
    public int postMessage(CustomTabsSessionToken session, String scope, Bundle extras) {
        return -1;
    }

    @Override
    public boolean mayLaunchUrl(CustomTabsSessionToken session, Uri url, Bundle extras, List otherLikelyBundles) {
        return true;
    }

    @Override
    public Bundle extraCommand(String key, Bundle data) {
        return null;
    }

}
