package server;

/**
 * Each implementation supplies one full set of service and document URLs.
 */
public interface ServerUrls {
    /**
     * 获取应用更新服务器地址
     * @return 更新服务器地址
     */
    String getUpdateUrl();

    /**
     * 获取用户隐私政策文档地址
     * @return 隐私政策文档地址
     */
    String getPrivacyPolicyUrl();

    /**
     * 获取同步接口地址
     */
    String getSyncUrl();

    /**
     * 获取用户接口地址
     */
    String getUserUrl();

    /**
     * 获取用户使用条款文档地址
     * @return 使用条款文档地址
     */
    String getTermsUrl();

}
