/*
 * Drives the lock module's key, time, settings and record calls against a simulated lock under
 * Robolectric, and every test starts from a lock that has just been given an admin. Each request
 * goes through call, which puts the lock's blemac first and then the given fields. The host
 * returns a Host.Call whose answers build up as the module reports progress, and last() is the
 * newest of them. Events at the lock, such as a card or finger presented, are injected with
 * host.act while an earlier call is still collecting answers.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.start.Host;

import devices.ChLock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APIModuleXlsKeysTest {

    private static final String MODULE = APIModuleXls.class.getName();
    /**
     * Leading field of every request, so the module always knows which lock is meant.
     */
    private static final String LOCK = "\"blemac\":\"" + ChLock.BLEMAC + "\"";
    /**
     * A key window that runs far past any run of these tests, so keys added with it are valid now.
     */
    private static final String WINDOW = "\"startDate\":\"2026-01-01 00:00\",\"stopDate\":\"2099-01-01 00:00\"";
    /**
     * A one-day window that has already closed, used to move a key's validity into the past.
     */
    private static final String PAST = "\"startDate\":\"2026-01-01 00:00\",\"stopDate\":\"2026-01-02 00:00\"";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, Duration.ofMillis(300), Duration.ofSeconds(10));
        // Every test relies on this admin existing, created with the current time.
        Host.Answer admin = call("createAdmin", "\"currentMillisecond\":" + System.currentTimeMillis()).last();
        assertEquals(0, code(admin));
    }

    /**
     * Appends params after the blemac with a comma, or nothing when params is empty, so
     * call("saveKey", "\"uflag\":1") sends {"blemac":"…","uflag":1}.
     */
    private Host.Call call(String method, String params) throws Exception {
        return host.call(MODULE, method, "{" + LOCK + (params.isEmpty() ? "" : "," + params) + "}");
    }

    /**
     * A failed answer carries error_code in err rather than ret, so the code is read from
     * whichever is present.
     */
    private static int code(Host.Answer answer) throws Exception {
        return (answer.ret != null ? answer.ret : answer.err).getInt("error_code");
    }

    private int code(String method, String params) throws Exception {
        return code(call(method, params).last());
    }

    /**
     * Reads ret, so it only works on a successful answer.
     */
    private static JSONObject data(Host.Answer answer) throws Exception {
        return answer.ret.getJSONObject("data");
    }

    /**
     * Adds the password over WINDOW and returns the uflag slot the lock assigned; the first
     * password after a fresh admin gets slot 1, as the next test checks.
     */
    private int addPassword(String password) throws Exception {
        return data(call("addPassword", "\"password\":\"" + password + "\"," + WINDOW).last()).getInt("uflag");
    }

    private int registerCard(String card) throws Exception {
        // Registration waits for a card, so the card is presented while the call is open, and the
        // final answer must then be a success holding the card's uflag.
        Host.Call register = call("registerRfCard", WINDOW);
        host.act("chlock card " + card);
        assertEquals(0, code(register.last()));
        return data(register.last()).getInt("uflag");
    }

    @Test
    public void resBoardCheckAdminAnswersTheLock() throws Exception {
        assertEquals(0, code("resBoardCheckAdmin", ""));
    }

    @Test
    public void restoreDeviceTakesTheLockBackToNoAdmin() throws Exception {
        assertEquals(0, code("restoreDevice", ""));
        call("destroyLock", "");
        assertEquals(0, code("createAdmin", "\"currentMillisecond\":" + System.currentTimeMillis()));
    }

    @Test
    public void openDoorOpensAndRefusesAnOutOfDateKeyAndAnOldTime() throws Exception {
        Host.Call open = call("openDoor", "\"currentMillisecond\":" + System.currentTimeMillis());
        // The first answer is an intermediate 11000 before the final success, so both ends of the
        // answer list are checked.
        assertEquals(11000, code(open.answers.get(0)));
        assertEquals(0, code(open.last()));
        assertEquals(80, data(open.last()).getInt("battery"));
        // Opening at 1600000000000 ms is refused with 13001, and at the older 900000000000 ms with
        // 11004.
        assertEquals(13001, code("openDoor", "\"currentMillisecond\":1600000000000"));
        assertEquals(11004, code("openDoor", "\"currentMillisecond\":900000000000"));
    }

    @Test
    public void addPasswordGivesASlotAndSaveKeyKeepsIt() throws Exception {
        int uflag = addPassword("135790");
        assertEquals(1, uflag);
        assertEquals(0, code("saveKey", "\"uflag\":" + uflag));
        // Adding the same password a second time is refused with 131001 instead of getting a new
        // slot.
        assertEquals(131001, code("addPassword", "\"password\":\"135790\"," + WINDOW));
    }

    @Test
    public void registerRfCardTakesACardHeldToTheLock() throws Exception {
        Host.Call register = call("registerRfCard", WINDOW);
        // Code 4 comes back at once; the presented card then brings a 5 as the second answer and a
        // final answer carrying cardId 30521, read as a long.
        assertEquals(4, code(register.last()));
        host.act("chlock card 30521");
        List<Host.Answer> answers = register.answers;
        assertEquals(5, code(answers.get(1)));
        assertEquals(30521, data(register.last()).getLong("cardId"));
    }

    @Test
    public void registerFingerTakesEveryPressToDone() throws Exception {
        Host.Call register = call("registerFinger", WINDOW);
        for (int i = 0; i < 3; i++) {
            host.act("chlock finger thumb");
        }
        StringBuilder codes = new StringBuilder();
        // Joining every code gives the whole sequence: 4 opens the call and follows the 5 of each
        // of the first two presses, and the third press ends it with 0, the finished key reporting
        // ktype 3.
        for (Host.Answer answer : register.answers) {
            codes.append(code(answer)).append(' ');
        }
        assertEquals("4 5 4 5 4 0 ", codes.toString());
        assertEquals(3, data(register.last()).getInt("ktype"));
    }

    @Test
    public void deleteKeyRemovesByUflagOrATimedPasswordAndRefusesABadPair() throws Exception {
        int uflag = addPassword("135790");
        // A key added by addPassword is deleted by its slot with ktype 1.
        assertEquals(0, code("deleteKey", "\"uflag\":" + uflag + ",\"ktype\":1"));
        // A timed password has no slot, so uflag 0 with ktype 7 names it by its text instead.
        assertEquals(0, code("deleteKey", "\"uflag\":0,\"ktype\":7,\"password\":\"12345678\""));
        // uflag 0 with ktype 1 and no password names no key, and the lock refuses it with 11004.
        assertEquals(11004, code("deleteKey", "\"uflag\":0,\"ktype\":1"));
    }

    @Test
    public void updateKeyTimeChangesEachKindOfKey() throws Exception {
        int password = addPassword("135790");
        int card = registerCard("30521");
        // ktype 1 goes with the password's slot and ktype 2 with the card's slot registered above.
        assertEquals(0, code("updateKeyTime", "\"uflag\":" + password + ",\"ktype\":1," + WINDOW));
        assertEquals(0, code("updateKeyTime", "\"uflag\":" + card + ",\"ktype\":2," + PAST));
        Host.Call listener = call("setLockUploadDataListener", "");
        host.act("chlock card 30521");
        // With the card's window moved into the past, presenting it leaves the listener with only
        // one answer, whereas a card inside its window is pushed with code 191 in the listener
        // test below.
        assertEquals(1, listener.answers.size());
        assertEquals(0, code("updateKeyTime", "\"uflag\":0,\"ktype\":7,\"password\":\"12345678\"," + WINDOW));
        call("deleteKey", "\"uflag\":0,\"ktype\":7,\"password\":\"12345678\"");
        // Once the timed password is deleted, changing its time is refused with 132001.
        assertEquals(132001, code("updateKeyTime", "\"uflag\":0,\"ktype\":7,\"password\":\"12345678\"," + WINDOW));
    }

    @Test
    public void updatePasswordChangesAPassword() throws Exception {
        int uflag = addPassword("135790");
        assertEquals(0, code("updatePassword", "\"uflag\":" + uflag + ",\"password\":\"246802\""));
        // Slot 9 was never assigned, so 12001 is the unknown-slot refusal that the resetKey test
        // checks against.
        assertEquals(12001, code("updatePassword", "\"uflag\":9,\"password\":\"246802\""));
    }

    @Test
    public void resetKeyDropsThatKindOfKey() throws Exception {
        int uflag = addPassword("135790");
        // Reset with type 2 removes the password added above, so updating its slot afterwards gets
        // the same 12001 as an unassigned slot.
        assertEquals(0, code("resetKey", "\"type\":2"));
        assertEquals(12001, code("updatePassword", "\"uflag\":" + uflag + ",\"password\":\"246802\""));
    }

    @Test
    public void openDoorKeepsTheTimeTheLockReports() throws Exception {
        long hourAgo = System.currentTimeMillis() - 3600_000L;
        // Sets the lock's clock an hour behind, so the time the lock reports on opening differs
        // from the currentMillisecond sent with openDoor.
        code("syncTime", "\"currentMillisecond\":" + hourAgo);
        assertEquals(0, code(call("openDoor", "\"currentMillisecond\":" + System.currentTimeMillis()).last()));
        String lockHour = new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date(hourAgo));
        // Compared to the hour, the stored deviceGotTime must follow the lock's clock set above
        // and not the caller's current time.
        assertTrue(KitLockManager.getClient().getKitLockModel(ChLock.BLEMAC).deviceGotTime.startsWith(lockHour));
    }

    @Test
    public void syncTimeSetsWhatReadTimeReads() throws Exception {
        long millis = System.currentTimeMillis() - 3600_000L;
        assertEquals(0, code("syncTime", "\"currentMillisecond\":" + millis));
        // deviceTime begins with a 13-character yyyy-MM-dd HH stamp, which is compared with the
        // time syncTime was given.
        String time = data(call("readTime", "").last()).getJSONObject("lk").getString("deviceTime");
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH").format(new java.util.Date(millis)), time.substring(0, 13));
    }

    @Test
    public void settingsAreTakenByTheLock() throws Exception {
        // Each setting comes back in the lock data: optype 3 sets device_config_d, and the retry
        // count and door-open seconds land in their own fields.
        assertEquals(7, data(call("updateLockCofig", "\"optype\":3,\"value\":7").last()).getJSONObject("lk").getInt("device_config_d"));
        assertEquals(4, data(call("setRetryTimes", "\"times\":4").last()).getJSONObject("lk").getInt("retryTimes"));
        assertEquals(9, data(call("setDoorOpenSeconds", "\"seconds\":9").last()).getJSONObject("lk").getInt("doorOpenSeconds"));
    }

    @Test
    public void readRecordReadsEveryRecordThenMarkRecordSavedDropsThem() throws Exception {
        registerCard("30521");
        call("openDoor", "\"currentMillisecond\":" + System.currentTimeMillis());
        // One opening and one card swipe give the lock two records.
        host.act("chlock card 30521");
        Host.Call read = call("readRecord", "");
        // Two record answers, each with a 1-based index out of total 2, are followed by a closing
        // answer with complete set; the second record is the card, ktype 2.
        assertEquals(3, read.answers.size());
        JSONObject first = data(read.answers.get(0));
        assertEquals(1, first.getInt("index"));
        assertEquals(2, first.getInt("total"));
        assertEquals(2, data(read.answers.get(1)).getJSONObject("record").getInt("ktype"));
        assertTrue(data(read.last()).getBoolean("complete"));
        assertEquals(0, code("markRecordSaved", "\"startUploadTime\":0"));
    }

    @Test
    public void setLockUploadDataListenerHearsPushedRecordsUntilRemoved() throws Exception {
        registerCard("30521");
        Host.Call listener = call("setLockUploadDataListener", "");
        host.act("chlock card 30521");
        // A pushed record arrives with code 191 and carries the card's ktype 2.
        assertEquals(191, code(listener.last()));
        assertEquals(2, data(listener.last()).getJSONObject("record").getInt("ktype"));
        assertTrue(call("removeLockListener", "").interrupted());
        host.act("chlock card 30521");
        // The swipe after removal adds nothing, so the listener keeps its two answers.
        assertEquals(2, listener.answers.size());
    }
}
