/*
 * Builds a FingerprintManagerCompat.CryptoObject around a cipher tied to an Android keystore
 * entry. buildCryptoObject calls createCipher, which takes the entry for KEY_NAME from GetKey.
 * When no entry exists, GetKey first calls CreateKey, which generates an EC key pair that needs
 * user authentication. If cipher initialisation reports the key as permanently invalidated, the
 * entry is deleted and one retry runs with a fresh pair.
 */
package com.zalletia.saas.fingerprintdemo;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Log;

import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

import javax.crypto.Cipher;

public class CryptoObjectHelpertTwo {
    private KeyPairGenerator keypairGenertor;

    final KeyStore _keystore;

    static final String KEYSTORE_NAME = "AndroidKeyStore";
    static final String KEY_NAME = "com.example.android.sample.fingerprint_authentication_key";

    public CryptoObjectHelpertTwo() throws Exception {
        _keystore = KeyStore.getInstance(KEYSTORE_NAME);
        _keystore.load(null);
        // getKey returns null while no entry exists for the alias, so the first run logs null
        // here.
        Log.d("指纹码", _keystore.getKey("com.example.android.sample.fingerprint_authentication_key", null) + "+++++++++++++++++++++++++++");
    }

    @SuppressWarnings("unused")
    public FingerprintManagerCompat.CryptoObject buildCryptoObject() throws Exception {
        Cipher cipher = createCipher(true);
        Log.d("指纹码", _keystore.getKey("com.example.android.sample.fingerprint_authentication_key", null) + "--------------------------");
        return new FingerprintManagerCompat.CryptoObject(cipher);
    }

    /**
     * Creates a cipher instance; retries once with a fresh key if the key was invalidated.
     */
    Cipher createCipher(boolean retry) throws Exception {
        Key key = GetKey();
        Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                + KeyProperties.BLOCK_MODE_CBC + "/"
                + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        try {
            cipher.init(Cipher.WRAP_MODE, key);
        } catch (KeyPermanentlyInvalidatedException e) {
            _keystore.deleteEntry(KEY_NAME);
            // retry bounds the recursion: a first call with true that hits an invalidated key
            // calls itself once with false, and a second invalidation then ends in the wrapped
            // Exception instead of looping.
            if (retry) {
                return createCipher(false);
            } else {
                throw new Exception("Could not create the cipher for fingerprint authentication.", e);
            }
        }
        Log.d("指纹码", _keystore.getKey("com.example.android.sample.fingerprint_authentication_key", null) + "===========================");
        return cipher;
    }

    /**
     * Gets the existing key or creates a new one if it does not yet exist.
     */
    Key GetKey() throws Exception {
        // isKeyEntry stays false until CreateKey has stored a pair under KEY_NAME, so generation
        // happens only on first use or after the entry was deleted.
        if (!_keystore.isKeyEntry(KEY_NAME)) {
            CreateKey();
            Log.d("指纹码", _keystore.getKey("com.example.android.sample.fingerprint_authentication_key",null)+"<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        }
        Key key = _keystore.getKey(KEY_NAME, null);
        Log.d("指纹码", _keystore.getKey("com.example.android.sample.fingerprint_authentication_key",null)+">>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        PrivateKey privateKey = (PrivateKey) _keystore.getKey(KEY_NAME, null);

        Signature.getInstance(KEYSTORE_NAME);
        return key;
    }

    void CreateKey() throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        keypairGenertor = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, KEYSTORE_NAME);
        // The spec ties the pair to KEY_NAME, allows only signing with SHA-256 on the secp256r1
        // curve, and requires the user to authenticate before the private key can be used.
        KeyGenParameterSpec k = new KeyGenParameterSpec.Builder(
                KEY_NAME,
                KeyProperties.PURPOSE_SIGN)
                .setDigests(KeyProperties.DIGEST_SHA256)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setUserAuthenticationRequired(true)
                .build();

        keypairGenertor.initialize(k);
        // The returned pair is not kept: the AndroidKeyStore provider stores it under the alias,
        // and GetKey reads it back from there.
        keypairGenertor.generateKeyPair();
    }
}
