/*
 * Represents one chat message with content, optional reasoning text, role, tool calls and a tool
 * call id, and converts it to and from org.json objects. fromJson reads every field, while toJson
 * writes all but reasoningContent, so a round trip drops that field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
    public String content;
    public String reasoningContent;
    public String role;
    public List toolCalls;
    public String toolCallId;

    /**
     * Leaves content and role null.
     */
    public ChatMessage() {
        this(null, null);
    }

    public ChatMessage(String content, String role) {
        this.content = content;
        this.role = role;
    }

    public static ChatMessage fromJson(JSONObject json) throws JSONException {
        ChatMessage chatMessage = new ChatMessage();

        chatMessage.setContent(AiPromptUtils.optStringOrNull(json, "content"));
        chatMessage.setReasoningContent(AiPromptUtils.optStringOrNull(json, "reasoning_content"));

        JSONArray toolCallsArray = json.optJSONArray("tool_calls");
        // toolCalls stays null unless the array is present and non-empty, and an element that is
        // not an object makes getJSONObject throw.
        if (toolCallsArray != null && toolCallsArray.length() > 0) {
            List toolCalls = new ArrayList();
            for (int i = 0; i < toolCallsArray.length(); i++) {
                toolCalls.add(ToolCall.fromJson(toolCallsArray.getJSONObject(i)));
            }
            chatMessage.setToolCalls(toolCalls);
        }

        chatMessage.setToolCallId(AiPromptUtils.optStringOrNull(json, "tool_call_id"));
        chatMessage.setRole(AiPromptUtils.optStringOrNull(json, "role"));

        return chatMessage;
    }

    /**
     * Other fields stay null, so toJson writes only role and content.
     */
    public static ChatMessage userMessage(String content) {
        ChatMessage message = new ChatMessage();
        message.setRole("user");
        message.setContent(content);
        return message;
    }

    public String getContent() {
        return this.content;
    }

    public String getReasoningContent() {
        return this.reasoningContent;
    }

    public String getRole() {
        return this.role;
    }

    /**
     * Returns the stored list itself, or null when none was set.
     */
    public List getToolCalls() {
        return this.toolCalls;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setReasoningContent(String reasoningContent) {
        this.reasoningContent = reasoningContent;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setToolCallId(String toolCallId) {
        this.toolCallId = toolCallId;
    }

    /**
     * The list is stored as given, not copied.
     */
    public void setToolCalls(List toolCalls) {
        this.toolCalls = toolCalls;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, putting a null value removes the key, so null content or role is omitted
        // rather than written as null.
        json.put("content", this.content);
        json.put("role", this.role);

        // An empty list is treated like null and writes no tool_calls key.
        if (this.toolCalls != null && !this.toolCalls.isEmpty()) {
            JSONArray toolCallsArray = new JSONArray();
            for (ToolCall toolCall : (List<ToolCall>) this.toolCalls) {
                toolCallsArray.put(toolCall.toJson());
            }
            json.put("tool_calls", toolCallsArray);
        }

        if (this.toolCallId != null) {
            json.put("tool_call_id", this.toolCallId);
        }

        return json;
    }

    @Override
    public String toString() {
        // Includes reasoningContent and toolCallId, which are printed even when null.
        return "ChatMessage{content='" + this.content + "', reasoningContent='" + this.reasoningContent + "', role='" + this.role + "', toolCalls=" + this.toolCalls + ", toolCallId='" + this.toolCallId + "'}";
    }
}
