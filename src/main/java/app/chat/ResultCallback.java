package app.chat;

/**
 * Receives each result of a chat stream: progress, the final message, or a failed status.
 */
public interface ResultCallback {
    void onResult(ChatStreamResponse response);
}
