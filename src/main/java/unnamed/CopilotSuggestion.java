/*
 * Holds one prompt suggestion: its id, name, text content, the variable names the content needs, a
 * type code, flags and two timestamps. Both factory methods give a new record a random UUID, run
 * the content through AiPromptUtils.extractVariables with the record's own type to fill the
 * required list, and stamp created and updated with the same moment. The flag variant also derives
 * flags from that required list. Fields are public and also reachable through plain getters and
 * setters, and vendors has no accessor here and appears only in toString.
 */
package unnamed;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CopilotSuggestion
{
    public String content;
    public long createdAt;
    public int flags;
    public String id;
    public String name;
    /**
     * Stays null when the content is null, empty or yields no variables, so readers must handle
     * null; isRequiredEmpty treats null and empty alike.
     */
    public List required;
    public int type;
    public long updatedAt;
    public Map vendors;

    public CopilotSuggestion() {
    }

    public static CopilotSuggestion create(final String name, final String content) {
        final CopilotSuggestion copilotSuggestion = new CopilotSuggestion();
        copilotSuggestion.setId(UUID.randomUUID().toString());
        copilotSuggestion.setName(name);
        copilotSuggestion.setContent(content);
        // The type is set before extraction because extractVariables receives it through getType,
        // so create and createWithFlags can pull different variable lists from the same text.
        copilotSuggestion.setType(2);
        if (content != null && !content.isEmpty()) {
            final List variables = AiPromptUtils.extractVariables(content, copilotSuggestion.getType());
            if (!variables.isEmpty()) {
                copilotSuggestion.setRequired(variables);
            }
        }
        copilotSuggestion.setCreatedAt(System.currentTimeMillis());
        // Copies createdAt instead of reading the clock again, so a fresh record always starts
        // with equal timestamps.
        copilotSuggestion.setUpdatedAt(copilotSuggestion.getCreatedAt());
        return copilotSuggestion;
    }

    public static CopilotSuggestion createWithFlags(final String name, final String content) {
        final CopilotSuggestion copilotSuggestion = new CopilotSuggestion();
        copilotSuggestion.setId(UUID.randomUUID().toString());
        copilotSuggestion.setName(name);
        copilotSuggestion.setContent(content);
        copilotSuggestion.setType(1);
        if (content != null && !content.isEmpty()) {
            final List variables = AiPromptUtils.extractVariables(content, copilotSuggestion.getType());
            if (!variables.isEmpty()) {
                copilotSuggestion.setRequired(variables);
            }
        }
        // The required list passed here may be null when no variables were found, and the flags
        // are computed from whatever it holds.
        copilotSuggestion.setFlags(AiPromptUtils.webpageVariableMode(copilotSuggestion.getRequired()));
        copilotSuggestion.setCreatedAt(System.currentTimeMillis());
        copilotSuggestion.setUpdatedAt(copilotSuggestion.getCreatedAt());
        return copilotSuggestion;
    }

    public String getContent() {
        return this.content;
    }

    public long getCreatedAt() {
        return this.createdAt;
    }

    public int getFlags() {
        return this.flags;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public List getRequired() {
        return this.required;
    }

    public int getType() {
        return this.type;
    }

    public long getUpdatedAt() {
        return this.updatedAt;
    }

    public boolean isRequiredEmpty() {
        final List required = this.required;
        return required == null || required.isEmpty();
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public void setCreatedAt(final long createdAt) {
        this.createdAt = createdAt;
    }

    public void setFlags(final int flags) {
        this.flags = flags;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setRequired(final List required) {
        this.required = required;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setUpdatedAt(final long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        return "CopilotSuggestion{id='" + this.id + '\'' + ", name='" + this.name + '\'' + ", content='" + this.content + '\'' + ", vendors=" + this.vendors + ", required=" + this.required + ", type=" + this.type + ", flags=" + this.flags + ", createdAt=" + this.createdAt + ", updatedAt=" + this.updatedAt + '}';
    }
}
