/*
 * Abstract hook that turns a presented certificate chain into a cleaned chain for a hostname;
 * instances come from the current Platform.
 */
package unnamed;

import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.X509TrustManager;

/**
 * 证书链清理器
 * <p>
 * 用于验证和清理证书链。
 */
public abstract class CertificateChainCleaner {
    /**
     * 创建一个证书链清理器
     * 
     * @param x509TrustManager X.509 信任管理器，用于验证证书
     * @return 证书链清理器实例
     */
    public static CertificateChainCleaner get(X509TrustManager x509TrustManager) {
        // The concrete cleaner depends on Platform.get(), so it is picked at runtime per platform.
        return Platform.get().buildCleaner(x509TrustManager);
    }

    /**
     * 清理证书链
     * 
     * @param chain 要验证的证书链
     * @param hostname 主机名
     * @return 清理后的证书链
     * @throws SSLPeerUnverifiedException 如果证书链验证失败
     */
    public abstract List clean(List chain, String hostname) throws SSLPeerUnverifiedException;
}
