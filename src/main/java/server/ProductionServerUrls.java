/*
 * Supplies fixed production server and document addresses for ServerUrls, with the policy and
 * terms pages on the Chinese-language document path.
 */
package server;

public class ProductionServerUrls implements ServerUrls {
    /**
     * 获取应用更新服务器地址
     * @return 更新服务器地址
     */
    @Override
    public String getUpdateUrl() {
        return "https://app.browser.example/api/update";
    }

    /**
     * 获取用户隐私政策文档地址
     * @return 隐私政策文档地址
     */
    @Override
    public String getPrivacyPolicyUrl() {
        return "https://browser.example/zh-cn/docs/privacy-policy.html";
    }

    @Override
    public String getSyncUrl() {
        // The sync and user addresses end with a query separator, unlike the update address.
        return "https://app.browser.example/api/sync?";
    }

    @Override
    public String getUserUrl() {
        return "https://app.browser.example/api/user?";
    }

    @Override
    public String getTermsUrl() {
        return "https://browser.example/zh-cn/docs/terms-of-use.html";
    }
}
