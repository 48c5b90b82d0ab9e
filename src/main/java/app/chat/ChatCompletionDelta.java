/*
 * Parses one streamed completion chunk into plain fields. fromJsonString wraps the raw text in a
 * JSONObject and calls fromJson, which fills id, created and model and turns each "choices"
 * element into a ChatChoiceDelta. No usage block is read here, and created falls back to 0, so a
 * chunk that carries only choices still parses.
 */
package app.chat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatCompletionDelta {

    public List choices;
    public String id;
    public String model;
    public int created;


    public static ChatCompletionDelta fromJsonString(String jsonString) throws JSONException {
        JSONObject json = new JSONObject(jsonString);
        return fromJson(json);
    }


    public static ChatCompletionDelta fromJson(JSONObject json) throws JSONException {
        ChatCompletionDelta completion = new ChatCompletionDelta();
        completion.setId(AssistantUtils.getOptionalString(json, "id"));
        completion.setCreated(json.optInt("created", 0));
        completion.setModel(AssistantUtils.getOptionalString(json, "model"));
        JSONArray choicesArray = json.optJSONArray("choices");
        // A chunk without "choices" leaves choices null, so callers of getChoices must check for
        // null before iterating.
        if (choicesArray != null) {
            List choices = new ArrayList();
            int length = choicesArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws if an element is not an object, and
                // ChatChoiceDelta.fromJson throws if the element lacks "delta". Either failure
                // aborts the whole chunk.
                choices.add(ChatChoiceDelta.fromJson(choicesArray.getJSONObject(i)));
            }
            completion.setChoices(choices);
        }
        return completion;
    }


    public List<ChatChoiceDelta> getChoices() {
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


    @Override
    public String toString() {
        return "ChatCompletionDelta{"
               + "id='" + id + "'"
               + ", created=" + created
               + ", model='" + model + "'"
               + ", choices=" + choices
               + '}';
    }

}
