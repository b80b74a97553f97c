/*
 * Exercises the BluetoothSDK module end to end under Robolectric: each test sends JSON parameters
 * through a Host harness, which answers from simulated locks, and then checks the answers. A
 * successful call answers ret with code 100 and a resultJson string. A refused one answers err
 * with code 500 and errorJson or errorStr. The helpers below assert those shapes before they
 * return the payload. Parameters are built by plain concatenation of the LOCK, ADMIN and WINDOW
 * fragments, so each fragment is bare JSON members without braces. Tests that need a second key
 * create it with addUser, whose three calls must run in order.
 */
package com.cybeno.bluetoothsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.start.Host;

import devices.V2Lock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BluetoothSDKTest {

    /**
     * Host.call reaches the module by this class name.
     */
    private static final String MODULE = BluetoothSDK.class.getName();
    /**
     * Names the simulated V2Lock by MAC and name; ADMIN and user() end with it, so every key's
     * parameters target that lock.
     */
    private static final String LOCK = "\"Mac\":\"" + V2Lock.MAC + "\",\"Name\":\"" + V2Lock.NAME + "\"";
    /**
     * The key at index 0 with open password 123456; the offline-password tests expect that same
     * 123456 in the decrypted bits, and the password test swaps it by text replacement.
     */
    private static final String ADMIN = "\"userId\":\"admin\",\"Index\":\"0\",\"OpenPwd\":\"123456\"," + LOCK;
    /**
     * A validity window from 2020 to 2099, wide enough to contain the lock's present time in these
     * tests.
     */
    private static final String WINDOW = "\"startTime\":\"2020-01-01 00:00:00\",\"endTime\":\"2099-01-01 00:00:00\"";
    private Host host;

    @Before
    public void setUp() throws Exception {
        // A new Host is built before each test, so a timeout changed by one test stays within it.
        host = new Host(System.out, Duration.ofMillis(300), Duration.ofSeconds(10));
    }

    /**
     * Keeps only the last answer of a call; earlier progress answers such as enrolment states are
     * dropped, so tests that need them hold the Host.Call instead.
     */
    private Host.Answer call(String method, String params) throws Exception {
        return host.call(MODULE, method, params).last();
    }

    /** The resultJson of a successful call. */
    private String result(String method, String params) throws Exception {
        Host.Answer answer = call(method, params);
        // The answer is the failure message, so its whole content is printed; a null ret (an error
        // answer) fails the same way as a wrong code.
        assertTrue(String.valueOf(answer), answer.ret != null && answer.ret.getInt("code") == 100);
        return answer.ret.getString("resultJson");
    }

    private JSONObject json(String method, String params) throws Exception {
        return new JSONObject(result(method, params));
    }

    private String error(String method, String params) throws Exception {
        Host.Answer answer = call(method, params);
        // errorJson is read first and errorStr only when errorJson is absent, so either kind of
        // refusal text can be matched.
        assertEquals(500, answer.err.getInt("code"));
        return answer.err.optString("errorJson", answer.err.optString("errorStr"));
    }

    /** Adds a Bluetooth user over a connection while the admin lets users be added. */
    private JSONObject addUser(String id) throws Exception {
        // The add window must be set before addLockUser, which is refused without it. Neither of
        // these two answers is checked; a failure shows up in the addLockUser result instead.
        call("setAddBluetoothUserStatus", "{" + ADMIN + "," + WINDOW + "}");
        call("connectBLe", "{\"mac\":\"" + V2Lock.MAC + "\"}");
        // addLockUser carries no lock fields, so it acts on the connection opened just above.
        return json("addLockUser", "{\"id\":\"" + id + "\"}");
    }

    private String user(JSONObject added) throws Exception {
        // Builds a key's parameters in ADMIN's form from an add answer, e.g.
        // "userId":"u1","Index":"1","OpenPwd":"<pwd>" followed by LOCK.
        return "\"userId\":\"" + added.getString("id") + "\",\"Index\":\"" + added.getInt("index") + "\",\"OpenPwd\":\""
                + added.getString("pwd") + "\"," + LOCK;
    }

    // ---- search and connection

    @Test
    public void bluetoothIsOpenTellsTheAdaptersState() throws Exception {
        assertTrue(call("bluetoothIsOpen", "{}").ret.getBoolean("bluetoothIsOpen"));
    }

    @Test
    public void isConnectedFollowsConnectBLeAndDisconnectDevice() throws Exception {
        assertFalse(call("isConnected", "{}").ret.getBoolean("isConnected"));
        // Success texts are matched literally, so any change to the module's wording fails these
        // checks.
        assertEquals("连接成功", result("connectBLe", "{\"mac\":\"" + V2Lock.MAC + "\"}"));
        assertTrue(call("isConnected", "{}").ret.getBoolean("isConnected"));
        assertEquals("断开连接成功", result("disconnectDevice", "{}"));
        assertFalse(call("isConnected", "{}").ret.getBoolean("isConnected"));
        // A second disconnect with no link is refused; only the 201 in the error text is checked.
        assertTrue(error("disconnectDevice", "{}").contains("201"));
    }

    @Test
    public void startSearchDevicesFindsTheLock() throws Exception {
        // searchtimeout 1 keeps the scan short; the answer is a JSON list that must contain an
        // entry with the V2Lock's mac.
        assertTrue(result("startSearchDevices", "{\"searchtimeout\":1}").contains("\"mac\":\"" + V2Lock.MAC + "\""));
    }

    @Test
    public void startSearchDevicesWithNoLockInReachEndsEmpty() throws Exception {
        // With all three simulated locks shut down there is nothing to find, and the search ends
        // with an empty list rather than an error.
        host.v2Lock.shutdown();
        host.smartLock.shutdown();
        host.chLock.shutdown();
        assertEquals("[]", result("startSearchDevices", "{\"searchtimeout\":1}"));
    }

    @Test
    public void stopSearchDevicesAndCancelAllEndASearch() throws Exception {
        // The timeout is lowered to 500 ms so that host.call returns before the 3-second search
        // could end; the empty answers right after show that the search is still pending.
        host.timeout = Duration.ofMillis(500);
        Host.Call search = host.call(MODULE, "startSearchDevices", "{\"searchtimeout\":3}");
        assertTrue(search.answers.isEmpty());
        assertEquals("停止搜索成功", result("stopSearchDevices", "{}"));
        assertEquals("取消成功", result("cancelAll", "{}"));
        // Pumping past the search timeout shows that the stopped search never answers later, not
        // even with its own end.
        host.pump(Duration.ofSeconds(3));
        assertTrue(search.answers.isEmpty());
    }

    @Test
    public void reStartBluetoothDropsTheLink() throws Exception {
        call("connectBLe", "{\"mac\":\"" + V2Lock.MAC + "\"}");
        // The link is gone after the restart even though the test never disconnected.
        assertEquals("蓝牙已重启", result("reStartBluetooth", "{}"));
        assertFalse(call("isConnected", "{}").ret.getBoolean("isConnected"));
    }

    // ---- offline passwords

    /** The lock's reading of a 15-digit password: type, password and duration bits. */
    private static String bits(String password) {
        // Fifteen decimal digits hold a 48-bit number: 2^48 - 1 = 281474976710655 has 15 digits.
        long value = Long.parseLong(password);
        byte[] sixBytes = new byte[6];
        // Fills the bytes from the last one, so the number is stored big-endian: 0x0102030405
        // gives {0,1,2,3,4,5}. Bits above the 48th are dropped.
        for (int i = 5; i >= 0; i--, value >>= 8) {
            sixBytes[i] = (byte) value;
        }
        StringBuilder out = new StringBuilder();
        // Each decrypted byte becomes 8 binary digits, left-padded with zeros, so string positions
        // follow the bits from the first byte's top bit on.
        for (byte b : V2Lock.decrypt(sixBytes, V2Lock.KEY)) {
            out.append(String.format("%8s", Integer.toBinaryString(b & 0xff)).replace(' ', '0'));
        }
        return out.toString();
    }

    @Test
    public void getTemporaryPwdTimeOfHoursCarriesThePasswordAndTheHours() throws Exception {
        // 09:15 to 17:40 on one day is 8 h 25 min, and the test expects 9 in the hour field, so a
        // part hour counts as a whole one.
        String password = result("getTemporaryPwdTime", "{" + ADMIN + ",\"startTime\":\"2026-12-12 09:15:00\","
                + "\"endTime\":\"2026-12-12 17:40:00\"}");
        assertEquals(15, password.length());
        String bits = bits(password);
        // The layout read here: 3 type bits (001 for hours), then 20 bits of the open password
        // (room for any 6 digits, up to 1048575), then the hour count from bit 41 to the end.
        assertEquals("001", bits.substring(0, 3));
        assertEquals(123456, Integer.parseInt(bits.substring(3, 23), 2));
        assertEquals(9, Integer.parseInt(bits.substring(41), 2));
    }

    @Test
    public void getTemporaryPwdTimeOfDaysCountsWholeDays() throws Exception {
        // From the 12th at 09:15 to the 20th at 17:40 is 8 days 8 h 25 min; type 000 marks days,
        // and the count from bit 36 is 9, so a part day is rounded up as well.
        String bits = bits(result("getTemporaryPwdTime", "{" + ADMIN + ",\"startTime\":\"2026-12-12 09:15:00\","
                + "\"endTime\":\"2026-12-20 17:40:00\"}"));
        assertEquals("000", bits.substring(0, 3));
        assertEquals(9, Integer.parseInt(bits.substring(36), 2));
    }

    @Test
    public void getTemporaryPwdTimeRefusesUnderAnHourAndMissingLockInfo() throws Exception {
        // A 25-minute span is refused as out of range.
        assertEquals("超出时间范围", error("getTemporaryPwdTime", "{" + ADMIN + ",\"startTime\":\"2026-12-12 09:15:00\","
                + "\"endTime\":\"2026-12-12 09:40:00\"}"));
        // Without Index, OpenPwd and the lock fields, the refusal is the null-data text, not a
        // range error.
        assertEquals("传入数据为 null", error("getTemporaryPwdTime", "{\"userId\":\"admin\",\"startTime\":\"2026-12-12 09:15:00\","
                + "\"endTime\":\"2026-12-12 17:40:00\"}"));
    }

    // ---- users and keys

    @Test
    public void addLockUserNeedsTheAdminsWindow() throws Exception {
        call("connectBLe", "{\"mac\":\"" + V2Lock.MAC + "\"}");
        // Connected but without the add window, the new user is refused.
        assertTrue(error("addLockUser", "{\"id\":\"u1\"}").contains("需要加密或者设置状态"));
        JSONObject added = addUser("u1");
        // The admin holds index 0, so the first added user gets 1; its password has six characters
        // like the admin's.
        assertEquals(1, added.getInt("index"));
        assertEquals(6, added.getString("pwd").length());
        assertTrue(json("openLock", "{" + user(added) + "}").has("power"));
    }

    @Test
    public void delLockUserRemovesAKeyButNotTheLastAdmin() throws Exception {
        JSONObject added = addUser("u1");
        // The answer echoes the removed index, and the removed key's credentials then fail with
        // the missing-key text.
        assertEquals(1, json("delLockUser", "{" + ADMIN + ",\"delIndex\":\"1\"}").getInt("deleteIndex"));
        assertTrue(error("openLock", "{" + user(added) + "}").contains("钥匙不存在"));
        // Index 0 is now the only key left, so deleting it is refused.
        assertTrue(error("delLockUser", "{" + ADMIN + ",\"delIndex\":\"0\"}").contains("禁止删除最后一把钥匙"));
    }

    @Test
    public void updateOpenLockPwdChangesTheKeysPassword() throws Exception {
        // After the change the old password is refused, and only the new one opens; the index
        // stays 0.
        json("updateOpenLockPwd", "{" + ADMIN + ",\"newPwd\":\"654321\"}");
        assertTrue(error("openLock", "{" + ADMIN + "}").contains("钥匙密码错误"));
        assertEquals(0, json("openLock", "{" + ADMIN.replace("123456", "654321") + "}").getInt("index"));
    }

    @Test
    public void updataKeyTimeSetsAKeysWindow() throws Exception {
        JSONObject added = addUser("u1");
        // A window from 2001 to 2002 lies in the past, so the key still exists but fails the time
        // check when it opens.
        json("updataKeyTime", "{" + ADMIN + ",\"updataIndex\":1,\"startTime\":\"2001-01-01 00:00:00\","
                + "\"endTime\":\"2002-01-01 00:00:00\"}");
        assertTrue(error("openLock", "{" + user(added) + "}").contains("不在有效时间范围内"));
    }

    @Test
    public void unActivationKeyAndActivationKeyTurnAKeyOffAndOn() throws Exception {
        JSONObject added = addUser("u1");
        // The %1$s placeholders take the method name as a field prefix: with unActivationKey the
        // text reads "unActivationKey_keyTypeCode":"1","unActivationKey_index":"1" and so on,
        // where the first quote and prefix are written before the format. addTime must be the one
        // the add answer returned.
        String key = "_keyTypeCode\":\"1\",\"%1$s_index\":\"1\",\"%1$s_userID\":\"u1\",\"%1$s_addTime\":\""
                + added.getString("addTime") + "\"";
        json("unActivationKey", "{" + ADMIN + ",\"unActivationKey" + String.format(key, "unActivationKey") + "}");
        assertTrue(error("openLock", "{" + user(added) + "}").contains("未使能"));
        json("activationKey", "{" + ADMIN + ",\"activationKey" + String.format(key, "activationKey") + "}");
        // Enabled again, the key opens; json() fails the test if it doesn't.
        json("openLock", "{" + user(added) + "}");
    }

    @Test
    public void getLockUsersListsEveryKey() throws Exception {
        addUser("u1");
        // Two entries, the admin and u1, with u1 second and typed as the ordinary-user text.
        JSONArray users = new JSONArray(result("getLockUsers", "{" + ADMIN + "}"));
        assertEquals(2, users.length());
        assertEquals("u1", users.getJSONObject(1).getString("userId"));
        assertEquals("普通用户", users.getJSONObject(1).getString("keyType"));
    }

    @Test
    public void openLockAuthorizationAddsATimedKey() throws Exception {
        // The admin grants a timed key to guest; the answer has the id, index and pwd that user()
        // needs, and the guest key opens at once.
        JSONObject guest = json("OpenLockAuthorization", "{" + ADMIN + ",\"authorizationId\":\"guest\"," + WINDOW + "}");
        assertEquals("guest", guest.getString("id"));
        json("openLock", "{" + user(guest) + "}");
        // A non-admin key asking to authorize another is refused with the admin-rights text.
        assertTrue(error("OpenLockAuthorization", "{" + user(guest) + ",\"authorizationId\":\"x\"," + WINDOW + "}")
                .contains("需要管理员权限"));
    }

    @Test
    public void setAddBluetoothUserStatusOpensTheWindow() throws Exception {
        assertEquals("open", json("setAddBluetoothUserStatus", "{" + ADMIN + "," + WINDOW + "}").getString("addBluetoothUser"));
    }

    // ---- enrolment

    private List<Host.Answer> enrol(String method, String... actions) throws Exception {
        // host.call returns before enrolment finishes; each action then plays a card or a finger
        // on the simulated lock. The returned list keeps growing as later actions answer, which
        // the fingerprint test relies on.
        Host.Call call = host.call(MODULE, method, "{" + ADMIN + "," + WINDOW + "}");
        for (String action : actions) {
            host.act(action);
        }
        return call.answers;
    }

    private static String state(Host.Answer answer) throws Exception {
        // Reads the state string from an answer's resultJson; ret must not be null.
        return new JSONObject(answer.ret.getString("resultJson")).getString("state");
    }

    @Test
    public void addICkeyWaitsForACardAndAddsIt() throws Exception {
        List<Host.Answer> answers = enrol("addICkey", "v2lock card C0FFEE01");
        // 0010 is the first answer, given before the card; 0020 is the last, and getCardStatus
        // then reads that same 0020.
        assertEquals("0010", state(answers.get(0)));
        assertEquals("0020", state(answers.get(answers.size() - 1)));
        assertEquals("0020", new JSONObject(result("getCardStatus", "{" + ADMIN + "}")).getString("state"));
    }

    @Test
    public void addPrintfingerTakesThreePresses() throws Exception {
        List<Host.Answer> answers = enrol("addPrintfinger", "v2lock finger thumb", "v2lock finger thumb");
        // After two presses the status reads 0013, so enrolment isn't finished until the third
        // press.
        assertEquals("0013", new JSONObject(result("getPrintfingerStatus", "{" + ADMIN + "}")).getString("state"));
        host.act("v2lock finger thumb");
        StringBuilder states = new StringBuilder();
        for (Host.Answer answer : answers) {
            states.append(state(answer)).append(' ');
        }
        // All seven states come from the one list, including those from the third press made after
        // enrol returned.
        assertEquals("0010 0011 0041 0012 0042 0013 0020 ", states.toString());
    }

    // ---- the lock

    @Test
    public void openLockAnswersThePower() throws Exception {
        // 76 is the battery power that the simulated lock reports.
        assertEquals(76, json("openLock", "{" + ADMIN + "}").getInt("power"));
    }

    @Test
    public void missingLockInfoIsRefused() throws Exception {
        assertEquals("传入数据为 null", error("openLock", "{\"userId\":\"admin\",\"Index\":\"0\"," + LOCK + "}"));
    }

    @Test
    public void updateTimeSetsWhatGetLockTimeReads() throws Exception {
        json("updateTime", "{" + ADMIN + ",\"date\":\"2030-05-06 07:08:09\"}");
        // Only up to the minute is compared, since the lock's clock can move on between the two
        // calls.
        assertTrue(json("GetLockTime", "{" + ADMIN + "}").getString("lockTime").startsWith("2030-05-06 07:08"));
    }

    @Test
    public void getBatteryPowerReadsThePower() throws Exception {
        assertEquals(76, json("getBatteryPower", "{" + ADMIN + "}").getInt("power"));
    }

    @Test
    public void openEnableAndCloseEnableAreWhatReadEnableReads() throws Exception {
        json("openEnable", "{" + ADMIN + ",\"open\":\"0\"}");
        json("closeEnable", "{" + ADMIN + ",\"close\":\"1\"}");
        JSONObject enable = json("ReadEnable", "{" + ADMIN + "}");
        assertEquals(0, enable.getInt("open"));
        assertEquals(1, enable.getInt("close"));
        // ReadEnable reads back the written 0 and 1, and with open at 0 openLock is refused.
        assertTrue(error("openLock", "{" + ADMIN + "}").contains("功能被禁止"));
    }

    @Test
    public void getSoftwareAndHardwareVersionsAreRead() throws Exception {
        assertEquals("3.1.0.0", json("GetSoftwareVersion", "{" + ADMIN + "}").getString("softwareVersion"));
        assertEquals("HW2.0", json("GetHardwareVersion", "{" + ADMIN + "}").getString("hardwareVersion"));
    }

    @Test
    public void readRecordsJoinsEveryBatch() throws Exception {
        // Six openings leave six records.
        for (int i = 0; i < 6; i++) {
            json("openLock", "{" + ADMIN + "}");
        }
        JSONArray records = new JSONArray(result("readRecords", "{" + ADMIN + "}"));
        assertEquals(6, records.length());
        assertEquals("管理员蓝牙开锁", records.getJSONObject(5).getString("operationType"));
        // A second read is empty, so reading takes the records off the lock.
        assertEquals("[]", result("readRecords", "{" + ADMIN + "}"));
    }

    @Test
    public void updateVersionSendsTheImageAndTheLockRunsIt() throws Exception {
        // Before any image is sent, there is no update result to read.
        assertTrue(error("getUpdateResult", "{" + ADMIN + "}").contains("无程序更新"));
        // The image is 60 hex digits, 30 bytes; four answers come back, and the last reports
        // success.
        Host.Call update = host.call(MODULE, "updateVersion", "{" + ADMIN + ",\"data\":\"" + "00112233445566778899".repeat(3) + "\"}");
        assertEquals(4, update.answers.size());
        assertEquals("success", new JSONObject(update.last().ret.getString("resultJson")).getString("result"));
        assertEquals("4.0.0.0", json("getUpdateResult", "{" + ADMIN + "}").getString("version"));
        assertEquals("4.0.0.0", json("GetSoftwareVersion", "{" + ADMIN + "}").getString("softwareVersion"));
    }
}
