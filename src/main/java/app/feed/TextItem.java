/*
 * Common shape of text entries: ItemDiffCallback uses getId to match rows and getText to detect
 * changed contents.
 */
package app.feed;

public interface TextItem {
    CharSequence getText();
    String getId();
}
