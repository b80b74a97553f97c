package com.mellabex.bluetooth.sdkv2.utils;

/**
 * Byte, hex and bit-string conversions of the lock protocol. Multi-byte numbers are big-endian.
 */
public class HexUtil {

    /** "0A1b" -> {0x0A, 0x1B}; an odd last digit is dropped. */
    public static byte[] HexString2Bytes(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // A pair that is not hex throws NumberFormatException. Upper and lower case letters
            // both parse.
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String bytesToHexString(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Each byte is always two uppercase digits, and a negative byte prints unsigned:
            // (byte) -1 gives "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /** The number in the given radix, without sign or padding. */
    public static String intToAny(int number, int radix) {
        // Digits above 9 are lowercase letters: 255 in radix 16 gives "ff".
        return Integer.toString(number, radix);
    }

    public static byte[] intToBytes(int value) {
        // Big-endian, high byte first: 0x01020304 gives {1, 2, 3, 4}.
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] MergeBytes(byte[] first, byte[] second) {
        byte[] data = new byte[first.length + second.length];
        System.arraycopy(first, 0, data, 0, first.length);
        System.arraycopy(second, 0, data, first.length, second.length);
        return data;
    }

    /** Bytes from index from (included) to index to (excluded). */
    public static byte[] InterceptBytes(byte[] data, int from, int to) {
        // A from greater than to throws NegativeArraySizeException. A to past the end throws on
        // the copy.
        byte[] part = new byte[to - from];
        System.arraycopy(data, from, part, 0, part.length);
        return part;
    }

    /** The unsigned value of up to 4 bytes (the last 4 of a longer array). */
    public static int bytesToInt(byte[] data) {
        return (int) bytesToLong(data);
    }

    /** The unsigned value of up to 8 bytes (the last 8 of a longer array). */
    public static long bytesToLong(byte[] data) {
        // An empty array gives 0.
        long value = 0;
        for (byte b : data) {
            // Each byte is masked to 0..255 before it is ORed in, so its sign bits don't spread:
            // {0x01, 0xFF} gives 511.
            value = value << 8 | (b & 0xff);
        }
        return value;
    }

    /** A string of '0' and '1', 8 to a byte: "0000000100000010" -> {1, 2}. */
    public static byte[] ByteToBytes(String bits) {
        byte[] data = new byte[bits.length() / 8];
        for (int i = 0; i < data.length; i++) {
            // Any character other than '0' or '1' throws NumberFormatException. "11111111" parses
            // to 255 and is stored as (byte) -1.
            data[i] = (byte) Integer.parseInt(bits.substring(8 * i, 8 * i + 8), 2);
        }
        return data;
    }

    /** The unsigned byte as decimal text. */
    public static String getIntStr(byte b) {
        // Masking gives 0..255: (byte) 0xF0 gives "240", not "-16".
        return String.valueOf(b & 0xff);
    }

    /** The unsigned byte shifted left by count bits, kept to 8 bits. */
    public static int byteLeft(byte b, int count) {
        // The final mask drops the bits pushed past bit 7: 0x81 shifted by 1 gives 0x02.
        return ((b & 0xff) << count) & 0xff;
    }

    /** The unsigned byte shifted right by count bits. */
    public static int byteRight(byte b, int count) {
        // Masking first stops the sign from filling in: 0x80 shifted by 1 gives 0x40, not 0xC0.
        return (b & 0xff) >>> count;
    }
}
