/*
 * Converts bytes to standard Base64 text and back, and to uppercase hex. encode maps each
 * three-byte group to four ALPHABET characters, pads the tail with '=' and puts a space after
 * every 15 groups. decode skips whitespace, turns each four-character group into up to three bytes
 * through decodeSextet, and stops at the first '='.
 */
package com.ch.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64编解码器
 */
public class Base64Codec {

    // 编码辅助字符表
    private static final char[] ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    // Base64编码
    public static String encode(byte[] source) {
        int byte0, byte1;
        int pos = 0;
        int length = source.length;

        // 预先开辟编码的空间
        StringBuffer target = new StringBuffer(length * 3 / 2);

        // 对源数据进行24位拆分，每15组插入一个空格
        int stop = length - 3;
        // number counts the groups in the current run. After the 15th group, which is 60
        // characters, a space is added and number goes to -1, so the loop increment restarts it at
        // 0.
        for (int number=0; pos<=stop; number++){
            int i = ((source[pos + 0] & 0xff) << 16)
                    | ((source[pos + 1] & 0xff) << 8)
                    | (source[pos + 2] & 0xff);
            // The 24 bits split high to low into four 6-bit indexes: bytes 0x4D 0x61 0x6E give 19,
            // 22, 5 and 46, which is "TWFu".
            target.append(ALPHABET[((i >> 18) & 0x3f)]);
            target.append(ALPHABET[((i >> 12) & 0x3f)]);
            target.append(ALPHABET[((i >>  6) & 0x3f)]);
            target.append(ALPHABET[(i & 0x3f)]);
            pos += 3;
            if (number >= 14){
                target.append(" ");
                number = -1;
            }
        }

        // 对剩余的字节进行编码
        if ((0 + length) == pos + 2) {
            byte0 = source[pos++];
            byte1 = source[pos];
            target.append(ALPHABET[((byte0 >> 2) & 0x3f)]);
            target.append(ALPHABET[(((byte0 << 4) & 0x3f) | ((byte1 >> 4) & 0x0f))]);
            target.append(ALPHABET[((byte1 << 2) & 0x3f)]);
            target.append("=");
        } else if ((0 + length) == pos + 1){
            byte0 = source[pos];
            target.append(ALPHABET[((byte0 >> 2) & 0x3f)]);
            target.append(ALPHABET[((byte0 << 4) & 0x3f)]);
            target.append("==");
        }
        return target.toString();
    }

    /**
     * Each byte becomes two hex digits, with a leading zero below 16, so {0x0A, 0xFF} gives
     * "0AFF".
     */
    public static String toHex(byte[] buf) {
        StringBuffer hexString = new StringBuffer();

        for (int i = 0; i < buf.length; i++) {
            String tmp = Integer.toHexString(0xFF & buf[i]);
            if (tmp.length() == 1)
                hexString.append("0" + tmp);
            else
                hexString.append(tmp);
        }
        return hexString.toString().toUpperCase();
    }

    // Base64解码
    public static byte[] decode(String source) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(source, out);
        } catch (IOException ex) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = out.toByteArray();
        try {
            out.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    // 解码数据
    private static void decodeTo(String source, OutputStream out) throws IOException {
        try {
            int sourcePosition = 0;
            int sourceLimit = source.length();

            while (true) {
                // Characters at or below a space are skipped between groups, which includes the
                // separators encode inserts.
                if (sourcePosition < sourceLimit && (source.charAt(sourcePosition) <= ' ')) {
                    sourcePosition++;
                    continue;
                }
                if (sourcePosition == sourceLimit)
                    break;

                // 将4个字符合并为24位
                int i = (decodeSextet(source.charAt(sourcePosition)) << 18)
                        + (decodeSextet(source.charAt(sourcePosition + 1)) << 12)
                        + (decodeSextet(source.charAt(sourcePosition + 2)) << 6)
                        + decodeSextet(source.charAt(sourcePosition + 3));

                // '=' decodes to 0. A '=' in the third place ends decoding after one byte, in the
                // fourth place after two, and nothing after it is read.
                out.write((i >> 16) & 0xFF);
                if (source.charAt(sourcePosition + 2) == '=')
                    break;

                out.write((i >> 8) & 0xFF);
                if (source.charAt(sourcePosition + 3) == '=')
                    break;

                out.write(i & 0xFF);
                sourcePosition += 4;
            }
        } catch (Throwable t) {
            // The caught Throwable is rethrown as it is; the unchecked cast in sneakyRethrow lets
            // it pass without being wrapped.
            sneakyRethrow(t);
        }
    }

    /**
     * Maps 'A'-'Z' to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61, '+' to 62, '/' to 63 and '=' to 0.
     * Any other character throws.
     */
    private static int decodeSextet(final char code) {
        if (code >= 'A' && code <= 'Z')
            return code - 65;

        if (code >= 'a' && code <= 'z')
            return code + 26 - 97;

        if (code >= '0' && code <= '9')
            return code + 52 - 48;

        switch (code) {
            case '+':
                return 62;
            case '/':
                return 63;
            case '=':
                return 0;
            default:
                throw new RuntimeException("unexpected code: " + code);
        }
    }

    private static <T extends Throwable>  void sneakyRethrow(Throwable t) throws T {
        throw (T)t;
    }

}
