// Stand-in for the CH lock that APIModuleXls drives through the CH lock SDK (a device), advertising
// as "xiaolan-3456" (7C:01:0A:12:34:56). It offers service fff0 (fff1 takes the 20-byte frames
// 55 AA 10 <command> <16 bytes> and notifies the replies) and the OTA service DD95 (DD96, notify
// DD97). It reads each frame as ShadowCHEncrypt does (the key block is its MAC) and answers from
// its own state, kept for the run: admin and its password, battery, firmware, clock, config, its
// 32-byte data block, keys (passwords, cards, fingers), revoked timed passwords and its records.
// Replies longer than 16 bytes go out in several frames. A person acts on it with the start lines
// "chlock card <number>" and "chlock finger <name>".
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Emulates the lock's side of the conversation. Writes to the OTA characteristic go to ota(),
 * which rebuilds the firmware image block by block and adopts the image's version once its
 * checksum matches. A 20-byte frame on the main channel that starts with 0x55 has its data
 * unscrambled, except for the few plain commands, and answer() acts on its command byte. The
 * replies change the shared lock state and pass through reply(), which scrambles them before
 * notifying. Cards and fingers reach present() through act(); present() either finishes a pending
 * registration or logs an open for a key whose window covers the lock's clock. The entry points
 * that touch this state, received() and present(), are synchronized, so a presented card cannot
 * interleave with a frame being handled.
 */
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
    private final int[] config = new int[6];
    private int firmware = FIRMWARE;
    private static final long OTA_BASE = 0x00010000L;
    private byte[] image;
    private int imageFirmware;

    /** A key: its type (1 password, 2 card, 3 finger), what it is, its window and whether saved. */
    static final class Key {
        int type;
        String thing;
        long start;
        long end;
        boolean saved;
    }

    private final TreeMap<Integer, Key> keys = new TreeMap<>();
    private final Set<String> revoked = new HashSet<>();
    private final List<byte[]> records = new ArrayList<>();
    private long cardWindowStart;
    private long cardWindowEnd;
    private boolean cardWaiting;
    private int fingerStep;
    private int fingerIndex;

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

    @Override
    protected BluetoothGattService[] moreServices() {
        BluetoothGattService ota = new BluetoothGattService(OTA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        ota.addCharacteristic(characteristic(OTA_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        ota.addCharacteristic(characteristic(OTA_NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return new BluetoothGattService[] {ota};
    }

    /** The lock's clock, as seconds since 2000. */
    private long now() {
        return (System.currentTimeMillis() + clockOffset - EPOCH_2000) / 1000;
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
        if (OTA_WRITE.equals(characteristic)) {
            ota(value);
            return;
        }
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
        data[8] = (byte) (firmware >> 8);
        data[9] = (byte) firmware;
        System.arraycopy(be32(adminSince), 0, data, 13, 4);
        System.arraycopy(be32(0x00C8A001L), 0, data, 25, 4);
        return data;
    }

    private void answer(int command, byte[] p) {
        switch (command) {
            case 0xA1: {
                byte[] info = new byte[16];
                info[0] = (byte) battery;
                info[3] = (byte) (firmware >> 8);
                info[4] = (byte) firmware;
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
            case 0xBA:
                reply(0xBA, (byte) 0);
                return;
            case 0xB9: {
                long asked = be32(p, 0);
                if (Math.abs(asked - now()) > 24 * 3600) {
                    byte[] refused = door();
                    refused[0] = 1;
                    reply(0xB9, refused);
                    return;
                }
                record(1, 0, null);
                reply(0xB9, door());
                return;
            }
            case 0xBB:
                if (adminPassword != null && adminPassword.equals(number(p, 0, 4))) {
                    adminPassword = null;
                    keys.clear();
                    records.clear();
                    reply(0xBB, (byte) 0);
                } else {
                    reply(0xBB, (byte) 1);
                }
                return;
            case 0xC9:
                reply(0xC9, (byte) (adminPassword != null ? 0 : 1));
                return;
            case 0xA4: {
                int flag = addKey(1, number(p, 1, 3), be32(p, 4), be32(p, 8));
                reply(0xA4, flag < 0 ? bytes(3) : bytes(0, flag >> 8, flag));
                return;
            }
            case 0xBC: {
                Key key = keys.get(be16(p, 0));
                if (key != null) {
                    key.saved = true;
                }
                reply(0xBC, (byte) (key != null ? 0 : 1));
                return;
            }
            case 0xA5:
                cardWaiting = true;
                cardWindowStart = be32(p, 2);
                cardWindowEnd = be32(p, 6);
                reply(0xA5, (byte) 4);
                return;
            case 0xA6:
                fingerIndex = p[0];
                fingerStep = p[1];
                cardWindowStart = be32(p, 3);
                cardWindowEnd = be32(p, 7);
                reply(0xA6, bytes(4, fingerIndex, fingerStep));
                return;
            case 0xA7:
                reply(0xA7, (byte) (keys.remove(be16(p, 0)) != null ? 0 : 1));
                return;
            case 0xBE: {
                String password = digits(p, 2, p[1]);
                reply(0xBE, (byte) (revoked.add(password) ? 0 : 3));
                return;
            }
            case 0xA8: {
                Key key = keys.get(be16(p, 0));
                if (key != null && key.type == 1) {
                    key.thing = number(p, 2, 3);
                }
                reply(0xA8, (byte) (key == null ? 1 : key.type == 1 ? 0 : 3));
                return;
            }
            case 0xA9:
            case 0xAC: {
                Key key = keys.get(be16(p, 0));
                if (key != null && (command == 0xAC || key.type == 1)) {
                    key.start = be32(p, 2);
                    key.end = be32(p, 6);
                }
                reply(command, (byte) (key == null ? 1 : command == 0xAC || key.type == 1 ? 0 : 3));
                return;
            }
            case 0xC1: {
                String password = digits(p, 1, p[0]);
                reply(0xC1, (byte) (revoked.contains(password) ? 3 : 0));
                return;
            }
            case 0xB8:
                keys.values().removeIf(key -> key.type == p[0] - 1 || p[0] == 5);
                reply(0xB8, bytes(0, 0));
                return;
            case 0xB2:
                reply(0xB2, be32(now()));
                return;
            case 0xB3:
                clockOffset = (be32(p, 0) * 1000 + EPOCH_2000) - System.currentTimeMillis();
                reply(0xB3, (byte) 0);
                return;
            case 0xB5:
                if ((p[0] & 0xff) == 0x65 || (p[0] & 0xff) == 0xE1) {
                    reply(0xB5, bytes(0, DEVICE_TYPE, firmware >> 8, firmware));
                    return;
                }
                config[Math.max(0, Math.min(5, p[0]))] = p[1] & 0xff;
                reply(0xB5, (byte) 0);
                return;
            case 0xB6:
                retryTimes = p[0] & 0xff;
                reply(0xB6, (byte) 0);
                return;
            case 0xB7:
                doorOpenSeconds = p[0] & 0xff;
                reply(0xB7, (byte) 0);
                return;
            case 0xB0:
                if (records.isEmpty()) {
                    reply(0xB0, bytes(0, 0, 0));
                }
                for (int i = 0; i < records.size(); i++) {
                    reply(0xB0, join(bytes(i + 1, records.size(), 1), records.get(i)));
                }
                return;
            case 0xB1: {
                long until = be32(p, 0);
                records.removeIf(record -> le32(record, 2) <= until);
                reply(0xB1, (byte) 0);
                return;
            }
            default:
                reply(command, (byte) 0xff);
        }
    }

    private static int be16(byte[] p, int at) {
        return (p[at] & 0xff) << 8 | (p[at + 1] & 0xff);
    }

    private static long le32(byte[] p, int at) {
        return (p[at] & 0xffL) | (p[at + 1] & 0xff) << 8 | (p[at + 2] & 0xff) << 16 | (long) (p[at + 3] & 0xff) << 24;
    }

    /** count BCD digits, two a byte. */
    private static String digits(byte[] p, int at, int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            int b = p[at + i / 2] & 0xff;
            text.append(i % 2 == 0 ? b >> 4 : b & 0x0f);
        }
        return text.toString();
    }

    /** What an open answers: status 0, bound, battery and the lock's time. */
    private byte[] door() {
        java.time.LocalDateTime at = java.time.Instant.ofEpochMilli(now() * 1000 + EPOCH_2000)
                .atZone(java.time.ZoneId.systemDefault()).toLocalDateTime();
        return bytes(0, 1, 0, 0, battery, at.getYear() - 2000, at.getMonthValue(), at.getDayOfMonth(),
                at.getHour(), at.getMinute(), at.getSecond());
    }

    /** A new key in the first free slot, or -1 when the key is there already. */
    private int addKey(int type, String thing, long start, long end) {
        for (Key key : keys.values()) {
            if (key.type == type && key.thing.equals(thing)) {
                return -1;
            }
        }
        Key key = new Key();
        key.type = type;
        key.thing = thing;
        key.start = start;
        key.end = end;
        int flag = 1;
        while (keys.containsKey(flag)) {
            flag++;
        }
        keys.put(flag, key);
        return flag;
    }

    /** Keeps an open: [flag LE][seconds LE][type][user index]; a pushed one is reported at once. */
    private byte[] record(int type, int flag, Key key) {
        long seconds = now();
        byte[] record = bytes(flag, flag >> 8, (int) seconds, (int) (seconds >> 8), (int) (seconds >> 16),
                (int) (seconds >> 24), type, 0, flag);
        records.add(record);
        return record;
    }

    /**
     * A card held to the lock, or a finger put on it: a running registration takes it, else it
     * opens when its key's window holds the lock's time.
     */
    private synchronized void present(int type, String thing) {
        if (type == 2 && cardWaiting) {
            cardWaiting = false;
            reply(0xA5, (byte) 5);
            int flag = addKey(2, thing, cardWindowStart, cardWindowEnd);
            long card = Long.parseLong(thing);
            reply(0xA5, flag < 0 ? bytes(6) : join(bytes(0, 0, 0, flag >> 8, flag), be32(card), bytes(0)));
            return;
        }
        if (type == 3 && fingerStep > 0) {
            if (fingerStep < 3) {
                reply(0xA6, bytes(5, fingerIndex, fingerStep));
            } else {
                int flag = addKey(3, thing, cardWindowStart, cardWindowEnd);
                reply(0xA6, flag < 0 ? bytes(3, fingerIndex, fingerStep) : bytes(0, fingerIndex, fingerStep, flag >> 8, flag));
            }
            fingerStep = 0;
            return;
        }
        for (java.util.Map.Entry<Integer, Key> entry : keys.entrySet()) {
            Key key = entry.getValue();
            if (key.type == type && key.thing.equals(thing) && key.start <= now() && now() <= key.end) {
                reply(0xBF, join(bytes(1, 1, 1), record(type, entry.getKey(), key)));
            }
        }
    }

    /** The OTA channel: [command][address LE][length LE][data] (the first erase: [command][header]),
     * answered raw on DD97. */
    private void ota(byte[] frame) {
        long address = le32(frame, 1);
        int length = (frame[5] & 0xff) | (frame[6] & 0xff) << 8;
        byte[] data = Arrays.copyOfRange(frame, 7, frame.length);
        int status = 0;
        switch (frame[0]) {
            case 1:
                address = OTA_BASE;
                break;
            case 2:
                if (frame.length == 20) {
                    // the first block: the image header, at the base address
                    address = OTA_BASE;
                    length = 0;
                    image = new byte[0];
                    imageFirmware = (frame[18] & 0xff) << 8 | (frame[19] & 0xff);
                }
                break;
            case 3:
                if (image == null || address - OTA_BASE != image.length) {
                    status = 1;
                } else {
                    image = join(image, data);
                }
                break;
            case 4: {
                int crc = 0;
                for (int i = 0; image != null && i < image.length; i++) {
                    crc = (crc << 8) ^ com.ch.sdk.utils.Utils.CRC_TO_8[((crc / 256) ^ image[i]) & 255];
                }
                int sent = (data[0] & 0xff) << 8 | (data[1] & 0xff);
                if (image == null || image.length != address || (crc & 0xffff) != sent) {
                    status = 1;
                } else {
                    firmware = imageFirmware;
                }
                image = null;
                length = 0;
                break;
            }
            default:
                status = 1;
        }
        byte[] reply = join(bytes(status, 0, 0, 0), bytes((int) address, (int) (address >> 8), (int) (address >> 16),
                (int) (address >> 24)), bytes(length, length >> 8));
        sendFrame(OTA_NOTIFY, reply, 10);
    }

    /** A start line: "card <number>" or "finger <name>". */
    public void act(String[] words) {
        if (!words[1].equals("card") && !words[1].equals("finger")) {
            throw new IllegalArgumentException("the lock takes a card or a finger");
        }
        present(words[1].equals("card") ? 2 : 3, words[2]);
    }
}
