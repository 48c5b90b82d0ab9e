/*
 * Pairs a ScriptMeta with a ScriptContent, both required to be non-null, and builds such a pair
 * from userscript source text. create parses the metadata block using the default locale's
 * language and country. It puts the descriptive fields into the meta half and the matching and
 * injection fields into the content half, with list fields turned into JSON strings. setEnabled
 * and setId write to both halves so their copies stay equal.
 */
package app.script2;

import unnamed.UserScriptMetadata;
import unnamed.UserScriptParser;

import app.hash.Md5Hasher;
import app.hash.UserscriptJson;

import java.util.Locale;

public class Script {

	public final ScriptMeta meta;
	public final ScriptContent content;

	public Script(ScriptMeta meta, ScriptContent content) {
		if (meta == null) {
			throw new NullPointerException("Script meta can not be null");
		}
		if (content == null) {
			throw new NullPointerException("Script content can not be null");
		}
		this.meta = meta;
		this.content = content;
	}

	/**
	 * Returns null when the parser yields no metadata; otherwise both halves start enabled.
	 */
	public static Script create(String source, String sourceUri) {
		// Parse script metadata
		Locale locale = Locale.getDefault();
		UserScriptMetadata config = UserScriptParser.INSTANCE.parseMetadata(
				source, sourceUri, locale.getLanguage(), locale.getCountry());
		if (config == null) {
			return null;
		}
		ScriptMeta meta = new ScriptMeta();
		// One clock read is used for both timestamps, so createdAt equals lastUpdatedAt on a new
		// script.
		long currentTimeMillis = System.currentTimeMillis();
		meta.setCreatedAt(currentTimeMillis);
		meta.setLastUpdatedAt(currentTimeMillis);
		meta.setEnabled(true);
		meta.setName(config.getName());
		meta.setVersion(config.getVersion());
		meta.setIconUrl(config.getIcon());
		meta.setHomepageUrl(config.getHomepageUrl());
		meta.setSupportUrl(config.getSupportUrl());
		meta.setDownloadUrl(config.getDownloadUrl());

		ScriptContent content = new ScriptContent();
		content.setEnabled(true);
		content.setCode(source);
		// The id is the MD5 hex of namespace and name joined as strings, so sources with equal values
		// get the same id.
		content.setScriptId(Md5Hasher.md5Hex(config.getNamespace() + config.getName()));
		content.setRunAt(config.getRunAt());
		content.setGrant(config.getGrants());
		content.setFlags(config.getFlags());
		// Each list is stored as a JSON array string; ScriptPattern.create reads these strings
		// back when it builds its rules.
		content.setMatches(UserscriptJson.toJsonArray(config.getMatches()));
		content.setExcludeMatches(UserscriptJson.toJsonArray(config.getExcludeMatches()));
		content.setIncludes(UserscriptJson.toJsonArray(config.getIncludes()));
		content.setExcludes(UserscriptJson.toJsonArray(config.getExcludes()));
		content.setRequires(UserscriptJson.toJsonArray(config.getRequires()));
		content.setResources(UserscriptJson.toJsonObject(config.getResources()));
		return new Script(meta, content);
	}

	public ScriptContent getContent() {
		return content;
	}

	/**
	 * The numeric id is read from the content half; setId keeps the meta copy equal to it.
	 */
	public int getId() {
		return content.getId();
	}

	public ScriptMeta getMeta() {
		return meta;
	}

	public String getScriptId() {
		return content.getScriptId();
	}

	public void setEnabled(boolean enabled) {
		meta.setEnabled(enabled);
		content.setEnabled(enabled);
	}

	public void setId(int id) {
		meta.setId(id);
		content.setId(id);
	}

	@Override
	public String toString() {
		return "Script{" +
				"meta=" + meta +
				", content=" + content +
				'}';
	}
}
