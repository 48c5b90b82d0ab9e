package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What a user script's metadata block declares, as UserScriptParser reads it: names, version,
 * links, run-at stage, grant and flag bits (1 unwrap, 2 noframes), URL rules, requires and named
 * resources.
 */
public final class UserScriptMetadata {
    public String name;
    public String displayName;
    public String namespace;
    public String version;
    public String icon;
    public String homepageUrl;
    public String supportUrl;
    public String downloadUrl;
    public int runAt = 4;
    public int grants;
    public int flags;
    public final List<String> matches = new ArrayList<>();
    public final List<String> excludeMatches = new ArrayList<>();
    public final List<String> includes = new ArrayList<>();
    public final List<String> excludes = new ArrayList<>();
    public final List<String> requires = new ArrayList<>();
    public final Map<String, String> resources = new LinkedHashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHomepageUrl() {
        return homepageUrl;
    }

    public void setHomepageUrl(String homepageUrl) {
        this.homepageUrl = homepageUrl;
    }

    public String getSupportUrl() {
        return supportUrl;
    }

    public void setSupportUrl(String supportUrl) {
        this.supportUrl = supportUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getRunAt() {
        return runAt;
    }

    public void setRunAt(int runAt) {
        this.runAt = runAt;
    }

    public int getGrants() {
        return grants;
    }

    public void setGrants(int grants) {
        this.grants = grants;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public List<String> getMatches() {
        return matches;
    }

    public List<String> getExcludeMatches() {
        return excludeMatches;
    }

    public List<String> getIncludes() {
        return includes;
    }

    public List<String> getExcludes() {
        return excludes;
    }

    public List<String> getRequires() {
        return requires;
    }

    public Map<String, String> getResources() {
        return resources;
    }
}
