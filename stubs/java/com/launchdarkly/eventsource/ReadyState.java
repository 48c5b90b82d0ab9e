// Stand-in for com.launchdarkly.eventsource.ReadyState (okhttp-eventsource): no served version has
// the API app.chat.CopilotChatClient calls, so this folder holds the members it uses.
package com.launchdarkly.eventsource;

/**
 * The states of an EventSource, from built (RAW) to closed by its owner (SHUTDOWN).
 */
public enum ReadyState {
    RAW,
    CONNECTING,
    OPEN,
    CLOSED,
    SHUTDOWN
}
