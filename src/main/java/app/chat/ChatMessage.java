/*
 * Represents one chat message in both directions. fromJson reads a message or a streamed delta
 * from a response, userMessage builds an outgoing user turn, and toJson serializes a message for a
 * ChatRequest. Tool calls are kept as a raw List of ChatMessageToolCall and converted element by
 * element in each direction. The two directions differ: fromJson reads reasoningContent, but
 * toJson never writes it.
 */
package app.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

    public String content;
    public String reasoningContent;
    public String role;
    public String toolCallId;
    public List toolCalls;


    public static ChatMessage userMessage(String content) {
        ChatMessage message = new ChatMessage();
        message.setRole("user");
        message.setContent(content);
        return message;
    }


    public static ChatMessage fromJson(JSONObject json) throws JSONException {
        ChatMessage message = new ChatMessage();
        message.setContent(AssistantUtils.getOptionalString(json, "content"));
        message.setReasoningContent(AssistantUtils.getOptionalString(json, "reasoning_content"));
        JSONArray toolCallsArray = json.optJSONArray("tool_calls");
        // An absent or empty "tool_calls" array leaves toolCalls null, so fromJson never produces
        // an empty list.
        if (toolCallsArray != null && toolCallsArray.length() > 0) {
            List toolCalls = new ArrayList();
            int length = toolCallsArray.length();
            for (int i = 0; i < length; i++) {
                // Each element must be a JSON object; otherwise getJSONObject throws and the whole
                // message fails to parse.
                toolCalls.add(ChatMessageToolCall.fromJson(toolCallsArray.getJSONObject(i)));
            }
            message.setToolCalls(toolCalls);
        }
        message.setToolCallId(AssistantUtils.getOptionalString(json, "tool_call_id"));
        message.setRole(AssistantUtils.getOptionalString(json, "role"));
        return message;
    }


    public ChatMessage(String content, String role) {
        this.content = content;
        this.role = role;
    }


    /**
     * Both fields start null, so fromJson depends on its setters to fill every field it reads.
     */
    public ChatMessage() {
        this(null, null);
    }


    public String getContent() {
        return content;
    }


    public String getReasoningContent() {
        return reasoningContent;
    }


    public String getRole() {
        return role;
    }


    public List getToolCalls() {
        return toolCalls;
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


    public void setToolCalls(List toolCalls) {
        this.toolCalls = toolCalls;
    }


    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // In org.json, putting a null value removes the key, so a null content or role is left out
        // of the output instead of being written as JSON null.
        json.put("content", content);
        json.put("role", role);
        if (toolCalls != null && !toolCalls.isEmpty()) {
            JSONArray toolCallsArray = new JSONArray();
            // Each element is cast to ChatMessageToolCall, so any other element type fails here
            // with ClassCastException.
            for (Iterator it = toolCalls.iterator(); it.hasNext(); ) {
                toolCallsArray.put(((ChatMessageToolCall) it.next()).toJson());
            }
            json.put("tool_calls", toolCallsArray);
        }
        if (toolCallId != null) {
            json.put("tool_call_id", toolCallId);
        }
        return json;
    }


    @Override
    public String toString() {
        return "ChatMessage{"
               + "content='" + content + "'"
               + ", reasoningContent='" + reasoningContent + "'"
               + ", role='" + role + "'"
               + ", toolCalls=" + toolCalls
               + ", toolCallId='" + toolCallId + "'"
               + '}';
    }

}
