package sitedata;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-host answers to certificate errors for this run: the choice remembered from the SSL warning
 * dialog (1 proceed, 2 cancel) and the handlers waiting while a dialog for the host is showing.
 */
public final class SslPolicy {
    private static final SslPolicy INSTANCE = new SslPolicy();

    private final Map<String, Integer> decisions = new HashMap<>();
    private final Map<String, List<SslErrorHandler>> pending = new HashMap<>();

    public static SslPolicy getInstance() {
        return INSTANCE;
    }

    /** The remembered choice for the host, 0 when there is none. */
    public synchronized int decide(String host) {
        Integer decision = decisions.get(host);
        return decision == null ? 0 : decision;
    }

    public synchronized void remember(String host, int decision) {
        decisions.put(host, decision);
    }

    /**
     * Queues the handler for the host. True when a dialog for the host is already showing, so the
     * caller shows none; false when this handler opens the queue and the caller shows the dialog.
     */
    public synchronized boolean tryHandle(String host, SslError error, SslErrorHandler handler) {
        List<SslErrorHandler> handlers = pending.get(host);
        boolean waiting = handlers != null;
        if (!waiting) {
            handlers = new ArrayList<>();
            pending.put(host, handlers);
        }
        handlers.add(handler);
        return waiting;
    }

    /** Removes and returns every handler queued for the host, null when none were. */
    public synchronized List<SslErrorHandler> takePending(String host, SslError error) {
        return pending.remove(host);
    }
}
