/*
 * Holds descriptive data for one chat session, filled through setters: names, a model list, a
 * count and two long timestamps. The model list can be set directly or from one comma-separated
 * string through setModelsFromString, and getFirstModel reads its first element.
 */
package app.chat;

import com.valmeno.support.utils.StringUtils;

import java.util.List;

public class ChatSessionInfo {

    public String id;
    public String name;
    public String title;
    public String description;
    public List models;
    public int count;
    public long createdAt;
    public long expiresAt;


    public long getCreatedAt() {
        return createdAt;
    }


    public String getFirstModel() {
        // A null or empty models list yields null. Otherwise the first element is cast to String,
        // so a list holding any other type fails here with ClassCastException.
        if (models == null || models.isEmpty()) {
            return null;
        }
        return (String) models.get(0);
    }


    public int getCount() {
        return count;
    }


    public String getId() {
        return id;
    }


    public String getDescription() {
        return description;
    }


    public List getModels() {
        return models;
    }


    public String getName() {
        return name;
    }


    public long getExpiresAt() {
        return expiresAt;
    }


    public String getTitle() {
        return title;
    }


    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }


    public void setCount(int count) {
        this.count = count;
    }


    public void setId(String id) {
        this.id = id;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setModelsFromString(String models) {
        // Splits the string on ',' through StringUtils.splitTrim and replaces any earlier list.
        this.models = StringUtils.splitTrim(models, ',');
    }


    public void setModels(List models) {
        this.models = models;
    }


    public void setName(String name) {
        this.name = name;
    }


    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }


    public void setTitle(String title) {
        this.title = title;
    }
}
