/*
 * Encrypts and decrypts byte arrays with single DES in ECB mode and PKCS5 padding, using a key
 * built from the caller's bytes. Each method builds the key and cipher afresh on every call and
 * catches any exception. On error it prints to standard error and returns null, so callers must
 * check the result for null.
 */
package com.dorrobex.moduleSmartLock;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DES
{
    // 加密
    public static byte[] encrypt(byte[] input, byte[] key)
    {
        byte[] output = null;
        try
        {
            SecureRandom sr = new SecureRandom();

            // DESKeySpec uses the first 8 bytes of key. A key shorter than 8 bytes throws here,
            // and the method then returns null.
            DESKeySpec dks = new DESKeySpec(key);
            SecretKey securekey = null;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            securekey = keyFactory.generateSecret(dks);
            // ECB encrypts each 8-byte block on its own, so equal plaintext blocks give equal
            // ciphertext blocks. PKCS5 padding always adds 1 to 8 bytes: 5 input bytes give 8
            // output bytes, and 8 give 16.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, securekey, sr);
            output = cipher.doFinal(input);
        }
        catch (Exception e)
        {
            System.err.println("DES算法，加密數據出錯!");
            e.printStackTrace();
        }

        return output;
    }

    // 解密
    public static byte[] decrypt(byte[] input, byte[] key)
    {
        byte[] output = null;
        try
        {
            SecureRandom sr = new SecureRandom();

            DESKeySpec dks = new DESKeySpec(key);
            SecretKey securekey = null;
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            securekey = keyFactory.generateSecret(dks);
            // Input must be a multiple of 8 bytes with padding made under the same key; otherwise
            // doFinal throws and null is returned.
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, securekey, sr);
            output = cipher.doFinal(input);
        }
        catch (Exception e)
        {
            System.err.println("DES算法，解密出錯。");
            e.printStackTrace();
        }

        return output;
    }
}
