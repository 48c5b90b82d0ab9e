// Stand-in for com.launchdarkly.eventsource.EventHandler (okhttp-eventsource), as
// app.chat.CopilotChatClient implements it.
package com.launchdarkly.eventsource;

/**
 * Receives what an EventSource reads, on the source's reading thread.
 */
public interface EventHandler {
    void onOpen() throws Exception;

    void onClosed() throws Exception;

    void onMessage(String event, MessageEvent messageEvent) throws Exception;

    void onComment(String comment) throws Exception;

    void onError(Throwable t);
}
