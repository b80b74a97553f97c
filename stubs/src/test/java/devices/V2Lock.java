// Stand-in for the v2 lock that BluetoothSDK drives through the v2 SDK (a device), named
// "DYLock-0001". It reads each request [length][flag][body][check] (the body RC4-mixed under the
// users' key when flag is 1), checks the key index and password, and answers
// [length][opcode][status][sequence][data][check] from its own state: keys (a factory admin, index 0,
// password 123456), the window for adding Bluetooth users, enrolments, clock, battery, enables,
// records and firmware. A person acts on it with start lines "v2lock card <id>" and
// "v2lock finger <name>".
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

public class V2Lock extends BleDevice {

    public static final String MAC = "D0:B5:C2:90:00:01";
    public static final String NAME = "DYLock-0001";
    static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    static final UUID NOTIFY = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /** The key its users carry (the module gives every user this one). */
    public static final byte[] KEY = "YOUR_OPEN_PWD_KEY".getBytes(StandardCharsets.UTF_8);
    static final int SPACE = 10;
    static final int BATCH = 4;

    /** A key in the lock: 0 admin, 1 user, 2 authorized, 3 card, 4 finger. */
    static final class Key {
        int type;
        String userId;
        String password;
        long added;
        long start;
        long end;
        boolean active = true;
        String thing;
    }

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Random random = new Random();
    private final Map<Integer, Key> keys = new TreeMap<>();
    private final List<byte[]> records = new ArrayList<>();
    private int recordsRead;
    private long clock;
    private long addFrom;
    private long addUntil;
    private int battery = 76;
    private int openEnabled = 1;
    private int closeEnabled = 1;
    private String software = "3.1.0.0";
    private Key enrolling;
    private int presses;
    private final Map<Integer, String> lastState = new HashMap<>();
    private ByteArrayOutputStream image;
    private int imageSize;
    private byte[] imageVersion;
    private int imageSum;
    private int updateResult = -1;

    public V2Lock() {
        super(MAC);
        Key admin = new Key();
        admin.userId = "admin";
        admin.password = "123456";
        admin.added = now();
        keys.put(0, admin);
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE));
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return service;
    }

    /** The lock's time: seconds of its wall clock. */
    private long now() {
        return LocalDateTime.now().toEpochSecond(ZoneOffset.UTC) + clock;
    }

    @Override
    protected synchronized void received(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        incoming.write(value, 0, value.length);
        byte[] frame = incoming.toByteArray();
        if (frame.length < (frame[0] & 0xff)) {
            return;
        }
        incoming.reset();
        byte check = check(frame);
        byte[] body = Arrays.copyOfRange(frame, 2, frame.length - 1);
        if (frame[1] == 1) {
            body = decrypt(body, KEY);
        }
        int opcode = body[0] & 0xff;
        if (check != frame[frame.length - 1]) {
            reply(opcode, 0x0C, 0);
            return;
        }
        if (frame[1] != 1 && opcode != 0x11) {
            reply(opcode, 0x21, 0);
            return;
        }
        answer(opcode, frame[1] == 1, Arrays.copyOfRange(body, 5, body.length));
    }

    /** A frame's check: the XOR of its bytes before the last. */
    private static byte check(byte[] frame) {
        int check = 0;
        for (int i = 0; i < frame.length - 1; i++) {
            check ^= frame[i];
        }
        return (byte) check;
    }

    /** The lock's side of Rc4Util: the mixing rounds undone, then the RC4 stream. */
    public static byte[] decrypt(byte[] data, byte[] key) {
        byte[] c = data.clone();
        int len = c.length;
        int kk = key.length;
        for (int y1 = 15; y1 >= 0; y1--) {
            int round = 121 * (y1 + 1);
            for (int a = len - 1; a >= 0; a--) {
                int next = (a + 1) % len;
                int keyIndex = (y1 * len + a) * 2 % kk;
                int keyIndex2 = (keyIndex + 1) % kk;
                int left = (((c[a] & 0xff) << 2) & 0xff) + key[keyIndex];
                int mixed = c[a] + round ^ left;
                c[next] = (byte) (c[next] - (byte) (((c[a] & 0xff) >>> 3) + key[keyIndex2] ^ mixed));
            }
        }
        int[] s = new int[256];
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            j = (j + s[i] + (key[i % kk] & 0xff)) % 256;
            int swap = s[i];
            s[i] = s[j];
            s[j] = swap;
        }
        for (int y = 0, i = 0, j = 0; y < len; y++) {
            i = (i + 1) % 256;
            j = (j + s[i]) % 256;
            int swap = s[i];
            s[i] = s[j];
            s[j] = swap;
            c[y] = (byte) (c[y] ^ s[(s[i] + s[j]) % 256]);
        }
        return c;
    }

    private void reply(int opcode, int status, int sequence, byte... data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) frame.length;
        frame[1] = (byte) opcode;
        frame[2] = (byte) status;
        frame[3] = (byte) sequence;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = check(frame);
        sendFrame(NOTIFY, frame, 10);
    }

    private static String text(byte[] p, int at) {
        return new String(p, at, 8, StandardCharsets.US_ASCII).trim();
    }

    private static byte[] text(String value) {
        return Arrays.copyOf(value.getBytes(StandardCharsets.US_ASCII), 8);
    }

    private int freeIndex() {
        int index = 1;
        while (keys.containsKey(index)) {
            index++;
        }
        return keys.size() >= SPACE ? -1 : index;
    }

    private Key newKey(int type, String userId, long start, long end) {
        Key key = new Key();
        key.type = type;
        key.userId = userId;
        key.password = String.format("%06d", random.nextInt(1000000));
        key.added = now();
        key.start = start;
        key.end = end;
        return key;
    }

    private boolean inTime(Key key) {
        long at = now();
        return key.start == key.end || (at >= key.start && at <= key.end);
    }

    /** An open by a key: admin 0, user 1 (timed 6), authorized 2, card 3 (timed 8), finger 4 (timed 9). */
    private void recordOpen(int index, Key key) {
        int[] open = {0, 1, 2, 3, 4};
        int[] timed = {0, 6, 2, 8, 9};
        int type = key.start == key.end ? open[key.type] : timed[key.type];
        records.add(join(new byte[] {(byte) type, (byte) index, (byte) key.type}, be32(now()), new byte[2]));
    }

    private void state(int type, String state, int index) {
        lastState.put(type, state);
        byte[] data = unhex(state);
        reply(0x11, 0, 0, index < 0 ? data : join(data, new byte[] {(byte) index}));
    }

    private void answer(int opcode, boolean encrypted, byte[] p) {
        if (opcode == 0x11 && !encrypted) {
            long at = now();
            if (at < addFrom || at > addUntil) {
                reply(opcode, 0x22, 0);
                return;
            }
            addUser(1, text(p, 1), be32(p, 9), be32(p, 13));
            return;
        }
        int index = p[0] & 0xff;
        Key user = keys.get(index);
        if (user == null) {
            reply(opcode, 0x04, 0);
            return;
        }
        if (!user.password.equals(hex(p, 1, 3))) {
            reply(opcode, 0x06, 0);
            return;
        }
        if (!user.active) {
            reply(opcode, 0x38, 0);
            return;
        }
        byte[] q = Arrays.copyOfRange(p, 4, p.length);
        boolean admin = user.type == 0;
        switch (opcode) {
            case 0x21:
                if (!inTime(user)) {
                    reply(opcode, 0x3D, 0);
                } else if (openEnabled == 0) {
                    reply(opcode, 0x2D, 0);
                } else {
                    recordOpen(index, user);
                    reply(opcode, 0, 0, (byte) battery);
                }
                return;
            case 0x12:
                user.password = hex(q, 0, 3);
                reply(opcode, 0, 0);
                return;
            case 0x31:
                reply(opcode, 0, 0, (byte) battery);
                return;
            case 0x37:
                reply(opcode, 0, 0, be32(now()));
                return;
            case 0x35:
                reply(opcode, 0, 0, (byte) openEnabled, (byte) closeEnabled);
                return;
            case 0x03:
                reply(opcode, 0, 0, software.getBytes(StandardCharsets.US_ASCII));
                return;
            case 0x02:
                reply(opcode, 0, 0, "HW2.0".getBytes(StandardCharsets.US_ASCII));
                return;
            case 0x38: {
                int end = Math.min(records.size(), recordsRead + BATCH);
                byte[] batch = join(records.subList(recordsRead, end).toArray(new byte[0][]));
                recordsRead = end;
                reply(opcode, 0, recordsRead < records.size() ? 1 : 0, batch);
                return;
            }
            case 0x39:
                reply(opcode, 0, 0, unhex(lastState.getOrDefault((int) q[0], "0000")));
                return;
            case 0x13:
                delete(index, q[0] & 0xff, admin);
                return;
            default:
                break;
        }
        if (!admin) {
            reply(opcode, 0x24, 0);
            return;
        }
        adminAnswer(opcode, q);
    }

    private void addUser(int type, String userId, long start, long end) {
        for (Key key : keys.values()) {
            if (key.type == type && key.userId.equals(userId)) {
                reply(0x11, 0x3C, 0);
                return;
            }
        }
        int index = freeIndex();
        if (index < 0) {
            reply(0x11, 0x27, 0);
            return;
        }
        Key key = newKey(type, userId, start, end);
        keys.put(index, key);
        reply(0x11, 0, 0, join(new byte[] {(byte) index}, unhex(key.password), be32(key.added)));
    }

    private void delete(int self, int index, boolean admin) {
        Key key = keys.get(index);
        if (index != self && !admin) {
            reply(0x13, 0x24, 0);
        } else if (key == null) {
            reply(0x13, 0x04, 0);
        } else if (index == 0) {
            reply(0x13, 0x2A, 0);
        } else {
            keys.remove(index);
            records.add(join(new byte[] {0x40, (byte) self, (byte) keys.get(self).type}, be32(now()),
                    new byte[] {(byte) index, (byte) key.type}));
            reply(0x13, 0, 0, (byte) index, (byte) key.type);
        }
    }

    private void adminAnswer(int opcode, byte[] q) {
        switch (opcode) {
            case 0x14: {
                ByteArrayOutputStream list = new ByteArrayOutputStream();
                for (Map.Entry<Integer, Key> entry : keys.entrySet()) {
                    Key key = entry.getValue();
                    byte[] one = join(new byte[] {(byte) (int) entry.getKey(), (byte) key.type, (byte) (key.active ? 1 : 0)},
                            text(key.userId), be32(key.added), be32(key.start), be32(key.end));
                    list.write(one, 0, one.length);
                }
                reply(opcode, 0, 0, list.toByteArray());
                return;
            }
            case 0x11: {
                int type = q[0];
                if (type == 2) {
                    addUser(2, text(q, 1), be32(q, 9), be32(q, 13));
                    return;
                }
                if (freeIndex() < 0) {
                    state(type, "0033", -1);
                    return;
                }
                enrolling = newKey(type, text(q, 1), be32(q, 9), be32(q, 13));
                presses = 0;
                state(type, "0010", -1);
                if (type == 4) {
                    state(type, "0011", -1);
                }
                return;
            }
            case 0x16:
            case 0x17: {
                Key key = keys.get(q[1] & 0xff);
                if (key == null || key.type != q[0] || !key.userId.equals(text(q, 2))) {
                    reply(opcode, 0x38, 0);
                } else if (opcode == 0x16 && key.active) {
                    reply(opcode, 0x37, 0);
                } else {
                    key.active = opcode == 0x16;
                    reply(opcode, 0, 0);
                }
                return;
            }
            case 0x19: {
                Key key = keys.get(q[0] & 0xff);
                if (key == null) {
                    reply(opcode, 0x04, 0);
                    return;
                }
                key.start = be32(q, 1);
                key.end = be32(q, 5);
                reply(opcode, 0, 0, Arrays.copyOf(q, 9));
                return;
            }
            case 0x70:
                addFrom = be32(q, 1);
                addUntil = be32(q, 5);
                reply(opcode, 0, 0, Arrays.copyOfRange(q, 1, 9));
                return;
            case 0x36:
                clock += be32(q, 0) - now();
                reply(opcode, 0, 0, be32(now()));
                return;
            case 0x33:
                openEnabled = q[0];
                reply(opcode, 0, 0, q[0]);
                return;
            case 0x34:
                closeEnabled = q[0];
                reply(opcode, 0, 0, q[0]);
                return;
            case 0x08:
                image = new ByteArrayOutputStream();
                imageSize = (int) be32(q, 0);
                imageVersion = Arrays.copyOfRange(q, 4, 8);
                imageSum = (q[8] & 0xff) << 8 | (q[9] & 0xff);
                reply(opcode, 0, 0);
                return;
            case 0x09:
                if (image == null) {
                    reply(opcode, 0x11, 0);
                } else if (be32(q, 0) != image.size()) {
                    reply(opcode, 0x13, 0);
                } else {
                    image.write(q, 4, q.length - 4);
                    reply(opcode, 0, 0, (byte) (image.size() * 100 / imageSize));
                }
                return;
            case 0x0A: {
                if (image == null) {
                    reply(opcode, 0x11, 0);
                    return;
                }
                int sum = 0;
                for (byte b : image.toByteArray()) {
                    sum += b & 0xff;
                }
                if (image.size() != imageSize || (sum & 0xffff) != imageSum) {
                    image = null;
                    updateResult = 0;
                    reply(opcode, 0x15, 0);
                    return;
                }
                image = null;
                updateResult = 1;
                software = (imageVersion[0] & 0xff) + "." + (imageVersion[1] & 0xff) + "." + (imageVersion[2] & 0xff)
                        + "." + (imageVersion[3] & 0xff);
                reply(opcode, 0, 0, join(new byte[] {1}, imageVersion));
                return;
            }
            case 0x0B:
                if (updateResult < 0) {
                    reply(opcode, 0x16, 0);
                } else {
                    reply(opcode, 0, 0, join(new byte[] {(byte) updateResult}, imageVersion));
                }
                return;
            default:
                reply(opcode, 0x20, 0);
        }
    }

    /** A card held to the lock, or a finger put on it: an enrolment step, or an open. */
    private synchronized void present(int type, String thing) {
        if (enrolling != null && enrolling.type == type) {
            for (Key key : keys.values()) {
                if (thing.equals(key.thing)) {
                    enrolling = null;
                    state(type, "0030", -1);
                    return;
                }
            }
            if (type == 4 && ++presses < 3) {
                state(type, "004" + presses, -1);
                state(type, "001" + (presses + 1), -1);
                return;
            }
            int index = freeIndex();
            enrolling.thing = thing;
            keys.put(index, enrolling);
            enrolling = null;
            state(type, "0020", index);
            return;
        }
        for (Map.Entry<Integer, Key> entry : keys.entrySet()) {
            Key key = entry.getValue();
            if (thing.equals(key.thing) && key.type == type && key.active && inTime(key)) {
                recordOpen(entry.getKey(), key);
            }
        }
    }

    /** A start line: "card <id>" or "finger <name>". */
    public void act(String[] words) {
        if (!words[1].equals("card") && !words[1].equals("finger")) {
            throw new IllegalArgumentException("the lock takes a card or a finger");
        }
        present(words[1].equals("card") ? 3 : 4, words[2]);
    }
}
