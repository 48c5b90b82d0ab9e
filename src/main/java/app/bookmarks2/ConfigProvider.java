/*
 * Supplies a configuration as a TaggedText, which pairs an integer tag with text.
 */
package app.bookmarks2;

public interface ConfigProvider {
    TaggedText getConfig();
}
