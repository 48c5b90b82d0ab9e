/*
 * Holds one fixed title string for a list section heading.
 */
package app.browser.menu;

public class SectionHeader {

    private final String title;

    public SectionHeader(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
