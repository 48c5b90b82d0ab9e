// Stand-in for com.launchdarkly.eventsource.UnsuccessfulResponseException (okhttp-eventsource),
// with the response text app.chat.AssistantUtils shows beside the status.
package com.launchdarkly.eventsource;

import java.io.IOException;

/**
 * An HTTP response whose status was not a success, with its body text (null when it had none).
 */
public class UnsuccessfulResponseException extends IOException {
    private final int code;
    private final String response;

    public UnsuccessfulResponseException(int code, String response) {
        super("Unsuccessful response code received from stream: " + code);
        this.code = code;
        this.response = response;
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }
}
