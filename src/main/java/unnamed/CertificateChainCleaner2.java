/*
 * Rebuilds a presented certificate chain into a path from the leaf to a trusted certificate, as an
 * CertificateChainCleaner. Each step passes the last certificate in the result to trustRootFinder. A non-null answer is
 * appended as its trusted issuer and ends the path when it is self-signed. Otherwise the remaining
 * presented certificates are searched for one whose key verifies the current certificate.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class CertificateChainCleaner2 extends okhttp3.internal.tls.CertificateChainCleaner {

    public final okhttp3.internal.tls.TrustRootIndex trustRootFinder;

    public CertificateChainCleaner2(okhttp3.internal.tls.TrustRootIndex trustRootFinder) {
        this.trustRootFinder = trustRootFinder;
    }

    @Override
    public List clean(List chain, String hostname) throws SSLPeerUnverifiedException {
        // Works on a copy, so the caller's list is never changed. An empty chain makes removeFirst
        // throw NoSuchElementException.
        Deque deque = new ArrayDeque(chain);
        List result = new ArrayList();
        result.add(deque.removeFirst());
        boolean foundTrusted = false;
        // At most 9 steps, so a longer or looping path ends in the "too long" exception.
        for (int i = 0; i < 9; i++) {
            X509Certificate toVerify = (X509Certificate) result.get(result.size() - 1);
            X509Certificate trustedCert = trustRootFinder.findByIssuerAndSignature(toVerify);
            if (trustedCert == null) {
                Iterator it = deque.iterator();
                X509Certificate signingCert = null;
                while (it.hasNext()) {
                    X509Certificate candidate = (X509Certificate) it.next();
                    if (verifySignedBy(toVerify, candidate)) {
                        signingCert = candidate;
                        break;
                    }
                }
                // With no signer among the rest, a path that already reached a trusted but not
                // self-signed certificate is returned as is; otherwise verification fails.
                if (signingCert == null) {
                    if (foundTrusted) {
                        return result;
                    }
                    throw new SSLPeerUnverifiedException("Failed to find a trusted cert that signed " + toVerify);
                }
                it.remove();
                result.add(signingCert);
            } else {
                // A trusted certificate equal to the leaf itself is not added, so a trusted leaf
                // is not listed twice.
                if (result.size() > 1 || !toVerify.equals(trustedCert)) {
                    result.add(trustedCert);
                }
                if (verifySignedBy(trustedCert, trustedCert)) {
                    return result;
                }
                foundTrusted = true;
            }
        }
        throw new SSLPeerUnverifiedException("Certificate chain too long: " + result);
    }

    /**
     * The issuer and subject name comparison runs first, and the signature check runs only on a
     * match. Any verification failure counts as not signed.
     */
    public final boolean verifySignedBy(X509Certificate certificate, X509Certificate signingCert) {
        if (!certificate.getIssuerDN().equals(signingCert.getSubjectDN())) {
            return false;
        }
        try {
            certificate.verify(signingCert.getPublicKey());
            return true;
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        return (obj instanceof CertificateChainCleaner2) && ((CertificateChainCleaner2) obj).trustRootFinder.equals(this.trustRootFinder);
    }

    @Override
    public int hashCode() {
        return this.trustRootFinder.hashCode();
    }

}
