// Stand-in for the CH lock SDK's native library libChEncrypt-lib (outside code that cannot be had):
// a Robolectric shadow of com.ch.sdk.lib.cmd.CHEncrypt that does each call's work from the bytes and
// keys it is given, reversibly. A frame keeps its header (55 AA, length, command) and has its 16
// data bytes XORed with a stream drawn from the key block (its random first byte left out) and the
// command; the lock's data block is XORed with a stream drawn from the session key; a password's
// digits are drawn from all its inputs. The CH lock stand-in uses the same streams.
package devices;

import com.ch.sdk.lib.cmd.CHEncrypt;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

@Implements(CHEncrypt.class)
public class ShadowCHEncrypt {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    /** The stream for a key and a purpose. */
    static byte[] stream(byte[] key, String purpose, int length) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(key);
            sha.update(purpose.getBytes(StandardCharsets.US_ASCII));
            return Arrays.copyOf(sha.digest(), length);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A frame's 16 data bytes XORed under the keys (without the key block's random first byte). */
    static void frame(byte[] in, byte[] keyBlock, byte[] out) {
        byte[] keys = Arrays.copyOfRange(keyBlock, 1, keyBlock.length);
        byte[] stream = stream(keys, "frame" + (in[3] & 0xFF), 16);
        System.arraycopy(in, 0, out, 0, 4);
        for (int i = 0; i < 16; i++) {
            out[4 + i] = (byte) (in[4 + i] ^ stream[i]);
        }
    }

    @Implementation
    protected static int getPackage(byte[] command, byte[] keyBlock, byte[] result) {
        frame(command, keyBlock, result);
        return 20;
    }

    @Implementation
    protected static int processCommand(byte[] command, byte[] keyBlock, byte[] result) {
        frame(command, keyBlock, result);
        return 0;
    }

    /** The lock's data block, XORed in place under the session key. */
    @Implementation
    protected static int getDataTo(byte[] sessionKey, byte[] data) {
        byte[] stream = stream(sessionKey, "data", data.length);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= stream[i];
        }
        return data.length;
    }

    @Implementation
    protected static int getData(byte[] key, byte[] data) {
        return getDataTo(key, data);
    }

    /** count decimal digits drawn from the inputs, the first one not 0. */
    static int digits(int count, byte[] result, Object... inputs) {
        StringBuilder key = new StringBuilder();
        for (Object input : inputs) {
            key.append(input instanceof byte[] ? Arrays.toString((byte[]) input) : String.valueOf(input)).append('|');
        }
        byte[] stream = stream(key.toString().getBytes(StandardCharsets.UTF_8), "password", count);
        for (int i = 0; i < count; i++) {
            result[i] = (byte) ((stream[i] & 0xff) % (i == 0 ? 9 : 10) + (i == 0 ? 1 : 0));
        }
        return count;
    }

    @Implementation
    protected static int dyPassword(int lockType, int eptType, byte[] secret, byte[] start, byte[] end, byte[] result) {
        return digits(10, result, lockType, eptType, secret, start, end);
    }

    @Implementation
    protected static int dyKey(int lockType, int startHour, int endHour, byte[] secret, byte[] result) {
        return digits(8, result, lockType, startHour, endHour, secret);
    }

    @Implementation
    protected static int getF(int type, byte[] payload, byte[] result) {
        return digits(8, result, type, payload);
    }

    @Implementation
    protected static int getPassword8018(int type, byte[] aesKey, int start, int end, byte[] result) {
        return digits(8, result, type, aesKey, start, end);
    }
}
