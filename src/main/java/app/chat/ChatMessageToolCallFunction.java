/*
 * Holds the name and argument string of a requested tool call, nested inside ChatMessageToolCall.
 * fromJson and toJson map the two fields one to one onto the "name" and "arguments" keys.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageToolCallFunction {

    public String name;
    public String arguments;


    public ChatMessageToolCallFunction() {
    }


    public ChatMessageToolCallFunction(String name, String arguments) {
        this.name = name;
        this.arguments = arguments;
    }


    public static ChatMessageToolCallFunction fromJson(JSONObject json) throws JSONException {
        ChatMessageToolCallFunction function = new ChatMessageToolCallFunction();
        function.setName(AssistantUtils.getOptionalString(json, "name"));
        // arguments is kept as the raw string from the response and is not parsed here, so
        // interpreting its contents is left to the caller.
        function.setArguments(AssistantUtils.getOptionalString(json, "arguments"));
        return function;
    }


    public String getArguments() {
        return arguments;
    }


    public String getName() {
        return name;
    }


    public void setArguments(String arguments) {
        this.arguments = arguments;
    }


    public void setName(String name) {
        this.name = name;
    }


    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", this.name);
        // A null name or arguments makes put remove that key, so the output can lack either one.
        json.put("arguments", this.arguments);
        return json;
    }


    @Override
    public String toString() {
        return "ChatMessageToolCallFunction{"
               + "name='" + name + "'"
               + ", arguments='" + arguments + "'"
               + '}';
    }

}
