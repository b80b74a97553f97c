/*
 * Carries out lock operations for the app: it builds the request frames, gets them to the named
 * lock and routes the lock's replies back to the callers. Each operation wraps its callback in an
 * Exchange, or in the Enrolment or Firmware subclasses, which take several replies, and passes it
 * to request. request sends at once when the open link belongs to that lock; otherwise it searches
 * by name first and hands the frame to SearchResultCallback. sendData files the Exchange in
 * pending under its opcode and starts a timeout. Replies from BleBluetooth are posted to the main
 * thread and matched to that entry by their opcode byte, and a dropped link fails every waiting
 * entry.
 */
package com.mellabex.bluetooth.sdkv2.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mellabex.bluetooth.sdkv2.beans.DYLockDevice;
import com.mellabex.bluetooth.sdkv2.beans.LockUser;
import com.mellabex.bluetooth.sdkv2.blz.specialmethod;
import com.mellabex.bluetooth.sdkv2.callback.Callback;
import com.mellabex.bluetooth.sdkv2.utils.FailCallbackUtil;
import com.mellabex.bluetooth.sdkv2.utils.HexUtil;
import com.mellabex.bluetooth.sdkv2.utils.LogUtil;
import com.mellabex.bluetooth.sdkv2.utils.OpcodeUtil;
import com.mellabex.bluetooth.sdkv2.utils.Rc4Util;
import com.mellabex.bluetooth.sdkv2.utils.TimeStampUtil;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The v2 lock SDK. Each operation builds its request, [length][flag][body][check]: the body is the
 * opcode, the time stamp (4 bytes) and the payload, encrypted with Rc4Util under the lock user's key
 * when it has one (flag 1), the check the XOR of the bytes before it. The lock is found by its name
 * (SearchResultCallback), connected to, and sent the request; its reply is read by ResponseParser.
 * Callbacks run on the main thread.
 */
public class BleSDK {

    private static final int SEARCH_SECONDS = 10;
    /**
     * Milliseconds a request waits for a reply before its TimeoutFailTask runs.
     */
    private static final int REPLY_MILLIS = 5000;
    /**
     * Image bytes carried by each firmware data request.
     */
    private static final int FIRMWARE_CHUNK = 12;
    /**
     * Key type codes, sent as the first payload byte of an add-key request.
     */
    private static final int KEY_USER = 1;
    private static final int KEY_AUTHORIZED = 2;
    private static final int KEY_CARD = 3;
    private static final int KEY_FINGER = 4;

    private static BleSDK instance;
    /**
     * Static and reassigned by every constructor call, so all calls go through the link of the
     * newest instance.
     */
    static BleBluetooth bleBluetooth;
    /**
     * Mac and name of the lock last passed to connectBlu; request compares a user's lock name with
     * this one to decide whether the open link can be used.
     */
    LockUser connectedLocUser;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Devices seen in the current search, keyed by address. LinkedHashMap keeps first-seen order,
     * and a device seen again only updates its entry with the latest RSSI.
     */
    private final Map<String, DYLockDevice> found = new LinkedHashMap<>();
    private BluetoothAdapter.LeScanCallback scan;
    private Runnable searchEnd;
    /** The requests waiting for a reply, by opcode. */
    private final Map<Integer, Exchange> pending = new HashMap<>();

    private BleSDK(Context context) {
        this.context = context.getApplicationContext();
        bleBluetooth = new BleBluetooth(new BleBluetooth.Listener() {
            @Override
            public void onFrame(byte[] frame) {
                // Frames arrive from GATT callbacks and are posted to the main thread, where the
                // timeouts they cancel also run.
                main.post(() -> reply(frame));
            }

            @Override
            public void onDisconnected() {
                // A drop of a set-up link fails every request still waiting, all with error201.
                main.post(() -> fail(OpcodeUtil.error201, "连接已断开"));
            }
        });
    }

    public static synchronized BleSDK getInstance(Context context) {
        // A new instance is made only when none exists or when the application context differs;
        // otherwise the cached one is returned.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new BleSDK(context);
        }
        return instance;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean bluetoothIsOpen() {
        return adapter() != null && adapter().isEnabled();
    }

    public boolean isConnected() {
        return bleBluetooth.isConnected();
    }

    public void reStartBluetooth(Callback<String> callback) {
        cancelAll();
        bleBluetooth.close();
        // disable and enable are asynchronous, so success here means only that enable was
        // accepted, not that the adapter is already on.
        adapter().disable();
        if (adapter().enable()) {
            callback.onSuccess("蓝牙已重启");
        } else {
            FailCallbackUtil.onFail(callback, OpcodeUtil.error202, null);
        }
    }

    // ---- search and connection

    /** Searches for timeout seconds (0: the default) and answers every device that was seen. */
    public void startSearchDevices(int timeout, Callback<List<DYLockDevice>> callback) {
        // The name is null, so no device matches early and the search always runs its full time.
        search(timeout > 0 ? timeout : SEARCH_SECONDS, null, callback);
    }

    /** Searches until a device of that name is seen, or the time is up. */
    private void search(int seconds, String name, Callback<List<DYLockDevice>> callback) {
        // Ends any earlier search, so only one scan and one end task exist at a time.
        stopSearchDevices();
        if (!bluetoothIsOpen()) {
            FailCallbackUtil.onFail(callback, OpcodeUtil.error202, null);
            return;
        }
        found.clear();
        // A single Runnable stops the scan and answers with a copy of what was found; it is posted
        // as the timeout and also run early on a name match.
        searchEnd = () -> {
            stopSearchDevices();
            callback.onSuccess(new ArrayList<>(found.values()));
        };
        scan = (device, rssi, record) -> main.post(() -> {
            // scan is null when the search ended after this result was posted; advertisers without
            // a name are skipped.
            if (scan == null || device.getName() == null) {
                return;
            }
            found.put(device.getAddress(), new DYLockDevice(device, device.getName(), rssi));
            if (device.getName().equals(name)) {
                // end is saved first because stopSearchDevices, which it calls, clears searchEnd.
                Runnable end = searchEnd;
                main.removeCallbacks(end);
                end.run();
            }
        });
        adapter().startLeScan(scan);
        // Example: 10 seconds posts the end task 10000 ms later.
        main.postDelayed(searchEnd, seconds * 1000L);
    }

    public void stopSearchDevices() {
        if (scan != null) {
            adapter().stopLeScan(scan);
            scan = null;
        }
        if (searchEnd != null) {
            main.removeCallbacks(searchEnd);
            searchEnd = null;
        }
    }

    /** Stops the search and drops the requests waiting for their replies. */
    public void cancelAll() {
        stopSearchDevices();
        // Only the timeouts are cancelled, so the callers of the dropped requests get no answer
        // from here.
        for (Exchange exchange : pending.values()) {
            main.removeCallbacks(exchange.timeout);
        }
        pending.clear();
    }

    public void connectBLe(LockUser lockUser, Callback<String> callback) {
        connectBlu(lockUser.getbleMac(), callback);
    }

    void connectBlu(String mac, Callback<String> callback) {
        // Records the name the adapter reports for this mac, so later requests for a user with the
        // same lock name reuse this link.
        LockUser connected = new LockUser();
        connected.setbleMac(mac);
        connected.setbleName(adapter().getRemoteDevice(mac).getName());
        connectedLocUser = connected;
        bleBluetooth.connect(context, mac, new Callback<String>() {
            @Override
            public void onSuccess(String s) {
                // BleBluetooth answers from its GATT callbacks, so both outcomes are posted to the
                // main thread.
                main.post(() -> callback.onSuccess(s));
            }

            @Override
            public void onFailed(String s) {
                main.post(() -> FailCallbackUtil.onFail(callback, OpcodeUtil.error201, s));
            }
        });
    }

    public void disconnectDevice(Callback<String> callback) {
        if (!bleBluetooth.isConnected()) {
            FailCallbackUtil.onFail(callback, OpcodeUtil.error201, "未连接");
            return;
        }
        bleBluetooth.close();
        callback.onSuccess("断开连接成功");
    }

    // ---- requests

    private static byte[] auth(LockUser user, byte[] payload) {
        // Authentication prefix for every request except addLockUser's: one byte of user index,
        // the open-lock password converted from hex, then the operation's own bytes.
        return HexUtil.MergeBytes(HexUtil.MergeBytes(new byte[] {(byte) user.getUserIndex()},
                HexUtil.HexString2Bytes(user.getOpenLockPwd())), payload);
    }

    private static byte[] stamp(String time) {
        // The TimeStampUtil value is cut to int and written by intToBytes.
        return HexUtil.intToBytes((int) TimeStampUtil.getTimeStamp(time));
    }

    private static byte[] window(LockUser user) {
        // The user's start stamp followed by the end stamp.
        return HexUtil.MergeBytes(stamp(user.getStartTime()), stamp(user.getEndTime()));
    }

    private static byte[] text(String value, int length) {
        // Fixed-width ASCII field: longer text is cut, shorter text is padded with zero bytes;
        // e.g. "1234" at length 8 becomes its 4 bytes and 4 zeros.
        byte[] field = new byte[length];
        byte[] bytes = value.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, field, 0, Math.min(length, bytes.length));
        return field;
    }

    /** The request frame of an operation. */
    static byte[] frame(LockUser user, int opcode, byte[] payload) {
        // The body is the opcode, the current time stamp, then the payload, and it is encrypted
        // only when the user has a key.
        byte[] body = HexUtil.MergeBytes(HexUtil.MergeBytes(new byte[] {(byte) opcode},
                HexUtil.intToBytes((int) TimeStampUtil.getCurrentTimeStamp())), payload);
        byte[] key = user.getOpenPwdKeyBytes();
        if (key != null) {
            body = new Rc4Util().getRc4Encrpyt(body, key);
        }
        // The length byte counts the body as returned plus the length, flag and check bytes; e.g.
        // a 14-byte body gives a 17-byte frame starting with 17.
        byte[] frame = HexUtil.MergeBytes(new byte[] {(byte) (body.length + 3), (byte) (key != null ? 1 : 0)},
                HexUtil.MergeBytes(body, new byte[1]));
        // The trailing zero is a placeholder that check skips; it is then replaced with the XOR of
        // all the bytes before it.
        frame[frame.length - 1] = ResponseParser.check(frame);
        return frame;
    }

    /** A request on its way: it reads the lock's replies to it and answers the caller. */
    private class Exchange implements Callback<String> {
        final LockUser user;
        final int opcode;
        final Callback<String> callback;
        final String extra;
        /**
         * The timeout removes the entry only if it is still this Exchange, since remove(key,
         * value) is used, so a newer request with the same opcode stays; then TimeoutFailTask
         * answers.
         */
        final Runnable timeout;

        Exchange(LockUser user, int opcode, Callback<String> callback, String extra) {
            this.user = user;
            this.opcode = opcode;
            this.callback = callback;
            this.extra = extra;
            Runnable task = new TimeoutFailTask(this);
            timeout = () -> {
                pending.remove(opcode, this);
                task.run();
            };
        }

        /** Reads one reply; true while more replies to this request follow. */
        boolean reply(byte[] frame) {
            // A parse or JSON failure answers the caller and returns false, so reply drops the
            // entry from pending.
            try {
                ResponseParser parser = new ResponseParser(frame, opcode);
                String json = parser.json(user, extra);
                LogUtil.d("reply " + json);
                return next(parser, json);
            } catch (ResponseParser.ReplyException e) {
                FailCallbackUtil.onFail(callback, e.code, e.getMessage());
            } catch (JSONException e) {
                FailCallbackUtil.onFail(callback, OpcodeUtil.error304, e.getMessage());
            }
            return false;
        }

        /**
         * The default case: a single reply is answered as success and ends the exchange.
         */
        boolean next(ResponseParser parser, String json) {
            callback.onSuccess(json);
            return false;
        }

        /**
         * Being a Callback itself lets an Exchange be passed wherever a Callback is taken, as to
         * FailCallbackUtil, TimeoutFailTask and SearchResultCallback.
         */
        @Override
        public void onSuccess(String s) {
            callback.onSuccess(s);
        }

        @Override
        public void onFailed(String s) {
            callback.onFailed(s);
        }
    }

    /** An enrolment: the lock reports each step until it is done ("0020") or failed ("003x"). */
    private class Enrolment extends Exchange {
        Enrolment(LockUser user, int opcode, Callback<String> callback) {
            super(user, opcode, callback, user.getUserId());
        }

        @Override
        boolean next(ResponseParser parser, String json) {
            // "003x" fails with error305 and ends, "0020" is passed on and ends, and any other
            // state is passed on while the entry keeps waiting.
            String state = parser.state();
            if (state.startsWith("003")) {
                FailCallbackUtil.onFail(callback, OpcodeUtil.error305, json);
                return false;
            }
            callback.onSuccess(json);
            // True keeps the entry in pending, so the next step's reply reaches it.
            return !state.equals("0020");
        }
    }

    /** Sends a request to the lock of the user's name: over the link when it is that lock's. */
    private void request(LockUser user, Exchange exchange, byte[] payload) {
        // The frame is built before the link is chosen, so its time stamp is taken now even when a
        // search comes first.
        byte[] data = frame(user, exchange.opcode, payload);
        // The open link is reused only when the user names the lock it was opened to; a null name
        // always leads to a search.
        if (bleBluetooth.isConnected() && connectedLocUser != null && user.getbleName() != null
                && user.getbleName().equals(connectedLocUser.getbleName())) {
            sendData(data, exchange);
            return;
        }
        // SearchResultCallback gets the Exchange, the lock name and the finished frame, and takes
        // over once the search ends.
        SearchResultCallback match = new SearchResultCallback(this, exchange, user.getbleName(), data);
        search(SEARCH_SECONDS, user.getbleName(), new Callback<List<DYLockDevice>>() {
            @Override
            public void onSuccess(List<DYLockDevice> devices) {
                for (DYLockDevice device : devices) {
                    // A list containing the name, or an empty list, goes to SearchResultCallback;
                    // a list of other devices fails with error201. Only named devices are ever in
                    // the list.
                    if (device.getBluetoothDevice().getName().equals(user.getbleName())) {
                        match.onSuccess(devices);
                        return;
                    }
                }
                if (devices.isEmpty()) {
                    match.onSuccess(devices);
                } else {
                    FailCallbackUtil.onFail(exchange, OpcodeUtil.error201, "未找到锁 " + user.getbleName());
                }
            }

            @Override
            public void onFailed(String s) {
                match.onFailed(s);
            }
        });
    }

    private void request(LockUser user, int opcode, byte[] payload, Callback<String> callback) {
        // The common path: a single-reply Exchange with no extra, and the payload placed behind
        // the auth prefix.
        request(user, new Exchange(user, opcode, callback, null), auth(user, payload));
    }

    void sendData(byte[] data, Callback callback) {
        // callback must be an Exchange; any other Callback fails the cast.
        Exchange exchange = (Exchange) callback;
        // Only one request per opcode waits: a newer one replaces the older one in pending and
        // cancels its timeout, so the older one gets no answer.
        Exchange before = pending.put(exchange.opcode, exchange);
        if (before != null) {
            main.removeCallbacks(before.timeout);
        }
        // The timeout is started before the write is queued, so it also covers the time the pieces
        // spend in BleBluetooth's queue.
        main.postDelayed(exchange.timeout, REPLY_MILLIS);
        bleBluetooth.send(data);
    }

    private void reply(byte[] frame) {
        // The second byte of a reply is its opcode; frames of one byte or less, and opcodes with
        // nothing waiting, are ignored.
        Exchange exchange = frame.length > 1 ? pending.get(frame[1] & 0xff) : null;
        if (exchange == null) {
            return;
        }
        // Cancelled before parsing, so a slow callback cannot race its own timeout.
        main.removeCallbacks(exchange.timeout);
        if (!exchange.reply(frame)) {
            // remove(key, value) keeps any request with the same opcode that the reply's callbacks
            // sent in the meantime.
            pending.remove(exchange.opcode, exchange);
        }
    }

    private void fail(int code, String reason) {
        // The list is copied first because cancelAll clears pending; each waiting request then
        // fails with the given code.
        List<Exchange> waiting = new ArrayList<>(pending.values());
        cancelAll();
        for (Exchange exchange : waiting) {
            FailCallbackUtil.onFail(exchange, code, reason);
        }
    }

    // ---- users and keys

    /** Adds a Bluetooth user to the connected lock, while the lock lets users be added. */
    public void addLockUser(LockUser lockUser, Callback<String> callback) {
        // Needs an open link: the request is sent straight out, without a search, and takes its
        // lock's mac and name from connectedLocUser.
        if (!bleBluetooth.isConnected()) {
            FailCallbackUtil.onFail(callback, OpcodeUtil.error201, "未连接");
            return;
        }
        lockUser.setbleMac(connectedLocUser.getbleMac());
        lockUser.setbleName(connectedLocUser.getbleName());
        // 17 bytes: key type 1, an 8-byte user id and the 8-byte window, with no auth prefix.
        byte[] payload = HexUtil.MergeBytes(new byte[] {KEY_USER}, HexUtil.MergeBytes(text(lockUser.getUserId(), 8),
                window(lockUser)));
        sendData(frame(lockUser, OpcodeUtil.addKey, payload), new Exchange(lockUser, OpcodeUtil.addKey, callback,
                lockUser.getUserId()));
    }

    public void OpenLockAuthorization(LockUser lockUser, String authorizationId, String startTime, String endTime,
            Callback<String> callback) {
        // An authorization uses the add-key opcode with type 2; extra carries the authorization id
        // into the reply's "id".
        byte[] payload = HexUtil.MergeBytes(new byte[] {KEY_AUTHORIZED}, HexUtil.MergeBytes(text(authorizationId, 8),
                HexUtil.MergeBytes(stamp(startTime), stamp(endTime))));
        request(lockUser, new Exchange(lockUser, OpcodeUtil.addKey, callback, authorizationId), auth(lockUser, payload));
    }

    public void delLockUser(LockUser lockUser, int delIndex, Callback<String> callback) {
        request(lockUser, OpcodeUtil.deleteKey, new byte[] {(byte) delIndex}, callback);
    }

    public void updateOpenLockPwd(LockUser lockUser, String newPwd, Callback<String> callback) {
        // The new password's hex bytes follow the auth prefix, and extra keeps the text so the
        // reply reports it as "pwd".
        request(lockUser, new Exchange(lockUser, OpcodeUtil.changePasswd, callback, newPwd),
                auth(lockUser, HexUtil.HexString2Bytes(newPwd)));
    }

    /** keys: the key's type code, index, user id and add time, as getLockUsers gives them. */
    private void activation(LockUser lockUser, int opcode, String[] keys, Callback<String> callback) {
        // A non-numeric keys[0] or keys[1] throws NumberFormatException, and fewer than four
        // elements throw ArrayIndexOutOfBoundsException.
        byte[] payload = HexUtil.MergeBytes(new byte[] {(byte) Integer.parseInt(keys[0]), (byte) Integer.parseInt(keys[1])},
                HexUtil.MergeBytes(text(keys[2], 8), stamp(keys[3])));
        // extra is the index as text; the reply reports it as "index" together with the new active
        // state.
        request(lockUser, new Exchange(lockUser, opcode, callback, keys[1]), auth(lockUser, payload));
    }

    public void activationKey(LockUser lockUser, String[] keys, Callback<String> callback) {
        activation(lockUser, OpcodeUtil.activationKey, keys, callback);
    }

    public void unActivationKey(LockUser lockUser, String[] keys, Callback<String> callback) {
        activation(lockUser, OpcodeUtil.unActivationKey, keys, callback);
    }

    public void updataKeyTime(LockUser lockUser, int updataIndex, Callback<String> callback) {
        request(lockUser, OpcodeUtil.updataKeyTime, HexUtil.MergeBytes(new byte[] {(byte) updataIndex}, window(lockUser)),
                callback);
    }

    public void getLockUsers(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getAllKey, new byte[0], callback);
    }

    /** Lets Bluetooth users be added (addLockUser) from the start time to the end time. */
    public void setAddBluetoothUserStatus(LockUser lockUser, Callback<String> callback) {
        // Payload: a byte 1, then the user's start and end stamps, which the reply reports as the
        // window.
        request(lockUser, OpcodeUtil.setLockParameter, HexUtil.MergeBytes(new byte[] {1}, window(lockUser)), callback);
    }

    // ---- enrolment

    private void enrol(LockUser lockUser, int keyType, Callback<String> callback) {
        // Same layout as addLockUser's payload, but behind the auth prefix and handled as an
        // Enrolment, which expects several step replies.
        byte[] payload = HexUtil.MergeBytes(new byte[] {(byte) keyType}, HexUtil.MergeBytes(text(lockUser.getUserId(), 8),
                window(lockUser)));
        request(lockUser, new Enrolment(lockUser, OpcodeUtil.addKey, callback), auth(lockUser, payload));
    }

    public void addICkey(LockUser lockUser, Callback<String> callback) {
        enrol(lockUser, KEY_CARD, callback);
    }

    public void addPrintfinger(LockUser lockUser, Callback<String> callback) {
        enrol(lockUser, KEY_FINGER, callback);
    }

    public void getPrintfingerStatus(LockUser lockUser, Callback<String> callback) {
        // Both status queries share one opcode; the key type byte chooses fingerprint or card.
        request(lockUser, OpcodeUtil.getPrintfingerStatus, new byte[] {KEY_FINGER}, callback);
    }

    public void getCardStatus(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getPrintfingerStatus, new byte[] {KEY_CARD}, callback);
    }

    // ---- the lock

    public void openLock(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.openLock, new byte[0], callback);
    }

    public void GetLockTime(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getLockTime, new byte[0], callback);
    }

    /** Sets the lock's clock to date, "yyyy-MM-dd HH:mm:ss". */
    public void updateTime(LockUser lockUser, String date, Callback<String> callback) {
        // The payload is the 4-byte stamp of date, and the reply reports the lock's time.
        request(lockUser, OpcodeUtil.settime, stamp(date), callback);
    }

    public void getBatteryPower(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getPower, new byte[0], callback);
    }

    /** The next batch of the lock's records; "isFinish":"fail" while more remain. */
    public void readRecords(LockUser lockUser, Callback<String> callback) {
        // Each call fetches one batch; callers repeat until isFinish is "success".
        request(lockUser, OpcodeUtil.getLockRecord, new byte[0], callback);
    }

    public void ReadEnable(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getEnable, new byte[0], callback);
    }

    public void openEnable(LockUser lockUser, String open, Callback<String> callback) {
        // open is parsed as a decimal integer and sent as one byte; e.g. "1" sends 0x01.
        request(lockUser, OpcodeUtil.openEnable, new byte[] {(byte) Integer.parseInt(open)}, callback);
    }

    public void closeEnable(LockUser lockUser, String close, Callback<String> callback) {
        request(lockUser, OpcodeUtil.closeEnable, new byte[] {(byte) Integer.parseInt(close)}, callback);
    }

    public void GetSoftwareVersion(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getSoftwareVersion, new byte[0], callback);
    }

    public void GetHardwareVersion(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.getHardwareVersion, new byte[0], callback);
    }

    // ---- firmware

    /**
     * Sends a firmware image from offset on: its size, version and sum, then its data in chunks
     * (each answered with the progress), then the start of the update, answered once it is done.
     */
    public void updateVersion(LockUser lockUser, byte[] image, String version, int offset, Callback<String> callback) {
        String[] parts = version.split("\\.");
        byte[] versionBytes = new byte[4];
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            versionBytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        // The sum of the unsigned bytes. Only its low 16 bits are sent, high byte first; e.g. a
        // sum of 70000 (0x11170) sends 0x11, 0x70.
        for (byte b : image) {
            sum += b & 0xff;
        }
        // 10 bytes: the 4-byte image size, the 4 version bytes and the 2 sum bytes.
        byte[] message = HexUtil.MergeBytes(HexUtil.MergeBytes(HexUtil.intToBytes(image.length), versionBytes),
                new byte[] {(byte) (sum >> 8), (byte) sum});
        // offset becomes the first step's at, so the data chunks start there once the lock answers
        // the size message.
        request(lockUser, new Firmware(lockUser, OpcodeUtil.updateSoftMessage, callback, image, offset),
                auth(lockUser, message));
    }

    /** A step of a firmware update; at is where the next chunk of the image starts. */
    private class Firmware extends Exchange {
        final byte[] image;
        final int at;

        Firmware(LockUser user, int opcode, Callback<String> callback, byte[] image, int at) {
            super(user, opcode, callback, null);
            this.image = image;
            this.at = at;
        }

        @Override
        boolean next(ResponseParser parser, String json) {
            // The answer to the size message is not passed to the caller; progress replies and the
            // final start reply are.
            if (opcode != OpcodeUtil.updateSoftMessage) {
                callback.onSuccess(json);
            }
            if (opcode == OpcodeUtil.updateStart) {
                return false;
            }
            // Trace for a 30-byte image from 0: the message reply sends bytes 0 to 12, and the
            // next replies send 12 to 24 and then 24 to 30. At 30, data is false and updateStart
            // goes out with an empty payload; its reply answers the caller and ends.
            int end = Math.min(image.length, at + FIRMWARE_CHUNK);
            boolean data = at < image.length;
            Firmware step = new Firmware(user, data ? OpcodeUtil.updateSoftData : OpcodeUtil.updateStart, callback, image, end);
            // Each data payload is the 4-byte offset followed by up to 12 image bytes; the start
            // request carries only the auth prefix.
            byte[] payload = data ? HexUtil.MergeBytes(HexUtil.intToBytes(at), HexUtil.InterceptBytes(image, at, end)) : new byte[0];
            // The next step is sent from within the reply's handling and waits in pending under
            // its own opcode.
            sendData(frame(user, step.opcode, auth(user, payload)), step);
            return true;
        }
    }

    public void updateVersionGetResult(LockUser lockUser, Callback<String> callback) {
        request(lockUser, OpcodeUtil.updateResult, new byte[0], callback);
    }

    // ---- offline password

    /** A password for the window from start to end that the lock checks by itself. */
    public String getTemporaryPwdTime(LockUser lockUser, String startTime, String endTime) {
        // Computed on the phone by specialmethod; nothing is sent to the lock.
        return new specialmethod().getTemporarypwdYear(lockUser, startTime, endTime, context);
    }
}
