/*
 * Wraps one AES key, either random or supplied, and encrypts or decrypts byte ranges with AES in
 * ECB mode with PKCS5 padding. A new Cipher is obtained on each call, so no cipher state is kept
 * between calls.
 */
package com.kk.kkads.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hold encryption key & do the aes encryption-decryption.
 */
public class AesCipher {
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final String PRNG_ALGORITHM = "SHA1PRNG";
    private static final String KEY_ALGORITHM = "AES";
    private static final int KEY_SIZE = 128;

    private byte[] keyBytes;
    private SecretKey secretKey;

    public AesCipher() {
        keyBytes = generateRandomKey();
        secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
    }

    /**
     * The array is used as given, so its length must be a valid AES key size (16, 24 or 32 bytes);
     * otherwise encrypt and decrypt throw when the cipher is initialised.
     */
    public AesCipher(byte[] key) {
        this.keyBytes = key;
        this.secretKey = new SecretKeySpec(keyBytes, KEY_ALGORITHM);
    }

    /**
     * Seeds a SHA1PRNG instance before key generation, so the 128-bit key follows from the seed as
     * far as the provider honours it.
     */
    private byte[] generateKeyFromSeed(byte[] seed) {
        KeyGenerator keyGenerator = null;
        SecureRandom random = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
            random = SecureRandom.getInstance(PRNG_ALGORITHM);
            random.setSeed(seed);
        } catch (NoSuchAlgorithmException ignored) {
        }
        keyGenerator.init(KEY_SIZE, random);
        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * Draws a new 128-bit key from the platform's default randomness.
     */
    private byte[] generateRandomKey() {
        KeyGenerator keyGenerator = null;
        try {
            keyGenerator = KeyGenerator.getInstance(KEY_ALGORITHM);
        } catch (NoSuchAlgorithmException ignored) {
        }
        keyGenerator.init(KEY_SIZE);
        return keyGenerator.generateKey().getEncoded();
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * Only the first size bytes of buffer are processed. The output includes padding, so it is 1
     * to 16 bytes longer than size; for example, 20 bytes become 32.
     */
    public byte[] encrypt(byte[] buffer, int size) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(buffer, 0, size);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * size must be a multiple of 16 and the data must end in valid padding, or doFinal throws; the
     * exception is passed on to the caller.
     */
    public byte[] decrypt(byte[] buffer, int size) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(buffer, 0, size);
        } catch (Exception e) {
            throw e;
        }
    }
}
