package com.zalletia.saas.fingerprintdemo;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/**
 * Builds the crypto object a fingerprint check is bound to: an AES cipher over a key in the
 * platform keystore that can only be used after the user has authenticated.
 */
public class CryptoObjectHelper {

    /**
     * Provider name of the platform keystore; the key stays on the device and is found again by
     * KEY_NAME.
     */
    static final String KEYSTORE_NAME = "AndroidKeyStore";
    /**
     * Renaming this leaves the old key unused in the keystore and makes a new key on first use.
     */
    static final String KEY_NAME = "com.zalletia.saas.fingerprint_authentication_key";

    final KeyStore _keystore;

    public CryptoObjectHelper() throws Exception {
        // The AndroidKeyStore must be loaded with a null parameter before any entry can be read.
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
        _keystore.load(null);
    }

    public FingerprintManagerCompat.CryptoObject buildCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    /**
     * Creates a cipher instance; retries once with a fresh key if the key was invalidated (for
     * example after a new fingerprint was enrolled).
     */
    Cipher createCipher(boolean retry) throws Exception {
        Key key = GetKey();
        // Algorithm, block mode and padding must match what CreateKey allows for the key, or init
        // throws.
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            // Encrypt mode lets the keystore choose the IV itself; decrypt mode would need the IV
            // of an earlier encryption.
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            // The old entry has to go first, or GetKey would return the same invalidated key.
            _keystore.deleteEntry(KEY_NAME);
            // retry allows one extra attempt only. A key invalidated again right away ends in the
            // exception instead of endless recursion.
            if (retry) {
                return createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        return cipher;
    }

    /**
     * Gets the existing key or creates a new one if it does not yet exist.
     */
    Key GetKey() throws Exception {
        // False on first use, and also after createCipher deleted an invalidated entry.
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey();
        }
        return _keystore.getKey(KEY_NAME, null);
    }

    /**
     * The key is generated straight into the keystore under KEY_NAME.
     */
    void CreateKey() throws Exception {
        KeyGenerator keyGen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE_NAME);
        // Each use of the key then needs a passed authentication. Generation throws when the
        // device has no secure lock screen or no fingerprint enrolled.
        KeyGenParameterSpec keyGenSpec = new KeyGenParameterSpec.Builder(KEY_NAME,
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build();
        keyGen.init(keyGenSpec);
        keyGen.generateKey();
    }
}
