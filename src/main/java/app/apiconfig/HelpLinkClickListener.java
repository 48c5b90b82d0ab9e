/*
 * Forwards a debounced tap on the API key link to the fragment's openHelpUrl, which opens the key
 * page for the typed URL.
 */
package app.apiconfig;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

public class HelpLinkClickListener extends ViewDebouncedClickListener {

    public final ApiConfigFragment fragment;

    public HelpLinkClickListener(ApiConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick(View v) {
        fragment.openHelpUrl();
    }
}
