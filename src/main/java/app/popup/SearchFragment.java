/*
 * Shows a find bar in the popup frame and wires its edit text, count label and previous, next and
 * close buttons to a SearchListener. Each text edit is forwarded to the listener. When the view is
 * created, the field is filled from a non-empty "TEXT" argument or else from the "FIND_CACHE"
 * bundle. When the view is destroyed, the text is saved back to that cache and the listener gets
 * onOptionToggled(false). updateCounter shows a one-based "current/total" label.
 */
package app.popup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.ids.DimenRes;
import app.resources.ids.ResourceIds;
import app.ui6.BundleCache;

import com.valmeno.support.utils.ActivityUtils;
import com.valmeno.support.utils.ViewUtils;

import java.util.Locale;

public class SearchFragment extends BasePopupFragment {

    public static final String TAG = "h";

    public interface SearchListener {

        void onTextChanged(String text);

        void onNavigate(boolean forward);

        void onOptionToggled(boolean enabled);
    }

    public EditText editText;
    public TextView countView;
    public SearchListener listener;

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while editText still holds the text to cache.
        saveTextToCache();
        if (listener != null) {
            listener.onOptionToggled(false);
            // Dropping the listener stops any later bar event from reaching it.
            listener = null;
        }
        super.onDestroyView();
    }

    @Override
    public CharSequence getTitle() {
        return getString(ResourceIds.search_title);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These ids come from the FindBar that createContentView returns, so lookups on this view
        // find its parts.
        editText = view.findViewById(FindBar.editId);
        countView = view.findViewById(FindBar.textId);
        ImageView prev = view.findViewById(FindBar.prevId);
        ImageView next = view.findViewById(FindBar.nextId);
        ImageView close = view.findViewById(FindBar.closeId);

        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (SearchFragment.this.listener != null) {
                    // The full text is forwarded after every change, including the setText calls
                    // in restoreCachedText, because this watcher is attached first.
                    SearchFragment.this.listener.onTextChanged(s.toString());
                }
            }
        });

        prev.setOnClickListener(v -> {
            if (listener != null) listener.onNavigate(false);
        });
        next.setOnClickListener(v -> {
            if (listener != null) listener.onNavigate(true);
        });
        close.setOnClickListener(v -> {
            // Close is reported as onOptionToggled(true), the counterpart of the false sent from
            // onDestroyView.
            if (listener != null) listener.onOptionToggled(true);
        });

        // Restoring after the watcher is added lets a listener that is already set receive the
        // restored text.
        restoreCachedText();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        FindBar bar = new FindBar(requireContext());
        bar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ActivityUtils.getDimensionPixelSize(requireContext(), DimenRes.bar_height)));
        // A clickable bar consumes taps on its empty areas instead of passing them to the views
        // behind.
        bar.setClickable(true);
        bar.setFocusable(false);
        bar.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        return bar;
    }


    @Override
    public void focusContent() {
        ViewUtils.focusIfShown(editText);
    }

    public final void restoreCachedText() {
        if (editText == null) return;

        Bundle args = getArguments();
        if (args != null) {
            String passed = args.getString("TEXT", null);

            // A non-empty "TEXT" argument wins and skips the cache; a missing or empty one falls
            // through to the cached text.
            if (!TextUtils.isEmpty(passed)) {
                editText.setText(passed);
                return;
            }
        }

        Bundle mem = BundleCache.getInstance().get("FIND_CACHE");
        if (mem == null) return;

        String t = mem.getString("CACHED_TEXT", "");
        // An empty cached string leaves the field untouched.
        if (!t.isEmpty()) {
            editText.setText(t);
        }
    }

    public final void saveTextToCache() {
        if (editText == null) return;

        BundleCache.builder()
                .setKey("FIND_CACHE")
                .setExpiry(180)
                .addString("CACHED_TEXT", editText.getText().toString())
                .save();
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
        // A listener set after view creation receives the current text right away.
        if (listener != null && editText != null) {
            listener.onTextChanged(editText.getText().toString());
        }
    }


    public void updateCounter(int current, int total, boolean hasMatches) {
        if (editText == null) return;
        // Without matches the label keeps whatever state it had before.
        if (!hasMatches) return;

        // An empty query or a current index of -1 hides the label.
        boolean hideText = editText.getText().length() == 0 || current == -1;
        countView.setVisibility(hideText ? View.GONE : View.VISIBLE);
        if (hideText) return;

        if (total > 0) {
            // Example: current 0 with total 3 shows "1/3"; with total 0 the index is not shifted,
            // so current 0 shows "0/0".
            current += 1;
        }
        String card = String.format(Locale.ROOT, "%1$s/%2$s", current, total);
        countView.setText(card);
    }



}
