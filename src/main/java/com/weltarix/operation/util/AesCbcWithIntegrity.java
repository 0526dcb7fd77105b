/*
 * Encrypt-then-MAC for strings. generateKey makes a random 128-bit AES key and a separate random
 * 32-byte HMAC key. encrypt uses a fresh random IV and MACs the IV together with the ciphertext.
 * decryptString recomputes that MAC and compares it before any decryption. CipherTextIvMac holds
 * the three byte arrays and converts them to and from a colon-separated Base64 string. The same
 * SecretKeys must be kept to read the data back.
 */
package com.weltarix.operation.util;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加密，随机IV，再用HmacSHA256对IV和密文做完整性校验
 */

public class AesCbcWithIntegrity {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    /**
     * Key size given to KeyGenerator; 128 bits is a 16-byte AES key.
     */
    private static final int AES_KEY_LENGTH_BITS = 128;
    /**
     * Equal to the AES block size, which CBC requires for its IV.
     */
    private static final int IV_LENGTH_BYTES = 16;
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final int HMAC_KEY_LENGTH_BYTES = 32;
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    /**
     * One shared SecureRandom supplies the key material and every IV.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    // 生成一对新的加密密钥和校验密钥
    public static SecretKeys generateKey() throws GeneralSecurityException {
        KeyGenerator keyGen = KeyGenerator.getInstance(CIPHER);
        keyGen.init(AES_KEY_LENGTH_BITS, RANDOM);
        SecretKey confidentialityKey = keyGen.generateKey();
        byte[] integrityKeyBytes = new byte[HMAC_KEY_LENGTH_BYTES];
        RANDOM.nextBytes(integrityKeyBytes);
        // The HMAC key is plain random bytes wrapped in a SecretKeySpec and is independent of the
        // AES key.
        SecretKey integrityKey = new SecretKeySpec(integrityKeyBytes, HMAC_ALGORITHM);
        return new SecretKeys(confidentialityKey, integrityKey);
    }

    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys, String encoding)
            throws GeneralSecurityException, UnsupportedEncodingException {
        byte[] iv = new byte[IV_LENGTH_BYTES];
        // A new IV on each call makes equal plaintexts encrypt to different ciphertexts.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(iv));
        // encoding names the charset for the plaintext bytes; an unknown name throws
        // UnsupportedEncodingException. PKCS5 padding always adds bytes up to a whole block, so 5
        // bytes become 16 and 16 become 32.
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(encoding));
        // The MAC covers both the IV and the ciphertext, so changing either one makes
        // decryptString reject the data.
        byte[] mac = generateMac(iv, cipherText, secretKeys.getIntegrityKey());
        return new CipherTextIvMac(cipherText, iv, mac);
    }

    // 先校验MAC，一致后才解密；密钥为空或MAC不一致时抛出异常
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys, String encoding)
            throws GeneralSecurityException, UnsupportedEncodingException {
        if (secretKeys == null) {
            throw new GeneralSecurityException("no key");
        }
        // Recomputed from the received IV and ciphertext with the integrity key.
        byte[] mac = generateMac(civ.getIv(), civ.getCipherText(), secretKeys.getIntegrityKey());
        if (!constantTimeEq(mac, civ.getMac())) {
            throw new GeneralSecurityException("MAC mismatch");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.getConfidentialityKey(), new IvParameterSpec(civ.getIv()));
        // The encoding must match the one given to encrypt for the original text to come back.
        return new String(cipher.doFinal(civ.getCipherText()), encoding);
    }

    private static byte[] generateMac(byte[] iv, byte[] cipherText, SecretKey integrityKey)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        mac.update(iv);
        // update then doFinal gives the HMAC of the IV followed by the ciphertext.
        return mac.doFinal(cipherText);
    }

    // 比较耗时与第一个不同字节的位置无关
    private static boolean constantTimeEq(byte[] a, byte[] b) {
        // Different lengths return at once; only equal-length contents are compared in constant
        // time.
        if (a.length != b.length) {
            return false;
        }
        int result = 0;
        for (int i = 0; i < a.length; i++) {
            // OR-ing every XOR keeps any differing bit, so result stays 0 only when all bytes
            // match.
            result |= a[i] ^ b[i];
        }
        return result == 0;
    }

    /**
     * 加密密钥和校验密钥，可序列化以便保存到文件
     */
    public static class SecretKeys implements Serializable {
        private static final long serialVersionUID = 1L;
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        public SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }

        public SecretKey getConfidentialityKey() {
            return confidentialityKey;
        }

        public SecretKey getIntegrityKey() {
            return integrityKey;
        }
    }

    /**
     * 密文、IV和MAC；toString()是 Base64(iv):Base64(mac):Base64(密文)
     */
    public static class CipherTextIvMac {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        public CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        // 解析toString()的结果，格式不对时抛出IllegalArgumentException
        public CipherTextIvMac(String base64IvMacCipherText) {
            // Base64 output never contains ':', so splitting yields exactly three parts for a
            // well-formed string.
            String[] parts = base64IvMacCipherText.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse iv:mac:ciphertext");
            }
            // Android's Base64.decode also throws IllegalArgumentException on malformed input.
            iv = Base64.decode(parts[0], BASE64_FLAGS);
            mac = Base64.decode(parts[1], BASE64_FLAGS);
            cipherText = Base64.decode(parts[2], BASE64_FLAGS);
        }

        public byte[] getCipherText() {
            return cipherText;
        }

        public byte[] getIv() {
            return iv;
        }

        public byte[] getMac() {
            return mac;
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, BASE64_FLAGS) + ":"
                    + Base64.encodeToString(mac, BASE64_FLAGS) + ":"
                    + Base64.encodeToString(cipherText, BASE64_FLAGS);
        }
    }
}
