/*
 * Holds the token counts from the "usage" object of a completion response. fromJson reads the
 * prompt, completion and total counts, each defaulting to 0 when missing.
 */
package app.chat;

import org.json.JSONObject;

public class ChatUsage {

    public int promptTokens;
    public int completeTokens;
    public int totalTokens;


    public static ChatUsage fromJson(JSONObject json) {
        ChatUsage usage = new ChatUsage();
        usage.setPromptTokens(json.optInt("prompt_tokens", 0));
        // The JSON key "completion_tokens" is stored in the field named completeTokens.
        // totalTokens is kept as sent and is not recomputed from the other two counts.
        usage.setCompleteTokens(json.optInt("completion_tokens", 0));
        usage.setTotalTokens(json.optInt("total_tokens", 0));
        return usage;
    }


    public void setCompleteTokens(int completeTokens) {
        this.completeTokens = completeTokens;
    }


    public void setPromptTokens(int promptTokens) {
        this.promptTokens = promptTokens;
    }


    public void setTotalTokens(int totalTokens) {
        this.totalTokens = totalTokens;
    }


    @Override
    public String toString() {
        return "ChatUsage{"
               + "promptTokens=" + promptTokens
               + ", completeTokens=" + completeTokens
               + ", totalTokens=" + totalTokens
               + '}';
    }

}
