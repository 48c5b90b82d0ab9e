/*
 * Indexes certificates by subject name so that an issuer can be found for a given certificate. The
 * constructor groups certificates under their subject principal in insertion order. findIssuer
 * looks up candidates by the subject's issuer principal and returns the first candidate whose
 * public key verifies the subject's signature, or null if none does.
 */
package unnamed;

import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

/**
 * A collection of certificates.
 */
public final class CertificateIndex implements IssuerLookup {
  /**
   * Both the map and the sets keep insertion order, so when several certificates share a subject,
   * the one passed first is tried first.
   */
  public final Map<X500Principal, Set<X509Certificate>> certificatesByPrincipal = new LinkedHashMap<>();

  public CertificateIndex(X509Certificate... certificates) {
    for (X509Certificate certificate : certificates) {
      X500Principal subjectDN = certificate.getSubjectX500Principal();
      Set<X509Certificate> certificatesForSubject = certificatesByPrincipal.get(subjectDN);
      if (certificatesForSubject == null) {
        certificatesForSubject = new LinkedHashSet<>(1);
        certificatesByPrincipal.put(subjectDN, certificatesForSubject);
      }
      certificatesForSubject.add(certificate);
    }
  }

  @Override
  public X509Certificate findIssuer(X509Certificate subject) {
    X500Principal issuerDN = subject.getIssuerX500Principal();
    Set<X509Certificate> certificatesForSubject = certificatesByPrincipal.get(issuerDN);
    if (certificatesForSubject == null) {
      return null;
    }
    for (X509Certificate issuerCertificate : certificatesForSubject) {
      PublicKey issuerPublicKey = issuerCertificate.getPublicKey();
      try {
        // verify throws when the signature does not match this key, so a candidate with the right
        // name but the wrong key is skipped and the next one is tried.
        subject.verify(issuerPublicKey);
        return issuerCertificate;
      } catch (Exception ignored) {
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object obj) {
    return obj == this
        || obj instanceof CertificateIndex
        && ((CertificateIndex) obj).certificatesByPrincipal.equals(certificatesByPrincipal);
  }

  @Override
  public int hashCode() {
    return certificatesByPrincipal.hashCode();
  }
}
