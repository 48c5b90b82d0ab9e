/*
 * Wraps JCE ciphers for the app: AES/CBC file encryption with the IV stored ahead of the
 * ciphertext, PBKDF2 key derivation, two AES string formats, and RSA through a key-store helper
 * under one fixed alias. The 32-byte keys from deriveKey suit the byte-key AES methods directly.
 * ensureKeyPair has to run before the RSA methods can find a key. Apart from ensureKeyPair, each
 * method catches its own exceptions and reports failure as false or null.
 */
package app.util;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import logging.Logger;

import unnamed.KeyStoreHelper;

public abstract class CryptoUtils {

    // Output file layout: 16-byte random IV followed by the AES/CBC ciphertext.
    public static boolean encryptFile(byte[] keyBytes, File inputFile, File outputFile) {
        // keyBytes must be 16, 24 or 32 bytes or init throws and the result is false. Padding
        // rounds the ciphertext up to the next multiple of 16, adding a full block when already
        // aligned: a 20-byte file becomes 32 bytes of ciphertext, 48 on disk with the IV.
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));

            try (FileInputStream fis = new FileInputStream(inputFile);
                 FileOutputStream fos = new FileOutputStream(outputFile)) {
                // The IV goes out in the clear at offset 0, where decryptFile reads it back.
                fos.write(iv);

                CipherOutputStream cos = new CipherOutputStream(fos, cipher);
                byte[] buffer = new byte[4096];
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    cos.write(buffer, 0, read);
                }
                // Closing the cipher stream writes the final padded block and closes fos; without
                // it the output would end short of its last block.
                cos.close();
            }

            return true;
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        }
    }

    // Reads the 16-byte IV written by encryptFile, then decrypts the rest.
    public static boolean decryptFile(byte[] keyBytes, File inputFile, File outputFile) {
        try {
            try (FileInputStream fis = new FileInputStream(inputFile)) {

                byte[] iv = new byte[16];
                // Fewer than 16 bytes read means no usable IV; false is returned before the output
                // file is created.
                if (fis.read(iv) != iv.length) return false;

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
                cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));

                CipherInputStream cis = new CipherInputStream(fis, cipher);
                try (FileOutputStream fos = new FileOutputStream(outputFile)) {

                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = cis.read(buffer)) != -1) {
                        fos.write(buffer, 0, read);
                    }
                }
                cis.close();
            }

            return true;
        } catch (Exception e) {
            Logger.warn(e);
            return false;
        }
    }

    /**
     * PBKDF2 with HMAC-SHA1, 10000 rounds and 256 bits yields 32 bytes, the length the packed AES
     * methods use. Equal password and salt give an equal key. A null password returns null at
     * once; a null salt throws inside the try and also ends in null.
     */
    public static byte[] deriveKey(String userPassword, String salt) {
        final int iterations = 10000;
        final int keyLength = 256;

        if (userPassword == null) {
            return null;
        }

        try {
            byte[] saltBytes = salt.getBytes("UTF-8");
            PBEKeySpec spec = new PBEKeySpec(userPassword.toCharArray(), saltBytes, iterations, keyLength);
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

            SecretKey key = factory.generateSecret(spec);
            return key.getEncoded();
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    /**
     * The same derivation with a salt of random bytes (the password store's): each byte is one
     * ISO-8859-1 character, so equal salts give equal keys.
     */
    public static byte[] deriveKey(String userPassword, byte[] salt) {
        // Bytes from 0x80 up become two UTF-8 bytes in the string overload, so 0xE9 reaches PBKDF2
        // as C3 A9; a null salt yields null.
        return deriveKey(userPassword, salt == null ? null : new String(salt, java.nio.charset.StandardCharsets.ISO_8859_1));
    }

    public static String encryptAes(String key, String iv, String content) {
        // key and iv are UTF-8 text: the key needs 16, 24 or 32 encoded bytes and the IV exactly
        // 16, such as 16 ASCII characters; other lengths make init throw, giving null.
        if (key == null || iv == null || content == null)
            return null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            // content is encoded with the platform default charset, which decryptAes also uses
            // when rebuilding the string; Base64.DEFAULT output wraps lines, unlike the NO_WRAP of
            // the packed methods.
            byte[] encryptedBytes = cipher.doFinal(content.getBytes());
            return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    public static String decryptAes(String key, String iv, String data) {
        if (key == null || iv == null || data == null)
            return null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);
            // data must come from encryptAes with the same key and IV; a mismatch usually fails
            // the padding check and returns null.
            byte[] original = cipher.doFinal(Base64.decode(data, Base64.DEFAULT));
            return new String(original);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Result is Base64 of the random 16-byte IV followed by the ciphertext.
    public static String encryptAesPacked(byte[] key, String text) {
        // Only the first 32 bytes of key are used, so a 40-byte array behaves like its 32-byte
        // prefix; shorter keys give null.
        if (key == null || key.length < 32 || text == null)
            return null;
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, 0, 32, "AES");

            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);
            byte[] cipherBytes = cipher.doFinal(text.getBytes("UTF-8"));

            // Layout: IV in bytes 0 to 15, ciphertext after. A 5-byte text pads to 16 bytes, packs
            // to 32 and encodes to 44 Base64 characters.
            byte[] packed = new byte[16 + cipherBytes.length];
            System.arraycopy(iv, 0, packed, 0, 16);
            System.arraycopy(cipherBytes, 0, packed, 16, cipherBytes.length);

            return Base64.encodeToString(packed, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    public static String decryptAesPacked(byte[] key, String encryptedText) {
        if (key == null || key.length < 32 || encryptedText == null)
            return null;
        try {
            byte[] packed = Base64.decode(encryptedText, Base64.NO_WRAP);
            // Anything shorter than one IV is refused; invalid Base64 throws in decode and is
            // caught.
            if (packed.length < 16) return null;

            SecretKeySpec secretKeySpec = new SecretKeySpec(key, 0, 32, "AES");
            byte[] iv = Arrays.copyOfRange(packed, 0, 16);
            byte[] cipherBytes = Arrays.copyOfRange(packed, 16, packed.length);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(cipherBytes);

            return new String(plain, "UTF-8");
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    /**
     * PKCS#1 v1.5 padding caps the input at the key size in bytes minus 11, 245 bytes for a
     * 2048-bit key; longer data throws and gives null. The random padding makes each output
     * differ.
     */
    public static byte[] encryptRsa(KeyStoreHelper helper, byte[] data) {
        if (data == null)
            return null;
        try {
            PublicKey publicKey = helper.getPublicKey("mark.via.gp.ViaPass");
            if (publicKey == null) {
                Logger.info("No public key found");
                return null;
            }

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    /**
     * Data encrypted under another key pair fails the padding check and gives null.
     */
    public static byte[] decryptRsa(KeyStoreHelper helper, byte[] encryptedData) {
        if (encryptedData == null)
            return null;
        try {
            PrivateKey privateKey = helper.getPrivateKey("mark.via.gp.ViaPass");
            if (privateKey == null) {
                Logger.info("No private key found");
                return null;
            }

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return cipher.doFinal(encryptedData);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    /**
     * Creates the pair only when the alias is absent, so repeated calls keep one pair and earlier
     * RSA output stays decryptable; key-store errors reach the caller.
     */
    public static void ensureKeyPair(KeyStoreHelper helper) throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, NoSuchProviderException {
        if (!helper.hasKey("mark.via.gp.ViaPass")) {
            helper.createKey("mark.via.gp.ViaPass");
        }
    }

    /**
     * Reads the NO_WRAP form that encodeBase64 writes; malformed input throws in decode and comes
     * back as null.
     */
    public static byte[] decodeBase64(String str) {
        try {
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }

    public static String encodeBase64(byte[] data) {
        try {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.warn(e);
            return null;
        }
    }


}
