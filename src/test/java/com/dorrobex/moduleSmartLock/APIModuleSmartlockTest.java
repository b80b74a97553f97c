/*
 * Exercises the smart lock module's web API, connection, password, card, fingerprint, ID card and
 * history calls against a simulated lock and web API held by the host. Each helper keeps only the
 * last answer's ret, whose status tells success from "fail", and err holds the reason. Most tests
 * first run connect, which points the module at the web API, sets the key, registers the lock for
 * the user and connects with a password, and the calls that follow depend on that session. Events
 * at the lock come from host.act, or from holdWhileWaiting when they must arrive while a blocking
 * call is already waiting, and host.pump lets background work run.
 */
package com.dorrobex.moduleSmartLock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.uzmap.pkg.start.Host;

import devices.SmartLock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class APIModuleSmartlockTest {

    private static final String MODULE = APIModuleSmartlock.class.getName();
    /**
     * The lock is named by its MAC in lock_id.
     */
    private static final String LOCK = "\"lock_id\":\"" + SmartLock.MAC + "\"";
    private static final String USER = "\"user_id\":\"13800138000\"";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, Duration.ofMillis(200), Duration.ofSeconds(10));
    }

    private JSONObject call(String method, String params) throws Exception {
        // Only the final answer matters to these tests; earlier progress answers are ignored.
        return host.call(MODULE, method, params).last().ret;
    }

    private void ok(String method, String params) throws Exception {
        JSONObject ret = call(method, params);
        // The whole answer is the assertion message, so a failed check shows what the module sent
        // back.
        assertEquals(ret.toString(), "", ret.getString("status"));
    }

    private void fail(String method, String params, String err) throws Exception {
        JSONObject ret = call(method, params);
        assertEquals("fail", ret.getString("status"));
        assertEquals(err, ret.getString("err"));
    }

    /** Holds an ID card to the lock a second after, while a call waits for one. */
    private void holdWhileWaiting(String card) {
        // The call under test blocks the test thread until a card arrives or its timeout passes,
        // so the card is presented from a separate thread one second into that wait.
        new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            host.smartLock.act(new String[] {"smartlock", "idcard", card});
        }).start();
    }

    /** Signs in to the web API (DES-wrapped) and connects to the lock, opening by password. */
    private JSONObject connect(String password) throws Exception {
        call("sethost", "{\"host\":\"${webapi}\"}");
        call("setkey", "{\"key\":\"lockkey8\"}");
        call("addlock", "{" + USER + "," + LOCK + ",\"type\":\"1\"}");
        // These tests connect with 246810 to get a session that opens, and with 000000 to get one
        // whose openclose is refused.
        return call("connect", "{" + USER + "," + LOCK + ",\"timeout\":5,\"password\":\"" + password + "\"}");
    }

    /** Starts an enrolment and puts the same finger on the lock three times. */
    private void enrol(String finger) throws Exception {
        call("fingerenroll", "{}");
        for (int i = 0; i < 3; i++) {
            // Three presses of the same finger are what fingerenroll needs to finish, as
            // fingerenrollThenThreePressesEnrolAFinger shows.
            host.act("smartlock finger " + finger);
        }
    }

    @Test
    public void sethostTakesAnHttpOrHttpsAddressOnly() throws Exception {
        ok("sethost", "{\"host\":\"https://127.0.0.1/\"}");
        // An ftp address is refused with a message naming the two accepted schemes.
        fail("sethost", "{\"host\":\"ftp://127.0.0.1/\"}", "Invalid url, must lead by http:// or https://");
    }

    @Test
    public void setextReachesTheWebApiUnderTheExtension() throws Exception {
        ok("setext", "{\"extension\":\".php\"}");
        connect("246810");
        // The last request connect sends is the lock info request, whose path now ends in the .php
        // extension.
        assertEquals("/intelligent-index-requestlockinfo.php", host.smartLockWebApi.paths.get(host.smartLockWebApi.paths.size() - 1));
    }

    @Test
    public void debugShowsEachWebRequest() throws Exception {
        assertTrue(call("debug", "{\"debug\":\"1\"}").getBoolean("debug"));
        call("sethost", "{\"host\":\"${webapi}\"}");
        call("addlock", "{" + USER + "," + LOCK + "}");
        // With debug on, the web request is shown in an alert dialog whose message holds the
        // request path, here the addlock one.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("intelligent-index-addlock"));
    }

    @Test
    public void serverOffOpensWithoutThePassword() throws Exception {
        connect("246810");
        call("disconnect", "{}");
        // The second connect uses the wrong password; with server off, openclose still opens,
        // whereas openCloseWithAWrongPasswordIsRefused shows it refused with the server on.
        connect("000000");
        assertFalse(call("server", "{\"server\":\"0\"}").getBoolean("server"));
        ok("openclose", "{}");
    }

    @Test
    public void btstatusAndBtopenFollowBluetooth() throws Exception {
        ok("btstatus", "{}");
        ok("btopen", "{}");
        host.act("bluetooth off");
        // With Bluetooth off, btstatus fails with an empty err, and btopen answers "open" after
        // asking the system to enable Bluetooth.
        fail("btstatus", "{}", "");
        assertEquals("open", call("btopen", "{}").getString("status"));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void showAlertAnswersItsButton() throws Exception {
        Host.Call alert = host.call(MODULE, "showAlert", "{\"msg\":\"door left open\"}");
        assertEquals("door left open", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.act("dialog press");
        assertEquals(1, alert.last().ret.getInt("buttonIndex"));
    }

    @Test
    public void scanstartFindsTheLockByItsMac() throws Exception {
        // lock_id here is a comma-separated list of MACs, each reported in scanstatus data as 1 if
        // seen and 0 if not.
        ok("scanstart", "{\"lock_id\":\"" + SmartLock.MAC + ",11:22:33:44:55:66\"}");
        // Half a second lets the scan find the simulated lock.
        host.pump(Duration.ofMillis(500));
        JSONObject data = call("scanstatus", "{}").getJSONObject("data");
        assertEquals(1, data.getInt(SmartLock.MAC));
        assertEquals(0, data.getInt("11:22:33:44:55:66"));
    }

    @Test
    public void scanstatusFailsWhileNothingIsSeen() throws Exception {
        call("scanstart", "{\"lock_id\":\"11:22:33:44:55:66\"}");
        host.pump(Duration.ofMillis(500));
        // When none of the listed locks is seen, scanstatus fails.
        assertEquals("fail", call("scanstatus", "{}").getString("status"));
    }

    @Test
    public void scanstopKeepsALiveConnection() throws Exception {
        connect("246810");
        // Stopping the scan does not drop the lock already connected, so openclose still works.
        call("scanstop", "{}");
        ok("openclose", "{}");
    }

    @Test
    public void connectWithTheServerReadsTheBattery() throws Exception {
        JSONObject ret = connect("246810");
        assertEquals("", ret.getString("status"));
        // Connecting with the server reads two battery values: percent 87 and battery 9.
        assertEquals(87, ret.getInt("percent"));
        assertEquals(9, ret.getInt("battery"));
    }

    @Test
    public void connectWithoutTheServerOpensFreely() throws Exception {
        // With no host, user or password set, the lock opens without a password check.
        ok("connect", "{" + LOCK + ",\"timeout\":5}");
        ok("openclose", "{}");
    }

    @Test
    public void connectFailsWhenTheLockNeverAnswersItsStatus() throws Exception {
        // With the lock deaf, connect reaches it but gets no status within its one-second timeout,
        // and the module stays disconnected.
        host.smartLock.deaf = true;
        fail("connect", "{" + LOCK + ",\"timeout\":1}", "Device connect, but status read timeout");
        assertEquals("0", call("connectstate", "{}").getString("connect"));
    }

    @Test
    public void disconnectDuringConnectnowaitLeavesItsThreadWhole() throws Exception {
        java.util.List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from the module's background threads are collected instead of
        // reported, and the previous handler comes back in finally so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            host.smartLock.deaf = true;
            // connectnowait returns at once and keeps connecting in the background, where the deaf
            // lock holds it in its status request.
            call("connectnowait", "{" + LOCK + ",\"timeout\":5}");
            host.pump(Duration.ofSeconds(1));
            call("disconnect", "{}");
            // its status request gives up after three tries of 2 s, then it reads the battery
            host.pump(Duration.ofSeconds(7));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Any exception thrown on a background thread fails the test, with the collected list as
        // the message.
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void openCloseConnectsAgainAfterTheLockDropsTheLink() throws Exception {
        ok("connect", "{" + LOCK + ",\"timeout\":5}");
        // The simulated lock drops the link from its side; the pump lets the module notice before
        // openclose has to connect again.
        host.smartLock.dropLink();
        host.pump(Duration.ofMillis(300));
        ok("openclose", "{}");
    }

    @Test
    public void connectToALockTheServerDoesNotKnowFails() throws Exception {
        call("sethost", "{\"host\":\"${webapi}\"}");
        // No addlock was sent, so the web API has no record of this lock for the user and connect
        // fails with "lock_id error".
        fail("connect", "{" + USER + "," + LOCK + ",\"timeout\":5,\"password\":\"1\"}", "lock_id error");
    }

    @Test
    public void openCloseWithAWrongPasswordIsRefused() throws Exception {
        connect("246810");
        call("disconnect", "{}");
        connect("000000");
        // Connected with 000000, openclose is refused by the password check.
        fail("openclose", "{}", "password incorrect");
    }

    @Test
    public void connectnowaitConnectsInTheBackground() throws Exception {
        // connectnowait answers "connecting" at once, and the connection is made during the
        // following second.
        assertEquals("connecting", call("connectnowait", "{" + LOCK + ",\"timeout\":5}").getString("status"));
        host.pump(Duration.ofSeconds(1));
        assertEquals("1", call("connectstate", "{}").getString("connect"));
    }

    @Test
    public void connectstateTellsConnectedFromNot() throws Exception {
        assertEquals("0", call("connectstate", "{}").getString("connect"));
        connect("246810");
        // Once connected, connectstate carries the same 87 percent that connect reported.
        assertEquals(87, call("connectstate", "{}").getInt("percent"));
    }

    @Test
    public void disconnectEndsTheSession() throws Exception {
        connect("246810");
        ok("disconnect", "{}");
        fail("openclose", "{}", "Not connected");
        // Disconnect ends the session, so openclose and a second disconnect both fail with "Not
        // connected".
        fail("disconnect", "{}", "Not connected");
    }

    @Test
    public void addlockAndDellockKeepTheServersLocks() throws Exception {
        call("sethost", "{\"host\":\"${webapi}\"}");
        ok("addlock", "{" + USER + "," + LOCK + ",\"type\":\"0\"}");
        // A second addlock for the same user and lock fails, as does a second dellock after
        // removal.
        assertEquals("fail", call("addlock", "{" + USER + "," + LOCK + "}").getString("status"));
        ok("dellock", "{" + USER + "," + LOCK + "}");
        assertEquals("fail", call("dellock", "{" + USER + "," + LOCK + "}").getString("status"));
    }

    @Test
    public void openlockTakesTheRightPasswordOnly() throws Exception {
        connect("246810");
        ok("setpassword", "{\"phone\":\"13800138000\",\"password\":\"123456\"}");
        // setpassword stores a password for a phone, which openlock then accepts while refusing
        // any other.
        ok("openlock", "{\"phone\":\"13800138000\",\"password\":\"123456\"}");
        fail("openlock", "{\"phone\":\"13800138000\",\"password\":\"654321\"}", "password incorrect");
    }

    @Test
    public void setpasswordClearsAPasswordOnce() throws Exception {
        connect("246810");
        ok("setpassword", "{\"phone\":\"138\",\"password\":\"123456\"}");
        // FFFFFF clears the phone's password, and clearing it a second time fails.
        ok("setpassword", "{\"phone\":\"138\",\"password\":\"FFFFFF\"}");
        fail("setpassword", "{\"phone\":\"138\",\"password\":\"FFFFFF\"}", "password already cleared");
    }

    @Test
    public void getlockinfoSetsAPassword() throws Exception {
        connect("246810");
        // getlockinfo with a phone and password stores that password, as the openlock after it
        // shows.
        ok("getlockinfo", "{\"phone\":\"139\",\"password\":\"111111\"}");
        ok("openlock", "{\"phone\":\"139\",\"password\":\"111111\"}");
    }

    @Test
    public void setphoneGivesAPasswordItsTime() throws Exception {
        connect("246810");
        call("setpassword", "{\"phone\":\"138\",\"password\":\"123456\"}");
        // The phone is given as 12 digits, zero-padded from 138, and matches the password set for
        // 138 above; the begin/end pair given leaves that password expired, so openlock refuses
        // it.
        ok("setphone", "{\"phone\":\"000000000138\",\"begin\":\"1001010000\",\"end\":\"1012312359\"}");
        fail("openlock", "{\"phone\":\"138\",\"password\":\"123456\"}", "password expired");
        // A phone with no stored password is refused with "Phone No. not found".
        fail("setphone", "{\"phone\":\"000000000999\",\"begin\":\"1001010000\",\"end\":\"1012312359\"}", "Phone No. not found");
    }

    @Test
    public void setcardtypeIsTaken() throws Exception {
        connect("246810");
        ok("setcardtype", "{\"type\":1}");
    }

    @Test
    public void addcardByNumberPostsTheCard() throws Exception {
        connect("246810");
        // Adding by number echoes the card, and adding the same number again fails.
        assertEquals("1234567", call("addcard", "{\"card\":\"1234567\",\"timeout\":5}").getString("card"));
        assertEquals("fail", call("addcard", "{\"card\":\"1234567\",\"timeout\":5}").getString("status"));
    }

    @Test
    public void addcardTakesACardHeldToTheLock() throws Exception {
        connect("246810");
        // The card is presented before addcard, and an empty card number makes addcard take the
        // card read at the lock.
        host.act("smartlock card 7654321");
        JSONObject ret = call("addcard", "{\"card\":\"\",\"timeout\":5}");
        assertEquals("", ret.getString("status"));
        assertEquals("7654321", ret.getString("card"));
    }

    @Test
    public void delcardRemovesACardOnce() throws Exception {
        connect("246810");
        call("addcard", "{\"card\":\"1234567\",\"timeout\":5}");
        ok("delcard", "{\"card\":\"1234567\"}");
        // The second delete of the same card fails with "card does not exist".
        fail("delcard", "{\"card\":\"1234567\"}", "card does not exist");
    }

    @Test
    public void setcardDeactivatesWithoutDeletingOnTheServer() throws Exception {
        connect("246810");
        call("addcard", "{\"card\":\"1234567\",\"timeout\":5}");
        // inactive leaves the card known, so adding its number again still fails, and del
        // afterwards removes it.
        ok("setcard", "{\"operation\":\"inactive\",\"card\":\"1234567\"}");
        assertEquals("fail", call("addcard", "{\"card\":\"1234567\",\"timeout\":5}").getString("status"));
        ok("setcard", "{\"operation\":\"del\",\"card\":\"1234567\"}");
    }

    @Test
    public void fingerenrollThenThreePressesEnrolAFinger() throws Exception {
        connect("246810");
        ok("fingerenroll", "{}");
        host.act("smartlock finger thumb");
        // After one press enroll is 2; after the third it is 4, with the new fingerid 1.
        assertEquals(2, call("enrollstatus", "{}").getInt("enroll"));
        host.act("smartlock finger thumb");
        host.act("smartlock finger thumb");
        JSONObject done = call("enrollstatus", "{}");
        assertEquals(4, done.getInt("enroll"));
        assertEquals(1, done.getInt("fingerid"));
    }

    @Test
    public void enrollstatusReportsAFingerAlreadyThere() throws Exception {
        connect("246810");
        enrol("thumb");
        call("fingerenroll", "{}");
        // Enrolling a finger that is already stored ends with "Finger already exist" from
        // enrollstatus.
        host.act("smartlock finger thumb");
        fail("enrollstatus", "{}", "Finger already exist");
    }

    @Test
    public void enrollcancelStopsARunningEnrolment() throws Exception {
        connect("246810");
        call("fingerenroll", "{}");
        // Cancelling a running enrolment answers with err "Enroll Cancel"; with nothing running,
        // the next cancel fails with "Not enroll".
        assertEquals("Enroll Cancel", call("enrollcancel", "{}").getString("err"));
        fail("enrollcancel", "{}", "Not enroll");
    }

    @Test
    public void fingerdelSetAndClearActOnEnrolledFingers() throws Exception {
        connect("246810");
        enrol("thumb");
        // Only finger 1 exists after one enrolment, so a window for finger 2 fails; a second
        // delete of finger 1 fails too, and fingerclear still succeeds afterwards.
        ok("fingerset", "{\"fingerid\":\"1\",\"begin\":\"2601010000\",\"end\":\"9912312359\"}");
        fail("fingerset", "{\"fingerid\":\"2\",\"begin\":\"2601010000\",\"end\":\"9912312359\"}", "Finger ID not found");
        ok("fingerdel", "{\"fingerid\":\"1\"}");
        fail("fingerdel", "{\"fingerid\":\"1\"}", "Finger ID does not exist");
        ok("fingerclear", "{}");
    }

    @Test
    public void fingerdelDeletesAFingerThatHasNoTime() throws Exception {
        connect("246810");
        enrol("little");
        // A finger never given a window with fingerset can still be deleted.
        ok("fingerdel", "{\"fingerid\":\"1\"}");
    }

    @Test
    public void addidcardTakesAnIdCardHeldToTheLockOnce() throws Exception {
        connect("246810");
        // A card held before addidcard is taken; the same card presented during a second addidcard
        // is refused as "Duplicate".
        host.act("smartlock idcard 1122334455667788");
        assertEquals("1122334455667788", call("addidcard", "{\"timeout\":5}").getString("card"));
        holdWhileWaiting("1122334455667788");
        fail("addidcard", "{\"timeout\":5}", "Duplicate");
    }

    @Test
    public void readidcardReadsANewCardAndRefusesAKnownOne() throws Exception {
        connect("246810");
        // This card is added by number, without being presented.
        call("addidcard", "{\"timeout\":5,\"card\":\"1122334455667788\"}");
        host.act("smartlock idcard 99AABBCCDDEEFF00");
        assertEquals("99AABBCCDDEEFF00", call("readidcard", "{\"timeout\":5}").getString("card"));
        holdWhileWaiting("1122334455667788");
        // A new card is returned, while reading the card already added fails.
        assertEquals("fail", call("readidcard", "{\"timeout\":5}").getString("status"));
    }

    @Test
    public void setidcardAndDelidcardNeedAKnownCard() throws Exception {
        connect("246810");
        call("addidcard", "{\"timeout\":5,\"card\":\"1122334455667788\"}");
        ok("setidcard", "{\"card\":\"1122334455667788\",\"begin\":\"2601010000\",\"end\":\"9912312359\"}");
        ok("delidcard", "{\"card\":\"1122334455667788\"}");
        // After delidcard the card is unknown, so deleting it again fails with "CARD No. not
        // found".
        fail("delidcard", "{\"card\":\"1122334455667788\"}", "CARD No. not found");
    }

    @Test
    public void debugcommandRunsOnTheLock() throws Exception {
        connect("246810");
        ok("debugcommand", "{\"cmd\":\"dumpcard\"}");
    }

    @Test
    public void readhistoryAndUploadhistoryCarryTheLocksRecords() throws Exception {
        connect("246810");
        // One opening and two swipes of the added card give the lock records that are read after
        // reconnecting.
        call("openclose", "{}");
        call("addcard", "{\"card\":\"1234567\",\"timeout\":5}");
        host.act("smartlock card 1234567");
        host.act("smartlock card 1234567");
        call("disconnect", "{}");
        connect("246810");
        // Two reads return 2 and then the remaining 1 record, three in all.
        assertEquals(2, call("readhistory", "{}").getInt("read"));
        assertEquals(1, call("readhistory", "{}").getInt("read"));
        ok("uploadhistory", "{\"product\":\"lock\"}");
        // The second uploaded entry is a card swipe of type 1, with card 1234567 sent as eight hex
        // digits: 1234567 is 0x12D687, padded to 0012D687.
        JSONObject card = host.smartLockWebApi.lockHistory.getJSONObject(1);
        assertEquals("1", card.getString("type"));
        assertEquals("0012D687", card.getString("card"));
        assertTrue(card.getString("date").startsWith("20"));
        // The upload empties the history, so a second upload fails with "history empty".
        fail("uploadhistory", "{\"product\":\"lock\"}", "history empty");
    }

    @Test
    public void lockHistoryIsUploadedAtTheNextConnect() throws Exception {
        connect("246810");
        call("openclose", "{}");
        call("disconnect", "{}");
        connect("246810");
        // The history is read but not uploaded before disconnecting.
        call("readhistory", "{}");
        call("disconnect", "{}");
        connect("246810");
        // The pending history is uploaded during the next connect, so after a short pump the web
        // API holds one entry.
        host.pump(Duration.ofMillis(500));
        assertEquals(1, host.smartLockWebApi.lockHistory.length());
    }
}
