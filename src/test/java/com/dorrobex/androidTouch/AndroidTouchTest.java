/*
 * Tests the AndroidTouch module's touch and touchCancel calls under Robolectric, with the Host
 * harness feeding finger events and Robolectric's shadow FingerprintManager standing in for the
 * sensor. Each test starts touch, then acts on it or alters the sensor, and reads the code string
 * of the call's last answer: 9 for a good finger, 5 for a wrong one, 10 after touchCancel, and 0
 * when the sensor is missing, has no enrolled finger or reports an error. The ending cases checked
 * here also set delete on that answer.
 */
package com.dorrobex.androidTouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.fingerprint.FingerprintManager;

import com.uzmap.pkg.start.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AndroidTouchTest {

    private static final String MODULE = AndroidTouch.class.getName();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out, Duration.ofMillis(200), Duration.ofMillis(200));
    }

    private String code(Host.Call call) throws Exception {
        return call.last().ret.getString("code");
    }

    @Test
    public void touchWithAGoodFingerSucceeds() throws Exception {
        Host.Call touch = host.call(MODULE, "touch", "{}");
        host.act("finger good");
        assertEquals("9", code(touch));
    }

    @Test
    public void touchWithAWrongFingerFails() throws Exception {
        Host.Call touch = host.call(MODULE, "touch", "{}");
        host.act("finger wrong");
        assertEquals("5", code(touch));
    }

    @Test
    public void touchWithNoFingerEnrolledEnds() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // With zero enrolled fingerprints, touch answers 0 at once, before any action.
        sensor.setDefaultFingerprints(0);
        Host.Call touch = host.call(MODULE, "touch", "{}");
        assertEquals("0", code(touch));
        assertTrue(touch.last().delete);
    }

    @Test
    public void touchOnAPhoneWithoutASensorEnds() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Without detected hardware, touch ends the same way as with no fingerprints.
        sensor.setIsHardwareDetected(false);
        Host.Call touch = host.call(MODULE, "touch", "{}");
        assertEquals("0", code(touch));
        assertTrue(touch.last().delete);
    }

    @Test
    public void touchEndsWhenTheSensorGivesUp() throws Exception {
        Host.Call touch = host.call(MODULE, "touch", "{}");
        // the sensor times out, as it does when no finger comes
        FingerprintCore core = ReflectionHelpers.getField(host.module(MODULE), "mFingerprintCore");
        core.mSelfCancelled.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_TIMEOUT, "timeout");
        assertEquals("0", code(touch));
        assertEquals("timeout", touch.last().ret.getString("message"));
        assertTrue(touch.last().delete);
    }

    @Test
    public void touchCancelEndsTheTouchCall() throws Exception {
        Host.Call touch = host.call(MODULE, "touch", "{}");
        // touchCancel is a separate call whose own answer isn't checked; its effect shows on the
        // pending touch call.
        host.call(MODULE, "touchCancel", "{}");
        assertEquals("10", code(touch));
        assertTrue(touch.last().delete);
    }
}
