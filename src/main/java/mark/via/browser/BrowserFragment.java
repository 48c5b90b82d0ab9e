package mark.via.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.bridge.ResourceCache;
import app.fragment.IntentHandler;
import app.storage.WebViewSettings;
import app.tab.Tab;
import app.tab.TabObserver;
import app.tabs.BundleTab;
import app.tabs.TabEntry;
import app.tabs2.DefaultTabController;
import app.tabs2.TabController;
import app.web.ContentScripts;
import app.webview.ResourceInterceptClient;
import app.webview2.TabWebView;
import mark.via.BrowserApp;

/**
 * The main screen: the open tabs, with the current tab's web view filling the screen. It opens
 * the URL it is started with (the "KEY_URL" argument, else the activity's intent), each URL a
 * later VIEW intent brings in a new tab, and takes the back key for the page history, then for
 * closing the tab.
 */
public class BrowserFragment extends Fragment implements IntentHandler, TabObserver {
    public static final String KEY_URL = "KEY_URL";
    public static final String BLANK_URL = "about:blank";

    public TabController tabController;
    public FrameLayout webContainer;
    public boolean windowFocused;
    /**
     * Set by the app component (PresenterWiring) as the screen is created: the settings, and
     * the presenter (BrowserTab), which answers the tabs' requests through the content filter.
     */
    public WebViewSettings tabs;
    public ResourceInterceptClient.ResourceInterceptCallback presenter;

    public TabController getTabController() {
        return tabController;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabController = new DefaultTabController(requireContext(), TabWebView::new);
        tabController.addObserver(this);
        if (presenter == null && BrowserApp.getAppComponent() != null) {
            BrowserApp.getAppComponent().getTabManager().create(new Host(this)).accept(this);
        }
        if (presenter != null) {
            tabController.setOptions(new ResourceInterceptClient(new ResourceCache(), presenter));
            if (presenter instanceof BrowserTab) {
                ((BrowserTab) presenter).attach(this);
            }
        }
        // The back stack tells the host when a screen covers the tabs or leaves them.
        getParentFragmentManager().addOnBackStackChangedListener(new BackStackListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webContainer = new FrameLayout(inflater.getContext());
        return webContainer;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (tabController.size() > 0) {
            showCurrentTab();
            return;
        }
        ArrayList<Parcelable> saved = savedInstanceState == null ? null : savedInstanceState.getParcelableArrayList("tabs");
        if (saved != null && !saved.isEmpty()) {
            for (Parcelable state : saved) {
                tabController.insertTab(new BundleTab((Bundle) state), -1, false);
            }
            tabController.select(Math.min(savedInstanceState.getInt("current", 0), saved.size() - 1));
            return;
        }
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        if (url == null && getActivity() != null && getActivity().getIntent() != null) {
            url = getActivity().getIntent().getDataString();
        }
        openUrl(url == null ? BLANK_URL : url, true);
    }

    /**
     * Each tab is saved by its URL and title, so a new screen opens the same pages.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ArrayList<Parcelable> saved = new ArrayList<>();
        for (Object item : tabController.getItems()) {
            Tab tab = (Tab) item;
            Bundle state = new Bundle();
            state.putString("URL", tab.getUrl());
            state.putString("TITLE", tab.getTitle());
            saved.add(state);
        }
        outState.putParcelableArrayList("tabs", saved);
        outState.putInt("current", tabController.getCurrentIndex());
    }

    /**
     * Loads the URL in a new tab placed last and selected, or in the current tab.
     */
    public Tab openUrl(String url, boolean newTab) {
        Tab current = tabController.getCurrent();
        if (newTab || current == null) {
            Bundle bundle = new Bundle();
            bundle.putString("URL", url);
            TabEntry entry = new BundleTab(bundle);
            return tabController.insertTab(entry, -1, true);
        }
        current.loadUrl(url);
        return current;
    }

    public boolean closeTab(int index) {
        return tabController.removeAt(index);
    }

    @Override // app.fragment.IntentHandler
    public boolean handlesIntent(Intent intent) {
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getDataString() == null) {
            return false;
        }
        openUrl(intent.getDataString(), true);
        return true;
    }

    /**
     * Keys are taken only while the screen shows a tab.
     */
    public boolean canHandleKeys() {
        return isAdded() && webContainer != null && tabController.getCurrent() != null;
    }

    /**
     * Back goes one page back in the current tab; on its first page it closes the tab, unless it
     * is the last one. Both the press and the release of a back key it acts on are taken.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        Tab current = tabController.getCurrent();
        TabWebView webView = current == null ? null : current.getWebView();
        boolean canGoBack = webView != null && webView.canGoBack();
        if (!canGoBack && tabController.size() <= 1) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (canGoBack) {
                webView.goBack();
            } else {
                closeTab(tabController.getCurrentIndex());
            }
        }
        return true;
    }

    /**
     * The current page takes the focus back with the window.
     */
    public void setWindowFocus(boolean hasFocus) {
        windowFocused = hasFocus;
        Tab current = tabController.getCurrent();
        if (hasFocus && current != null && current.getWebView() != null) {
            current.getWebView().requestFocus();
        }
    }

    /**
     * Puts the current tab's web view in the container, in place of the one shown before.
     */
    public void showCurrentTab() {
        if (webContainer == null) {
            return;
        }
        Tab current = tabController.getCurrent();
        TabWebView webView = current == null ? null : current.getWebView();
        if (webView != null && webView.getParent() == webContainer) {
            return;
        }
        webContainer.removeAllViews();
        if (webView != null) {
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webContainer.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    /**
     * With another screen on top of the tabs the current page is paused, and it resumes when the
     * tabs are shown again.
     */
    public static void handleBackStackChanged(BrowserFragment host) {
        if (!host.isAdded() || !host.isResumed()) {
            return;
        }
        if (host.getParentFragmentManager().getBackStackEntryCount() > 0) {
            host.tabController.pauseCurrent();
        } else {
            host.tabController.resumeCurrent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tabController.resumeCurrent();
    }

    @Override
    public void onPause() {
        tabController.pauseCurrent();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        webContainer = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        tabController.removeObserver(this);
        tabController.clearAll();
        super.onDestroy();
    }

    @Override // app.tab.TabObserver
    public void onSelectionChanged(int oldIndex, int newIndex) {
        showCurrentTab();
    }

    @Override // app.tab.TabObserver
    public void onTabInserted(Tab tab, int index) {
    }

    @Override // app.tab.TabObserver
    public void onTabMoved(int fromIndex, int toIndex, int currentIndex) {
    }

    @Override // app.tab.TabObserver
    public void onTabRemoved(int index) {
        showCurrentTab();
    }

    @Override // app.tab.TabObserver
    public void onTabStateChanged(Tab tab, int index) {
    }

    /**
     * What the presenter asks of the screen, answered by the fragment and its tabs. It stands
     * apart from the fragment because BrowserCallbacks.getFragmentManager returns the activity.
     */
    public static final class Host implements BrowserCallbacks {
        public final BrowserFragment fragment;

        public Host(BrowserFragment fragment) {
            this.fragment = fragment;
        }

        public TabWebView currentWebView() {
            Tab current = fragment.tabController.getCurrent();
            return current == null ? null : current.getWebView();
        }

        @Override
        public Context getContext() {
            return fragment.requireContext();
        }

        /**
         * The current tab's index, as TabSwipeHandler compares it with the first and last.
         */
        @Override
        public int getFlags() {
            return fragment.tabController.getCurrentIndex();
        }

        @Override
        public List getTabs() {
            return fragment.tabController.getItems();
        }

        @Override
        public int getCount() {
            return fragment.tabController.size();
        }

        @Override
        public String getTitle() {
            Tab current = fragment.tabController.getCurrent();
            return current == null ? null : current.getTitle();
        }

        @Override
        public WebViewSettings getSettings() {
            return fragment.tabs;
        }

        @Override
        public FragmentActivity getFragmentManager() {
            return fragment.requireActivity();
        }

        /**
         * A host is blocked when the presenter's content filter blocks its pages.
         */
        @Override
        public boolean isBlocked(String host) {
            return fragment.presenter instanceof BrowserTab
                    && ((BrowserTab) fragment.presenter).contentFilter.shouldBlockUrl("https://" + host + "/", host);
        }

        /**
         * The screen keeps no history of its own: each tab's web view keeps its pages.
         */
        @Override
        public void putHistory(String url, List hosts) {
        }

        /**
         * Each named script is loaded into the current page from urlPrefix.
         */
        @Override
        public void injectScripts(String[] names, String urlPrefix) {
            TabWebView webView = currentWebView();
            if (webView == null || names == null) {
                return;
            }
            for (String name : names) {
                webView.evaluateJavascript("(function(){var s=document.createElement('script');s.src="
                        + org.json.JSONObject.quote(urlPrefix + name)
                        + ";(document.head||document.documentElement).appendChild(s)})();", null);
            }
        }

        @Override
        public void setUserAgent(String ua) {
            TabWebView webView = currentWebView();
            if (webView != null) {
                webView.getSettings().setUserAgentString(ua);
            }
        }

        /**
         * The additional style sheet of the settings goes into the current page after delay
         * milliseconds.
         */
        @Override
        public void applyStyle(TabEntry page, int delay, boolean deep) {
            TabWebView webView = currentWebView();
            if (webView == null || fragment.tabs == null) {
                return;
            }
            String script = ContentScripts.buildCssInjectionScript(fragment.tabs.getAdditionalStyleSheet());
            if (script.isEmpty()) {
                return;
            }
            webView.postDelayed(() -> webView.evaluateJavascript(script, null), delay);
        }

        @Override
        public void loadUrl(String url) {
            fragment.openUrl(url, false);
        }

        /**
         * Runs next once the screen's view is laid out, at once if it has none.
         */
        @Override
        public void runWhenReady(Runnable next) {
            if (fragment.webContainer == null) {
                next.run();
            } else {
                fragment.webContainer.post(next);
            }
        }

        @Override
        public void setOrientation(int orientation) {
            fragment.requireActivity().setRequestedOrientation(orientation);
        }

        @Override
        public void setVisibility(int visibility) {
            if (fragment.webContainer != null) {
                fragment.webContainer.setVisibility(visibility);
            }
        }

        /**
         * The screen has no progress bar.
         */
        @Override
        public void setProgress(int progress) {
        }

        /**
         * The screen shows no menu: no item is checked or disabled.
         */
        @Override
        public int getMenuItemState(int id) {
            return 0;
        }

        /**
         * The screen has no snackbar: the message shows as a toast, without its action.
         */
        @Override
        public void showAction(int id, int text, View.OnClickListener listener) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void showSnackbar(String text, int color, View.OnClickListener listener) {
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
