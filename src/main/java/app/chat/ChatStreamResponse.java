/*
 * Immutable event passed along while a streamed chat reply is produced, pairing a status code with
 * an optional message, finish reason and error. The factory methods fix the status: ofDone uses 0,
 * ofStreaming uses 1, ofError and ofErrorMessage use 100, and ofStatus takes any code the caller
 * chooses.
 */
package app.chat;

public class ChatStreamResponse {

    public static ChatStreamResponse ofStatus(int status, Throwable throwable) {
        return new ChatStreamResponse(status, null, null, throwable);
    }


    public static ChatStreamResponse ofError(Throwable throwable) {
        return new ChatStreamResponse(100, null, null, throwable);
    }


    public static ChatStreamResponse ofErrorMessage(ChatMessage chatMessage, String finishReason, Throwable throwable) {
        return new ChatStreamResponse(100, chatMessage, finishReason, throwable);
    }


    public static ChatStreamResponse ofStreaming(ChatMessage chatMessage, String finishReason) {
        // Streaming events never carry a throwable.
        return new ChatStreamResponse(1, chatMessage, finishReason, null);
    }


    public static ChatStreamResponse ofDone(ChatMessage chatMessage) {
        // A done event carries the final message but no finish reason or error.
        return new ChatStreamResponse(0, chatMessage, null, null);
    }


    public final int status; // 0=DONE, 1=STREAMING, others=FAILED
    public final ChatMessage chatMessage;
    public final String finishReason;
    public final Throwable throwable;


    public ChatStreamResponse(int status, ChatMessage chatMessage, String finishReason, Throwable throwable) {
        this.status = status;
        this.chatMessage = chatMessage;
        this.finishReason = finishReason;
        this.throwable = throwable;
    }


    public ChatMessage getChatMessage() {
        return chatMessage;
    }


    public String getFinishReason() {
        return finishReason;
    }


    public int getStatus() {
        return status;
    }


    public Throwable getThrowable() {
        return throwable;
    }


    public boolean isPending() {
        // Any status other than 0 or 1 counts as pending, so the failure code 100 from ofError
        // also makes this return true. Use getThrowable or getStatus to tell a failure apart.
        return !isStreaming() && !isDone();
    }


    public boolean isStreaming() {
        return status == 1;
    }


    public boolean isDone() {
        return status == 0;
    }


    @Override
    public String toString() {
        return "ChatStreamResponse{"
               + "status=" + status
               + ", chatMessage=" + chatMessage
               + ", finishReason='" + finishReason + "'"
               + ", throwable=" + throwable
               + '}';
    }
}
