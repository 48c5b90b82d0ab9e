package unnamed;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

/**
 * An RSA key pair kept under an alias (KeyStoreHelper keeps it in the Android keystore).
 */
public interface KeyStoreWrapper {
    boolean hasKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException;

    PrivateKey getPrivateKey(String alias) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException;

    PublicKey getPublicKey(String alias) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException;

    void createKey(String alias) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException;
}
