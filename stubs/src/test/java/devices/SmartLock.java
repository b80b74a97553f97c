// Stand-in for the smart lock that APIModuleSmartlock drives (a device): frames FF AA 55 with a
// table cipher and an XOR check byte on service ffe0 (write ffe2, notify ffe1). It answers each
// frame from its own state, kept for the run: clock, battery, firmware, passwords and phones with
// their times, cards, fingerprints with their enrolment presses, ID cards and its records. A person
// acts on it with start lines: "smartlock card <number>", "smartlock idcard <16 hex digits>",
// "smartlock finger <name>".
package devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SmartLock extends BleDevice {

    public static final String MAC = "C8:FD:19:4A:10:01";
    static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    static final UUID RX = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    static final UUID TX = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    static final int FIRMWARE = 33;
    static final int SPACE = 10;

    private final int[][] enc = new int[5][256];
    private final int[][] dec = new int[5][256];
    private final Random random = new Random();
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    private Duration clock = Duration.ZERO;
    private int battery = 87;
    private int lockState;
    private int cardType;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String[]> phoneTimes = new HashMap<>();
    private final Map<Long, Boolean> cards = new LinkedHashMap<>();
    private final Map<Integer, String[]> fingers = new LinkedHashMap<>();
    private final Map<String, Integer> fingerOwners = new HashMap<>();
    private final Map<String, String[]> idCards = new LinkedHashMap<>();
    private final List<byte[]> records = new ArrayList<>();
    private int recordRead;
    private final List<byte[]> cardRecords = new ArrayList<>();
    private int cardRecordRead;
    private byte[] lastCardRecord = new byte[10];

    private Integer enrolPresses;
    private int enrolled = -1;
    private int enrolError;
    private String heldCard;
    private String heldIdCard;
    private long cardWaitUntil;
    private long idAddWaitUntil;
    private long idReadWaitUntil;
    /** Set, it takes the link but no frame of the app's reaches it (a lock out of order). */
    public volatile boolean deaf;

    public SmartLock() {
        super(MAC);
        int[] factors = {0, 3, 5, 7, 9};
        for (int table = 1; table <= 4; table++) {
            for (int i = 0; i < 256; i++) {
                enc[table][i] = (i * factors[table] + table) & 0xff;
                dec[table][enc[table][i]] = i;
            }
        }
    }

    @Override
    protected BluetoothGattService service() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(RX, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(TX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        return service;
    }

    @Override
    protected synchronized void received(UUID characteristic, byte[] value) {
        if (!TX.equals(characteristic) || deaf) {
            return;
        }
        incoming.write(value, 0, value.length);
        byte[] data = incoming.toByteArray();
        if (data.length < 5) {
            return;
        }
        int length = data[4] & 0xff;
        if (data.length < length + 6) {
            return;
        }
        incoming.reset();
        if ((data[0] & 0xff) != 0xff || (data[1] & 0xff) != 0xaa || (data[2] & 0xff) != 0x55) {
            return;
        }
        int table = data[3] & 0x0f;
        int offset = (data[3] >> 4) & 0x0f;
        byte[] payload = new byte[length];
        int check = 0;
        for (int i = 0; i <= length; i++) {
            int plain = (dec[table][data[5 + i] & 0xff] - offset) & 0xff;
            if (i < length) {
                payload[i] = (byte) plain;
                check ^= plain;
            } else if (plain != check) {
                return;
            }
        }
        byte[] reply = answer(payload);
        if (reply != null) {
            reply(reply, 10);
        }
    }

    /** Sends a frame: AA 55, table 1 with a random offset, the length, the payload and its check. */
    private void reply(byte[] payload, long millis) {
        int offset = random.nextInt(16);
        byte[] frame = new byte[payload.length + 6];
        frame[0] = (byte) 0xff;
        frame[1] = (byte) 0xaa;
        frame[2] = 0x55;
        frame[3] = (byte) (offset << 4 | 1);
        frame[4] = (byte) payload.length;
        int check = 0;
        for (int i = 0; i <= payload.length; i++) {
            int plain = i < payload.length ? payload[i] & 0xff : check;
            check ^= plain;
            frame[5 + i] = (byte) enc[1][(plain + offset) & 0xff];
        }
        sendFrame(RX, frame, millis);
    }

    private LocalDateTime now() {
        return LocalDateTime.now().plus(clock);
    }

    /** The lock's time as it keeps it in its windows: YYMMDDhhmm. */
    private String stamp() {
        return now().format(DateTimeFormatter.ofPattern("yyMMddHHmm"));
    }

    private static long le24(byte[] data, int from) {
        return (data[from] & 0xff) | (data[from + 1] & 0xff) << 8 | (data[from + 2] & 0xff) << 16;
    }

    private boolean inTime(String[] window) {
        String at = stamp();
        return window == null || (at.compareTo(window[0]) >= 0 && at.compareTo(window[1]) <= 0);
    }

    /** Keeps a record: type (0 app or password, 1 card, 2 ID card, 3 finger), time, 8 data bytes. */
    private void record(int type, byte[] data) {
        byte[] entry = new byte[15];
        entry[0] = (byte) type;
        System.arraycopy(unhex(now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))), 0, entry, 1, 6);
        System.arraycopy(data, 0, entry, 7, Math.min(8, data.length));
        records.add(entry);
        lockState = 1;
    }

    private byte[] answer(byte[] p) {
        switch (p[0]) {
            case 'C': {
                LocalDateTime set = LocalDateTime.parse("20" + hex(p, 1, 6),
                        DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
                clock = Duration.between(LocalDateTime.now(), set);
                int vbat = 630 + battery * 29 / 10;
                int unread = records.size() - recordRead;
                return bytes('C', vbat, vbat >> 8, lockState, cardType, unread, unread >> 8, FIRMWARE, battery);
            }
            case 'B':
                return bytes('B', open(p), battery);
            case 'P': {
                String password = hex(p, 1, 3);
                String phone = hex(p, 4, 6);
                if (password.equals("FFFFFF")) {
                    phoneTimes.remove(phone);
                    return bytes('P', passwords.remove(phone) != null ? 1 : 0);
                }
                if (!passwords.containsKey(phone) && passwords.size() >= SPACE) {
                    return bytes('P', 0);
                }
                passwords.put(phone, password);
                return bytes('P', 1);
            }
            case 'p': {
                String phone = hex(p, 1, 6);
                if (!passwords.containsKey(phone)) {
                    return bytes('p', 0, 0x04, 0x0f);
                }
                phoneTimes.put(phone, new String[] {hex(p, 7, 5), hex(p, 12, 5)});
                return bytes('p', 1);
            }
            case 'm':
                cardType = p[1];
                return bytes('m', 1);
            case 'E':
                if (p[1] == 1) {
                    cardWaitUntil = System.currentTimeMillis() + 1000L * (p[2] & 0xff);
                    radio.schedule(this::presentCard, 300, TimeUnit.MILLISECONDS);
                    return bytes('E', 1);
                }
                return addCard(le24(p, 3));
            case 'F':
                if (p[1] == 0) {
                    cards.clear();
                    return bytes('F', 1);
                }
                return bytes('F', cards.remove(le24(p, 2)) != null ? 1 : 0);
            case 'G': {
                long card = le24(p, 2);
                if (!cards.containsKey(card)) {
                    return bytes('G', 0);
                }
                cards.put(card, p[1] == 1);
                return bytes('G', 1);
            }
            case 'D':
                if (p[1] == 1) {
                    lastCardRecord = cardRecordRead < cardRecords.size() ? cardRecords.get(cardRecordRead++) : new byte[10];
                }
                return join(bytes('D'), Arrays.copyOfRange(lastCardRecord, 1, 10));
            case 'R': {
                if (p[1] == 1 && recordRead < records.size()) {
                    recordRead++;
                }
                byte[] head = bytes('R', recordRead, recordRead >> 8);
                if (recordRead >= records.size()) {
                    byte[] empty = new byte[15];
                    empty[0] = (byte) 0xff;
                    return join(head, empty);
                }
                return join(head, records.get(recordRead));
            }
            case 'e':
                return finger(p);
            case 'I':
                return idCard(p);
            case 'd':
                if (p[1] == 0x63) {
                    records.clear();
                    recordRead = 0;
                }
                return bytes('d', 1);
            default:
                return null;
        }
    }

    private int open(byte[] p) {
        if (p[1] == 1) {
            record(0, Arrays.copyOfRange(p, 3, 9));
            lockState = p[2];
            return 1;
        }
        String password = hex(p, 3, 3);
        String phone = hex(p, 6, 6);
        if (!password.equals(passwords.get(phone))) {
            return 0;
        }
        if (!inTime(phoneTimes.get(phone))) {
            return 2;
        }
        record(0, Arrays.copyOfRange(p, 6, 12));
        return 1;
    }

    private byte[] addCard(long card) {
        if (cards.containsKey(card)) {
            return bytes('E', 0xfe);
        }
        if (cards.size() >= SPACE) {
            return bytes('E', 2, 0xff, 0xff, 0xff);
        }
        cards.put(card, true);
        return bytes('E', 2, (int) card, (int) (card >> 8), (int) (card >> 16));
    }

    private byte[] finger(byte[] p) {
        int id = (p.length > 3 ? (p[2] & 0xff) | (p[3] & 0xff) << 8 : 0);
        switch (p[1]) {
            case 0x45:
                if (fingers.size() >= SPACE) {
                    return bytes('e', 0x45, 0, 0x02, 0x0f);
                }
                enrolPresses = 0;
                enrolled = -1;
                enrolError = 0;
                return bytes('e', 0x45, 1, 0, 0);
            case 0x53:
                if (enrolError != 0) {
                    return bytes('e', 0x53, 0, enrolError, enrolError >> 8);
                }
                if (enrolPresses != null) {
                    return bytes('e', 0x53, 1 + enrolPresses, 0, 0);
                }
                if (enrolled >= 0) {
                    return bytes('e', 0x53, 4, enrolled, enrolled >> 8);
                }
                return bytes('e', 0x53, 0, 0x10, 0x0f);
            case 0x41:
                boolean was = enrolPresses != null;
                enrolPresses = null;
                return bytes('e', 0x41, was ? 1 : 0, 0, 0);
            case 0x43:
                fingers.clear();
                fingerOwners.clear();
                return bytes('e', 0x43, 1, 0, 0);
            case 0x44:
                if (id >= 1000) {
                    return bytes('e', 0x44, 0, 0x60, 0);
                }
                if (!fingers.containsKey(id)) {
                    return bytes('e', 0x44, 0, 0x13, 0);
                }
                fingers.remove(id);
                fingerOwners.values().remove(id);
                return bytes('e', 0x44, 1, 0, 0);
            case 0x54:
                if (!fingers.containsKey(id)) {
                    return bytes('e', 0x54, 0, 0x04, 0x0f);
                }
                fingers.put(id, new String[] {hex(p, 4, 5), hex(p, 9, 5)});
                return bytes('e', 0x54, 1, 0, 0);
            default:
                return null;
        }
    }

    private byte[] idCard(byte[] p) {
        switch (p[1]) {
            case 0x41:
                if (p.length == 11) {
                    return addIdCard(hex(p, 3, 8));
                }
                if (idCards.size() >= SPACE) {
                    return bytes('I', 0x41, 0, 0x20, 0x0f);
                }
                idAddWaitUntil = System.currentTimeMillis() + 1000L * (p[2] & 0xff);
                radio.schedule(this::presentIdCard, 300, TimeUnit.MILLISECONDS);
                return bytes('I', 0x41, 1, 0, 0);
            case 0x52:
                idReadWaitUntil = System.currentTimeMillis() + 1000L * (p[2] & 0xff);
                radio.schedule(this::presentIdCard, 300, TimeUnit.MILLISECONDS);
                return bytes('I', 0x52, 1, 0, 0);
            case 0x43:
                idCards.clear();
                return bytes('I', 0x43, 1, 0, 0);
            case 0x44: {
                String card = hex(p, 2, 8);
                if (!idCards.containsKey(card)) {
                    return bytes('I', 0x44, 0, 0x04, 0x0f);
                }
                idCards.remove(card);
                return bytes('I', 0x44, 1, 0, 0);
            }
            case 0x54: {
                String card = hex(p, 2, 8);
                if (!idCards.containsKey(card)) {
                    return bytes('I', 0x54, 0, 0x04, 0x0f);
                }
                idCards.put(card, new String[] {hex(p, 10, 5), hex(p, 15, 5)});
                return bytes('I', 0x54, 1, 0, 0);
            }
            default:
                return null;
        }
    }

    private byte[] addIdCard(String card) {
        if (idCards.containsKey(card)) {
            return join(bytes('I', 0x41, 1, 0x22, 0x0f), unhex(card));
        }
        if (idCards.size() >= SPACE) {
            return bytes('I', 0x41, 0, 0x20, 0x0f);
        }
        idCards.put(card, null);
        return join(bytes('I', 0x41, 1), unhex(card));
    }

    /** A card held to the reader: taken by a waiting add, or it opens the door when it is known. */
    private synchronized void presentCard() {
        if (heldCard == null) {
            return;
        }
        long card = Long.parseLong(heldCard);
        if (System.currentTimeMillis() <= cardWaitUntil) {
            cardWaitUntil = 0;
            heldCard = null;
            reply(addCard(card), 10);
        } else if (Boolean.TRUE.equals(cards.get(card))) {
            heldCard = null;
            record(1, unhex(String.format("%08X", card)));
            cardRecords.add(join(bytes(0), join(unhex(now().format(DateTimeFormatter.ofPattern("yyMMddHHmmss"))),
                    bytes((int) (card >> 16), (int) (card >> 8), (int) card))));
        }
    }

    private synchronized void presentIdCard() {
        if (heldIdCard == null) {
            return;
        }
        String card = heldIdCard;
        long at = System.currentTimeMillis();
        if (at <= idAddWaitUntil) {
            idAddWaitUntil = 0;
            heldIdCard = null;
            reply(addIdCard(card), 10);
        } else if (at <= idReadWaitUntil) {
            idReadWaitUntil = 0;
            heldIdCard = null;
            reply(idCards.containsKey(card) ? bytes('I', 0x52, 1, 0x22, 0x0f) : join(bytes('I', 0x52, 1), unhex(card)), 10);
        } else if (idCards.containsKey(card) && inTime(idCards.get(card))) {
            heldIdCard = null;
            record(2, unhex(card));
        }
    }

    /** A finger put on the sensor: a press of a running enrolment, or it opens the door when known. */
    private synchronized void presentFinger(String name) {
        Integer owner = fingerOwners.get(name);
        if (enrolPresses != null) {
            if (owner != null) {
                enrolPresses = null;
                enrolError = 0x19;
            } else if (++enrolPresses == 3) {
                enrolPresses = null;
                int id = 1;
                while (fingers.containsKey(id)) {
                    id++;
                }
                fingers.put(id, null);
                fingerOwners.put(name, id);
                enrolled = id;
            }
        } else if (owner != null && inTime(fingers.get(owner))) {
            record(3, bytes(owner >> 8 & 0x0f, owner));
        }
    }

    /** A start line: "card <number>", "idcard <16 hex digits>" or "finger <name>". */
    public void act(String[] words) {
        switch (words[1]) {
            case "card":
                synchronized (this) {
                    heldCard = words[2];
                }
                presentCard();
                break;
            case "idcard":
                synchronized (this) {
                    heldIdCard = words[2].toUpperCase();
                }
                presentIdCard();
                break;
            case "finger":
                presentFinger(words[2]);
                break;
            default:
                throw new IllegalArgumentException("the lock takes a card, an idcard or a finger");
        }
    }
}
