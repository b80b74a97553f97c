// Stand-in for the APICloud engine's part in a run (outside code): it builds each module once
// over one page activity and web view, calls jsmethod_<name>(UZModuleContext) with a call's
// JSON params, and collects every answer as the page's callback would get it.
package com.uzmap.pkg.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.fingerprint.FingerprintManager;
import android.location.LocationManager;
import android.os.Looper;

import com.pelrofen.camscanner.Scanner;
import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import devices.ChLock;
import devices.OtaServer;
import devices.SmartLock;
import devices.SmartLockWebApi;
import devices.V2Lock;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadow.api.Shadow;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Host {

    /** A stand-in device that a start line acts on as a person would: "<device> <action> ...". */
    public interface Device {
        void act(String[] words) throws Exception;
    }

    /** How long a call that keeps its callback open may stay quiet before the next call. */
    public Duration quiet = Duration.ofSeconds(3);
    /** How long a call may go without any answer. */
    public Duration timeout = Duration.ofSeconds(20);
    private static final Duration STEP = Duration.ofMillis(20);

    /** One answer: what the page's callback gets, function(ret, err), and whether it ends. */
    public static final class Answer {
        public final String call;
        public final JSONObject ret;
        public final JSONObject err;
        public final boolean delete;

        Answer(String call, JSONObject ret, JSONObject err, boolean delete) {
            this.call = call;
            // the page gets the answer as it is now; a module may go on changing its object
            this.ret = copy(ret);
            this.err = copy(err);
            this.delete = delete;
        }

        private static JSONObject copy(JSONObject json) {
            try {
                return json == null ? null : new JSONObject(json.toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String toString() {
            return call + (ret != null ? " ret=" + ret : "") + (err != null ? " err=" + err : "")
                    + (delete ? "" : " (callback kept)");
        }
    }

    /** One page call and the answers it got so far. */
    public final class Call implements UZModuleContext.Callback {
        public final String name;
        public final List<Answer> answers = new ArrayList<>();
        private boolean ended;
        private boolean interrupted;
        private long lastAnswer = System.nanoTime();
        /** The dialog on screen before the call; a new one waits for a person ("dialog press"). */
        private final AlertDialog dialogBefore = ShadowAlertDialog.getLatestAlertDialog();

        Call(String name) {
            this.name = name;
        }

        @Override
        public synchronized void onAnswer(JSONObject ret, JSONObject err, boolean delete) {
            Answer answer = new Answer(name, ret, err, delete);
            answers.add(answer);
            ended |= delete;
            lastAnswer = System.nanoTime();
            out.println(answer);
        }

        @Override
        public synchronized void onInterrupt() {
            interrupted = ended = true;
            out.println(name + " interrupted");
        }

        public synchronized boolean interrupted() {
            return interrupted;
        }

        public synchronized Answer last() {
            return answers.isEmpty() ? null : answers.get(answers.size() - 1);
        }

        private synchronized boolean settled(long started) {
            long now = System.nanoTime();
            if (ended) {
                return true;
            }
            if (answers.isEmpty()) {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null && dialog != dialogBefore && dialog.isShowing()) {
                    out.println(name + " shows a dialog: " + shadowOf(dialog).getMessage());
                    return true;
                }
                if (now - started > timeout.toNanos()) {
                    out.println(name + " no answer after " + timeout.toMillis() + " ms");
                    return true;
                }
                return false;
            }
            return now - lastAnswer > quiet.toNanos();
        }
    }

    public final UZAppActivity activity;
    private final UZWebView webView;
    private final Map<String, UZModule> modules = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final List<ShadowActivity.IntentForResult> screensAsked = new ArrayList<>();
    private final List<Activity> screensShown = new ArrayList<>();
    private final PrintStream out;
    public final SmartLock smartLock = new SmartLock();
    public final SmartLockWebApi smartLockWebApi;
    public final V2Lock v2Lock = new V2Lock();
    public final ChLock chLock = new ChLock();
    public final OtaServer otaServer;
    /** The devices and servers of the host before this one, gone with it. */
    private static Runnable previous;

    public Host(PrintStream out) throws java.io.IOException, ReflectiveOperationException {
        this.out = out;
        if (previous != null) {
            previous.run();
        }
        freshProcess();
        Application app = RuntimeEnvironment.getApplication();
        // what the app's manifest asks for, granted as at install
        shadowOf(app).grantPermissions(Manifest.permission.USE_FINGERPRINT, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        devices.put("bluetooth", words -> {
            boolean on = "on".equals(words[1]);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE,
                    on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        });
        smartLock.install("SmartLock");
        devices.put("smartlock", smartLock::act);
        v2Lock.install(V2Lock.NAME);
        devices.put("v2lock", v2Lock::act);
        chLock.install(ChLock.NAME);
        devices.put("chlock", chLock::act);
        smartLockWebApi = new SmartLockWebApi();
        otaServer = new OtaServer();
        // OtaTool's setting for its server: this machine's stand-in
        System.setProperty("ota.host", otaServer.url());
        previous = () -> {
            otaServer.stop();
            smartLock.shutdown();
            v2Lock.shutdown();
            chLock.shutdown();
            smartLockWebApi.stop();
        };
        activity = Robolectric.buildActivity(UZAppActivity.class).setup().get();
        webView = new UZWebView(activity);
        Scanner.install(app);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        devices.put("dialog", words -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog == null || !dialog.isShowing()) {
                throw new IllegalStateException("no dialog on screen");
            }
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        });
        devices.put("finger", words -> {
            if ("good".equals(words[1])) {
                sensor.authenticationSucceeds();
            } else {
                sensor.authenticationFails();
            }
        });
    }

    /** A host whose calls wait quiet for more answers, and timeout for a first one. */
    public Host(PrintStream out, Duration quiet, Duration timeout) throws java.io.IOException, ReflectiveOperationException {
        this(out);
        this.quiet = quiet;
        this.timeout = timeout;
    }

    /** A Host is a new app process: the lock SDKs' singletons start anew. */
    private static void freshProcess() throws ReflectiveOperationException {
        String[][] singletons = {{"app.ble.BleManager", "instance"}, {"com.ch.sdk.ChSdkClient", "mClient"},
            {"com.ch.sdk.ChSdkClient", "mContext"}, {"com.dorrobex.module.KitLockManager", "mClient"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Class.forName("app.ble.BleManager").getField("scanBeforeConnect").setBoolean(null, true);
    }

    /** Acts on a stand-in device, then lets the answers it brings come in. */
    public void act(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        Device device = devices.get(words[0]);
        if (device == null) {
            throw new IllegalArgumentException("no such device: " + words[0]);
        }
        device.act(words);
        pump(quiet);
    }

    public UZModule module(String className) throws ReflectiveOperationException {
        UZModule module = modules.get(className);
        if (module == null) {
            module = (UZModule) Class.forName(className).getConstructor(UZWebView.class).newInstance(webView);
            modules.put(className, module);
        }
        return module;
    }

    /** Calls jsmethod_<method> and waits until its callback ends, stays quiet, or times out. */
    public Call call(String className, String method, String params) throws Exception {
        UZModule module = module(className);
        Call call = new Call(module.getClass().getSimpleName() + "." + method);
        params = params == null || params.isEmpty() ? "{}" : params.replace("${webapi}", smartLockWebApi.url())
                .replace("${now}", String.valueOf(System.currentTimeMillis()));
        JSONObject json = new JSONObject(params);
        try {
            module.getClass().getMethod("jsmethod_" + method, UZModuleContext.class)
                    .invoke(module, new UZModuleContext(json, activity, call));
        } catch (InvocationTargetException e) {
            out.println(call.name + " threw " + e.getCause());
            return call;
        }
        long started = System.nanoTime();
        while (!call.settled(started)) {
            pump(STEP);
        }
        return call;
    }

    /** Lets the page's main thread and its clock run for a while, as the engine would. */
    public void pump(Duration time) throws ClassNotFoundException {
        for (long left = time.toMillis(); left > 0; left -= STEP.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            showScreens();
            try {
                Thread.sleep(STEP.toMillis());
            } catch (InterruptedException e) {
                // a module may interrupt the page's thread; the page goes on
            }
        }
    }

    /**
     * The system's part: shows each screen a module asked for with startActivityForResult, and
     * hands its result back to the page's activity once it finishes. A screen that no app here
     * offers is never shown.
     */
    private void showScreens() throws ClassNotFoundException {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            Intent intent = asked.intent;
            String screen = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
            ResolveInfo info = activity.getPackageManager().resolveActivity(intent, 0);
            if (screen == null && info != null) {
                screen = info.activityInfo.name;
            }
            if (screen != null) {
                screensAsked.add(asked);
                screensShown.add(Robolectric.buildActivity(
                        Class.forName(screen).asSubclass(Activity.class), new Intent(intent)).setup().get());
            }
        }
        for (int i = 0; i < screensShown.size(); i++) {
            Activity shown = screensShown.get(i);
            if (shown.isFinishing()) {
                shadowOf(activity).receiveResult(screensAsked.remove(i).intent,
                        shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
                screensShown.remove(i--);
            }
        }
    }

    /** Ends the page: each module gets onClean(). */
    public void clean() throws ReflectiveOperationException {
        for (UZModule module : modules.values()) {
            java.lang.reflect.Method onClean = UZModule.class.getDeclaredMethod("onClean");
            onClean.setAccessible(true);
            onClean.invoke(module);
        }
    }
}
