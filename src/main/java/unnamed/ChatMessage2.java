/*
 * Mutable record of one chat message in a thread. Its factory methods stamp a fresh random UUID, a
 * role of "user", "assistant" or "system", and equal creation and update times. toChatItem
 * converts it to a ChatMessage that carries only role and content.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.UUID;

public class ChatMessage2 {
    public String id;
    public String threadId;
    public String content;
    public String reasoningContent;
    public String role;
    public int flags;
    public long createdAt;
    public long updatedAt;

    public ChatMessage2() {

    }

    @NonNull
    public static ChatMessage2 createUserMessage(String content, String threadId) {
        return create(content, "user", threadId);
    }

    @NonNull
    public static ChatMessage2 createAssistantMessage(String content, String threadId) {
        return create(content, "assistant", threadId);
    }

    @NonNull
    public static ChatMessage2 createSystemMessage(String content, String threadId) {
        return create(content, "system", threadId);
    }

    @NonNull
    public static ChatMessage2 create(String content, String role, String threadId) {
        ChatMessage2 message = new ChatMessage2();
        // Every call gets a new random UUID, so two messages with equal content and thread are
        // still distinct.
        message.setId(UUID.randomUUID().toString());
        message.setThreadId(threadId);
        message.setRole(role);
        message.setContent(content);
        message.setCreatedAt(System.currentTimeMillis());
        // updatedAt is copied from createdAt, so both hold the same millisecond at creation.
        message.setUpdatedAt(message.getCreatedAt());
        return message;
    }

    @NonNull
    public String getContent() {
        // @NonNull is not enforced here: a message built with the no-argument constructor has null
        // content and role until they are set.
        return content;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getFlags() {
        return flags;
    }

    public String getId() {
        return id;
    }

    public String getReasoningContent() {
        return reasoningContent;
    }

    @NonNull
    public String getRole() {
        return role;
    }

    public String getThreadId() {
        return threadId;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReasoningContent(String reasoningContent) {
        this.reasoningContent = reasoningContent;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @NonNull
    public ChatMessage toChatItem() {
        // Id, thread, reasoning content, flags and timestamps are all dropped in the conversion.
        ChatMessage message = new ChatMessage();
        message.setRole(role);
        message.setContent(this.content);
        return message;
    }

    @Override
    public String toString() {
        // Includes the full content and reasoning text, so the output grows with the message.
        return "CopilotMessage{" +
                "id='" + id + '\'' +
                ", threadId='" + threadId + '\'' +
                ", content='" + content + '\'' +
                ", reasoningContent='" + reasoningContent + '\'' +
                ", role='" + role + '\'' +
                ", flags=" + flags +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                '}';
    }
}
