// Stand-in for com.launchdarkly.eventsource.MessageEvent (okhttp-eventsource), with the member
// app.chat.CopilotChatClient reads.
package com.launchdarkly.eventsource;

/**
 * One dispatched server-sent event: the data lines joined with "\n".
 */
public class MessageEvent {
    private final String data;

    public MessageEvent(String data) {
        this.data = data;
    }

    public String data() {
        return data;
    }
}
