/*
 * Encrypts a command with an RC4 keystream and then runs 16 chained mixing passes over the result.
 * The method builds a fresh state table on every call, so calls don't affect each other.
 */
package com.mellabex.bluetooth.sdkv2.utils;

public class Rc4Util {
    /**
     * 加密
     * @param m 对应的是命令
     * @param key 加密的key
     * @return 加密后的数据
     */
    public byte[] getRc4Encrpyt(byte[] m, byte[] key) {
        int i; // 0 .. 255
        int j = 0;
        int kk;
        int b;
        // Encrypted / Decrypted message
        int len = m.length;

        int lenght = 256;
        // counter
        int y = 0;

        int[] s = new int[256];

        byte[] cipher;
        int swap;

        kk = key.length;

        for (i = 0; i < lenght; i++) {
            s[i] = i;
        }

        for (i = 0; i < lenght; i++) {

            // Each key byte goes through HexUtil.getIntStr and is parsed as a decimal int. An
            // empty key throws ArithmeticException on i % kk.
            b = Integer.parseInt(HexUtil.getIntStr(key[i % kk]));
            j = (j + s[i] + b) % lenght;
            swap = s[i];
            s[i] = s[j];
            s[j] = swap;
        }

        i = j = 0;
        cipher = new byte[m.length];

        for (y = 0; y < len; y++) {

            // Regular RC4 algorithm
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            swap = s[i];
            s[i] = s[j];
            s[j] = swap;

            cipher[y] = (byte) (m[y] ^ s[(s[i] + s[j]) % 256]);
        }

        // 16 rounds of chained mixing: each byte alters the next one (the last wraps to the first)
        int round = 0;
        for (int y1 = 0; y1 < 16; y1++) {
            round += 121;
            for (int a = 0; a < len; a++) {
                int next = (a + 1) % len;
                // Key offsets advance two bytes per step and wrap modulo the key length, e.g. with
                // len 4, a 16-byte key, pass 1 and a 2: (4+2)*2 = 12, then 13.
                int keyIndex = (y1 * len + a) * 2 % kk;
                int keyIndex2 = (keyIndex + 1) % kk;
                int left = HexUtil.byteLeft(cipher[a], 2) + key[keyIndex];
                // Java binds + before ^, so this computes (cipher[a] + round) ^ left. round grows
                // by 121 each pass, reaching 1936.
                int mixed = cipher[a] + round ^ left;
                cipher[next] = (byte) (cipher[next]
                        + (byte) (HexUtil.byteRight(cipher[a], 3) + key[keyIndex2] ^ mixed));
            }
        }
        return cipher;
    }
}
