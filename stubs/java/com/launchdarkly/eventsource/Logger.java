// Stand-in for com.launchdarkly.eventsource.Logger (okhttp-eventsource), with the members
// app.chat.CopilotChatClient's logger overrides.
package com.launchdarkly.eventsource;

public interface Logger {
    void debug(String format, Object arg);

    void debug(String format, Object arg1, Object arg2);

    void info(String message);

    void warn(String message);
}
