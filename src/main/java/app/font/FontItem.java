/*
 * Value holder pairing a font file path with a display name taken from that path by
 * FileUtils.getFileName.
 */
package app.font;

import app.util.FileUtils;

public class FontItem {

    public String displayName;

    public String filePath;

    public FontItem(String filePath) {
        this.filePath = filePath;
        setDisplayName(FileUtils.getFileName(filePath));
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Null becomes an empty string.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName == null ? "" : displayName;
    }

}
