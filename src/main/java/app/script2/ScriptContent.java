/*
 * Holds the matching and injection data of one script as a mutable bean. The match, include,
 * exclude and require fields are JSON array strings and resources is a JSON object string, as
 * Script.create writes them. metadata is an optional JSON string that ScriptPattern.create parses
 * with UserscriptRules. Its patterns are merged with the ones held here, and a non-zero runAt in
 * it takes precedence over this class's value.
 */
package app.script2;

public class ScriptContent {

	/**
	 * Numeric id, separate from the string scriptId that Script.create derives by hashing.
	 */
	public int id;
	public String scriptId;
	public String matches;
	public String excludeMatches;
	public String includes;
	public String excludes;
	/**
	 * runAt starts at 4 unless set; Script.create overwrites it with the parsed value.
	 */
	public int runAt = 4;
	public int grant;
	public String requires;
	public String resources;
	public String code;
	public int flags;
	public boolean enabled;
	/**
	 * Script.create never sets this, so it stays null and UserscriptRules.parse then returns null,
	 * leaving the content fields alone to decide matching.
	 */
	public String metadata;

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}
	public void setMetadata(String metadata) {
		this.metadata = metadata;
	}

	public String getCode() {
		return code;
	}

	public String getExcludeMatches() {
		return excludeMatches;
	}

	public String getExcludes() {
		return excludes;
	}

	public int getFlags() {
		return flags;
	}

	public int getGrant() {
		return grant;
	}

	public int getId() {
		return id;
	}

	public String getIncludes() {
		return includes;
	}

	public String getMatches() {
		return matches;
	}

	public String getRequires() {
		return requires;
	}

	public String getResources() {
		return resources;
	}

	public int getRunAt() {
		return runAt;
	}

	public String getScriptId() {
		return scriptId;
	}

	public String getMetadata() {
		return metadata;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setExcludeMatches(String excludeMatches) {
		this.excludeMatches = excludeMatches;
	}

	public void setExcludes(String excludes) {
		this.excludes = excludes;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setGrant(int grant) {
		this.grant = grant;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIncludes(String includes) {
		this.includes = includes;
	}

	public void setMatches(String matches) {
		this.matches = matches;
	}

	public void setRequires(String requires) {
		this.requires = requires;
	}

	public void setResources(String resources) {
		this.resources = resources;
	}

	public void setRunAt(int runAt) {
		this.runAt = runAt;
	}

	@Override
	public String toString() {
		// Prints the code length instead of the code, and -1 when code is null; metadata is left
		// out.
		return "ScriptContent{" +
				"id=" + id +
				", scriptId='" + scriptId + '\'' +
				", contentLength='" + (code == null ? -1 : code.length()) + '\'' +
				", matches='" + matches + '\'' +
				", excludeMatches='" + excludeMatches + '\'' +
				", includes='" + includes + '\'' +
				", excludes='" + excludes + '\'' +
				", runAt=" + runAt +
				", requires='" + requires + '\'' +
				", resources='" + resources + '\'' +
				", flags=" + flags +
				", enabled=" + enabled +
				'}';
	}
}
