/*
 * Receives the outcome of one connection test started by addNewConfig: only its first result is
 * used, after which the stream is cancelled, and the result is shown on the UI thread only if no
 * newer test has started.
 */
package app.apiconfig;

import app.chat.ChatStreamResponse;
import app.chat.ResultCallback;

import app.util.ThreadUtils;

public class TestCallback implements ResultCallback {

    public final ApiConfigFragment fragment;
    public final int requestId;
    public boolean completed;

    public TestCallback(ApiConfigFragment fragment, int requestId) {
        this.fragment = fragment;
        this.requestId = requestId;
        this.completed = false;
    }

    @Override
    public void onResult(ChatStreamResponse response) {
        if (completed) return;
        completed = true;
        fragment.repository.cancelStream();

        // Results of a superseded test request are not shown
        if (requestId != fragment.requestCounter) return;

        ThreadUtils.runOnUiThread(fragment, () -> fragment.showTestResult(response));
    }
}
