package com.ch.sdk.utils;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * Helpers of the lock SDK: hex text, random numbers, password checks, lock times (seconds from
 * 2000-01-01 00:00 +08:00, 946656000000 ms) and the OTA checksum table.
 */
public class Utils {

    /** The CRC-8 table (polynomial 0x07) of the OTA image checksum. */
    public static final int[] CRC_TO_8 = {
            0x00, 0x07, 0x0E, 0x09, 0x1C, 0x1B, 0x12, 0x15, 0x38, 0x3F, 0x36, 0x31, 0x24, 0x23, 0x2A, 0x2D,
            0x70, 0x77, 0x7E, 0x79, 0x6C, 0x6B, 0x62, 0x65, 0x48, 0x4F, 0x46, 0x41, 0x54, 0x53, 0x5A, 0x5D,
            0xE0, 0xE7, 0xEE, 0xE9, 0xFC, 0xFB, 0xF2, 0xF5, 0xD8, 0xDF, 0xD6, 0xD1, 0xC4, 0xC3, 0xCA, 0xCD,
            0x90, 0x97, 0x9E, 0x99, 0x8C, 0x8B, 0x82, 0x85, 0xA8, 0xAF, 0xA6, 0xA1, 0xB4, 0xB3, 0xBA, 0xBD,
            0xC7, 0xC0, 0xC9, 0xCE, 0xDB, 0xDC, 0xD5, 0xD2, 0xFF, 0xF8, 0xF1, 0xF6, 0xE3, 0xE4, 0xED, 0xEA,
            0xB7, 0xB0, 0xB9, 0xBE, 0xAB, 0xAC, 0xA5, 0xA2, 0x8F, 0x88, 0x81, 0x86, 0x93, 0x94, 0x9D, 0x9A,
            0x27, 0x20, 0x29, 0x2E, 0x3B, 0x3C, 0x35, 0x32, 0x1F, 0x18, 0x11, 0x16, 0x03, 0x04, 0x0D, 0x0A,
            0x57, 0x50, 0x59, 0x5E, 0x4B, 0x4C, 0x45, 0x42, 0x6F, 0x68, 0x61, 0x66, 0x73, 0x74, 0x7D, 0x7A,
            0x89, 0x8E, 0x87, 0x80, 0x95, 0x92, 0x9B, 0x9C, 0xB1, 0xB6, 0xBF, 0xB8, 0xAD, 0xAA, 0xA3, 0xA4,
            0xF9, 0xFE, 0xF7, 0xF0, 0xE5, 0xE2, 0xEB, 0xEC, 0xC1, 0xC6, 0xCF, 0xC8, 0xDD, 0xDA, 0xD3, 0xD4,
            0x69, 0x6E, 0x67, 0x60, 0x75, 0x72, 0x7B, 0x7C, 0x51, 0x56, 0x5F, 0x58, 0x4D, 0x4A, 0x43, 0x44,
            0x19, 0x1E, 0x17, 0x10, 0x05, 0x02, 0x0B, 0x0C, 0x21, 0x26, 0x2F, 0x28, 0x3D, 0x3A, 0x33, 0x34,
            0x4E, 0x49, 0x40, 0x47, 0x52, 0x55, 0x5C, 0x5B, 0x76, 0x71, 0x78, 0x7F, 0x6A, 0x6D, 0x64, 0x63,
            0x3E, 0x39, 0x30, 0x37, 0x22, 0x25, 0x2C, 0x2B, 0x06, 0x01, 0x08, 0x0F, 0x1A, 0x1D, 0x14, 0x13,
            0xAE, 0xA9, 0xA0, 0xA7, 0xB2, 0xB5, 0xBC, 0xBB, 0x96, 0x91, 0x98, 0x9F, 0x8A, 0x8D, 0x84, 0x83,
            0xDE, 0xD9, 0xD0, 0xD7, 0xC2, 0xC5, 0xCC, 0xCB, 0xE6, 0xE1, 0xE8, 0xEF, 0xFA, 0xFD, 0xF4, 0xF3
    };

    /**
     * One SecureRandom shared by all the random helpers.
     */
    private static final Random RANDOM = new SecureRandom();

    /** Hex text of the bytes, two upper-case digits each. */
    public static String byteArrayTo16StringArray(byte[] data) {
        return data == null ? "" : Base64Codec.toHex(data);
    }

    public static String parseByte2HexStr(byte[] data) {
        return byteArrayTo16StringArray(data);
    }

    /** A random number from min to max, both included. */
    public static int randomData(int max, int min) {
        // Note the argument order: max comes first here, min first in randomMinToMax.
        return randomMinToMax(min, max);
    }

    public static int randomMinToMax(int min, int max) {
        // randomMinToMax(1, 6) gives 1 to 6. If max is below min, or the span exceeds int range,
        // the bound is non-positive and nextInt throws IllegalArgumentException.
        return min + RANDOM.nextInt(max - min + 1);
    }

    private static boolean digits(String text, int length) {
        // matches() must match the whole text, so "1234567" fails for length 8.
        return text != null && text.matches("[0-9]{" + length + "}");
    }

    /** An admin password: 8 digits. */
    public static boolean isValidPassword(String password) {
        return digits(password, 8);
    }

    public static boolean isValidPassword6(String password) {
        return digits(password, 6);
    }

    public static boolean isValidPasswordUnkownLength(String password) {
        // One or more digits; an empty string fails.
        return password != null && password.matches("[0-9]+");
    }

    /** A temporary user: a user id and a start and end of 4 bytes at least. */
    public static boolean checkAddTempUserInfoIsValid(int type, int userId, byte[] startTime, byte[] endTime) {
        // type is not checked; userId must be above 0.
        return userId > 0 && startTime != null && startTime.length >= 4 && endTime != null && endTime.length >= 4;
    }

    /** "yyyy-MM-dd HH:mm" as milliseconds; 0 when it cannot be read. */
    public static long dateYmdHmToTimestamp(String date) {
        try {
            // Parsed in the default time zone and leniently, so out-of-range fields roll over
            // instead of failing. Text after the minutes is ignored. A result of 0 may mean
            // failure.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /** The time now, given a time that was right when the phone's clock read callNow. */
    public static long getNowMillisecond(long callNow, long givenTime) {
        // For example, callNow 1000, givenTime 5000 and a clock now at 1600 give 5600.
        return givenTime + (System.currentTimeMillis() - callNow);
    }

    /** The time as text in the pattern. */
    public static String dateStringToMillisecond(long millisecond, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millisecond));
    }

    /** The lock's epoch: 2000-01-01 00:00 +08:00. */
    public static Calendar getCalendarTo2000() {
        Calendar calendar = Calendar.getInstance();
        // The calendar keeps the default time zone, so its fields show this fixed instant in local
        // time.
        calendar.setTimeInMillis(946656000000L);
        return calendar;
    }

    public static String getYmdHmsDateOfCalendar(Calendar calendar) {
        return dateStringToMillisecond(calendar.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
    }

    /** "AABBCCDDEEFF" -> "AA:BB:CC:DD:EE:FF". */
    public static String getDeviceMacAddressToBlemac(String blemac) {
        StringBuilder address = new StringBuilder();
        // Two characters per byte; an odd length throws StringIndexOutOfBoundsException, and empty
        // text gives "".
        for (int i = 0; i < blemac.length(); i += 2) {
            address.append(i > 0 ? ":" : "").append(blemac.substring(i, i + 2).toUpperCase());
        }
        return address.toString();
    }
}
