/*
 * Holds one tool call that a model asks for. It is parsed from an element of a message's
 * "tool_calls" array and written back by toJson when that message is sent again in a request. The
 * function name and arguments live in a nested ChatMessageToolCallFunction, which this class
 * parses and serializes through that class's own fromJson and toJson.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageToolCall {

    public String id;
    public ChatMessageToolCallFunction function;
    public String type;
    public int index;

    public static ChatMessageToolCall fromJson(JSONObject json) throws JSONException {
        ChatMessageToolCall toolCall = new ChatMessageToolCall();
        toolCall.setId(AssistantUtils.getOptionalString(json, "id"));
        JSONObject functionJson = json.optJSONObject("function");
        if (functionJson != null) {
            toolCall.setFunction(ChatMessageToolCallFunction.fromJson(functionJson));
        }
        toolCall.setType(AssistantUtils.getOptionalString(json, "type"));
        // index is read with a default of 0, but toJson never writes it, so it exists only on the
        // parsed side.
        toolCall.setIndex(json.optInt("index", 0));
        return toolCall;
    }


    public ChatMessageToolCallFunction getFunction() {
        return function;
    }


    public String getId() {
        return id;
    }


    public int getIndex() {
        return index;
    }


    public void setFunction(ChatMessageToolCallFunction function) {
        this.function = function;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public void setType(String type) {
        this.type = type;
    }


    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", this.id);
        ChatMessageToolCallFunction chatMessageToolCallFunction = this.function;
        // Without a function object the "function" key is omitted. A null id or type is likewise
        // dropped, because org.json's put removes the key for null values.
        if (chatMessageToolCallFunction != null) {
            obj.put("function", chatMessageToolCallFunction.toJson());
        }
        obj.put("type", this.type);
        return obj;
    }


    @Override
    public String toString() {
        return "ChatMessageToolCall{"
               + "id='" + id + "'"
               + ", function=" + function
               + ", type='" + type + "'"
               + ", index=" + index
               + '}';
    }
}
