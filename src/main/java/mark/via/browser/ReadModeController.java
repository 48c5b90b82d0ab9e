/*
 * Controls reader mode on the current tab's WebView by running ReaderScripts through a
 * WebViewScriptRunner. webViewRef supplies the current tab. Every asynchronous script result is
 * checked again with isViewValid against the URL and view lifecycle owner captured before the
 * call. That way a result for a tab that is no longer current, has navigated, or whose view was
 * destroyed is dropped. Integer state codes returned by the scripts decide which message, style or
 * callback follows. applyReadMode injects the style, records the color for the URL, tints the tab
 * and notifies the callback. openTextEditor edits the reader style text in a TextEditorFragment
 * and re-applies it when a result comes back.
 */
package mark.via.browser;

import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.activity.BackEventCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import app.ui2.EventObserver;

import com.valmeno.support.utils.FragmentUtils;
import com.valmeno.support.utils.UiUtils;

import app.ui.TextEditorFragment;

import javax.inject.Provider;

import reader.ReaderColorStore;

import app.resources.ids.ResourceIds;

import scripts.ReaderScripts;
import app.bookmarks2.WebViewScriptRunner;

import sites.SiteRules;

import app.storage.DarkModeFlags;
import app.storage.WebViewSettings;

import app.webview2.TabWebView;

public final class ReadModeController {
    public interface ReadModeCallback {
        void onColorApplied(int color, boolean readModeEnabled);

        void onModeChanged(boolean readModeEnabled);
    }

    public final Fragment fragment;
    public final WebViewSettings settings;
    /**
     * Yields the tab currently shown; isViewValid compares views against it by identity.
     */
    public final Provider webViewRef;
    public final ReadModeCallback listener;

    public ReadModeController(
        Fragment fragment,
        WebViewSettings settings,
        Provider webViewRef,
        ReadModeCallback listener
    ) {
        this.fragment = fragment;
        this.settings = settings;
        this.webViewRef = webViewRef;
        this.listener = listener;
    }

    /**
     * Re-injects the reader style on the current tab, for example after the style text is edited,
     * as long as the tab is still valid.
     */
    public void reapply() {
        TabWebView tab = (TabWebView) webViewRef.get();
        if (tab == null || !isViewValid(tab, tab.getUrl(), fragment.getViewLifecycleOwnerLiveData().getValue())) {
            return;
        }
        applyReadMode(tab);
    }

    public final void applyReadMode(TabWebView tab) {
        // The font size is clamped to 8..84, so a stored 100 becomes 84 and a stored 3 becomes 8.
        int fontSize = Math.min(84, Math.max(8, settings.getReaderFontSize()));
        int backgroundColor = settings.getReaderBackgroundColor();
        // A stored color of 0 is treated as unset, and white is used instead.
        if (backgroundColor == 0) {
            backgroundColor = Color.WHITE;
        }
        ReaderScripts.INSTANCE.applyReaderStyle(
            new WebViewScriptRunner(tab),
            backgroundColor,
            fontSize,
            settings.getReaderStyle()
        );
        // The color is stored under the tab's URL, and the callback is told the reader is enabled.
        ReaderColorStore.getInstance().putColor(tab.getUrl(), backgroundColor);
        tab.setAccentColor(backgroundColor);
        listener.onColorApplied(backgroundColor, true);
    }

    public void updateReadMode(WebView msg) {
        // Queries the reader state: 1 reports onModeChanged(true), 5 enters reader mode (the view
        // must then be a TabWebView), and any other value does nothing.
        runOnView(msg, message -> {
            if ((Integer) message == 1) {
                listener.onModeChanged(true);
            } else if ((Integer) message == 5) {
                enableReadMode((TabWebView) msg);
            }
        });
    }

    public final void runOnView(WebView view, EventObserver done) {
        // Hidden views are skipped. The URL and lifecycle owner are captured before the
        // asynchronous query so the reply can be checked against them.
        if (done == null || view == null || !view.isShown()) {
            return;
        }
        String url = view.getUrl();
        LifecycleOwner owner = fragment.getViewLifecycleOwnerLiveData().getValue();
        if (!isViewValid(view, url, owner)) {
            return;
        }
        ReaderScripts.INSTANCE.queryReaderState(new WebViewScriptRunner(view), state -> {
            if (isViewValid(view, url, owner)) {
                // A null state is passed on as 0, and done runs only if the view is still the same
                // current tab at the same URL.
                done.onChanged(state == null ? 0 : ((Integer) state).intValue());
            }
            return null;
        });
    }

    public void runOnCurrentView(EventObserver done) {
        runOnView((WebView) webViewRef.get(), done);
    }

    public void enableOnCurrent() {
        enableReadMode((TabWebView) webViewRef.get());
    }

    public void disableOnCurrent() {
        disableReadMode((TabWebView) webViewRef.get());
    }

    public final void enableReadMode(TabWebView webView) {
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        LifecycleOwner owner = fragment.getViewLifecycleOwnerLiveData().getValue();
        if (!isViewValid(webView, url, owner)) {
            return;
        }
        // Excluded sites only get a message; no reader script is run for them.
        if (SiteRules.getInstance().isReaderExcluded(url)) {
            UiUtils.showMessageRes(fragment.requireContext(),
                ResourceIds.readModeExcluded);
            return;
        }
        ReaderScripts.INSTANCE.enterReader(
            new WebViewScriptRunner(webView),
            state -> {
                if (!isViewValid(webView, url, owner)) {
                    return null;
                }
                if (state == null) {
                    // A null state is treated as 4, which shows the failure message. States 0, 1,
                    // 3 and 4 each have their own branch; any other value is silently ignored.
                    state = 4;
                }
                if ((Integer) state == 0) {
                    // Only state 0 injects the style, shows the entered message and calls
                    // onModeChanged(false).
                    applyReadMode(webView);
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeEntered);
                    listener.onModeChanged(false);
                    return null;
                }
                if ((Integer) state == 3) {
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeAlreadyActive);
                    return null;
                }
                if ((Integer) state == 1) {
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeNotReady);
                    return null;
                }
                if ((Integer) state == 4) {
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeFailed);
                }
                return null;
            }
        );
    }

    public final void disableReadMode(TabWebView webView) {
        if (webView == null) {
            return;
        }
        String url = webView.getUrl();
        LifecycleOwner owner = fragment.getViewLifecycleOwnerLiveData().getValue();
        if (!isViewValid(webView, url, owner)) {
            return;
        }
        ReaderScripts.INSTANCE.exitReader(
            new WebViewScriptRunner(webView),
            state -> {
                if (!isViewValid(webView, url, owner)) {
                    return null;
                }
                if (state == null) {
                    // A null state becomes 2, which matches no branch, so nothing happens.
                    state = 2;
                }
                if ((Integer) state == 0) {
                    // State 0 removes the stored color, resets the accent to white, tells the
                    // callback the reader is off and shows the exit message.
                    ReaderColorStore.getInstance().removeColor(url);
                    webView.setAccentColor(Color.WHITE);
                    listener.onColorApplied(Color.WHITE, false);
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeExited);
                } else if ((Integer) state == 1) {
                    UiUtils.showMessageRes(fragment.requireContext(),
                        ResourceIds.readModeNotReady);
                }
                return null;
            }
        );
    }

    public void onPageLoaded(WebView webView) {
        String url = webView.getUrl();
        LifecycleOwner owner = fragment.getViewLifecycleOwnerLiveData().getValue();
        // The page is not validated before the query; only a true reply for a view that is still
        // valid goes on to updateReadMode, which queries the state again.
        ReaderScripts.INSTANCE.checkReaderAvailable(
            new WebViewScriptRunner(webView),
            injectedScripts -> {
                if ((Boolean) injectedScripts && isViewValid(webView, url, owner)) {
                    updateReadMode(webView);
                }
                return null;
            }
        );
    }

    public final boolean isViewValid(WebView view, String url, LifecycleOwner owner) {
        // Four conditions must all hold: the owner exists, the owner is not destroyed, the view is
        // the current tab, and the URL is unchanged. TextUtils.equals treats two nulls as equal.
        return owner != null
            && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED
            && view == webViewRef.get()
            && TextUtils.equals(url, view.getUrl());
    }

    public void openTextEditor() {
        if (FragmentUtils.isInvalid(fragment)) {
            return;
        }
        // The result listener, back-stack listener and lifecycle observer are all registered on
        // the parent fragment manager and this fragment, and Cleanup removes all three together.
        final FragmentManager manager = fragment.getParentFragmentManager();
        final class Cleanup implements FragmentManager.OnBackStackChangedListener, LifecycleEventObserver {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                // If the fragment is destroyed before any result arrives, the listeners are
                // removed.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    release();
                }
            }

            @Override
            public void onBackStackChangeStarted(Fragment f, boolean pop) {
                // These overrides only delegate to the interface defaults; the Cleanup class also
                // serves as the fragment's lifecycle observer.
                FragmentManager.OnBackStackChangedListener.super.onBackStackChangeStarted(f, pop);
            }

            @Override
            public void onBackStackChangeCommitted(Fragment f, boolean pop) {
                // Popping the editor off the back stack without a result also releases the
                // listeners.
                if (pop && f instanceof TextEditorFragment) {
                    release();
                }
            }

            @Override
            public void onBackStackChangeProgressed(BackEventCompat backEvent) {
                FragmentManager.OnBackStackChangedListener.super.onBackStackChangeProgressed(backEvent);
            }

            @Override
            public void onBackStackChangeCancelled() {
                FragmentManager.OnBackStackChangedListener.super.onBackStackChangeCancelled();
            }

            @Override
            public void onBackStackChanged() {
            }

            public void release() {
                manager.clearFragmentResultListener("edit_text_result");
                manager.removeOnBackStackChangedListener(this);
                // Reaches the outer fragment through the static accessor to remove this observer
                // from its lifecycle.
                getFragment(ReadModeController.this).getLifecycle().removeObserver(this);
            }
        }
        Cleanup cleanup = new Cleanup();
        fragment.getLifecycle().addObserver(cleanup);
        manager.addOnBackStackChangedListener(cleanup);
        // A non-null text becomes the new reader style and is re-applied at once; the listeners
        // are released whether or not text came back.
        manager.setFragmentResultListener("edit_text_result", fragment, (requestKey, bundle) -> {
            String text = bundle.getString("text", null);
            if (text != null) {
                settings.setReaderStyle(text);
                reapply();
            }
            cleanup.release();
        });
        // The editor opens with the current style text, and the same title resource is passed for
        // both text arguments.
        FragmentUtils.show(fragment, TextEditorFragment.class,
            TextEditorFragment.newArguments(fragment.getString(ResourceIds.readerStyleTitle),
                settings.getReaderStyle(),
                fragment.getString(ResourceIds.readerStyleTitle), true));
    }

    public void restoreReadMode() {
        if (!DarkModeFlags.getInstance().isReadModePending()) {
            return;
        }
        // The pending flag is cleared before any check, so the restore is tried at most once for
        // each time the flag is set, even if the tab is invalid.
        DarkModeFlags.getInstance().setReadModePending(false);
        TabWebView tab = (TabWebView) webViewRef.get();
        if (tab == null) {
            return;
        }
        final String url = tab.getUrl();
        final LifecycleOwner owner = fragment.getViewLifecycleOwnerLiveData().getValue();
        if (!isViewValid(tab, url, owner)) {
            return;
        }
        // Posted to the tab so it runs later on the view's queue; validity is checked again inside
        // because the tab or URL may have changed by then.
        tab.post(() -> {
            if (!isViewValid(tab, url, owner)) {
                return;
            }
            runOnView(tab, message -> {
                // Only state 3 re-applies the style; every other state leaves the page alone.
                if ((Integer) message == 3) {
                    applyReadMode(tab);
                }
            });
        });
    }

    public void syncState() {
        TabWebView tab = (TabWebView) webViewRef.get();
        // Acts as a toggle: state 3 leaves reader mode, and any other state, including 0 for a
        // null reply, tries to enter it. runOnView already ignores a null tab.
        runOnView(tab, state -> {
                if ((Integer) state == 3) {
                    disableReadMode(tab);
                    return;
                }
                enableReadMode(tab);
            }
        );
    }

    /**
     * Static accessor used by Cleanup.release to reach the outer fragment's lifecycle.
     */
    public static Fragment getFragment(ReadModeController controller) {
        return controller.fragment;
    }
}
