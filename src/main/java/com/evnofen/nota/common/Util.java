/*
 * Converts between longs, big-endian byte arrays, hex strings and colon-separated hex text.
 */
package com.evnofen.nota.common;

public class Util {
    /**
     * Writes all eight bytes most significant first; 0x0102 gives 00 00 00 00 00 00 01 02.
     */
    public static byte[] long2bytes(long values) {
        byte[] bs = new byte[8];
        for (int i = 0; i < 8; ++i) {
            int off = 8 - (i + 1);
            bs[i] = (byte) (values >>> (off) * 8);
        }
        return bs;
    }

    /**
     * Keeps only the low valueLen bytes, most significant first; 0x123456 with valueLen 2 gives 34
     * 56.
     */
    public static byte[] long2bytes(long values, int valueLen) {
        byte[] bs = new byte[valueLen];
        for (int i = 0; i < valueLen; ++i) {
            int off = valueLen - 1 - i;
            bs[i] = (byte) (values >>> ((off) * 8));
        }
        return bs;
    }

    /**
     * Reads bytes most significant first, the inverse of long2bytes; an empty array gives 0, and
     * bytes beyond eight shift the first ones out.
     */
    public static long bytes2long(byte[] bs) {
        int valueLen = bs.length;
        long val = 0;
        for (int i = 0; i < valueLen; ++i) {
            val = val << 8;
            val = val | (bs[i] & 0xff);
        }
        return val;
    }

    /**
     * Returns a reversed copy, turning big-endian order into little-endian and back.
     */
    public static byte[] changeHighLow(byte[] bs) {
        byte[] buf = new byte[bs.length];
        int len = buf.length;
        for (int i = 0; i < len; ++i) {
            buf[i] = bs[len - i - 1];
        }
        return buf;
    }

    /**
     * Each string is parsed as base 16 and cut to its low byte, so "ff" becomes -1; non-hex text
     * throws NumberFormatException.
     */
    public static byte[] hexs2bytes(String[] hexss) {
        byte[] bs = new byte[hexss.length];
        for (int i = 0, len = hexss.length; i < len; ++i) {
            bs[i] = (byte) Integer.valueOf(hexss[i], 16).intValue();
        }
        return bs;
    }

    /**
     * Needs at least one byte; the output is two uppercase digits per byte joined by colons, so
     * {0x0a, 0xff} gives "0A:FF".
     */
    public static String bytes2Hex(byte[] bts) {
        String des = "";
        String tmp = null;
        if ((bts[0] & 0xFF) <= 0xF) {
            tmp = "0" + Integer.toHexString(bts[0] & 0xFF);
        } else {
            tmp = Integer.toHexString(bts[0] & 0xFF);
        }
        des += tmp;

        for (int i = 1, len = bts.length; i < len; ++i) {
            int data = (bts[i] & 0x000000FF);
            if (data == 0) {
                des += ":" + "00";
            } else if (data < 0x10) {
                des += ":" + "0" + Integer.toHexString(data);
            } else {
                des += ":" + Integer.toHexString(data);
            }
        }

        return des.toUpperCase();
    }
}
