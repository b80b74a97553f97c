/*
 * Checks the lock module's Bluetooth, scanning, dialog and admin connection calls on Robolectric,
 * against a simulated lock that starts with no admin. call sends params as given, so each test
 * writes the full JSON, including the blemac where the call needs one. Listener calls stay open
 * and collect one answer per event injected with host.act or host.pump. Removing a listener is
 * checked by injecting one more event and counting answers. One test drives BleManager directly,
 * and another feeds a ScanResult to the shadow scanner's callbacks from its own thread.
 */
package com.dorrobex.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;
import android.provider.Settings;

import app.ble.BleManager;

import ch.ble.lib.listener.OnConnectResultCallback;

import com.uzmap.pkg.start.Host;

import devices.ChLock;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class APIModuleXlsTest {

    private static final String MODULE = APIModuleXls.class.getName();
    private static final String LOCK = "\"blemac\":\"" + ChLock.BLEMAC + "\"";
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, Duration.ofMillis(300), Duration.ofSeconds(10));
    }

    private Host.Call call(String method, String params) throws Exception {
        return host.call(MODULE, method, params);
    }

    /** The answer's error_code, from ret or err. */
    private static int code(Host.Answer answer) throws Exception {
        return (answer.ret != null ? answer.ret : answer.err).getInt("error_code");
    }

    /**
     * Creates the admin with lockType 1 and the current time, requires success and returns
     * data.lk, the lock's state as the module reports it.
     */
    private JSONObject createAdmin() throws Exception {
        Host.Answer answer = call("createAdmin", "{" + LOCK + ",\"currentMillisecond\":" + System.currentTimeMillis()
                + ",\"lockType\":1}").last();
        assertEquals(0, code(answer));
        return answer.ret.getJSONObject("data").getJSONObject("lk");
    }

    @Test
    public void isBleSupportedAndIsBluetoothEnabledAnswer() throws Exception {
        assertEquals(0, code(call("isBleSupported", "{}").last()));
        assertTrue(call("isBluetoothEnabled", "{}").last().ret.getJSONObject("data").getBoolean("enabled"));
    }

    @Test
    public void isBluetoothEnabledAndEnabledTurnsBluetoothOn() throws Exception {
        // Bluetooth is switched off first, so the assertion proves the call turned it on again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        call("isBluetoothEnabledAndEnabled", "{}");
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void bluetoothStateListenerHearsOffAndOnUntilRemoved() throws Exception {
        host.timeout = Duration.ofMillis(300);
        Host.Call listener = call("registerBluetoothStateChangedListener", "{}");
        host.act("bluetooth off");
        // Each injected state change adds one answer whose enabled follows the adapter.
        assertFalse(listener.last().ret.getJSONObject("data").getBoolean("enabled"));
        host.act("bluetooth on");
        assertTrue(listener.last().ret.getJSONObject("data").getBoolean("enabled"));
        assertTrue(call("removeBluetoothStateChangedListener", "{}").interrupted());
        host.act("bluetooth off");
        // The off event after removal adds no answer, leaving the two from before.
        assertEquals(2, listener.answers.size());
    }

    @Test
    public void startScanTakesADurationAndRefusesABadType() throws Exception {
        assertEquals(0, code(call("startScan", "{\"searchDuration\":1000}").last()));
        // searchType 5 is refused with 11004, while a plain duration is accepted.
        assertEquals(11004, code(call("startScan", "{\"searchType\":5}").last()));
    }

    @Test
    public void onScanResultReportsTheLockUntilStopScan() throws Exception {
        // The scan must run long enough for onScanResult to see the simulated lock.
        call("startScan", "{\"searchDuration\":5000}");
        Host.Call results = call("onScanResult", "{}");
        JSONObject found = results.last().ret;
        assertEquals(ChLock.BLEMAC, found.getString("blemac"));
        assertEquals(ChLock.NAME, found.getString("deviceName"));
        assertEquals(0, code(call("stopScan", "{}").last()));
        // stopScan also ends the open onScanResult call.
        assertTrue(results.interrupted());
    }

    @Test
    public void onScanResultTakesALockAdvertisingNoScanRecord() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bare = adapter.getRemoteDevice("7C:01:0A:00:77:88");
        shadowOf(bare).setName("xiaolan-7788");
        // The result carries a null scan record and an RSSI of -70.
        ScanResult result = new ScanResult(bare, null, -70, SystemClock.elapsedRealtimeNanos());
        // Two seconds, so the result delivered one second in falls inside the scan.
        call("startScan", "{\"searchDuration\":2000}");
        // the radio hands it in a second into the scan, on its own thread
        Thread radio = new Thread(() -> {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            // Walks a copy of the registered callbacks, so the loop is not disturbed if the scan
            // adds or removes one while results are delivered.
            for (ScanCallback scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        });
        radio.start();
        Host.Call results = call("onScanResult", "{}");
        // join makes sure the result was delivered before the answers are checked.
        radio.join();
        boolean heard = false;
        // Answers may also hold the simulated lock, so one match is enough; the blemac is the
        // address with its colons dropped, 7C:01:0A:00:77:88 becoming 7C010A007788, and the null
        // record comes back as an empty scanRecord.
        for (Host.Answer answer : results.answers) {
            heard |= "7C010A007788".equals(answer.ret.getString("blemac")) && answer.ret.getString("scanRecord").isEmpty();
        }
        assertTrue(heard);
    }

    @Test
    public void connectingWithBluetoothOffTellsTheCaller() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        // BleManager is driven directly, without the module, and needs the application before
        // connect.
        BleManager.init(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous callback record the status.
        int[] reason = {0};
        BleManager.getInstance().connect(adapter.getRemoteDevice("7C:01:0A:12:34:56"), new OnConnectResultCallback() {
            @Override
            public void onConnected(String address) {
            }

            @Override
            public void onConnectTimeout(String address) {
            }

            @Override
            public void onDisconnected(String address, int status) {
                reason[0] = status;
            }
        });
        // The check runs right after connect returns, so the disconnect with status 10000 must be
        // reported during the call itself.
        assertEquals(10000, reason[0]);
    }

    @Test
    public void openLocationSettingsShowsTheSettings() throws Exception {
        assertTrue(call("openLocationSettings", "{}").interrupted());
        // The call opens the location settings screen, seen as the next activity started from the
        // host's activity.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
    }

    @Test
    public void requestPermissionsAsksForThePermission() throws Exception {
        call("requestPermissions", "{\"requestCode\":7,\"permission\":\"android.permission.CAMERA\"}");
        assertEquals(7, shadowOf(host.activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void showAlertAnswersItsButton() throws Exception {
        Host.Call alert = call("showAlert", "{\"msg\":\"hi\"}");
        assertEquals("hi", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the dialog's button answers the open call with buttonIndex 1.
        host.act("dialog press");
        assertEquals(1, alert.last().ret.getInt("buttonIndex"));
    }

    @Test
    public void createAdminMakesTheAdminOnce() throws Exception {
        JSONObject lock = createAdmin();
        assertTrue(lock.getBoolean("hasAdmin"));
        assertEquals(80, lock.getInt("battery"));
        // The simulated lock reports battery 80 and device type 0x51.
        assertEquals(0x51, lock.getInt("deviceType"));
        host.call(MODULE, "destroyLock", "{" + LOCK + "}");
        Host.Answer again = call("createAdmin", "{" + LOCK + ",\"currentMillisecond\":" + System.currentTimeMillis() + "}").last();
        // After destroyLock the lock still holds its admin, so a second createAdmin is refused
        // with 12002.
        assertEquals(12002, code(again));
    }

    @Test
    public void saveAdminKeepsTheAdmin() throws Exception {
        createAdmin();
        assertEquals(0, code(call("saveAdmin", "{" + LOCK + ",\"save\":true}").last()));
    }

    @Test
    public void loginAdminLogsInAndStaysGood() throws Exception {
        createAdmin();
        // Disconnects first, so loginAdmin has to connect again before logging in.
        call("disconnect", "{" + LOCK + "}");
        Host.Call login = call("loginAdmin", "{" + LOCK + "}");
        assertEquals(0, code(login.last()));
        assertTrue(login.last().ret.getJSONObject("data").getJSONObject("lk").getBoolean("isLoginAdmin"));
        // Nine more seconds bring no second answer, so the login is answered once and no later
        // failure follows it.
        host.pump(Duration.ofSeconds(9));
        assertEquals(1, login.answers.size());
    }

    @Test
    public void initializeLockInternalDataTakesTheRawDataAndNeedsABlemac() throws Exception {
        // The rawData from createAdmin is fed back and must come out unchanged in the lock data.
        String rawData = createAdmin().getString("rawData");
        Host.Answer answer = call("initializeLockInternalData", "{" + LOCK + ",\"rawData\":\"" + rawData + "\"}").last();
        assertEquals(0, code(answer));
        assertEquals(rawData, answer.ret.getJSONObject("data").getJSONObject("lk").getString("rawData"));
        // Without a blemac the same call is refused with 11004.
        assertEquals(11004, code(call("initializeLockInternalData", "{\"rawData\":\"" + rawData + "\"}").last()));
    }

    @Test
    public void registerConnectListenerHearsTheLinkUntilRemoved() throws Exception {
        createAdmin();
        Host.Call listener = call("registerConnectListener", "{" + LOCK + "}");
        // The listener answers at once with the current link, which is up since createAdmin.
        assertTrue(listener.last().ret.getJSONObject("data").getBoolean("isConnected"));
        call("disconnect", "{" + LOCK + "}");
        // The disconnect reaches the listener asynchronously, so time is pumped before its last
        // answer is read.
        host.pump(Duration.ofMillis(500));
        assertFalse(listener.last().ret.getJSONObject("data").getBoolean("isConnected"));
        assertTrue(call("removeConnectListener", "{" + LOCK + "}").interrupted());
        call("loginAdmin", "{" + LOCK + "}");
        // Reconnecting after removal adds no answer, so only the connected and disconnected
        // answers remain.
        assertEquals(2, listener.answers.size());
    }

    @Test
    public void getConnectStatusAndDisconnectFollowTheLink() throws Exception {
        createAdmin();
        assertTrue(call("getConnectStatus", "{" + LOCK + "}").last().ret.getJSONObject("data").getBoolean("connected"));
        assertEquals(0, code(call("disconnect", "{" + LOCK + "}").last()));
        assertFalse(call("getConnectStatus", "{" + LOCK + "}").last().ret.getJSONObject("data").getBoolean("connected"));
    }

    @Test
    public void cancelOperationAnswersAtOnce() throws Exception {
        createAdmin();
        // Succeeds with nothing in progress.
        assertEquals(0, code(call("cancelOperation", "{" + LOCK + "}").last()));
    }

    @Test
    public void destroyLockForgetsTheLock() throws Exception {
        createAdmin();
        host.timeout = Duration.ofMillis(300);
        // destroyLock sends no answer back.
        assertTrue(call("destroyLock", "{" + LOCK + "}").answers.isEmpty());
        // After that the module no longer knows the lock, and getConnectStatus is refused with
        // 11005.
        assertEquals(11005, code(call("getConnectStatus", "{" + LOCK + "}").last()));
    }
}
