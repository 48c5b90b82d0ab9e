/*
 * Holds one complete reply choice parsed from a chat completion response. ChatCompletion.fromJson
 * builds one for each element of its "choices" array, and fromJson here hands the nested "message"
 * object to ChatMessage.fromJson.
 */
package app.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatChoice {

    public int index;
    public ChatMessage message;
    public String finishReason;


    public static ChatChoice fromJson(JSONObject json) throws JSONException {
        ChatChoice choice = new ChatChoice();
        // A missing "index" becomes 0, so two choices without one share index 0.
        choice.setIndex(json.optInt("index", 0));
        choice.setFinishReason(AssistantUtils.getOptionalString(json, "finish_reason"));
        JSONObject messageJson = json.optJSONObject("message");
        // When "message" is absent or not an object, message stays null, so callers of getMessage
        // must handle null.
        if (messageJson != null) {
            choice.setMessage(ChatMessage.fromJson(messageJson));
        }
        return choice;
    }


    public String getFinishReason() {
        return finishReason;
    }


    public ChatMessage getMessage() {
        return message;
    }


    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }


    public void setIndex(int index) {
        this.index = index;
    }


    public void setMessage(ChatMessage message) {
        this.message = message;
    }


    @Override
    public String toString() {
        return "ChatChoice{"
               + "index=" + index
               + ", message=" + message
               + ", finishReason='" + finishReason + "'"
               + '}';
    }
}
