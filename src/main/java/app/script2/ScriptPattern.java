/*
 * Runtime form of a script that decides where and how it runs. It is built from a ScriptContent by
 * merging the content's pattern lists with those in the content's optional metadata JSON into a
 * ScriptRules object, which matchesUrl consults. Enabled state, runAt and the content flags are
 * packed into one volatile int, and the code is fetched on demand through a Provider. of computes
 * the UTF-8 size of the stored code but passes no provider, so getCode returns null on those
 * instances.
 */
package app.script2;

import com.valmeno.wormhole.ScriptRules;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.hash.UserscriptJson;

import javax.inject.Provider;

public class ScriptPattern {

	public int id;
	public String scriptId;
	public ScriptRules rules;
	public String[] requires;
	public Map resources;
	public Provider codeSource;
	public int contentSize;
	/**
	 * Bit 0 holds enabled, bits 1-3 hold runAt and bits 4 and up hold the content flags; for
	 * example enabled, runAt 4 and flags 2 give 1 | 8 | 32 = 41.
	 */
	public volatile int flags;
	public int grant;

	public static ScriptPattern of(ScriptContent content) {
		if (content == null) {
			return null;
		}
		String code = content.getCode();
		// Size counts UTF-8 bytes, not chars, so "é" counts 2; null code counts 0.
		int contentSize = code == null ? 0 : code.getBytes(StandardCharsets.UTF_8).length;
		return create(content, contentSize, null);
	}

	public static ScriptPattern create(ScriptContent content, int contentSize, Provider codeSource) {
		ScriptPattern scriptPattern = new ScriptPattern();
		UserscriptRules userscriptRules = UserscriptRules.parse(content.getMetadata());

		scriptPattern.setId(content.getId());
		scriptPattern.setScriptId(content.getScriptId());
		scriptPattern.setEnabled(content.isEnabled());
		// A metadata runAt wins unless the metadata is absent or its runAt is 0; for example
		// content 4 with metadata 2 gives 2.
		scriptPattern.setRunAt(
				userscriptRules == null || (userscriptRules.getRunAt()) == 0 ? content.getRunAt() : userscriptRules.getRunAt());
		scriptPattern.setGrant(content.getGrant());
		scriptPattern.setFlags(content.getFlags());

		// The content's matches and includes form one list and its excludeMatches and excludes
		// another; the metadata pair is built the same way, or is empty when there is no metadata.
		// merge combines all four.
		scriptPattern.rules = ScriptRules.Companion.merge(
				UserscriptJson.mergeStringLists(
						content.getMatches(),
						content.getIncludes()
				),
				UserscriptJson.mergeStringLists(
						content.getExcludeMatches(),
						content.getExcludes()
				),
				userscriptRules == null ? Collections.emptyList() : UserscriptJson.mergeStringLists(
						userscriptRules.getMatches(),
						userscriptRules.getIncludes()
				),
				userscriptRules == null ? Collections.emptyList() : UserscriptJson.mergeStringLists(
						userscriptRules.getExcludeMatches(),
						userscriptRules.getExcludes()
				)
		);
		List<String> requires = UserscriptJson.parseStringList(content.getRequires());
		// An empty or unparsed requires list is stored as null, not as an empty array.
		scriptPattern.setRequires(requires == null || requires.isEmpty() ? null : requires.toArray(new String[0]));
		Map<String, String> resources = UserscriptJson.parseStringMap(content.getResources());
		// Resources fall back to an empty map, so instances built here return a non-null map from
		// getResources.
		scriptPattern.resources = resources == null ? Collections.emptyMap() : resources;

		scriptPattern.codeSource = codeSource;
		scriptPattern.contentSize = contentSize;
		return scriptPattern;
	}

	public int getContentSize() {
		return contentSize;
	}

	public int getFlagBits() {
		// The arithmetic shift drops the four low state bits; for example flags 41 gives 2.
		return flags >> 4;
	}

	public int getGrant() {
		return grant;
	}

	public int getId() {
		return id;
	}

	public String[] getRequires() {
		return requires;
	}

	public Map getResources() {
		return resources;
	}

	public int getRunAt() {
		// bits 1-3 of flags
		return (flags >> 1) & 7;
	}

	public String getScriptId() {
		return scriptId;
	}

	public String getCode() {
		return codeSource == null ? null : (String) codeSource.get();
	}

	public boolean isTemporary() {
		return id < 0;
	}

	public boolean isEnabled() {
		return (flags & 1) == 1;
	}

	public void setContentSize(int contentSize) {
		this.contentSize = contentSize;
	}

	public void setEnabled(boolean enabled) {
		if (enabled) {
			flags |= 1;
		} else {
			flags &= ~1;
		}
	}

	public void setFlags(int flagBits) {
		// Keeps the low four bits (enabled and runAt) and replaces everything above them; for
		// example flags 41 with setFlags(5) gives 9 | 80 = 89.
		this.flags = (flagBits << 4) | (flags & 15);
	}

	public void setGrant(int grant) {
		this.grant = grant;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRequires(String[] requires) {
		this.requires = requires;
	}

	public void setRunAt(int runAt) {
		// Clears bits 1-3, then writes runAt masked to 0-7; for example runAt 9 is stored as 1.
		this.flags = (flags & ~(7 << 1)) | ((runAt & 7) << 1);
	}

	public void setScriptId(String scriptId) {
		this.scriptId = scriptId;
	}

	@Override
	public String toString() {
		return "ScriptPattern{" +
				"id=" + id +
				", scriptId='" + scriptId + '\'' +
				", includes=" + rules.getIncludes() +
				", excludes=" + rules.getExcludes() +
				", requires=" + Arrays.toString(requires) +
				", resources=" + resources +
				", contentSize=" + contentSize +
				", flags=" + flags +
				", grant=" + grant +
				'}';
	}

	public boolean matchesUrl(String url) {
		return rules.matches(url);
	}
}
