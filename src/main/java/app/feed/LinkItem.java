/*
 * Shape of entries that carry a link and a title; ArticleBinder shows the title, and
 * ArticleBundleCodec handles the ConfigItem implementation.
 */
package app.feed;

public interface LinkItem {
    String getLink();
    String getTitle();
}
