/*
 * Wraps the Android keystore to check for, read and create an RSA key pair stored under an alias.
 * Every method loads a fresh AndroidKeyStore instance, so no keystore state is held between calls.
 * createKey does nothing when the alias already exists. Otherwise it picks the modern or legacy
 * generator spec by API level and generates the pair, which the keystore provider keeps under the
 * alias.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public class KeyStoreHelper implements KeyStoreWrapper {
    public final Context context;

    public KeyStoreHelper(Context context) {
        // Only the application context is kept, and the legacy spec builder in createKey needs it.
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean hasKey(String alias) throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The keystore must be loaded before any query, and this type takes no stream or password.
        keyStore.load(null);
        return keyStore.containsAlias(alias);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        // A missing alias yields null rather than an exception.
        if (!keyStore.containsAlias(alias)) {
            return null;
        }
        // Keystore-held keys need no password, hence null. The cast assumes the alias holds a
        // private key entry.
        return (PrivateKey) keyStore.getKey(alias, null);
    }

    @Override
    public PublicKey getPublicKey(String alias) throws IOException, KeyStoreException,
            NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(alias)) {
            return null;
        }
        // The public key comes from the certificate stored with the pair, not from a separate key
        // entry.
        return keyStore.getCertificate(alias).getPublicKey();
    }

    @Override
    public void createKey(String alias) throws IOException, InvalidAlgorithmParameterException,
            KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Makes repeated calls idempotent, so an existing pair is never replaced.
        if (hasKey(alias)) {
            return;
        }
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                    alias,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
            );
            // 2048-bit RSA, limited to encrypt and decrypt with PKCS#1 padding.
            KeyGenParameterSpec spec = builder
                    .setKeySize(2048)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                    .build();
            generator.initialize(spec);
        } else {
            // Older devices use the legacy spec with a self-signed certificate valid for 20 years
            Calendar now = Calendar.getInstance();
            Calendar endDate = Calendar.getInstance();
            endDate.add(Calendar.YEAR, 20);
            KeyPairGeneratorSpec.Builder legacyBuilder = new KeyPairGeneratorSpec.Builder(this.context);
            KeyPairGeneratorSpec spec = legacyBuilder
                    .setAlias(alias)
                    .setSubject(new X500Principal("CN=" + alias))
                    .setSerialNumber(new BigInteger(64, new SecureRandom()))
                    .setStartDate(now.getTime())
                    .setEndDate(endDate.getTime())
                    .setKeySize(2048)
                    .build();
            generator.initialize(spec);
        }
        // The returned pair is dropped because the provider has already stored it under the alias.
        generator.generateKeyPair();
    }
}
