/*
 * Holds one incremental choice from a streamed completion chunk. ChatCompletionDelta.fromJson
 * builds one for each "choices" element, and the chunk's partial message is parsed into delta by
 * ChatMessage.fromJson.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatChoiceDelta {

    public int index;
    public String finishReason;
    public ChatMessage delta;


    public static ChatChoiceDelta fromJson(JSONObject json) throws JSONException {
        ChatChoiceDelta choice = new ChatChoiceDelta();
        choice.setIndex(json.optInt("index", 0));
        choice.setFinishReason(AssistantUtils.getOptionalString(json, "finish_reason"));
        // Unlike ChatChoice, "delta" is required here: getJSONObject throws JSONException when the
        // key is missing or is not an object, and that aborts parsing of the whole chunk.
        choice.setDelta(ChatMessage.fromJson(json.getJSONObject("delta")));
        return choice;
    }


    public ChatMessage getDelta() {
        return delta;
    }


    public String getFinishReason() {
        return finishReason;
    }


    public void setDelta(ChatMessage delta) {
        this.delta = delta;
    }


    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    @Override
    public String toString() {
        return "ChatChoiceDelta{"
               + "index=" + index
               + ", delta=" + delta
               + ", finishReason='" + finishReason + "'"
               + '}';
    }

}
