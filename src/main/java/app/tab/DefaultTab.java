package app.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import app.tabs.TabEntry;
import app.webview2.TabHolder;
import app.webview2.TabWebView;
import webclient.BaseWebViewClient;
import webclient.ChromeClientAdapter;
import webclient.ChromeEventDispatcher;
import webclient.NavigationRequest;
import webview.WebViewUtils;

/**
 * A tab whose web view is made by the factory when the tab is first shown, with the tab list's
 * dispatcher behind its clients. The entry's state (or its URL) is what the new view restores.
 */
public class DefaultTab implements Tab {
    public final int id;
    public final ChromeEventDispatcher dispatcher;
    public final Context context;
    public final TabWebView.Factory factory;
    public final TabEntry entry;
    public final TabHolder holder;
    public boolean active;

    public DefaultTab(Builder builder) {
        this.id = builder.id;
        this.dispatcher = builder.dispatcher;
        this.context = builder.context;
        this.factory = builder.factory;
        this.entry = builder.entry;
        this.holder = new TabHolder(id, new TabHolder.Host() {
            @Override
            public TabWebView getWebView() {
                return createWebView();
            }

            @Override
            public void onRestored(TabWebView webView, String url) {
                if (url != null) {
                    dispatcher.onUrlLoad(webView, url);
                }
            }
        });
        Bundle state = new Bundle();
        if (entry != null) {
            if (entry.getBundle() != null) {
                state.putAll(entry.getBundle());
            }
            if (entry.getUrl() != null) {
                state.putString("url", entry.getUrl());
            }
        }
        holder.setState(state);
    }

    public static class Builder {
        public final int id;
        public ChromeEventDispatcher dispatcher;
        public Context context;
        public TabWebView.Factory factory;
        public TabEntry entry;

        public Builder(int id) {
            this.id = id;
        }

        public Builder setDispatcher(ChromeEventDispatcher dispatcher) {
            this.dispatcher = dispatcher;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setWebViewFactory(TabWebView.Factory factory) {
            this.factory = factory;
            return this;
        }

        public Builder setEntry(TabEntry entry) {
            this.entry = entry;
            return this;
        }

        public DefaultTab build() {
            return new DefaultTab(this);
        }
    }

    @Override
    public TabWebView getWebView() {
        return holder.peekWebView();
    }

    /**
     * Makes the view for the holder: navigation questions and page events go to the dispatcher.
     */
    public TabWebView createWebView() {
        TabWebView webView = factory.create(context);
        webView.setTabId(id);
        webView.setWebViewClient(new BaseWebViewClient(dispatcher) {
            @Override
            public boolean shouldOverrideNavigation(TabWebView view, NavigationRequest request) {
                // A request a handler takes goes on to its action (a site's reload, an app); what
                // loads gets the load's settings first.
                if (handler.onNavigationRequest(view, request) && handler.onNavigationAction(view, request)) {
                    return true;
                }
                handler.onLoadUrlAction(view, request);
                return false;
            }
        });
        webView.setWebChromeClient(new ChromeClientAdapter(dispatcher));
        // The handlers' one-time setup of a new view (settings, bridges, listeners).
        dispatcher.onCloseRequested(webView);
        return webView;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public String getUrl() {
        return holder.getUrl();
    }

    @Override
    public String getTitle() {
        TabWebView webView = holder.peekWebView();
        if (webView != null && webView.getTitle() != null) {
            return webView.getTitle();
        }
        return entry == null ? null : entry.getTitle();
    }

    @Override
    public Bitmap getIcon() {
        TabWebView webView = holder.peekWebView();
        return webView == null ? null : webView.getFavicon();
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * A tab not shown yet keeps the URL and loads it when its view is made.
     */
    @Override
    public void loadUrl(String url) {
        TabWebView webView = holder.peekWebView();
        if (webView == null) {
            Bundle state = new Bundle();
            state.putString("url", url);
            holder.setState(state);
            return;
        }
        dispatcher.onUrlLoad(webView, url);
        webView.loadUrl(url);
    }

    @Override
    public void activate() {
        active = true;
        holder.setLastUsed(System.currentTimeMillis());
        WebViewUtils.resumeWebView(holder.getOrCreateWebView());
        // Bit 1: the tab is now the one on screen (the handlers refresh what they show for it).
        dispatcher.onNavigationEvent(holder.peekWebView(), 1);
    }

    @Override
    public void deactivate() {
        active = false;
        WebViewUtils.pauseWebView(holder.peekWebView());
    }

    @Override
    public void pause() {
        WebViewUtils.pauseWebView(holder.peekWebView());
    }

    @Override
    public void afterPause() {
        TabWebView webView = holder.peekWebView();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    @Override
    public void resume() {
        if (active) {
            WebViewUtils.resumeWebView(holder.peekWebView());
        }
    }

    @Override
    public void afterResume() {
        TabWebView webView = holder.peekWebView();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @Override
    public void destroy() {
        active = false;
        holder.release();
    }
}
