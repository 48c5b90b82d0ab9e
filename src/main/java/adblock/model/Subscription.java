package adblock.model;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A filter list fetched from a URL into its own file. Two subscriptions are the same list when
 * their URLs are equal, ignoring case. serialize writes one JSON line; parse reads it back.
 */
public class Subscription {
    public String url;
    public String name;
    public String file;
    public boolean enabled = true;
    public long lastUpdated;
    public String etag;
    public String lastModifiedHeader;
    public int ruleCount;

    public Subscription() {
    }

    public Subscription(String url) {
        this.url = url;
    }

    public Subscription(Subscription other) {
        this.url = other.url;
        this.name = other.name;
        this.file = other.file;
        this.enabled = other.enabled;
        this.lastUpdated = other.lastUpdated;
        this.etag = other.etag;
        this.lastModifiedHeader = other.lastModifiedHeader;
        this.ruleCount = other.ruleCount;
    }

    /**
     * Returns null for a line that is no JSON object or has no URL.
     */
    public static Subscription parse(String line) {
        if (line == null || line.trim().isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(line);
            String url = json.optString("url", null);
            if (url == null || url.isEmpty()) {
                return null;
            }
            Subscription subscription = new Subscription(url);
            subscription.name = json.optString("name", null);
            subscription.file = json.optString("file", null);
            subscription.enabled = json.optBoolean("enabled", true);
            subscription.lastUpdated = json.optLong("updated", 0);
            subscription.etag = json.optString("etag", null);
            subscription.lastModifiedHeader = json.optString("modified", null);
            subscription.ruleCount = json.optInt("rules", 0);
            return subscription;
        } catch (JSONException e) {
            return null;
        }
    }

    public String serialize() {
        JSONObject json = new JSONObject();
        try {
            json.put("url", url);
            json.putOpt("name", name);
            json.putOpt("file", file);
            json.put("enabled", enabled);
            json.put("updated", lastUpdated);
            json.putOpt("etag", etag);
            json.putOpt("modified", lastModifiedHeader);
            json.put("rules", ruleCount);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The path of the file that holds the downloaded rules.
     */
    public String getFileName() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getLastModifiedHeader() {
        return lastModifiedHeader;
    }

    public void setLastModifiedHeader(String lastModifiedHeader) {
        this.lastModifiedHeader = lastModifiedHeader;
    }

    /**
     * How many rules the downloaded file held when it was last read.
     */
    public int getRuleCount() {
        return ruleCount;
    }

    public void setRuleCount(int ruleCount) {
        this.ruleCount = ruleCount;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Subscription && url != null && url.equalsIgnoreCase(((Subscription) o).url);
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.toLowerCase(Locale.ROOT).hashCode();
    }
}
