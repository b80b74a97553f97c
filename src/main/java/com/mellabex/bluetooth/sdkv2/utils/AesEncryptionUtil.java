/*
 * Encrypts bytes with AES in ECB mode through the platform's javax.crypto Cipher; a wrong key
 * length or any other GeneralSecurityException comes out wrapped in an unchecked
 * IllegalArgumentException.
 */
package com.mellabex.bluetooth.sdkv2.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB with PKCS5 padding, as the lock decrypts the 8-digit passwords.
 */
public class AesEncryptionUtil {

    public static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            // PKCS5 padding always adds 1 to 16 bytes, so 8 input bytes come back as 16.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
