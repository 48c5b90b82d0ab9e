/*
 * Holds one entry parsed by fromJson from a JSON object with index, finish_reason and delta
 * fields, and exposes them through getters and setters.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatChoiceDelta {

    public int index;
    public ChatMessage delta;
    public String finishReason;

    public void setDelta(ChatMessage ChatMessage) {
        this.delta = ChatMessage;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ChatMessage getDelta() {
        return this.delta;
    }

    public String getFinishReason() {
        return this.finishReason;
    }

    public static ChatChoiceDelta fromJson(JSONObject jSONObject) throws JSONException {
        ChatChoiceDelta ChatChoiceDelta = new ChatChoiceDelta();
        // A missing index defaults to 0.
        ChatChoiceDelta.setIndex(jSONObject.optInt("index", 0));
        ChatChoiceDelta.setFinishReason(AiPromptUtils.optStringOrNull(jSONObject, "finish_reason"));
        // delta is required: getJSONObject throws JSONException when it is missing or is not an
        // object, and then no instance is returned.
        ChatChoiceDelta.setDelta(ChatMessage.fromJson(jSONObject.getJSONObject("delta")));
        return ChatChoiceDelta;
    }

    @Override
    public String toString() {
        return "ChatChoiceDelta{index=" + this.index + ", delta=" + this.delta + ", finishReason='" + this.finishReason + "'}";
    }

}
