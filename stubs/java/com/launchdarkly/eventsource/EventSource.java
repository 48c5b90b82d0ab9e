// Stand-in for com.launchdarkly.eventsource.EventSource (okhttp-eventsource): no served version has
// the Builder, handler and logger that app.chat.CopilotChatClient calls, so this class reads a
// server-sent event stream over OkHttp with those members only. It does not reconnect.
package com.launchdarkly.eventsource;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

/**
 * Sends one request and dispatches the events of its text/event-stream response to the handler,
 * on a thread of its own. A non-success status reaches onError as UnsuccessfulResponseException;
 * the end of the stream reaches onClosed. After close() the handler hears nothing more but the
 * onClosed of an open stream.
 */
public class EventSource {
    private final EventHandler handler;
    private final Request request;
    private final OkHttpClient client;
    private final Logger logger;
    private final AtomicReference<ReadyState> state = new AtomicReference<>(ReadyState.RAW);
    private volatile Call call;

    EventSource(Builder builder) {
        this.handler = builder.handler;
        this.client = builder.client != null ? builder.client : new OkHttpClient();
        this.logger = builder.logger;
        Request.Builder request = new Request.Builder().url(builder.url).method(builder.method, builder.body);
        if (builder.headers != null) {
            request.headers(builder.headers);
        }
        this.request = request.header("Accept", "text/event-stream").header("Cache-Control", "no-cache").build();
    }

    public ReadyState readyState() {
        return state.get();
    }

    public void start() {
        if (!state.compareAndSet(ReadyState.RAW, ReadyState.CONNECTING)) {
            return;
        }
        info("Starting EventSource client using URI: " + request.url());
        call = client.newCall(request);
        Thread thread = new Thread(this::run, "EventSource");
        thread.setDaemon(true);
        thread.start();
    }

    public void close() {
        ReadyState previous = state.getAndSet(ReadyState.SHUTDOWN);
        if (previous == ReadyState.SHUTDOWN) {
            return;
        }
        info("closing EventSource");
        if (call != null) {
            call.cancel();
        }
        if (previous == ReadyState.OPEN) {
            try {
                handler.onClosed();
            } catch (Exception e) {
                handler.onError(e);
            }
        }
    }

    private void run() {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                String text = body != null ? body.string() : null;
                fail(new UnsuccessfulResponseException(response.code(), text));
                return;
            }
            if (!state.compareAndSet(ReadyState.CONNECTING, ReadyState.OPEN)) {
                return;
            }
            handler.onOpen();
            if (body != null) {
                read(body.source());
            }
            if (state.compareAndSet(ReadyState.OPEN, ReadyState.CLOSED)) {
                handler.onClosed();
            }
        } catch (Exception e) {
            fail(e);
        }
    }

    // Lines per the event-stream format: "field: value", ":" comments, a blank line dispatches.
    private void read(BufferedSource source) throws Exception {
        StringBuilder data = null;
        String event = "message";
        String line;
        while (state.get() == ReadyState.OPEN && (line = source.readUtf8Line()) != null) {
            if (line.isEmpty()) {
                if (data != null) {
                    handler.onMessage(event, new MessageEvent(data.toString()));
                }
                data = null;
                event = "message";
            } else if (line.startsWith(":")) {
                handler.onComment(line.substring(1).trim());
            } else {
                int colon = line.indexOf(':');
                String field = colon < 0 ? line : line.substring(0, colon);
                String value = colon < 0 ? "" : line.substring(colon + 1);
                if (value.startsWith(" ")) {
                    value = value.substring(1);
                }
                if (field.equals("data")) {
                    data = data == null ? new StringBuilder(value) : data.append('\n').append(value);
                } else if (field.equals("event")) {
                    event = value;
                }
            }
        }
        if (data != null && state.get() == ReadyState.OPEN) {
            handler.onMessage(event, new MessageEvent(data.toString()));
        }
    }

    private void fail(Throwable t) {
        ReadyState current = state.get();
        if (current == ReadyState.SHUTDOWN) {
            return;
        }
        if (state.compareAndSet(current, ReadyState.CLOSED)) {
            if (logger != null) {
                logger.warn("EventSource error: " + t);
            }
            handler.onError(t);
        }
    }

    private void info(String message) {
        if (logger != null) {
            logger.info(message);
        }
    }

    public static final class Builder {
        private final EventHandler handler;
        private final HttpUrl url;
        private RequestBody body;
        private Headers headers;
        private String method = "GET";
        private OkHttpClient client;
        private Logger logger;

        public Builder(EventHandler handler, HttpUrl url) {
            this.handler = handler;
            this.url = url;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Builder headers(Headers headers) {
            this.headers = headers;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder logger(Logger logger) {
            this.logger = logger;
            return this;
        }

        public EventSource build() {
            return new EventSource(this);
        }
    }
}
