/*
 * Pairs a script's metadata record with its code record and builds both from raw user-script text.
 * load parses the header using the default locale and returns null when no metadata is found. It
 * then fills ScriptMeta with timestamps and URLs, and ScriptCode with the content, a hashed file
 * name and the codec-encoded rule lists. setEnabled and setVersion write to both records so the
 * pair stays in step.
 */
package unnamed;

import java.util.Locale;

public class ScriptBundle {
    public final ScriptMeta meta;
    public final ScriptCode content;

    public static ScriptBundle load(String content, String encoding) {
        Locale locale = Locale.getDefault();
        UserScriptMetadata metadata = UserScriptParser.INSTANCE
                .parseMetadata(content, encoding, locale.getLanguage(), locale.getCountry());
        if (metadata == null) {
            return null;
        }
        ScriptMeta meta = new ScriptMeta();
        // One timestamp serves as both creation and last-update time, so a freshly loaded script
        // shows no later update.
        long now = System.currentTimeMillis();
        meta.setCreatedAt(now);
        meta.setLastUpdatedAt(now);
        meta.setEnabled(true);
        meta.setName(metadata.getName());
        meta.setVersion(metadata.getVersion());
        meta.setIconUrl(metadata.getIconUrl());
        meta.setHomepageUrl(metadata.getHomepageUrl());
        meta.setSupportUrl(metadata.getSupportUrl());
        meta.setDownloadUrl(metadata.getDownloadUrl());

        ScriptCode code = new ScriptCode();
        code.setEnabled(true);
        code.setContent(content);
        // The file name depends only on namespace plus suffix, so two scripts with the same pair
        // map to the same file name.
        code.setFileName(FileNameHasher.hash(metadata.getNamespace() + metadata.getSuffix()));
        code.setNoFrames(metadata.getNoFrames());
        code.setDescription(metadata.getDescription());
        code.setAuthor(metadata.getAuthor());
        code.setIncludes(ValueCodec.encode(metadata.getIncludes()));
        code.setExcludes(ValueCodec.encode(metadata.getExcludes()));
        code.setGrants(ValueCodec.encode(metadata.getGrants()));
        code.setRequires(ValueCodec.encode(metadata.getRequires()));
        code.setMatches(ValueCodec.encode(metadata.getMatches()));
        code.setRunAt(ValueCodec.decode(metadata.getRunAt()));
        return new ScriptBundle(meta, code);
    }

    /**
     * Both records are required. The throw null after each helper call ensures construction never
     * continues past a null, even if the helper returns.
     */
    public ScriptBundle(ScriptMeta meta, ScriptCode content) {
        if (meta == null) {
            NullChecks.throwNullPointer("Script meta can not be null");
            throw null;
        }
        if (content == null) {
            NullChecks.throwNullPointer("Script content can not be null");
            throw null;
        }
        this.meta = meta;
        this.content = content;
    }

    public ScriptCode getContent() {
        return content;
    }

    public int getContentVersion() {
        return content.getVersion();
    }

    public ScriptMeta getMeta() {
        return meta;
    }

    public String getContentName() {
        return content.getName();
    }

    public void setEnabled(boolean enable) {
        meta.setEnabled(enable);
        content.setEnabled(enable);
    }

    /**
     * The same number becomes the meta id and the content version, which keeps the two records
     * linked.
     */
    public void setVersion(int version) {
        meta.setId(version);
        content.setVersion(version);
    }

    @Override
    public String toString() {
        return "Script{" +
                "meta=" + meta +
                ", content=" + content +
                '}';
    }
}
