/*
 * Holds a reusable prompt suggestion: a name, its text, the placeholders that text requires, a
 * type, flags and timestamps. The two factories differ in type, 2 for a regular suggestion and 1
 * for an inline one. The inline factory also derives flags from the placeholders through
 * AssistantUtils. The id is kept in the field named content and the text in contentText, so
 * callers should go through the accessors.
 */
package app.chat;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CopilotSuggestion {
    public String content;
    public String name;
    public String contentText;
    public Map vendors;
    public List required;
    public int type;
    public int flags;
    public long createdAt;
    public long updatedAt;

    /**
     * Placeholders are extracted only from non-empty text. If none are found, required stays null,
     * which hasNoRequired treats the same as an empty list.
     */
    public static CopilotSuggestion createSuggestion(String name, String content) {
        CopilotSuggestion chatSuggestion = new CopilotSuggestion();
        chatSuggestion.setId(UUID.randomUUID().toString());
        chatSuggestion.setName(name);
        chatSuggestion.setContent(content);
        chatSuggestion.setType(2);
        if (content != null && !content.isEmpty()){
            List required = AssistantUtils.extractPlaceholders(content, chatSuggestion.getType());
            if (!required.isEmpty()){
                chatSuggestion.setRequired(required);
            }
        }

        chatSuggestion.setCreatedAt(System.currentTimeMillis());
        chatSuggestion.setUpdatedAt(chatSuggestion.getCreatedAt());

        return chatSuggestion;
    }

    public static CopilotSuggestion createInlineSuggestion(String name, String content) {
        CopilotSuggestion chatSuggestion = new CopilotSuggestion();
        chatSuggestion.setId(UUID.randomUUID().toString());
        chatSuggestion.setName(name);
        chatSuggestion.setContent(content);
        chatSuggestion.setType(1);
        if (content != null && !content.isEmpty()){
            List required = AssistantUtils.extractPlaceholders(content, chatSuggestion.getType());
            if (!required.isEmpty()){
                chatSuggestion.setRequired(required);
            }
        }

        // This also runs when required is null, so getWebpageMode receives null for text with no
        // placeholders.
        chatSuggestion.setFlags(AssistantUtils.getWebpageMode(chatSuggestion.getRequired()));
        chatSuggestion.setCreatedAt(System.currentTimeMillis());
        chatSuggestion.setUpdatedAt(chatSuggestion.getCreatedAt());

        return chatSuggestion;
    }

    public String getContent() {
        return this.contentText;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * Reads the content field, because setId stores the id there.
     */
    public String getId() {
        return this.content;
    }

    public String getName() {
        return this.name;
    }

    public List<String> getRequired() {
        return this.required;
    }

    public int getType() {
        return this.type;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * True both for null and for an empty list, the two ways a suggestion can lack placeholders.
     */
    public boolean hasNoRequired() {
        return this.required == null || this.required.isEmpty();
    }

    public void setContent(String content) {
        this.contentText = content;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setId(String id) {
        this.content = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequired(List required) {
        this.required = required;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Prints the content field under the label id, and contentText under the label content.
     */
    public String toString() {
        return "CopilotSuggestion{id='" + this.content + "', name='" + this.name + "', content='" + this.contentText + "', vendors=" + this.vendors + ", required=" + this.required + ", type=" + this.type + ", flags=" + this.flags + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + "}";
    }
}
