package mark.via.service;

import android.net.Uri;
import android.os.Bundle;

import j.d_2;
import j.e_2;

import java.util.List;

/**
 * Every callback returns a fixed value. No argument is read and no per-session state is kept.
 */
public class CustomTabsConnectionService extends d_2 {

    @Override
    public boolean e(e_2 session) {
        return true;
    }

    @Override
    public boolean m(long sessionId) {
        return true;
    }

    @Override
    public boolean k(e_2 session, Bundle extras) {
        return false;
    }

    @Override
    public boolean h(e_2 session, Uri url) {
        return false;
    }

    @Override
    public boolean g(e_2 session, Uri url, int relation, Bundle extras) {
        return false;
    }

    @Override
    public boolean l(e_2 session, int direction, Uri origin, Bundle extras) {
        return true;
    }

    @Override
    public int f(e_2 session, String scope, Bundle extras) {
        // Every scope gets -1.
        return -1;
    }

    @Override
    public boolean d(e_2 session, Uri url, Bundle extras, List otherLikelyBundles) {
        return true;
    }

    /**
     * No extra commands are handled, so every key yields null.
     */
    @Override
    public Bundle b(String key, Bundle data) {
        return null;
    }

}
