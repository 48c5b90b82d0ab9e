package app.script2;

import app.bookmarks2.ConfigHolder;
import app.bookmarks2.ConfigLoader;

import app.hash.Md5Hasher;
import app.hash.UserscriptJson;

import java.util.Locale;

/**
 * Pairs a script's display metadata with its runnable content. The constructor rejects null for
 * either.
 */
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
	 * Returns null when the source can't be parsed. Both timestamps share one clock reading, so a
	 * new script has createdAt equal to lastUpdatedAt.
	 */
	public static Script create(String source, String sourceUri) {
		// Parse script metadata
		Locale locale = Locale.getDefault();
		ConfigHolder config = ConfigLoader.INSTANCE.load(
				source, sourceUri, locale.getLanguage(), locale.getCountry());
		if (config == null) {
			return null;
		}
		ScriptMeta meta = new ScriptMeta();
		long currentTimeMillis = System.currentTimeMillis();
		meta.setCreatedAt(currentTimeMillis);
		meta.setLastUpdatedAt(currentTimeMillis);
		meta.setEnabled(true);
		meta.setName(config.getName());
		meta.setVersion(config.getHost());
		meta.setIconUrl(config.getPath());
		meta.setHomepageUrl(config.getQuery());
		meta.setSupportUrl(config.getCookie());
		meta.setDownloadUrl(config.getAccept());

		ScriptContent content = new ScriptContent();
		content.setEnabled(true);
		content.setCode(source);
		// The id is the MD5 hex of tag and label joined as strings, so sources with equal values
		// get the same id.
		content.setScriptId(Md5Hasher.md5Hex(config.getTag() + config.getLabel()));
		content.setRunAt(config.getMode());
		content.setGrant(config.getLimit());
		content.setFlags(config.getOffset());
		content.setMatches(UserscriptJson.toJsonArray(config.getIncludeList()));
		content.setExcludeMatches(UserscriptJson.toJsonArray(config.getExcludeList()));
		content.setIncludes(UserscriptJson.toJsonArray(config.getTagList()));
		content.setExcludes(UserscriptJson.toJsonArray(config.getRuleList()));
		content.setRequires(UserscriptJson.toJsonArray(config.getErrorList()));
		content.setResources(UserscriptJson.toJsonObject(config.getExtras()));
		return new Script(meta, content);
	}

	public ScriptContent getContent() {
		return content;
	}

	public int getId() {
		return content.getId();
	}

	public ScriptMeta getMeta() {
		return meta;
	}

	public String getScriptId() {
		return content.getScriptId();
	}

	/**
	 * Meta and content each keep their own enabled flag; this keeps them in step.
	 */
	public void setEnabled(boolean enabled) {
		meta.setEnabled(enabled);
		content.setEnabled(enabled);
	}

	/**
	 * Both halves carry the id and must agree.
	 */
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
