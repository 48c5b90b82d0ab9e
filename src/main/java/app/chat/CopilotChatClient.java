/*
 * Sends chat-completion requests to a /chat/completions endpoint, either as one blocking HTTP call
 * or as a server-sent-event stream. Both paths first check the session with isInvalidBackend. Then
 * buildRequest turns the session's title into the URL and its description into a bearer token. The
 * blocking path parses the whole reply. The streaming path hands an EventHandler to an
 * EventSource; the handler merges each delta into one growing ChatMessage and reports it through
 * the ResultCallback. One stream at a time is held in the eventSource field, and the handler and
 * closeStream clear that field when they close the stream.
 */
package app.chat;

import app.bookmarks2.UrlHelper;

import com.launchdarkly.eventsource.EventSource;
import com.launchdarkly.eventsource.ReadyState;
import com.launchdarkly.eventsource.UnsuccessfulResponseException;

import com.launchdarkly.eventsource.EventHandler;
import com.launchdarkly.eventsource.MessageEvent;

import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;

import logging.Logger;

public class CopilotChatClient {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public com.launchdarkly.eventsource.Logger logger = null;
    /**
     * The current stream, or null when none is open. streamRequest replaces it, and the handler
     * and closeStream set it back to null after closing it.
     */
    public EventSource eventSource;
    /**
     * Shared by blocking calls and streams, with 30 s connect and read timeouts and a 60 s write
     * timeout.
     */
    public final OkHttpClient httpClient;

    public CopilotChatClient() {
        this.httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .readTimeout(30, java.util.concurrent.TimeUnit.SECONDS)
                .writeTimeout(60, java.util.concurrent.TimeUnit.SECONDS)
                .build();
    }

    /**
     * Returns true only if the stream was still connecting when it was closed, and false when
     * there was no stream. Clearing the field also makes a later onError from that stream's
     * handler return without reporting.
     */
    public boolean closeStream() {
        boolean connecting = false;
        if (eventSource != null) {
            connecting = eventSource.readyState() == ReadyState.CONNECTING;

            eventSource.close();
            eventSource = null;
        }

        return connecting;
    }

    public ChatCompletion complete(ChatSessionInfo provider, String modelId, List<ChatMessage> messages) throws IOException, JSONException {
        return this.completeSync(provider, modelId, messages, null);
    }

    /**
     * A bad session throws IllegalArgumentException before any network call. Any status other than
     * 200, or a 200 with no body, throws UnsuccessfulResponseException with the code and the body
     * text if there is one. The try-with-resources closes the response in every case.
     */
    public ChatCompletion completeSync(ChatSessionInfo provider, String modelId, List<ChatMessage> messages, List<ChatRequestTool> tools) throws IOException, JSONException {
        if (isInvalidBackend(provider)) {
            throw new IllegalArgumentException("Invalid backend");
        }

        Request request = this.buildRequest(provider, modelId, messages, false, tools);
        try (Response response = this.httpClient.newCall(request).execute()) {
            if (response.code() == 200 && response.body() != null) {
                return ChatCompletion.fromJsonString(response.body().string());
            }

            String body = null;
            if (response.body() != null) {
                body = response.body().string();
            }

            throw new UnsuccessfulResponseException(response.code(), body);
        }
    }

    public void streamComplete(ChatSessionInfo provider,
                               String modelId,
                               List<ChatMessage> messages,
                               List<ChatRequestTool> tools,
                               ResultCallback callback) {
        this.streamRequest(provider, modelId, messages, tools, callback);
    }

    public final Request buildRequest(ChatSessionInfo provider, String modelId, List<ChatMessage> messages, boolean stream, List<ChatRequestTool> tools) {
        String url = provider.getTitle();

        if (!url.endsWith("/chat/completions")) {
            if (url.charAt(url.length() - 1) == '/') {
                url += "chat/completions";
            } else {
                url += "/chat/completions";
            }
        }

        ChatRequest req = new ChatRequest(modelId, messages, stream, 0.5, tools);
        String postBody;
        // If serialization throws, the error is logged and the request is sent with an empty body
        // instead of failing here.
        try {
            postBody = req.toJsonString();
        } catch (Exception e) {
            Logger.error(e);
            postBody = "";
        }
        RequestBody body = RequestBody.create(JSON_MEDIA_TYPE, postBody);

        return new Request.Builder()
                .url(url)
                .header("Authorization", "Bearer " + provider.getDescription())
                .post(body)
                .build();
    }

    /**
     * Built once and cached in the field. Debug and warn messages are dropped, and only info
     * messages reach the application Logger.
     */
    public com.launchdarkly.eventsource.Logger getLogger() {
        if (this.logger != null) {
            return this.logger;
        }

        return this.logger = new com.launchdarkly.eventsource.Logger() {
            @Override
            public void debug(String format, Object arg1, Object arg2) {
            }

            @Override
            public void debug(String format, Object arg) {
            }

            @Override
            public void warn(String message) {
            }

            @Override
            public void info(String message) {
                Logger.info(message);
            }
        };
    }

    /**
     * Returns true for a null session, for a title that UrlHelper accepts as neither an
     * HTTP-scheme URL nor a file URL, or for a missing or empty token.
     */
    public final boolean isInvalidBackend(ChatSessionInfo backend) {
        if (backend == null) {
            return true;
        }

        UrlHelper urlHelper = UrlHelper.INSTANCE;
        boolean isValidUrl = urlHelper.isHttpScheme(backend.getTitle()) || urlHelper.isFileUrl(backend.getTitle());
        if (!isValidUrl){
            return true;
        }

        String token = backend.getDescription();
        if (token == null || token.isEmpty()) {
            return true;
        }

        // the token is sent in a header, so control characters (except tab) and non-ASCII are rejected
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            // DEL (0x7f) and everything above it also fail. For example, "a\tb" passes, while
            // "abc\n" and "é" (0xe9) are rejected.
            if ((c <= 0x1f && c != '\t') || c >= 0x7f) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns at once and never throws for a bad session; that case goes to the callback with
     * status 104. Otherwise the previous stream is closed, and a new handler with its own merge
     * state is started on a fresh EventSource.
     */
    public final void streamRequest(ChatSessionInfo provider,
                                    String modelId,
                                    List<ChatMessage> messages,
                                    List<ChatRequestTool> tools,
                                    final ResultCallback callback) {
        if (this.isInvalidBackend(provider)) {
            callback.onResult(ChatStreamResponse.ofStatus(104, new IllegalArgumentException("Invalid backend")));
            return;
        }

        Request request = this.buildRequest(provider, modelId, messages, true, tools);

        if (this.eventSource != null) {
            this.eventSource.close();
        }

        // message is the reply merged so far, and lastEmitTime throttles progress callbacks. done
        // records that a final or error result was already sent, and threadId keeps the last
        // non-empty finish reason seen.
        EventHandler handler = new EventHandler() {
            public ChatMessage message;
            public long lastEmitTime;
            public boolean done = false;
            public String threadId = null;

            @Override
            public void onOpen() {
            }

            @Override
            public void onClosed() {
                // If the stream ends before [DONE] or an error was reported, the partial message
                // is sent as an error result with no exception.
                if (!done) {
                    callback.onResult(ChatStreamResponse.ofErrorMessage(this.message, threadId, null));
                }
            }

            @Override
            public void onMessage(String event, MessageEvent e) {
                String data = e.data();
                // The [DONE] marker sends the merged message and closes the stream; done then
                // keeps onClosed silent. Empty data lines are ignored.
                if (data.equals("[DONE]")) {
                    done = true;
                    callback.onResult(ChatStreamResponse.ofStreaming(this.message, threadId));
                    eventSource.close();
                    eventSource = null;
                } else if (!data.isEmpty()) {
                    try {
                        ChatCompletionDelta delta = ChatCompletionDelta.fromJsonString(data);
                        // Only the first choice is merged. A chunk with no choices is skipped
                        // entirely, including the progress callback.
                        if (!delta.getChoices().isEmpty()) {
                            ChatMessage ms = delta.getChoices().get(0).getDelta();
                            String finishReason = delta.getChoices().get(0).getFinishReason();

                            if(finishReason != null && !finishReason.isEmpty()){
                                threadId = finishReason;
                            }

                            if (message == null) {
                                message = new ChatMessage();
                                message.setRole(ms.getRole());
                            }

                            // Starting from "" keeps the first fragment from being prefixed with
                            // "null". The same applies to reasoning text below.
                            if (ms.getContent() != null) {
                                if (message.getContent() == null) {
                                    message.setContent("");
                                }

                                message.setContent(message.getContent() + ms.getContent());
                            }

                            if (ms.getReasoningContent() != null) {
                                if (message.getReasoningContent() == null) {
                                    message.setReasoningContent("");
                                }

                                message.setReasoningContent(message.getReasoningContent() + ms.getReasoningContent());
                            }

                            // Fragments are keyed by index, and a blank call of type function is
                            // added for an index not yet present. Each id, name and argument
                            // fragment is then appended to that call, so argument pieces {"q": and
                            // "x"} for index 0 merge into {"q":"x"}.
                            if (ms.getToolCalls() != null) {
                                if (message.getToolCalls() == null) {
                                    message.setToolCalls(new java.util.ArrayList<>());
                                }

                                List<ChatMessageToolCall> toolCalls = message.getToolCalls();
                                List<ChatMessageToolCall> deltaToolCalls = ms.getToolCalls();
                                for (ChatMessageToolCall call : deltaToolCalls) {
                                    if (toolCalls.size() <= call.getIndex()) {
                                        ChatMessageToolCall newCall = new ChatMessageToolCall();
                                        newCall.setIndex(call.getIndex());
                                        newCall.setId("");
                                        newCall.setType("function");
                                        newCall.setFunction(new ChatMessageToolCallFunction("", ""));
                                        toolCalls.add(newCall);
                                    }

                                    ChatMessageToolCall mc = toolCalls.get(call.getIndex());
                                    if (call.getId() != null) {
                                        mc.setId(mc.getId() + call.getId());
                                    }

                                    if (call.getFunction() != null) {
                                        if (call.getFunction().getName() != null) {
                                            mc.getFunction().setName(mc.getFunction().getName() + call.getFunction().getName());
                                        }

                                        if (call.getFunction().getArguments() != null) {
                                            mc.getFunction().setArguments(mc.getFunction().getArguments() + call.getFunction().getArguments());
                                        }
                                    }
                                }
                            }

                            // Progress is sent at most once per 50 ms and more. Chunks at 1000,
                            // 1030 and 1060 ms emit at 1000 and 1060 only. Skipped updates are not
                            // lost, since message keeps growing and the [DONE] result carries all
                            // of it.
                            long ts = System.currentTimeMillis();
                            if (ts - lastEmitTime > 50) {
                                lastEmitTime = ts;
                                callback.onResult(ChatStreamResponse.ofDone(this.message));
                            }
                        }
                    } catch (Exception e1) {
                        // A chunk that fails to parse or merge ends the stream with an error
                        // result, unless the stream was already closed.
                        Logger.error(e1);
                        if (eventSource != null) {
                            done = true;
                            callback.onResult(ChatStreamResponse.ofErrorMessage(this.message, threadId, e1));
                            eventSource.close();
                            eventSource = null;
                        }
                    }
                }
            }

            @Override
            public void onComment(String name) {
            }

            @Override
            public void onError(Throwable e) {
                // A null field means the stream was already closed by [DONE], by a chunk error or
                // by closeStream, so nothing is reported twice.
                if (eventSource == null) {
                    return;
                }

                done = true;
                Logger.error(e);
                callback.onResult(ChatStreamResponse.ofErrorMessage(this.message, threadId, e));
                eventSource.close();
                eventSource = null;
            }
        };

        // Only the URL, body, headers and method of the OkHttp request are copied. The EventSource
        // makes the call itself on the shared client.
        this.eventSource = new EventSource.Builder(handler, request.url())
                .body(request.body())
                .headers(request.headers())
                .method(request.method())
                .client(this.httpClient)
                .logger(this.getLogger())
                .build();
        this.eventSource.start();
    }
}
