package com.ch.sdk.command;

import ch.ble.lib.utils.SdkLogger;

import com.ch.sdk.callback.DynamicPasswordCallback;
import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.callback.KeepEventCallback;
import com.ch.sdk.callback.OnBatteryChangeListener;
import com.ch.sdk.command.codec.PacketCodec;
import com.ch.sdk.lock.model.LockModel;
import com.ch.sdk.transport.LockModelHandler;
import com.ch.sdk.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One lock's session: it builds each request frame through PacketCodec (55 AA 10, the command
 * byte, 16 bytes of parameters), holds the lock's LockModel and keys (the session key is the
 * lock's MAC), and hands each decoded reply on: to the event that waits for its command, to the
 * lock-info listener for what the lock reports by itself (0xBF records, 0xCA admin checks), else
 * to the callback of the request it answers. A reply whose length byte (index 2) is over 16 goes on in
 * further frames, joined before it is handed on; the OTA channel's raw replies go to the last
 * OTA request as they are. A reply carries its request's command, but for the query (A1, F5, F2),
 * the admin's creation (A2, B4, F0) and login (A3, D3, B4); each request's callback takes the replies
 * of its commands. Times go to the lock as seconds since 2000-01-01 00:00 +08:00.
 */
final class DeviceSession implements LockModelHandler {

    private static final String TAG = "DeviceSession";
    /**
     * 2000-01-01 00:00 +08:00 in milliseconds: 946684800000 (UTC midnight) minus 28800000 (8
     * hours).
     */
    private static final long EPOCH_2000 = 946656000000L;

    // request commands; a reply carries its request's command unless a parser names others
    static final int QUERY_INFO = PacketCodec.CMD_A1;
    static final int CREATE_ADMIN = PacketCodec.CMD_A2;
    static final int LOGIN = PacketCodec.CMD_A3;
    static final int ADD_PASSWORD = PacketCodec.CMD_A4;
    static final int REGISTER_CARD = PacketCodec.CMD_A5;
    static final int REGISTER_FINGER = PacketCodec.CMD_A6;
    static final int REMOVE_USER = PacketCodec.CMD_A7;
    static final int MODIFY_PASSWORD = PacketCodec.CMD_A8;
    static final int MODIFY_TIME = PacketCodec.CMD_A9;
    static final int MODIFY_KEY_TIME = PacketCodec.CMD_AC;
    static final int READ_USERS = PacketCodec.CMD_AE;
    static final int LISTEN = PacketCodec.CMD_AF;
    static final int LOAD_RECORD = PacketCodec.CMD_B0;
    static final int MARK_RECORD = PacketCodec.CMD_B1;
    static final int GET_TIME = PacketCodec.CMD_B2;
    static final int SYNC_TIME = PacketCodec.CMD_B3;
    static final int CONFIG = PacketCodec.CMD_B5;
    static final int RETRY_TIMES = PacketCodec.CMD_B6;
    static final int DOOR_SECONDS = PacketCodec.CMD_B7;
    static final int RESET_USER = PacketCodec.CMD_B8;
    static final int OPEN_DOOR = 0xB9;
    static final int OPEN_EVENT = PacketCodec.CMD_BA;
    static final int RESTORE = PacketCodec.CMD_BB;
    static final int SAVE_USER = PacketCodec.CMD_BC;
    static final int DELETE_PASSWORD = PacketCodec.CMD_BE;
    static final int MODIFY_DY_PASSWORD = PacketCodec.CMD_C1;
    static final int WARN_DAYS = PacketCodec.CMD_C2;
    static final int LOCK_STATUS = PacketCodec.CMD_C3;
    static final int USER_INFO = PacketCodec.CMD_C4;
    static final int PASSWORD_COUNT = PacketCodec.CMD_C5;
    static final int SOUND = PacketCodec.CMD_C6;
    static final int RAW = PacketCodec.CMD_C7;
    static final int GATE = PacketCodec.CMD_C8;
    static final int ADMIN_LIST = PacketCodec.CMD_C9;
    static final int SAVE_ADMIN = PacketCodec.CMD_D0;
    static final int AUTO_ADMIN = PacketCodec.CMD_D1;
    static final int CLEAR = PacketCodec.CMD_D2;
    static final int ENABLE = PacketCodec.CMD_D4;
    static final int CANCEL_ADD = PacketCodec.CMD_D5;
    static final int ALWAYS_OPEN = PacketCodec.CMD_D7;
    static final int TIMED_KEY = PacketCodec.CMD_DA;
    static final int COMBINATION = PacketCodec.CMD_DB;
    static final int SETTINGS = PacketCodec.CMD_DC;
    static final int RESET_PASSWORD = PacketCodec.CMD_DD;
    static final int CANCEL = PacketCodec.CMD_F1;
    static final int HELLO = PacketCodec.CMD_F2;
    static final int GATE_FOUND = PacketCodec.CMD_F4;
    // OTA channel requests: [command][address 4 LE][length 2 LE][data], at most 20 bytes
    static final int OTA_BASE = 0x01;
    static final int OTA_ERASE = 0x02;
    static final int OTA_WRITE = 0x03;
    static final int OTA_REBOOT = 0x04;

    private final String deviceId;
    private final LockModel model = new LockModel();
    private final PacketCodec codec = new PacketCodec(this);
    /**
     * One event per request code; an event runs once, on the first reply with that command, and is
     * then removed.
     */
    private final Map<Integer, EventCallback> events = new HashMap<>();
    /**
     * One callback per reply command. A later request with the same command, such as setEnabled
     * and dynamicPasswordCtrl on ENABLE, takes over the earlier one's callback. Entries stay after
     * a reply, so later replies of that command reach the same callback until cancel().
     */
    private final Map<Integer, ICmdCallback> pending = new HashMap<>();
    /**
     * Holds only the newest OTA request's callback, and it stays set after a reply.
     */
    private ICmdCallback otaPending;
    private KeepEventCallback keepEvent;
    private ICmdCallback lockInfoListener;
    private OnBatteryChangeListener batteryListener;
    private boolean loginAdmin;
    /**
     * Non-null only while a long reply is being joined; joiningLength is the total expected,
     * header included.
     */
    private ByteArrayOutputStream joining;
    private int joiningLength;

    /**
     * deviceId must be colon-separated hex. For example "AA:BB:CC:DD:EE:FF" gives session key AA
     * BB CC DD EE FF and user key CC DD EE FF. Missing parts stay 0, extra parts are ignored, and
     * a non-hex part throws NumberFormatException.
     */
    DeviceSession(String deviceId) {
        this.deviceId = deviceId;
        byte[] mac = new byte[6];
        String[] parts = deviceId.split(":");
        for (int i = 0; i < 6 && i < parts.length; i++) {
            mac[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        model.setSessionKey(mac);
        model.setUserKey(new byte[] {mac[2], mac[3], mac[4], mac[5]});
    }

    private void log(String msg) {
        SdkLogger.logInfo(TAG, msg);
    }

    // ---- frames out

    /** A request: its frame, and the callback its replies go to. */
    private byte[] request(int command, ICmdCallback callback, byte... params) {
        // These requests draw replies under other commands, and all of them are routed to the one
        // callback. A null callback maps those commands to null, so their replies reach no request
        // callback.
        int[] replies = command == QUERY_INFO ? new int[] {QUERY_INFO, PacketCodec.CMD_F5, HELLO}
                : command == CREATE_ADMIN ? new int[] {CREATE_ADMIN, PacketCodec.CMD_B4, PacketCodec.CMD_F0}
                : command == LOGIN ? new int[] {LOGIN, PacketCodec.CMD_D3, PacketCodec.CMD_B4}
                : new int[] {command};
        for (int reply : replies) {
            pending.put(reply, callback);
        }
        // The plain frame is the command byte, then params; PacketCodec encrypts it with this
        // session's keys.
        byte[] packet = new byte[params.length + 1];
        packet[0] = (byte) command;
        System.arraycopy(params, 0, packet, 1, params.length);
        log("request " + Utils.byteArrayTo16StringArray(packet));
        return codec.encryptPacket(packet, model);
    }

    /**
     * A null part throws, so callers pass new byte[0] for absent data.
     */
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /**
     * Keeps the low 16 bits, high byte first: 0x1234 gives 12 34.
     */
    private static byte[] be16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    private static byte[] be32(long value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * Low byte first: 0x00001000 gives 00 10 00 00; bits above 32 are dropped.
     */
    private static byte[] le32(long value) {
        return new byte[] {(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** A time in milliseconds as the lock counts it: seconds since 2000 (4 bytes). */
    private static byte[] lockTime(long millis) {
        // Division truncates toward zero. For example, the epoch plus one day is 86400 s, sent as
        // 00 01 51 80. Times before the epoch go out as negative two's-complement values.
        return be32((millis - EPOCH_2000) / 1000);
    }

    /** "yyyy-MM-dd HH:mm" as the lock's seconds since 2000. */
    private static byte[] lockTime(String date) {
        // The string is read in the phone's default time zone; unreadable text becomes 0 ms, which
        // goes out as -946656000 seconds.
        return lockTime(Utils.dateYmdHmToTimestamp(date));
    }

    /** A 6- or 8-digit password, packed by PacketCodec.encodeNumber. */
    private static byte[] number(String password) {
        // When encodeNumber yields null, packBcd packs the digits instead; a null password packs
        // an empty string.
        byte[] packed = password == null ? null : PacketCodec.encodeNumber(password);
        return packed == null ? PacketCodec.packBcd(password == null ? "" : password) : packed;
    }

    /**
     * The text is cut to length UTF-8 bytes, which can split a multi-byte character, and
     * zero-padded: text("ab", 4) is 61 62 00 00.
     */
    private static byte[] text(String value, int length) {
        byte[] field = new byte[length];
        byte[] bytes = (value == null ? "" : value).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        return field;
    }

    /**
     * Each int keeps its low 8 bits: 0x1FF becomes FF.
     */
    private static byte[] bytes(int... values) {
        byte[] data = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            data[i] = (byte) values[i];
        }
        return data;
    }

    /** A frame of the OTA channel, which carries no encryption. */
    private byte[] ota(int command, ICmdCallback callback, long address, byte[] data) {
        // A new OTA request takes over the callback of any earlier one.
        otaPending = callback;
        int length = data == null ? 0 : data.length;
        // Seven header bytes leave 13 for data in 20. Writing 13 bytes at 0x1000 gives 03 00 10 00
        // 00 0D 00, then the data.
        return join(bytes(command), le32(address), bytes(length, length >> 8), data == null ? new byte[0] : data);
    }

    // ---- replies in

    /** A frame from the lock's channel: decoded by PacketCodec, then handle(). */
    void receive(byte[] payload) {
        codec.onPacketReceived(payload, model);
    }

    /** A raw reply of the OTA channel. */
    void handleResponse(byte[] payload) {
        if (otaPending != null) {
            // otaPending stays set, so every raw reply until the next OTA request goes to the same
            // callback.
            otaPending.callback(deviceId, payload);
        }
    }

    @Override
    public void handle(LockModel lockModel, byte[] data) {
        // Each further frame adds its bytes 4 to 19, skipping its own 4-byte header. A frame
        // shorter than 20 bytes throws IndexOutOfBoundsException.
        if (joining != null) {
            joining.write(data, 4, 16);
            // For example, length byte 0x1C gives 32 expected. The first frame gives 20 and the
            // second 16 more, 36 in all, so the joined reply can carry bytes past the stated
            // length.
            if (joining.size() < joiningLength) {
                return;
            }
            data = joining.toByteArray();
            joining = null;
        } else if ((data[2] & 0xFF) > 16) {
            joiningLength = 4 + (data[2] & 0xFF);
            joining = new ByteArrayOutputStream();
            joining.write(data, 0, 20);
            return;
        }
        int command = data[3] & 0xFF;
        int status = data[4] & 0xFF;
        log("reply " + Utils.byteArrayTo16StringArray(data));
        // Set before dispatch so the reply's handlers already see isLoginAdmin() true; status 0
        // counts as success.
        if ((command == LOGIN || command == PacketCodec.CMD_D3 || command == CREATE_ADMIN) && status == 0) {
            loginAdmin = true;
        }
        // Dispatch order matters. A waiting event takes the reply and nothing else sees it; then
        // come keepEvent, then lock-info reports, and only after them the request callback.
        EventCallback event = events.remove(command);
        if (event != null) {
            event.callback(status);
            return;
        }
        // keepEvent is not removed; it gets every reply with its code until close() or until
        // registerTimedKey replaces it.
        if (keepEvent != null && command == keepEvent.requestCode) {
            keepEvent.callback(command, data);
            return;
        }
        if (lockInfoListener != null && (command == PacketCodec.CMD_BF || command == PacketCodec.CMD_CA)) {
            lockInfoListener.callback(deviceId, data);
            return;
        }
        // No return here, so a lock-status reply also reaches the request that asked for it.
        if (batteryListener != null && command == LOCK_STATUS) {
            batteryListener.callback(deviceId, data);
        }
        ICmdCallback callback = pending.get(command);
        if (callback != null) {
            callback.callback(deviceId, data);
        }
    }

    // ---- session

    boolean setDeviceData(byte[] payload) {
        return codec.decryptData(payload, model);
    }

    boolean isLoginAdmin() {
        return loginAdmin;
    }

    /** The link's state: a lost link ends the login and what waited for a reply. */
    void setDebugEnabled(String deviceId, boolean connected) {
        // A connect (true) restores nothing; loginAdmin is set again only by a login or
        // admin-creation reply.
        if (!connected) {
            loginAdmin = false;
            cancel();
        }
    }

    /**
     * Drops all waiting callbacks and any half-joined reply, but keeps the listeners and
     * keepEvent.
     */
    void cancel() {
        pending.clear();
        otaPending = null;
        events.clear();
        joining = null;
    }

    /**
     * Unlike cancel(), this also drops the listeners, keepEvent and the login flag.
     */
    void close() {
        cancel();
        lockInfoListener = null;
        batteryListener = null;
        keepEvent = null;
        loginAdmin = false;
    }

    void setLockInfoChangeListener(ICmdCallback callback) {
        lockInfoListener = callback;
    }

    void unregisterLockInfoChangeListener() {
        lockInfoListener = null;
    }

    void setBatteryChangeListener(OnBatteryChangeListener callback) {
        batteryListener = callback;
    }

    /** Asks the lock for a fresh exchange; its 0xF2 answer runs the event, which sends the request. */
    byte[] subscribeEvents(EventCallback callback) {
        // A second event with the same request code replaces the first.
        events.put(callback.requestCode, callback);
        // The null callback clears the HELLO mapping, so its replies reach only events. This also
        // undoes queryDeviceInfo's mapping of HELLO.
        return request(HELLO, null);
    }

    byte[] sendCommandWithEvent(long time, ICmdCallback callback, EventCallback event) {
        // The event is registered before the frame is returned for sending, so no reply can arrive
        // ahead of it.
        events.put(event.requestCode, event);
        return request(OPEN_EVENT, callback, lockTime(time));
    }

    byte[] startEventCommand(boolean v20, EventCallback event, ICmdCallback callback) {
        events.put(event.requestCode, event);
        return request(READ_USERS, callback, bytes(v20 ? 1 : 0));
    }

    byte[] startListeningCommand(EventCallback event, ICmdCallback callback) {
        events.put(event.requestCode, event);
        return request(LISTEN, callback);
    }

    // ---- admin

    byte[] queryDeviceInfo(ICmdCallback callback) {
        return request(QUERY_INFO, callback);
    }

    /** Creates the admin: the time, its 8-digit password, and the lock's type, system and floor data. */
    byte[] addKeyWithSchedule(long time, String password, int createMode, int lockType, int sysData, int floorData,
            ICmdCallback callback) {
        // Parameters are 4 time bytes, the packed password, then createMode, lockType, sysData and
        // floorData as one byte each.
        return request(CREATE_ADMIN, callback, join(lockTime(time), number(password),
                bytes(createMode, lockType, sysData, floorData)));
    }

    /** Logs in as admin with its 8-digit password. */
    byte[] removeUserByName(String password, ICmdCallback callback) {
        // Replies under A3, D3 and B4 all reach callback; status 0 on A3 or D3 marks the session
        // logged in.
        return request(LOGIN, callback, number(password));
    }

    byte[] saveCreateAdminResult(boolean save, ICmdCallback callback) {
        return request(SAVE_ADMIN, callback, bytes(save ? 1 : 0));
    }

    byte[] autoCreateAdminDone(int value, ICmdCallback callback) {
        return request(AUTO_ADMIN, callback, bytes(value));
    }

    byte[] readAdminList(ICmdCallback callback) {
        return request(ADMIN_LIST, callback);
    }

    /** Restores the lock to its factory state, given the admin password. */
    byte[] queryPassword(String adminPassword, ICmdCallback callback) {
        return request(RESTORE, callback, number(adminPassword));
    }

    byte[] createAdmin(ICmdCallback callback) {
        // An OTA frame with address 0 and no data: 01 00 00 00 00 00 00.
        return ota(OTA_BASE, callback, 0, null);
    }

    byte[] cancelOperation() {
        // The null callback clears any callback waiting on CANCEL replies.
        return request(CANCEL, null);
    }

    // ---- door, time, settings

    /** Opens the door, valid until time. */
    byte[] setLockTime(long time, ICmdCallback callback) {
        return request(OPEN_DOOR, callback, lockTime(time));
    }

    byte[] getTime(ICmdCallback callback) {
        return request(GET_TIME, callback);
    }

    byte[] syncTime(long time, ICmdCallback callback) {
        return request(SYNC_TIME, callback, lockTime(time));
    }

    /** Sets config item id to value. */
    byte[] setPasswordRange(int id, int value, ICmdCallback callback) {
        // id and value are sent as one byte each, keeping their low 8 bits.
        return request(CONFIG, callback, bytes(id, value));
    }

    byte[] setRetryTimes(int value, ICmdCallback callback) {
        return request(RETRY_TIMES, callback, bytes(value));
    }

    byte[] setDoorOpenSeconds(int value, ICmdCallback callback) {
        return request(DOOR_SECONDS, callback, bytes(value));
    }

    byte[] setWarnLeftDays(int value, ICmdCallback callback) {
        return request(WARN_DAYS, callback, bytes(value));
    }

    byte[] getLockStatus(ICmdCallback callback) {
        return request(LOCK_STATUS, callback);
    }

    byte[] getLockSettings(ICmdCallback callback) {
        return request(SETTINGS, callback);
    }

    byte[] setEnabled(boolean on, ICmdCallback callback) {
        return request(ENABLE, callback, bytes(on ? 1 : 0));
    }

    byte[] setCombinationUnlock(int value, ICmdCallback callback) {
        return request(COMBINATION, callback, bytes(value));
    }

    byte[] sendBlock(boolean on, int type, byte[] period, ICmdCallback callback) {
        // A null period sends only the two leading bytes.
        return request(ALWAYS_OPEN, callback, join(bytes(on ? 1 : 0, type), period == null ? new byte[0] : period));
    }

    byte[] dynamicPasswordCtrl(int value, boolean on, ICmdCallback callback) {
        return request(ENABLE, callback, bytes(value, on ? 1 : 0));
    }

    byte[] playSoundSample(int sound, ICmdCallback callback) {
        return request(SOUND, callback, bytes(sound));
    }

    byte[] sendRawCommand(int n, int enable, int slaveId, byte[] token, ICmdCallback callback) {
        return request(RAW, callback, join(bytes(n, enable, slaveId), token == null ? new byte[0] : token));
    }

    byte[] xuzuCommand(String data, ICmdCallback callback) {
        // data is cut or zero-padded to 15 UTF-8 bytes.
        return request(RAW, callback, text(data, 15));
    }

    // ---- keys

    /** Adds a password user: the slot, its 6-digit password, and its start and end. */
    byte[] addPasswordUser(int slot, String password, String start, String end, ICmdCallback callback) {
        // start and end are "yyyy-MM-dd HH:mm" text; an unreadable one goes out as a time before
        // the epoch.
        return request(ADD_PASSWORD, callback, join(bytes(slot), number(password), lockTime(start), lockTime(end)));
    }

    byte[] saveUser2Ble(int flag, ICmdCallback callback) {
        // flag goes out as two bytes, high byte first.
        return request(SAVE_USER, callback, be16(flag));
    }

    byte[] registerRfCard(int index, int flag, String start, String end, ICmdCallback callback) {
        return request(REGISTER_CARD, callback, join(bytes(index, flag), lockTime(start), lockTime(end)));
    }

    byte[] registerFinger(int index, int step, int flag, String start, String end, ICmdCallback callback) {
        return request(REGISTER_FINGER, callback, join(bytes(index, step, flag), lockTime(start), lockTime(end)));
    }

    byte[] removeUserByFlag(int flag, ICmdCallback callback) {
        return request(REMOVE_USER, callback, be16(flag));
    }

    byte[] removeUser(int slot, int type, ICmdCallback callback) {
        // slot is two bytes, high byte first, followed by type as one byte.
        return request(REMOVE_USER, callback, join(be16(slot), bytes(type)));
    }

    byte[] deletePasswordUser(String password, int type, ICmdCallback callback) {
        // The length byte is the digit count before packing: "123456" gives 6. A null password
        // throws NullPointerException.
        return request(DELETE_PASSWORD, callback, join(bytes(type, password.length()), PacketCodec.packBcd(password)));
    }

    byte[] modifyPasswordOfFlag(int flag, String password, ICmdCallback callback) {
        return request(MODIFY_PASSWORD, callback, join(be16(flag), number(password)));
    }

    byte[] modifyPasswordTimeOfFlag(int flag, String start, String end, ICmdCallback callback) {
        return request(MODIFY_TIME, callback, join(be16(flag), lockTime(start), lockTime(end)));
    }

    byte[] modifyKeyTime(int flag, String start, String end, ICmdCallback callback) {
        return request(MODIFY_KEY_TIME, callback, join(be16(flag), lockTime(start), lockTime(end)));
    }

    byte[] modifyDyPasswordTime(String password, String start, String end, ICmdCallback callback) {
        return request(MODIFY_DY_PASSWORD, callback, join(bytes(password.length()), PacketCodec.packBcd(password),
                lockTime(start), lockTime(end)));
    }

    byte[] modifyDyPassword(String password, String newPassword, ICmdCallback callback) {
        return request(MODIFY_DY_PASSWORD, callback, join(bytes(password.length()), PacketCodec.packBcd(password),
                number(newPassword)));
    }

    byte[] resetUser(int type, ICmdCallback callback) {
        return request(RESET_USER, callback, bytes(type));
    }

    byte[] resetPassword(String deviceId, ICmdCallback callback) {
        return request(RESET_PASSWORD, callback);
    }

    byte[] clearData(int type, long time, ICmdCallback callback) {
        return request(CLEAR, callback, join(bytes(type), lockTime(time)));
    }

    byte[] cancelAddUser(ICmdCallback callback) {
        return request(CANCEL_ADD, callback);
    }

    byte[] readUserList(boolean v20, ICmdCallback callback) {
        return request(READ_USERS, callback, bytes(v20 ? 1 : 0));
    }

    byte[] readPasswordCount(int slot, ICmdCallback callback) {
        return request(PASSWORD_COUNT, callback, bytes(slot));
    }

    byte[] getUserInfo(ICmdCallback callback) {
        return request(USER_INFO, callback);
    }

    byte[] setCredentials(String name, String password, ICmdCallback callback) {
        // 8 name bytes and 7 password bytes, each cut or zero-padded, make 15 parameter bytes.
        return request(USER_INFO, callback, join(text(name, 8), text(password, 7)));
    }

    byte[] registerTimedKey(long time, int type, String name, int start, int end, int loopDays, int allowNum,
            int keyId, int pwdSrc, ICmdCallback callback, KeepEventCallback keep) {
        // Replaces any earlier keepEvent, which then gets no more replies.
        keepEvent = keep;
        // 4 time bytes, 7 single bytes and 5 name bytes make 16 parameter bytes; each int keeps
        // its low 8 bits.
        return request(TIMED_KEY, callback, join(lockTime(time), bytes(type, start, end, loopDays, allowNum, keyId, pwdSrc),
                text(name, 5)));
    }

    // ---- records

    byte[] loadRecord(ICmdCallback callback) {
        return request(LOAD_RECORD, callback);
    }

    byte[] loadRecordAt(int index, ICmdCallback callback) {
        // Without an index, as in loadRecord, the frame has no parameters.
        return request(LOAD_RECORD, callback, be16(index));
    }

    byte[] markRecordSaved(long time, ICmdCallback callback) {
        return request(MARK_RECORD, callback, lockTime(time));
    }

    // ---- gateway

    byte[] onNewGateFound(ICmdCallback callback) {
        return request(GATE_FOUND, callback);
    }

    byte[] gateDoConfig(String data, ICmdCallback callback) {
        // Sub-command 1, then 14 UTF-8 bytes of data; gateSetSSID and gateSetPassword use 2 and 3.
        return request(GATE, callback, join(bytes(1), text(data, 14)));
    }

    byte[] gateSetSSID(String data, ICmdCallback callback) {
        return request(GATE, callback, join(bytes(2), text(data, 14)));
    }

    byte[] gateSetPassword(String data, ICmdCallback callback) {
        return request(GATE, callback, join(bytes(3), text(data, 14)));
    }

    // ---- OTA channel

    /**
     * Erases the 4 KB block at address. The first one, at the base address, carries the image's
     * 19-byte header instead of the address, so that the frame fits the link's 20 bytes.
     */
    byte[] writeBlock(int address, byte[] header, ICmdCallback callback) {
        // address is ignored when a header is given. The frame is 02 followed by the header bytes,
        // 20 bytes for a 19-byte header.
        if (header != null) {
            otaPending = callback;
            return join(bytes(OTA_ERASE), header);
        }
        // Without a header the frame is 02, the address and length 0: 7 bytes.
        return ota(OTA_ERASE, callback, address, null);
    }

    byte[] writeData(int address, byte[] data, ICmdCallback callback) {
        return ota(OTA_WRITE, callback, address, data);
    }

    /** Ends the update: the image's length and checksum; the lock checks them and restarts. */
    byte[] readBlock(int length, int crc, ICmdCallback callback) {
        // length rides in the address field, little-endian, while crc goes high byte first as 2
        // data bytes: 9 bytes in all.
        return ota(OTA_REBOOT, callback, length, be16(crc));
    }

    // ---- offline passwords, made on the phone by PacketCodec from the lock's keys

    private static int hours(long millis) {
        // Whole hours since the epoch, truncated: the epoch plus 90 minutes gives 1.
        return (int) ((millis - EPOCH_2000) / 3600000L);
    }

    /** Answers the password, or failure 16 when none could be made. */
    private static void answer(DynamicPasswordCallback callback, String password) {
        // Both null and empty count as no password.
        if (password == null || password.isEmpty()) {
            callback.onFail(16);
        } else {
            callback.callback(password);
        }
    }

    /** A timed password (mode 2: until end, 3: from start to end), of the 8018 kind. */
    void scheduleDynamicPassword(long now, long start, long end, DynamicPasswordCallback callback) {
        // A start of 0 or less means from now.
        answer(callback, codec.computePassword8018(7, hours(start > 0 ? start : now), hours(end), (byte) 0, model));
    }

    /** A password for one open within the hour, of the 8018 kind. */
    void fetchDynamicPassword(long time, DynamicPasswordCallback callback) {
        // A one-hour window: from the hour holding time to the next hour.
        answer(callback, codec.computePassword8018(6, hours(time), hours(time) + 1, (byte) 0, model));
    }

    /** A password for one open within the hour. */
    void get1TimePassword(long time, DynamicPasswordCallback callback) {
        answer(callback, codec.computeDyKey(6, hours(time), hours(time) + 1, model));
    }

    /** A functional password (3: clear), for the given time. */
    String getFunctionalPassword(int type, long time, String extra) {
        // Seconds since the epoch, cast to int; they fit for about 68 years from the epoch
        // (2147483647 s).
        return codec.computeChecksum(type, (int) ((time - EPOCH_2000) / 1000), model);
    }

    /** A timed password (mode 2: until end, 3: from start to end). */
    byte[] generateDynamicPassword(int mode, long now, long start, long end, DynamicPasswordCallback callback) {
        // Whole days, truncated: 36 hours gives 1. A start of 0 or less counts from now.
        int days = (int) ((end - (start > 0 ? start : now)) / 86400000L);
        answer(callback, codec.computeDyPassword(mode, days, lockTime(start > 0 ? start : now), lockTime(end), model));
        // Always null; the password goes only to callback.
        return null;
    }
}
