/*
 * Tests the UIBaiduOCRModule calls under Robolectric through the Host harness, with the quiet
 * period set to 200 ms. signIn obtains a token with the key pair ak and sk. The camera and
 * card-reading calls are checked before sign-in, where they answer an error, and after it, so most
 * checks depend on signing in first. Answers carry ret and err objects, and a refused sign-in
 * fills both: status false in ret and the reason in err.msg.
 */
package com.dorrobex.baiduocr.zhaofei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.start.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UIBaiduOCRModuleTest {

    private static final String MODULE = UIBaiduOCRModule.class.getName();
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
        host.quiet = Duration.ofMillis(200);
    }

    private Host.Answer call(String method, String params) throws Exception {
        return host.call(MODULE, method, params).last();
    }

    private String signIn() throws Exception {
        return call("initAccessTokenWithAkSk", "{\"apiKey\":\"ak\",\"secretKey\":\"sk\"}").ret.getString("token");
    }

    @Test
    public void initAccessTokenWithAkSkSignsInWithTheKeys() throws Exception {
        String token = signIn();
        assertTrue(token.startsWith("24."));
        // The token depends on the keys: another secret gives another token, and a token starts
        // with 24.
        assertNotEquals(token, call("initAccessTokenWithAkSk", "{\"apiKey\":\"ak\",\"secretKey\":\"other\"}").ret.getString("token"));
        Host.Answer refused = call("initAccessTokenWithAkSk", "{\"apiKey\":\"ak\"}");
        assertFalse(refused.ret.getBoolean("status"));
        assertEquals("apiKey or secretKey is null", refused.err.getString("msg"));
    }

    @Test
    public void initAccessTokenSignsInWithTheSdksLicence() throws Exception {
        assertTrue(call("initAccessToken", "{}").ret.getBoolean("status"));
    }

    @Test
    public void initCameraNativeNeedsASignIn() throws Exception {
        // Before sign-in the camera setup is refused with the token-failure text; after it the
        // same call succeeds.
        assertEquals("授权本地质量控制token获取失败", call("initCameraNative", "{}").err.getString("msg"));
        signIn();
        assertTrue(call("initCameraNative", "{}").ret.getBoolean("status"));
    }

    @Test
    public void openIDCardReadsTheSideThatWasAskedFor() throws Exception {
        signIn();
        JSONObject front = call("openIDCard", "{}").ret;
        assertEquals("front", front.getJSONObject("data").getString("idcard_side"));
        // The photo is saved, and filePath points at a non-empty file; without isCardFront the
        // front side is read.
        assertTrue(new File(front.getString("filePath")).length() > 0);
        assertEquals("back", call("openIDCard", "{\"isCardFront\":false}").ret.getJSONObject("data").getString("idcard_side"));
    }

    @Test
    public void openBankCardReadsThePicture() throws Exception {
        Host.Answer unsigned = call("openBankCard", "{}");
        // Without a sign-in, the bank-card read answers error code 110.
        assertEquals(110, unsigned.err.getInt("code"));
        signIn();
        JSONObject data = call("openBankCard", "{}").ret.getJSONObject("data");
        // After sign-in, the read reports the picture's width as 856.
        assertEquals(856, data.getJSONObject("image_size").getInt("width"));
    }
}
