// Stand-in for the CH lock that APIModuleXls drives through the CH lock SDK (a device), advertising
// as "xiaolan-3456" (7C:01:0A:12:34:56). It offers service fff0 (fff1 takes the 20-byte frames
// 55 AA 10 <command> <16 bytes> and notifies the replies) and the OTA service DD95 (DD96, notify
// DD97). It reads each frame as ShadowCHEncrypt does (the key block is its MAC) and answers from
// its own state, kept for the run: admin and its password, battery, firmware, clock, config and its
// 32-byte data block. Replies longer than 16 bytes go out in several frames.
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

public class ChLock extends BleDevice {

    public static final String MAC = "7C:01:0A:12:34:56";
    public static final String BLEMAC = "7C010A123456";
    public static final String NAME = "xiaolan-3456";
    static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID CHANNEL = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID OTA_SERVICE = UUID.fromString("02f00000-0000-0000-0000-00000000dd95");
    static final UUID OTA_WRITE = UUID.fromString("02f00000-0000-0000-0000-00000000dd96");
    static final UUID OTA_NOTIFY = UUID.fromString("02f00000-0000-0000-0000-00000000dd97");
    static final long EPOCH_2000 = 946656000000L;
    static final int FIRMWARE = 0x0123;
    static final int DEVICE_TYPE = 0x51;

    private final byte[] keyBlock = new byte[33];
    private final Random random = new Random();
    private String adminPassword;
    private boolean adminSaved;
    private long adminSince;
    private int battery = 80;
    private int retryTimes = 5;
    private int doorOpenSeconds = 5;
    private int userConfig = 1;
    private long clockOffset;
    private final byte[] dataBlock = new byte[32];

    public ChLock() {
        super(MAC);
        byte[] mac = new byte[6];
        String[] parts = MAC.split(":");
        for (int i = 0; i < 6; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        System.arraycopy(mac, 0, keyBlock, 0, 6);
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(CHANNEL, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    /** The lock's clock, as seconds since 2000. */
    private long now() {
        return (System.currentTimeMillis() + clockOffset - EPOCH_2000) / 1000;
    }

    private static byte[] be32(long value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    private static long be32(byte[] p, int at) {
        return (p[at] & 0xffL) << 24 | (p[at + 1] & 0xff) << 16 | (p[at + 2] & 0xff) << 8 | (p[at + 3] & 0xff);
    }

    /** A number packed by the SDK's encodeNumber: leading zeros in the high nibble, then the value. */
    private static String number(byte[] p, int at, int length) {
        long value = p[at] & 0x0f;
        for (int i = 1; i < length; i++) {
            value = value << 8 | (p[at + i] & 0xff);
        }
        int zeros = (p[at] >> 4) & 0x0f;
        String digits = zeros == 2 * length ? "" : String.valueOf(value);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < zeros; i++) {
            text.append('0');
        }
        return text.append(digits).toString();
    }

    private static boolean plain(int command) {
        return command == 0xA1 || command == 0xD3 || command == 0xDD || command == 0xBA
                || (command >= 0x70 && command <= 0x73);
    }

    @Override
    protected synchronized void received(UUID characteristic, byte[] value) {
        if (!CHANNEL.equals(characteristic) || value.length != 20 || (value[0] & 0xff) != 0x55) {
            return;
        }
        int command = value[3] & 0xff;
        byte[] frame = value.clone();
        if (!plain(command)) {
            ShadowCHEncrypt.frame(value, join(new byte[1], keyBlock), frame);
        }
        answer(command, Arrays.copyOfRange(frame, 4, 20));
    }

    /** Sends a reply: its data after 55 AA <length> <command>, in as many frames as it takes. */
    private void reply(int command, byte... data) {
        int frames = Math.max(1, (data.length + 15) / 16);
        for (int i = 0; i < frames; i++) {
            byte[] plain = new byte[20];
            plain[0] = 0x55;
            plain[1] = (byte) 0xaa;
            plain[2] = (byte) (i == 0 && data.length > 16 ? frames * 16 : 16);
            plain[3] = (byte) command;
            for (int j = 0; j < 16; j++) {
                int at = i * 16 + j;
                plain[4 + j] = at < data.length ? data[at] : (byte) random.nextInt(256);
            }
            byte[] sent = new byte[20];
            ShadowCHEncrypt.frame(plain, join(new byte[1], keyBlock), sent);
            sendFrame(CHANNEL, sent, 20);
        }
    }

    /** The configuration and the lock's data block (under its session key), after a login. */
    private byte[] config() {
        byte[] data = new byte[48];
        data[0] = (byte) battery;
        data[5] = (byte) retryTimes;
        data[6] = (byte) doorOpenSeconds;
        data[7] = (byte) userConfig;
        System.arraycopy(be32(now()), 0, data, 8, 4);
        byte[] block = dataBlock.clone();
        ShadowCHEncrypt.getDataTo(Arrays.copyOf(keyBlock, 6), block);
        System.arraycopy(block, 0, data, 16, 32);
        return data;
    }

    /** What an admin's login or creation answers: status 0, firmware and vendor, admin time. */
    private byte[] adminAnswer() {
        byte[] data = new byte[48];
        data[8] = (byte) (FIRMWARE >> 8);
        data[9] = (byte) FIRMWARE;
        System.arraycopy(be32(adminSince), 0, data, 13, 4);
        System.arraycopy(be32(0x00C8A001L), 0, data, 25, 4);
        return data;
    }

    private void answer(int command, byte[] p) {
        switch (command) {
            case 0xA1: {
                byte[] info = new byte[16];
                info[0] = (byte) battery;
                info[3] = (byte) (FIRMWARE >> 8);
                info[4] = (byte) FIRMWARE;
                info[7] = (byte) (adminPassword != null ? 1 : 0);
                System.arraycopy(be32(adminSince), 0, info, 8, 4);
                info[12] = (byte) DEVICE_TYPE;
                reply(0xA1, info);
                reply(0xF5, be32(0x00C8A001L));
                reply(0xF2, (byte) 0);
                return;
            }
            case 0xF2:
                reply(0xF2, (byte) 0);
                return;
            case 0xA2:
                if (adminPassword != null) {
                    reply(0xF0, (byte) 2);
                    return;
                }
                adminPassword = number(p, 4, 4);
                adminSince = be32(p, 0);
                adminSaved = false;
                random.nextBytes(dataBlock);
                dataBlock[13] = 0;
                dataBlock[14] = 1;
                reply(0xA2, adminAnswer());
                reply(0xB4, config());
                return;
            case 0xA3:
                if (adminPassword == null || !adminPassword.equals(number(p, 0, 4))) {
                    reply(0xA3, (byte) 1);
                    return;
                }
                reply(0xA3, adminAnswer());
                reply(0xB4, config());
                return;
            case 0xD0:
                if (p[0] == 0 && !adminSaved) {
                    adminPassword = null;
                }
                adminSaved = p[0] != 0;
                reply(0xD0, (byte) 0);
                return;
            case 0xF1:
                return;
            default:
                reply(command, (byte) 0xff);
        }
    }
}
