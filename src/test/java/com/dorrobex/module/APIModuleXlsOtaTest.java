/*
 * Covers the lock module's offline password calls and its firmware update against the simulated
 * lock and OTA server, with each test starting after createAdmin. Requests are built as in the
 * keys test, with the blemac first. Passwords are asked for with the same now all through a test,
 * so repeated calls with one window can be compared. The update tests call checkOta first so
 * startOtaUpgrade has a firmware to fetch, and the image on host.otaServer can be swapped to check
 * refusals.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.start.Host;

import devices.ChLock;
import devices.OtaServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class APIModuleXlsOtaTest {

    private static final String MODULE = APIModuleXls.class.getName();
    private static final String LOCK = "\"blemac\":\"" + ChLock.BLEMAC + "\"";
    /**
     * App credentials sent with each checkOta request.
     */
    private static final String APP = "\"appid\":\"demo-app\",\"token\":\"demo-key\"";
    private Host host;
    /**
     * Fixed once per test instance, so two getPassword calls with the same window send the same
     * time and must give the same password.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, Duration.ofMillis(500), Duration.ofSeconds(10));
        assertEquals(0, code(call("createAdmin", "\"currentMillisecond\":" + now).last()));
    }

    private Host.Call call(String method, String params) throws Exception {
        return host.call(MODULE, method, "{" + LOCK + (params.isEmpty() ? "" : "," + params) + "}");
    }

    private static int code(Host.Answer answer) throws Exception {
        return (answer.ret != null ? answer.ret : answer.err).getInt("error_code");
    }

    private String password(String method, String params) throws Exception {
        // Puts currentMillisecond before the given fields, requires success and returns
        // data.password.
        Host.Answer answer = call(method, "\"currentMillisecond\":" + now + (params.isEmpty() ? "" : "," + params)).last();
        assertEquals(0, code(answer));
        return answer.ret.getJSONObject("data").getString("password");
    }

    @Test
    public void getPasswordGivesATimedPasswordForTheWindowAndRefusesAnEndBeforeTheStart() throws Exception {
        String window = "\"startDate\":\"2027-01-05 10:00\",\"stopDate\":\"2027-01-06 10:00\"";
        String password = password("getPassword", window);
        // A timed password has 10 characters, repeats for the same window and changes when only
        // the stop date moves a day later.
        assertEquals(10, password.length());
        assertEquals(password, password("getPassword", window));
        assertNotEquals(password, password("getPassword", "\"startDate\":\"2027-01-05 10:00\",\"stopDate\":\"2027-01-07 10:00\""));
        Host.Answer refused = call("getPassword", "\"currentMillisecond\":" + now
                + ",\"startDate\":\"2027-01-05 10:00\",\"stopDate\":\"2027-01-04 10:00\"").last();
        // A stop date before the start date is refused with 11004.
        assertEquals(11004, code(refused));
    }

    @Test
    public void getOncePasswordGivesAnEightDigitPassword() throws Exception {
        assertEquals(8, password("getOncePassword", "").length());
    }

    @Test
    public void getClearPasswordGivesAClearPassword() throws Exception {
        Host.Answer answer = call("getClearPassword", "\"currentMillisecond\":" + now).last();
        // The clear password comes back as ktype 10 with 8 characters.
        assertEquals(10, answer.ret.getJSONObject("data").getInt("ktype"));
        assertEquals(8, answer.ret.getJSONObject("data").getString("password").length());
    }

    @Test
    public void checkOtaFindsTheNewerFirmware() throws Exception {
        JSONObject data = call("checkOta", APP).last().ret.getJSONObject("data");
        // checkOta reports the newer firmware version and the device type the OTA server offers.
        assertEquals("1.24", data.getString("fwver"));
        assertEquals(OtaServer.DEVICE_TYPE, data.getInt("deviceType"));
    }

    @Test
    public void startOtaUpgradeSendsTheImageAndTheLockThenReportsItsVersion() throws Exception {
        call("checkOta", APP);
        Host.Call update = call("startOtaUpgrade", "");
        StringBuilder steps = new StringBuilder();
        for (Host.Answer answer : update.answers) {
            // Keeps each code once, in first-seen order, so repeated progress answers collapse and
            // the update must pass 1, 2, 3, 4, 5 and end with 0; this holds because every code
            // here is a single digit.
            if (steps.indexOf(String.valueOf(code(answer))) < 0) {
                steps.append(code(answer));
            }
        }
        assertEquals("123450", steps.toString());
        assertTrue(update.last().ret.getJSONObject("data").getBoolean("complete"));
        // The final answer reports the firmware number the OTA server holds, and a later checkOta
        // finds nothing newer, so its data is null.
        assertEquals(OtaServer.FIRMWARE, update.last().ret.getJSONObject("data").getInt("fwVersion"));
        assertTrue(call("checkOta", APP).last().ret.isNull("data"));
    }

    @Test
    public void startOtaUpgradeRefusesAnEmptyOrShortFile() throws Exception {
        call("checkOta", APP);
        // Both an empty image and a 12-byte one are refused with 133003.
        host.otaServer.served = new byte[0];
        assertEquals(133003, code(call("startOtaUpgrade", "").last()));
        host.otaServer.served = new byte[12];
        assertEquals(133003, code(call("startOtaUpgrade", "").last()));
    }

    @Test
    public void stopOtaUpgradeAndDestroyOtaEndTheUpdate() throws Exception {
        call("checkOta", APP);
        // stopOtaUpgrade succeeds with the update only found by checkOta and not started.
        assertEquals(0, code(call("stopOtaUpgrade", "").last()));
        assertTrue(call("destroyOta", "").interrupted());
    }
}
