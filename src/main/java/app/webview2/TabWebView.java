/*
 * Extends the platform WebView with per-tab behaviour: extra request headers on loads, a
 * remembered URL for when the engine reports none, a counter that can block forward navigation,
 * and custom entries in the text-selection menu. loadUrl builds its headers from the flags bits, a
 * one-shot referer and an Accept-Language string that setAcceptLanguageLocales precomputes.
 * Selection-menu items pass from startActionMode into prepareActionMode, whose click handlers call
 * runSelectionScript. The script's result goes to the ActionItemListener, and then the action mode
 * is finished. saveState and restoreState carry the accent colour in the same Bundle as the
 * history.
 */
package app.webview2;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import app.action.ActionItem;
import app.action.ActionItemListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TabWebView extends WebView {

    public interface Factory {
        TabWebView create(Context context);
    }

    public ActionMode actionMode;
    public int flags = 0;
    /**
     * Integer.MAX_VALUE means forward navigation is not limited. After resetHistoryOffset sets it
     * to 0, it counts the back steps taken, and canGoForward allows forward only while it is above
     * zero.
     */
    public int historyOffset = Integer.MAX_VALUE;
    public ActionItemListener actionItemListener;
    /**
     * Fallback URL for getUrl and reload, captured by stopLoading and reload while the engine
     * still reports a URL.
     */
    public String lastUrl;
    public String referer = null;
    /**
     * True only between setReferer and the next header-path loadUrl.
     */
    public boolean refererPending = false;
    public int accentColor = 0;
    public int tabId = 0;
    /**
     * Set when a horizontal clamp happens during the current touch gesture, and reset on each
     * ACTION_DOWN.
     */
    public boolean overscrolled = false;
    public String acceptLanguage = null;
    public List<ActionItem> actionItems = null;

    public TabWebView(Context context) {
        super(context);
    }

    @Override
    public boolean canGoForward() {
        return historyOffset > 0 && super.canGoForward();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public int getFlags() {
        return flags;
    }

    public String getReferer() {
        return this.referer;
    }

    public int getTabId() {
        return this.tabId;
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        return url != null ? url : lastUrl;
    }

    @Override
    public void goBack() {
        // Example: after resetHistoryOffset, goBack raises the offset to 1, which allows one
        // goForward; that brings it back to 0 and blocks forward again. At MAX_VALUE the offset is
        // left alone, so it cannot overflow.
        if (historyOffset < Integer.MAX_VALUE && canGoBack()) {
            historyOffset++;
        }
        super.goBack();
    }

    @Override
    public void goForward() {
        if (canGoForward()) {
            historyOffset--;
        }
        super.goForward();
    }

    public void addFlags(int newFlags) {
        this.flags |= newFlags;
    }

    public void closeActionMode() {
        finishActionMode();
    }

    public final boolean touchEventBase(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void loadUrl(String url) {
        // Without flags, referer or language, no header map is built. Any nonzero flags value
        // takes the header path, even if no known bit is set.
        if (this.flags == 0 && this.referer == null && this.acceptLanguage == null) {
            super.loadUrl(url);
        } else {
            final HashMap<String, String> headers = new HashMap<>();
            // Bit 1 sends DNT, bit 2 sends Save-Data and bit 4 sends Sec-GPC. Bit 8 sends
            // X-Requested-With and X-Wap-Profile with empty values.
            if ((flags & 1) == 1) {
                headers.put("DNT", "1");
            }
            if ((flags & 2) == 2) {
                headers.put("Save-Data", "on");
            }
            if ((flags & 4) == 4) {
                headers.put("Sec-GPC", "1");
            }
            // the referer is only sent with the first load after it was set
            if (this.refererPending && this.referer != null) {
                // For URLs containing one fixed host fragment the header is withheld, but the
                // pending mark is still cleared.
                if (!url.contains(".aliyundrive.net/")) {
                    headers.put("Referer", this.referer);
                }
                this.refererPending = false;
            }
            if ((flags & 8) == 8) {
                headers.put("X-Requested-With", "");
                headers.put("X-Wap-Profile", "");
            }
            if (this.acceptLanguage != null) {
                headers.put("Accept-Language", this.acceptLanguage);
            }
            super.loadUrl(url, headers);
        }
    }

    public boolean isOverscrolled() {
        return overscrolled;
    }

    public void removeFlags(int oldFlags) {
        this.flags &= ~oldFlags;
    }

    public final void finishActionMode() {
        if (this.actionMode == null) {
            return;
        }
        this.actionMode.finish();
        this.actionMode = null;
    }

    public void resetHistoryOffset() {
        this.historyOffset = 0;
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The parent check limits the mark to views attached to a layout.
        if (clampedX && getParent() != null) {
            overscrolled = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // Each new touch starts unmarked, unless the view has no URL at all.
            overscrolled = getUrl() == null;
        }
        return super.onTouchEvent(event);
    }

    public final ActionMode prepareActionMode(ActionMode actionMode) {
        this.actionMode = actionMode;
        // Custom items run a script on the selection, so the menu is changed only when JavaScript
        // is enabled and items exist. The mode is stored first, so finishActionMode can end it
        // either way.
        if (actionMode != null && this.actionItems != null && !this.actionItems.isEmpty() && getSettings().getJavaScriptEnabled()) {
            Menu menu = actionMode.getMenu();
            if (menu != null) {
                boolean needCopy = false;
                int order = 0;
                // Walks the menu from last to first and compares titles case-insensitively with
                // the platform's localized Select All and Copy strings and with each action item's
                // title.
                int i = menu.size() - 1;
                while (true) {
                    if (i < 0) {
                        break;
                    }
                    MenuItem item = menu.getItem(i);
                    String title = item.getTitle() == null ? null : item.getTitle().toString();
                    if (title != null) {
                        if (title.equalsIgnoreCase(getContext().getString(android.R.string.selectAll))) {
                            // Added items take Select All's order; it stays 0 when no such entry
                            // exists.
                            order = item.getOrder();
                        } else if (title.equalsIgnoreCase(getContext().getString(android.R.string.copy))) {
                            // Type 0 items are added below only when a Copy entry was seen.
                            needCopy = true;
                        }
                        for (final ActionItem actionItem : this.actionItems) {
                            if (actionItem.getType() != 0 && title.equalsIgnoreCase(actionItem.getTitle())) {
                                // Type 1 hides a matching built-in entry, and type 2 keeps it but
                                // routes its click to the selection script.
                                if (actionItem.getType() == 1) {
                                    item.setVisible(false);
                                } else if (actionItem.getType() == 2) {
                                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem clickedItem) {
                                            runActionItem(TabWebView.this, actionItem);
                                            return true;
                                        }
                                    });
                                }
                            }
                        }
                    }
                    i--;
                }
                for (final ActionItem actionItem2 : this.actionItems) {
                    if (needCopy && actionItem2.getType() == 0) {
                        menu.add(0, actionItem2.getId(), order, actionItem2.getTitle()).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem clickedItem) {
                                runActionItem(TabWebView.this, actionItem2);
                                return true;
                            }
                        });
                    }
                }
                // invalidateContentRect exists only from API 23, so older versions skip it.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    actionMode.invalidateContentRect();
                }
            }
        }
        return actionMode;
    }

    public void clearHistoryOffset() {
        this.historyOffset = Integer.MAX_VALUE;
    }

    @Override
    public void reload() {
        // The engine's URL is checked here, not the overridden getUrl. If there is none, lastUrl
        // is loaded afresh through loadUrl, so the custom headers apply.
        String url = super.getUrl();
        if (url == null && this.lastUrl != null) {
            loadUrl(this.lastUrl);
        } else {
            if (this.lastUrl == null) {
                this.lastUrl = url;
            }
            super.reload();
        }
    }

    @Override
    public WebBackForwardList restoreState(Bundle state) {
        // The colour is read before the history is restored; a Bundle without COLOR keeps the
        // current accent.
        setAccentColor(state.getInt("COLOR", accentColor));
        return super.restoreState(state);
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        WebBackForwardList result = super.saveState(outState);
        // COLOR is written only when the engine saved history.
        if (result != null) {
            outState.putInt("COLOR", getAccentColor());
        }
        return result;
    }

    public void setAccentColor(int color) {
        this.accentColor = color;
    }

    public void setAcceptLanguageLocales(String locales) {
        // Empty input clears the header, so loadUrl can return to plain loads.
        if (TextUtils.isEmpty(locales)) {
            this.acceptLanguage = null;
            return;
        }
        // append en-US to ensure it's always in the list
        if (!locales.contains("en-US")) {
            locales += ",en-US";
        }
        // Example: "fr-FR,de" becomes "fr-FR,de,en-US" and yields
        // fr-FR,fr;q=0.9,de;q=0.8,en-US;q=0.7,en;q=0.6. Each new entry lowers the quality by 0.1,
        // but never below 0.1, and empty or repeated parts are skipped.
        String[] localeArray = locales.split(",");
        StringBuilder header = new StringBuilder();
        Set<String> uniqueLocales = new HashSet<>();
        float quality = 1.0f;
        for (int i = 0; i < localeArray.length; i++) {
            String locale = localeArray[i];
            if (locale == null || locale.isEmpty() || uniqueLocales.contains(locale)) {
                continue;
            }
            uniqueLocales.add(locale);
            quality = Math.max(0.1f, quality - 0.1f);
            header.append(',').append(locale);
            String rawLocale = locale.indexOf('-') > 0 ? locale.substring(0, locale.indexOf('-')) : locale;
            if (!locale.equals(rawLocale) && !uniqueLocales.contains(rawLocale)) {
                uniqueLocales.add(rawLocale);
                // The first locale carries no q value, and its base language shares the next
                // value. Later base languages get their own, lower value.
                if (i == 0) {
                    header.append(',').append(rawLocale);
                } else {
                    header.append(";q=")
                            .append(String.format(Locale.ROOT, "%.1f", quality))
                            .append(',')
                            .append(rawLocale);
                    quality = Math.max(0.1f, quality - 0.1f);
                }
            }
            header.append(";q=")
                    .append(String.format(Locale.ROOT, "%.1f", quality));
        }
        if (header.length() > 0) {
            // Removes the leading comma that each entry was prefixed with.
            header.deleteCharAt(0);
            this.acceptLanguage = header.toString();
        }
    }

    public void setActionItems(List<ActionItem> items) {
        this.actionItems = items;
    }

    public void setReferer(String referer) {
        // Anything but an http or https URL is dropped; a valid one is armed for a single use by
        // loadUrl.
        if (!URLUtil.isNetworkUrl(referer)) {
            referer = null;
        }
        this.referer = referer;
        this.refererPending = referer != null;
    }

    public void setTabId(int id) {
        this.tabId = id;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        return prepareActionMode(super.startActionMode(callback));
    }

    @Override
    public void stopLoading() {
        // The URL is kept before stopping, so getUrl and reload still have it if the engine later
        // reports none.
        String url = super.getUrl();
        if (url != null) {
            lastUrl = url;
        }
        super.stopLoading();
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        return prepareActionMode(super.startActionMode(callback, type));
    }

    public void setOnActionItemClickListener(ActionItemListener listener) {
        this.actionItemListener = listener;
    }

    public final void runSelectionScript(final ActionItem actionItem) {
        if (actionItemListener != null && actionItem != null) {
            // The script follows the focused element into nested frames until it reaches the
            // innermost window, and returns that window's selected text, or an empty string if any
            // access throws.
            evaluateJavascript("javascript:(function(){" +
                            "var win=window;" +
                            "try{while(true){var doc=win.document,active=doc.activeElement;" +
                            "if(active&&(active.tagName==='IFRAME'||active.tagName==='FRAME')){win=active.contentWindow;continue;}" +
                            "return win.getSelection?win.getSelection().toString():doc.getSelection?doc.getSelection().toString():" +
                            "doc.selection?doc.selection.createRange().text:'';}" +
                            "}catch(e){return '';}})();",
                    new ValueCallback<String>() {

                        public void onScriptResult(String result) {
                            String text = "";
                            // The value arrives as a JSON literal. A quoted string loses its
                            // quotes and has escaped quotes and backslashes unescaped, so "a\"b"
                            // becomes a"b. Anything else, including null or "", gives empty text.
                            if (result != null && result.length() > 2 && result.charAt(0) == '"') {
                                text = result.substring(1, result.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
                            }
                            getActionItemListener(TabWebView.this).onActionItemClick(actionItem, text);
                            dismissActionMode(TabWebView.this);
                        }

                        @Override
                        public void onReceiveValue(String result) {
                            onScriptResult(result);
                        }
                    }
            );
            // Finishes the selection mode after 100 ms if it still exists, so the menu can close
            // before the script result arrives. The weak reference keeps the pending task from
            // holding the mode.
            final WeakReference<ActionMode> actionModeRef = new WeakReference<>(actionMode);
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (actionModeRef.get() != null) dismissActionMode(TabWebView.this);
                }
            }, 100);
        }
    }

    /**
     * These static helpers let the anonymous listeners reach this view's members.
     */
    public static ActionItemListener getActionItemListener(TabWebView webView) {
        return webView.actionItemListener;
    }

    public static void dismissActionMode(TabWebView webView) {
        webView.finishActionMode();
    }

    public static void runActionItem(TabWebView webView, ActionItem actionItem) {
        webView.runSelectionScript(actionItem);
    }

}
