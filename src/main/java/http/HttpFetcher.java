package http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.util.concurrent.Executor;

/**
 * One HTTP GET, run on the calling thread: it follows redirects itself (so the listener hears each
 * new location), lets the listener add request headers before each connect, and hands the open
 * connection to the listener with its status. cancel() may run on another thread; it disconnects
 * the open connection on the executor, so that a blocked read fails at once.
 */
public class HttpFetcher {
    public static final int MAX_REDIRECTS = 20;
    public static final int TIMEOUT_MILLIS = 30000;

    private final Executor executor;
    private URL url;
    private ConnectionListener listener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    public HttpFetcher(String url, Executor executor) throws MalformedURLException, GeneralSecurityException {
        this.url = new URL(url);
        this.executor = executor;
        String protocol = this.url.getProtocol();
        if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol)) {
            throw new MalformedURLException("Not an HTTP URL: " + url);
        }
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
        final HttpURLConnection open = connection;
        if (open != null) {
            executor.execute(open::disconnect);
        }
    }

    public void run() {
        HttpURLConnection current = null;
        try {
            for (int redirects = 0; ; redirects++) {
                if (cancelled) {
                    throw new java.io.InterruptedIOException("Canceled");
                }
                URLConnection opened = url.openConnection();
                if (!(opened instanceof HttpURLConnection)) {
                    throw new IOException("Not an HTTP connection: " + url);
                }
                current = (HttpURLConnection) opened;
                current.setInstanceFollowRedirects(false);
                current.setConnectTimeout(TIMEOUT_MILLIS);
                current.setReadTimeout(TIMEOUT_MILLIS);
                if (listener != null) {
                    listener.onPrepare(current);
                }
                connection = current;
                if (cancelled) {
                    throw new java.io.InterruptedIOException("Canceled");
                }
                int code = current.getResponseCode();
                if (isRedirect(code) && current.getHeaderField("Location") != null) {
                    if (redirects >= MAX_REDIRECTS) {
                        if (listener != null) {
                            listener.onTooManyRedirects();
                        }
                        return;
                    }
                    url = new URL(url, current.getHeaderField("Location"));
                    current.disconnect();
                    if (listener != null) {
                        listener.onRedirect(url.toString(), code == 301 || code == 308);
                    }
                    continue;
                }
                if (listener != null) {
                    listener.onResponse(current, code, current.getResponseMessage());
                }
                return;
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e);
            }
        } finally {
            connection = null;
            if (current != null) {
                current.disconnect();
            }
        }
    }

    private static boolean isRedirect(int code) {
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    /**
     * Hears one fetch: onPrepare before each connect (headers go on here), onRedirect with each
     * new location, then exactly one of onResponse, onTooManyRedirects or onError.
     */
    public interface ConnectionListener {
        void onPrepare(HttpURLConnection connection);

        void onRedirect(String url, boolean permanent);

        void onTooManyRedirects();

        void onResponse(HttpURLConnection connection, int responseCode, String message);

        void onError(IOException e);
    }
}
