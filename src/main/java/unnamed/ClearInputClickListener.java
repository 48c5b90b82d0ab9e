/*
 * Handles a click by hiding the keyboard of the fragment's input field and, 30 ms later, opening
 * the fragment's options menu anchored to the clicked view.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;
import app.util.BuildConfig;

public class ClearInputClickListener extends ClickListener {
    public final ChatFragment fragment;

    public ClearInputClickListener(ChatFragment v) {
        this.fragment = v;
    }

    @Override
    public void handleClick(View view) {
        BuildConfig.hideKeyboard(ChatFragment.getInputField(fragment));
        // The view is held weakly across the delay; a cleared reference skips the menu.
        WeakReference<View> ref = new WeakReference<>(view);
        // Opens the menu once the keyboard has started to hide.
        view.postDelayed(() -> {
            View it = ref.get();
            if (it == null) {
                return;
            }
            ChatFragment.openOptionsMenu(fragment, it);
        }, 30);
    }
}
