/*
 * Holds one stored chat message: its thread, role, visible and reasoning text, flags and
 * timestamps. The static factories fix the role to assistant, system or user, and they fill the id
 * and times through createMessage. toRequestMessage turns a stored message into a ChatMessage, the
 * type the chat client's requests carry.
 */
package app.chat;

import java.util.UUID;

public class CopilotMessage {
    public String id;
    public String threadId;
    public String content;
    public String reasoningContent;
    public String role;
    public int flags;
    public long createdAt;
    public long updatedAt;

    public static CopilotMessage createAssistantMessage(String content, String threadId) {
        return createMessage(content, "assistant", threadId);
    }

    /**
     * Every factory goes through here. It assigns a random UUID id and sets createdAt and
     * updatedAt to the same current time in milliseconds. Flags and reasoningContent keep their
     * defaults, 0 and null.
     */
    public static CopilotMessage createMessage(String content, String role, String threadId) {
        CopilotMessage message = new CopilotMessage();
        message.setId(UUID.randomUUID().toString());
        message.setThreadId(threadId);
        message.setRole(role);
        message.setContent(content);
        message.setCreatedAt(System.currentTimeMillis());
        message.setUpdatedAt(message.getCreatedAt());

        return message;
    }

    public static CopilotMessage createSystemMessage(String content, String threadId) {
        return createMessage(content, "system", threadId);
    }

    public static CopilotMessage createUserMessage(String content, String threadId) {
        return createMessage(content, "user", threadId);
    }

    public String getContent() {
        return this.content;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getId() {
        return this.id;
    }

    public String getReasoningContent() {
        return this.reasoningContent;
    }

    public String getRole() {
        return this.role;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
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

    /**
     * Copies only the role and content. The id, thread, reasoning text, flags and timestamps are
     * left out of the request form.
     */
    public ChatMessage toRequestMessage() {
        ChatMessage message = new ChatMessage();
        message.setRole(this.role);
        message.setContent(this.content);

        return message;
    }

    /**
     * String fields are quoted, so a null content prints as content='null'.
     */
    public String toString() {
        return "CopilotMessage{id='" + this.id + "', threadId='" + this.threadId + "', content='" + this.content + "', reasoningContent='" + this.reasoningContent + "', role='" + this.role + "', flags=" + this.flags + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + "}";
    }
}
