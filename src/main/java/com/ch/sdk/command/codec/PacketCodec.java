/*
 * Frames outgoing lock commands into 20-byte packets with a 0x55 0xAA header. For received packets
 * of at least 20 bytes it checks the header, decides from the command byte whether the LockModel
 * holds the needed keys, then decrypts and forwards the result to the LockModelHandler. Both
 * directions choose key material per command through switch statements and share buildHeader,
 * which assembles a 34-byte key block from the model's session key and lock keys, and every cipher
 * step goes through CHEncrypt. Static helpers pack digit strings into BCD or a leading-zero-count
 * number form and unpack the latter, while the other instance methods derive passwords, keys and
 * codes through CHEncrypt and turn the result bytes into decimal strings. The only state held is
 * the handler given at construction; everything else comes from the LockModel passed to each call.
 */
package com.ch.sdk.command.codec;

import ch.ble.lib.utils.SdkLogger;
import com.ch.sdk.lock.model.LockModel;
import com.ch.sdk.transport.LockModelHandler;
import com.ch.sdk.lib.cmd.CHEncrypt;
import com.ch.sdk.utils.Utils;

/**
 * Builds and parses encrypted lock packets and computes dynamic passwords
 * and keys through CHEncrypt.
 */
public final class PacketCodec {

    private static final String TAG = "AnalysisPackage";

    /**
     * Command byte values matched against byte 3 of received frames and byte 0 of outgoing
     * commands. CMD_AD_ALT, CMD_BC_ALT, CMD_D0_ALT and CMD_D0_ALT2 repeat another constant's
     * value, so a single switch may use only one name per value or it will not compile.
     */
    public static final int CMD_70 = 0x70,
            CMD_71 = 0x71,
            CMD_72 = 0x72,
            CMD_73 = 0x73,
            CMD_F4 = 0xF4,
            CMD_F5 = 0xF5,
            CMD_A1 = 0xA1,
            CMD_A2 = 0xA2,
            CMD_A3 = 0xA3,
            CMD_A4 = 0xA4,
            CMD_A5 = 0xA5,
            CMD_A6 = 0xA6,
            CMD_A7 = 0xA7,
            CMD_A8 = 0xA8,
            CMD_A9 = 0xA9,
            CMD_AC = 0xAC,
            CMD_AD = 0xAD,
            CMD_AD_ALT = 0xAD,
            CMD_AE = 0xAE,
            CMD_AF = 0xAF,
            CMD_B0 = 0xB0,
            CMD_B1 = 0xB1,
            CMD_B2 = 0xB2,
            CMD_B3 = 0xB3,
            CMD_B4 = 0xB4,
            CMD_B5 = 0xB5,
            CMD_B6 = 0xB6,
            CMD_B7 = 0xB7,
            CMD_B8 = 0xB8,
            CMD_BA = 0xBA,
            CMD_BB = 0xBB,
            CMD_BC = 0xBC,
            CMD_BC_ALT = 0xBC,
            CMD_BE = 0xBE,
            CMD_BF = 0xBF,
            CMD_C0 = 0xC0,
            CMD_C1 = 0xC1,
            CMD_C2 = 0xC2,
            CMD_C3 = 0xC3,
            CMD_C4 = 0xC4,
            CMD_C5 = 0xC5,
            CMD_C6 = 0xC6,
            CMD_C7 = 0xC7,
            CMD_C8 = 0xC8,
            CMD_C9 = 0xC9,
            CMD_CA = 0xCA,
            CMD_D0 = 0xD0,
            CMD_D0_ALT = 0xD0,
            CMD_D0_ALT2 = 0xD0,
            CMD_D1 = 0xD1,
            CMD_D2 = 0xD2,
            CMD_D3 = 0xD3,
            CMD_D4 = 0xD4,
            CMD_D5 = 0xD5,
            CMD_D7 = 0xD7,
            CMD_DA = 0xDA,
            CMD_DB = 0xDB,
            CMD_DC = 0xDC,
            CMD_DD = 0xDD,
            CMD_F0 = 0xF0,
            CMD_F1 = 0xF1,
            CMD_F2 = 0xF2;

    /**
     * Declared as short, but 0xBD (189) fits and widens to int in the int switch of encryptPacket.
     */
    public static final short CMD_BD = 0xBD;

    public static final int MODE_0 = 0,
            MODE_1 = 1,
            MODE_2 = 2,
            MODE_3 = 3,
            MODE_4 = 4,
            MODE_5 = 5,
            MODE_6 = 6,
            MODE_7 = 7,
            MODE_8 = 8,
            MODE_9 = 9,
            MODE_10 = 10,
            MODE_12 = 12;

    public static final int ID_1 = 1,
            ID_2 = 2,
            ID_3 = 3,
            ID_4 = 4,
            ID_5 = 5;

    public static final short FLAG_0 = 0,
            FLAG_1 = 1,
            FLAG_2 = 2,
            FLAG_3 = 3;

    public static final int STEP_1 = 1,
            STEP_2 = 2,
            STEP_3 = 3,
            STEP_4 = 4,
            STEP_5 = 5;

    /**
     * Levels for hasRequiredKey: 1 checks the user key, 2 the user AES token.
     */
    private static final int LEVEL_1 = 1;
    private static final int LEVEL_2 = 2;
    @SuppressWarnings("unused")
    private static final int LEVEL_3 = 3;

    private static final int CMD_B9 = 0xB9;

    /**
     * Receives each decrypted 20-byte response; when null, dispatchResponse still decrypts but
     * forwards nothing.
     */
    LockModelHandler responseListener;
    /**
     * Same value as CMD_A6.
     */
    private static final int CMD_A6_PRIVATE = 0xA6;

    public PacketCodec(LockModelHandler responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Packs a digit string into BCD, two digits per byte.
     */
    public static byte[] packBcd(String userName) {
        // Odd-length input leaves the last low nibble zero, so "123" gives {0x12, 0x30}; an empty
        // string gives an empty array.
        byte[] data = new byte[(userName.length() + 1) / 2];
        for (int i = 0; i < userName.length(); i++) {
            if (i % 2 == 0) {
                data[i / 2] = (byte) ((userName.charAt(i) - '0') << 4);
            } else {
                data[i / 2] |= userName.charAt(i) - '0';
            }
        }
        return data;
    }

    /**
     * Decrypts a received packet and passes it to the handler when the model
     * holds the key material the command needs.
     */
    private void dispatchResponse(byte[] packet, LockModel model) {
        // Byte 3 carries the command; onPacketReceived has already ensured at least 20 bytes, so
        // indexes 0 to 3 are in range.
        int command = packet[3] & 0xFF;
        boolean hasValidHeader = (packet[0] & 0xFF) == 0x55 && (packet[1] & 0xFF) == 0xAA;
        boolean hasAlternateHeader = (packet[0] & 0xFF) == 0x5D && (packet[1] & 0xFF) == 0xDA;
        boolean hasKeyMaterial;
        boolean requiresKeyMaterial = true;

        // The commands listed first are decrypted with the session key alone, because
        // requiresKeyMaterial set to false makes buildHeader leave the lock keys out.
        if (hasValidHeader) {
            switch (command) {
                case CMD_A1:
                case CMD_DD:
                case CMD_F5:
                case CMD_70:
                case CMD_71:
                case CMD_72:
                case CMD_73:
                case CMD_BA:
                case CMD_BC:
                case CMD_F0:
                case CMD_F1:
                case CMD_F2:
                    requiresKeyMaterial = false;
                    hasKeyMaterial = true;
                    break;
                case CMD_A2:
                case CMD_BB:
                    // Level 3 falls to the default branch of hasRequiredKey, so these commands
                    // always pass this check.
                    hasKeyMaterial = hasRequiredKey(3, model);
                    break;
                case CMD_A6:
                case CMD_BF:
                case CMD_C0:
                    // Needs a non-null user AES token; every other command with the 0x55 0xAA
                    // header needs a non-null user key.
                    hasKeyMaterial = hasRequiredKey(2, model);
                    break;
                default:
                    hasKeyMaterial = hasRequiredKey(1, model);
            }
        } else if (hasAlternateHeader) {
            hasKeyMaterial = hasRequiredKey(1, model);
        } else {
            hasKeyMaterial = false;
        }

        // Packets with an unknown header or missing key material are dropped without any callback.
        if (!hasKeyMaterial) {
            return;
        }

        byte[] decrypted = new byte[20];
        // The handler is called only when CHEncrypt returns 0; any other result discards the
        // packet.
        int result = CHEncrypt.processCommand(packet, buildHeader(model, requiresKeyMaterial), decrypted);
        if (result == 0 && responseListener != null) {
            responseListener.handle(model, decrypted);
        }
    }

    /**
     * Entry point for received packets; packets shorter than 20 bytes are ignored.
     */
    public final void onPacketReceived(byte[] packet, LockModel model) {
        // A null packet throws NullPointerException at this length check.
        if (packet.length < 20) {
            return;
        }
        dispatchResponse(packet, model);
    }

    /**
     * Builds the 34-byte key block passed to CHEncrypt: a random byte, the
     * session key and, when requested and present, the lock keys.
     */
    private byte[] buildHeader(LockModel model, boolean includeAdminKey2) {
        // Layout: byte 0 random, 1-6 session key, 7-22 the 16-byte key, 23-25 admin key 3, 26-29
        // user AES token, 30-33 user key; bytes 7 to 33 stay zero when the lock keys are left out.
        byte[] header = new byte[34];
        byte[] sessionKey = model.getSessionKey();
        header[0] = (byte) Utils.randomMinToMax(16, 0xFF);
        // The session key must hold at least 6 bytes or arraycopy throws.
        System.arraycopy(sessionKey, 0, header, 1, 6);
        // Once the key is present the other three lock keys are read too, so they must be non-null
        // and at least 3, 4 and 4 bytes long.
        if (includeAdminKey2 && model.getKey() != null) {
            System.arraycopy(model.getKey(), 0, header, 7, 16);
            System.arraycopy(model.getAdminKey3(), 0, header, 23, 3);
            System.arraycopy(model.getUserAesToken(), 0, header, 26, 4);
            System.arraycopy(model.getUserKey(), 0, header, 30, 4);
        }
        return header;
    }

    /**
     * Converts a 6/8 digit numeric string into 3/4 bytes; the high nibble of
     * the first byte holds the count of leading zeros.
     */
    public static byte[] encodeNumber(String raw) {
        int length = raw.length();
        // leading zero count
        int leadingZeros = 0;
        for (int i = 0; i < length && raw.charAt(i) == '0'; i++) {
            leadingZeros++;
        }
        // Non-digit input makes parseInt throw NumberFormatException. For example "001234" has two
        // leading zeros and number 1234 = 0x0004D2, giving {0x20, 0x04, 0xD2}.
        int number = Integer.parseInt(raw);

        byte[] bytes = null;
        if (length == 6) {
            bytes = new byte[3];
            // The largest 6-digit number, 999999 = 0x0F423F, keeps its top byte within the low
            // nibble, so it never overlaps the zero count; for 8 digits the top byte is at most
            // 0x05.
            bytes[0] = (byte) (leadingZeros << 4 | number >> 16 & 0xFF);
            bytes[1] = (byte) (number >> 8 & 0xFF);
            bytes[2] = (byte) (number & 0xFF);
        } else if (length == 8) {
            bytes = new byte[4];
            bytes[0] = (byte) (leadingZeros << 4 | number >> 24 & 0xFF);
            bytes[1] = (byte) (number >> 16 & 0xFF);
            bytes[2] = (byte) (number >> 8 & 0xFF);
            bytes[3] = (byte) (number & 0xFF);
        }
        // Lengths other than 6 or 8 return null.
        return bytes;
    }

    /**
     * Decrypts a 32-byte payload with the session key and loads it into the
     * lock model.
     */
    public boolean decryptData(byte[] raw, LockModel model) {
        // Null or wrong-length input returns false without touching the model.
        if (raw == null) {
            return false;
        }
        if (raw.length != 32) {
            return false;
        }
        byte[] sessionKey = model.getSessionKey();
        byte[] payload = new byte[32];
        // CHEncrypt works on this copy, so the caller's array keeps the bytes as received.
        System.arraycopy(raw, 0, payload, 0, 32);
        // The key is marked valid before the payload is decrypted and loaded into the model.
        model.setKeyValid(true);
        CHEncrypt.getDataTo(sessionKey, payload);
        model.fromPacket(payload);
        return true;
    }

    /**
     * Any level other than 1 or 2, such as the 3 used by callers, returns true without checking
     * the model.
     */
    private boolean hasRequiredKey(int level, LockModel model) {
        switch (level) {
            case LEVEL_1:
                return model.getUserKey() != null;
            case LEVEL_2:
                return model.getUserAesToken() != null;
            default:
                return true;
        }
    }

    private void log(String message) {
        SdkLogger.logInfo(TAG, message);
    }

    /**
     * Wraps a command in a 20-byte packet; most commands are then encrypted
     * through CHEncrypt, a few are sent in plain form.
     */
    public byte[] encryptPacket(byte[] packet, LockModel model) {
        int length = packet.length;

        byte[] template = new byte[20];
        // Frame: 0x55 0xAA, 0x10, the command, then 16 payload bytes, 20 in all; dispatchResponse
        // checks the same first two bytes on receipt.
        template[0] = 0x55;
        template[1] = (byte) 0xAA;
        template[2] = 0x10;
        template[3] = packet[0];

        int command = packet[0] & 0xFF;
        byte[] payload = new byte[16];
        // Prefilled with random bytes so a short command gets random padding in the unused tail.
        for (int i = 0; i < 16; i++) {
            payload[i] = (byte) Utils.randomMinToMax(0, 0xFF);
        }
        // Bytes after the command fill the payload from its start; a command longer than 17 bytes
        // makes arraycopy throw, and an empty one already fails at packet[0].
        System.arraycopy(packet, 1, payload, 0, packet.length - 1);

        System.arraycopy(payload, 0, template, 4, payload.length);

        byte[] encrypted = new byte[20];
        log("发送加密之前的数据 : cmd = " + command);

        boolean usePlainCipher = false;
        // These commands go out as the bare unencrypted frame. This list differs from the
        // session-key-only list in dispatchResponse: D3 is here, while F5, BC and F0-F2 are not.
        switch (command) {
            case CMD_A1:
            case CMD_D3:
            case CMD_DD:
            case CMD_BA:
            case CMD_70:
            case CMD_71:
            case CMD_72:
            case CMD_73:
                usePlainCipher = true;
                break;
        }

        if (usePlainCipher) {
            System.arraycopy(template, 0, encrypted, 0, encrypted.length);
            return encrypted;
        }

        byte[] header = null;
        boolean includeAdminKey2 = false;
        // Every case, default included, sets includeAdminKey2 from hasRequiredKey(3), so the
        // listed commands all share the default's outcome.
        switch (command) {
            case CMD_A2:
            case CMD_BB:
            case CMD_BD:
            case CMD_BE:
                includeAdminKey2 = hasRequiredKey(3, model);
                break;
            case CMD_A3:
            case CMD_A4:
            case CMD_A5:
            case CMD_A7:
            case CMD_A8:
            case CMD_AC:
            case CMD_AD:
            case CMD_AE:
            case CMD_AF:
            case CMD_B3:
            case CMD_B4:
            case CMD_B5:
            case CMD_B6:
            case CMD_B7:
            case CMD_B8:
            case CMD_F0:
            case CMD_F1:
            case CMD_F2:
            case CMD_B0:
            case CMD_B1:
            case CMD_B2:
            case CMD_BC:
            case CMD_C0:
            case CMD_C1:
            case CMD_C2:
            case CMD_C3:
            case CMD_C4:
            case CMD_C6:
            case CMD_C7:
            case CMD_C8:
            case CMD_C9:
            case CMD_CA:
            case CMD_D0:
            case CMD_D2:
            case CMD_D4:
            case CMD_D7:
            case CMD_DA:
            case CMD_DB:
            case CMD_DC:
            case CMD_F4:
            case CMD_F5:
            default:
                includeAdminKey2 = hasRequiredKey(3, model);
                break;
        }

        if (!includeAdminKey2) {
            return encrypted;
        }

        // Passing true copies the lock keys whenever model.getKey() is non-null;
        // CHEncrypt.getPackage writes the 20-byte result into encrypted.
        header = buildHeader(model, true);
        CHEncrypt.getPackage(template, header, encrypted);
        return encrypted;
    }

    /**
     * Writes each digit into a nibble of byte i / 2, the even position high: "12" gives 0x12.
     */
    public static byte[] packBcdNibbles(String value) {
        int length = value.length();
        byte[] data = new byte[(length + 1) / 2];
        for (int i = 0; i < length; i++) {
            if (i % 2 == 0) {
                // Same packing as packBcd: "12345" gives {0x12, 0x34, 0x50}.
                data[i / 2] = (byte) ((value.charAt(i) - '0') << 4);
            } else {
                data[i / 2] |= (byte) (value.charAt(i) - '0');
            }
        }
        return data;
    }

    /**
     * Restores a user number from the packed representation produced by
     * {@link #encodeNumber(String)}.
     */
    public static String unpackNumber(byte[] data) {
        int length = data.length;
        // The high nibble restores the leading-zero count written by encodeNumber.
        int prefixLength = data[0] >> 4;
        int value = 0;
        if (length == 3) {
            // Example: {0x20, 0x04, 0xD2} gives prefix 2 and value 1234, so "001234". Lengths
            // other than 3 or 4 leave value 0, and an empty array throws at data[0].
            value = ((data[0] & 0xF) << 16) | ((data[1] & 0xFF) << 8) | (data[2] & 0xFF);
        } else if (length == 4) {
            value = ((data[0] & 0xF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        }
        String numberStr = String.valueOf(value);
        for (int i = 0; i < prefixLength; i++) {
            numberStr = "0" + numberStr;
        }
        return numberStr;
    }

    /**
     * Computes a dynamic password from the session key and user number;
     * returns null when the result has five digits or fewer.
     */
    public String computeDyPassword(int type, int day, byte[] start, byte[] end, LockModel model) {
        byte[] buffer = new byte[7];
        byte[] sessionKey = model.getSessionKey();
        // The session key is copied whole into a 7-byte buffer, so it must be at most 7 bytes;
        // byte 6 is then set to the low byte of the user number.
        System.arraycopy(sessionKey, 0, buffer, 0, sessionKey.length);

        buffer[6] = (byte) model.getUserNumber();

        byte[] result = new byte[20];
        int length = CHEncrypt.dyPassword(type, day, buffer, start, end, result);
        if (length <= 5) {
            return null;
        }
        // Each result byte is appended as its decimal value, so {1, 2, 3, 4, 5, 6} gives "123456".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(result[i]);
        }
        return builder.toString();
    }

    /**
     * Works like computeDyPassword but with an 8-byte buffer holding the user number big-endian in
     * bytes 6 and 7. Session key bytes past index 5 are overwritten by the user number, and a key
     * longer than 8 bytes makes arraycopy throw. A result of five or fewer bytes gives null.
     */
    public String computeDyKey(int type, int startHour, int endHour, LockModel model) {
        byte[] buffer = new byte[8];
        byte[] sessionKey = model.getSessionKey();
        System.arraycopy(sessionKey, 0, buffer, 0, sessionKey.length);
        buffer[6] = (byte) (model.getUserNumber() >> 8);
        buffer[7] = (byte) model.getUserNumber();

        byte[] result = new byte[20];
        int length = CHEncrypt.dyKey(type, startHour, endHour, buffer, result);
        if (length <= 5) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(result[i]);
        }
        return builder.toString();
    }

    /**
     * Computes a password with the 8018 algorithm; for modes 6 and 10 it
     * retries until the result has at least 8 digits.
     */
    public String computePassword8018(int type, int start, int end, byte th, LockModel model) {
        byte[] aesKey = new byte[5];
        byte[] result = new byte[20];

        // Needs a user AES token of at least 4 bytes; its first four bytes are XORed with fixed
        // masks and byte 4 becomes th XOR 'B'.
        System.arraycopy(model.getUserAesToken(), 0, aesKey, 0, 4);
        aesKey[0] ^= 0x31;
        aesKey[1] ^= 0x36;
        aesKey[2] ^= 0x38;
        aesKey[3] ^= 0x61;
        aesKey[4] = (byte) (th ^ 'B');

        int len = CHEncrypt.getPassword8018(type, aesKey, start, end, result);
        // For types 6 and 10 the call is repeated until it yields at least 8 bytes.
        if (type == 6 || type == 10) {
            boolean valid = len >= 8;
            while (!valid) {
                if (len < 8) {
                    len = CHEncrypt.getPassword8018(type, aesKey, start, end, result);
                } else {
                    valid = true;
                }
            }
        }
        // Unlike computeDyPassword and computeDyKey, a short result gives an empty string rather
        // than null.
        if (len <= 5) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Bytes are read last to first: {6, 5, 4, 3, 2, 1} with len 6 gives "123456".
        for (int i = len - 1; i >= 0; i--) {
            sb.append(result[i]);
        }
        return sb.toString();
    }

    /**
     * Encrypts the model's packet with the session key.
     */
    public byte[] getEncryptedData(LockModel model) {
        byte[] key = model.getSessionKey();
        // The returned array is the same one passed to CHEncrypt.getData, so it holds whatever
        // that call leaves in it.
        byte[] packet = model.toPacket();
        CHEncrypt.getData(key, packet);
        return packet;
    }

    /**
     * Derives a code from the time, the user number and the admin key.
     */
    public String computeChecksum(int type, int time, LockModel model) {
        byte[] payload = new byte[10];
        // Time is stored big-endian, so 0x01020304 gives 01 02 03 04. The user number follows as
        // two big-endian bytes, then 3 bytes of admin key 3, and byte 9 stays zero.
        payload[0] = (byte) (time >> 24);
        payload[1] = (byte) (time >> 16);
        payload[2] = (byte) (time >> 8);
        payload[3] = (byte) time;
        payload[4] = (byte) (model.getUserNumber() >> 8);
        payload[5] = (byte) model.getUserNumber();
        System.arraycopy(model.getAdminKey3(), 0, payload, 6, 3);

        byte[] result = new byte[20];
        // No minimum length is checked here, so a zero-length result gives an empty string.
        int length = CHEncrypt.getF(type, payload, result);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(result[i]);
        }
        return sb.toString();
    }

    /**
     * Always returns an empty string.
     */
    public String emptyResult(int command, int start, int end, byte[] startData, byte[] endData, LockModel model) {
        return "";
    }

}
