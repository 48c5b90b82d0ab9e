/*
 * Holds one tool call's function name and its arguments as a raw string, converting to and from a
 * JSONObject with matching "name" and "arguments" keys.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolCallFunction {
    public String arguments;
    public String name;

    public ToolCallFunction(String name, String arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public ToolCallFunction() {
    }

    public String getArguments() {
        return this.arguments;
    }

    public String getName() {
        return this.name;
    }

    public void setArguments(String arguments) {
        this.arguments = arguments;
    }

    public void setName(String name) {
        this.name = name;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        // A null field is not stored, because org.json's put removes the key for a null value, so
        // the output may lack it.
        jSONObject.put("name", this.name);
        jSONObject.put("arguments", this.arguments);
        return jSONObject;
    }

    public static ToolCallFunction fromJson(JSONObject jSONObject) throws JSONException {
        ToolCallFunction toolCallFunction = new ToolCallFunction();
        // Reads both keys with AiPromptUtils.optStringOrNull, and the arguments text is kept as
        // given, not parsed.
        toolCallFunction.setName(AiPromptUtils.optStringOrNull(jSONObject, "name"));
        toolCallFunction.setArguments(AiPromptUtils.optStringOrNull(jSONObject, "arguments"));
        return toolCallFunction;
    }

    @Override
    public String toString() {
        // The output includes the full arguments text.
        return "ChatMessageToolCallFunction{name='" + this.name + "', arguments='" + this.arguments + "'}";
    }
}
