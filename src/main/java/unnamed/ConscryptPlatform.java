/*
 * Logger2 variant that routes TLS through Conscrypt. buildIfAvailable returns an instance only
 * when the library can be loaded and reports itself available. The socket hooks apply Conscrypt
 * settings to Conscrypt sockets and pass all other sockets to the parent.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.conscrypt.Conscrypt;

/**
 * Uses the Conscrypt provider for secure sockets and the SSL context.
 */
public class ConscryptPlatform extends Logger2 {
    /**
     * @return null if non-functional
     */
    public static ConscryptPlatform buildIfAvailable() {
        try {
            // Probing by name first turns a missing library into a caught ClassNotFoundException
            // rather than an error the first time Conscrypt is referenced.
            Class.forName("org.conscrypt.Conscrypt");
            if (!Conscrypt.isAvailable()) {
                return null;
            }

            return new ConscryptPlatform();
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    @Override public void prepareSocketFactory(SSLSocketFactory sslSocketFactory) {
        if (Conscrypt.isConscrypt(sslSocketFactory)) {
            Conscrypt.setUseEngineSocket(sslSocketFactory, true);
        }
    }

    @Override public void setupSocket(SSLSocket sslSocket, String hostname, List protocols) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            // Session tickets and the SNI hostname are set only when a hostname is given; ALPN
            // protocols are set either way.
            if (hostname != null) {
                Conscrypt.setUseSessionTickets(sslSocket, true);
                Conscrypt.setHostname(sslSocket, hostname);
            }
            String[] namesArray = (String[]) Logger2.protocolNames(protocols).toArray(new String[0]);
            Conscrypt.setApplicationProtocols(sslSocket, namesArray);
        } else {
            super.setupSocket(sslSocket, hostname, protocols);
        }
    }

    @Override public SSLContext createSslContext() {
        try {
            // Asks for TLSv1.3 first and falls back to generic TLS; if both fail, the first
            // failure becomes the cause.
            return SSLContext.getInstance("TLSv1.3", conscryptProvider());
        } catch (NoSuchAlgorithmException e) {
            try {
                return SSLContext.getInstance("TLS", conscryptProvider());
            } catch (NoSuchAlgorithmException ignored) {
                throw new IllegalStateException("No TLS provider", e);
            }
        }
    }

    @Override public String getNegotiatedProtocol(SSLSocket sslSocket) {
        if (Conscrypt.isConscrypt(sslSocket)) {
            return Conscrypt.getApplicationProtocol(sslSocket);
        }
        return super.getNegotiatedProtocol(sslSocket);
    }

    /**
     * Builds a fresh provider on every call, with Conscrypt's own trust manager.
     */
    public final Provider conscryptProvider() {
        return Conscrypt.newProviderBuilder()
                .provideTrustManager()
                .build();

    }

}
