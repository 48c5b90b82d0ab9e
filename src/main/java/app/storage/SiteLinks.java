package app.storage;

/**
 * The about page's help and website addresses, kept in the settings.
 */
public class SiteLinks {
    public final String helpUrl;
    public final String websiteUrl;

    public SiteLinks(String helpUrl, String websiteUrl) {
        this.helpUrl = helpUrl;
        this.websiteUrl = websiteUrl;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }
}
