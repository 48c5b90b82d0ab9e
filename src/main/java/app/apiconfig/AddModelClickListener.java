/*
 * Forwards a debounced tap on the add button to the fragment's addModel, which appends the typed
 * model name.
 */
package app.apiconfig;

import android.view.View;

import app.ui6.ViewDebouncedClickListener;

public class AddModelClickListener extends ViewDebouncedClickListener {

    public final ApiConfigFragment fragment;

    public AddModelClickListener(ApiConfigFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDebouncedClick(View v) {
        fragment.addModel();
    }
}
