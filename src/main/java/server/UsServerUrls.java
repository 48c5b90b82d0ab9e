/*
 * Supplies fixed US-region addresses for ServerUrls: the API calls go to us-prefixed hosts, and
 * the policy and terms pages use the English-language document path.
 */
package server;

public class UsServerUrls implements ServerUrls {
    @Override
    public String getUpdateUrl() {
        return "https://us.app.browser.example/api/update";
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return "https://browser.example/en/docs/privacy-policy.html";
    }

    @Override
    public String getSyncUrl() {
        return "https://us.app.browser.example/api/sync?";
    }

    @Override
    public String getUserUrl() {
        return "https://us.app.browser.example/api/user?";
    }

    @Override
    public String getTermsUrl() {
        return "https://browser.example/en/docs/terms-of-use.html";
    }
}
