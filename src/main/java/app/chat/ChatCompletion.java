/*
 * Parses a complete, non-streamed chat completion response into plain fields. fromJsonString wraps
 * the raw text in a JSONObject and delegates to fromJson, which reads the scalar fields, hands
 * "usage" to ChatUsage and hands each "choices" element to ChatChoice. A JSONException from a
 * required key or a malformed element reaches the caller, so no partial object is returned.
 */
package app.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCompletion {

    public String id;
    public List choices;
    public int created;
    public String model;
    public ChatUsage usage;


    public static ChatCompletion fromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return fromJson(json);
    }


    public static ChatCompletion fromJson(JSONObject json) throws JSONException {
        ChatCompletion completion = new ChatCompletion();
        completion.setId(AssistantUtils.getOptionalString(json, "id"));
        // "created" and "usage" are required: getInt and getJSONObject throw JSONException when
        // either is missing. The streamed ChatCompletionDelta instead defaults created to 0.
        completion.setCreated(json.getInt("created"));
        completion.setModel(AssistantUtils.getOptionalString(json, "model"));
        completion.setUsage(ChatUsage.fromJson(json.getJSONObject("usage")));
        JSONArray choicesArray = json.optJSONArray("choices");
        // Without a "choices" array, choices stays null rather than becoming an empty list.
        if (choicesArray != null) {
            List choices = new ArrayList();
            int length = choicesArray.length();
            for (int i = 0; i < length; i++) {
                choices.add(ChatChoice.fromJson(choicesArray.getJSONObject(i)));
            }
            completion.setChoices(choices);
        }
        return completion;
    }


    public List<ChatChoice> getChoices() {
        return choices;
    }


    public void setChoices(List choices) {
        this.choices = choices;
    }


    public void setCreated(int created) {
        this.created = created;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setModel(String model) {
        this.model = model;
    }


    public void setUsage(ChatUsage usage) {
        this.usage = usage;
    }


    @Override
    public String toString() {
        return "ChatCompletion{"
               + "id='" + id + "'"
               + ", created=" + created
               + ", model='" + model + "'"
               + ", choices=" + choices
               + ", usage=" + usage
               + '}';
    }
}
