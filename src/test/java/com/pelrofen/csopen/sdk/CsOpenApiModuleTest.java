/*
 * Drives the CamScanner module through a Host harness under Robolectric, one JSON call at a time,
 * and checks the JSON each call answers with. Each test gets a fresh Host and a fresh temp folder
 * from setUp. answer() keeps only the ret of a call's last answer, and scan() builds scanImage
 * params from a source path, an output image in that folder and any extra fields. The expected
 * codes sort the outcomes: 6000 for a finished scan, 6001 for a back-out, 6002 for a call without
 * auth or without a readable source, 6003 when no usable scanner is present, and the scanner's own
 * code otherwise.
 */
package com.pelrofen.csopen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;

import com.pelrofen.camscanner.Scanner;
import com.uzmap.pkg.start.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CsOpenApiModuleTest {

    /**
     * The module is addressed by its class name in every host.call.
     */
    private static final String MODULE = CsOpenApiModule.class.getName();
    private Host host;
    private File out;

    @Before
    public void setUp() throws Exception {
        host = new Host(System.out);
        host.timeout = Duration.ofSeconds(2);
        // A new folder per test means a page.jpg or page.pdf found there can only come from this
        // test's own scan.
        out = Files.createTempDirectory("scan").toFile();
    }

    private JSONObject answer(String method, String params) throws Exception {
        return host.call(MODULE, method, params).last().ret;
    }

    private String scan(String source, String extra) {
        // extra must be empty or start with a comma, because it is pasted straight after the
        // result_img_path field; for example ",\"api_version\":9" gives
        // {...,"result_img_path":".../page.jpg","api_version":9}. The paths go in unescaped, so
        // they must hold no quote or backslash.
        return "{\"source_path\":\"" + source + "\",\"result_img_path\":\"" + out + "/page.jpg\"" + extra + "}";
    }

    @Test
    public void isCamScannerInstalledTellsInstalledFromNot() throws Exception {
        assertEquals(1, answer("isCamScannerInstalled", "{}").getInt("result"));
        // The same query is expected to flip from 1 to -1 once the scanner package is gone.
        Scanner.uninstall(RuntimeEnvironment.getApplication());
        assertEquals(-1, answer("isCamScannerInstalled", "{}").getInt("result"));
    }

    @Test
    public void isCamScannerAvailableAsksTheProvider() throws Exception {
        assertTrue(answer("isCamScannerAvailable", "{}").getBoolean("result"));
    }

    @Test
    public void getOpenApiVersionReadsTheProvidersVersion() throws Exception {
        assertEquals(3.0, answer("getOpenApiVersion", "{}").getDouble("result"), 0);
    }

    @Test
    public void getDownloadLinkGivesTheLink() throws Exception {
        assertTrue(answer("getDownloadLink", "{}").getString("result").endsWith("CamScanner_Lite_OpenAPI.apk"));
    }

    @Test
    public void authIsNeededBeforeAScan() throws Exception {
        assertEquals(6002, answer("scanImage", scan("calls/page.jpg", "")).getInt("error_code"));
        // The answer to auth is not checked here; only the second scan, now 6000 instead of 6002,
        // shows that auth took effect.
        host.call(MODULE, "auth", "{\"app_key\":\"k\",\"user_id\":\"u\"}");
        assertEquals(6000, answer("scanImage", scan("calls/page.jpg", "")).getInt("error_code"));
    }

    @Test
    public void scanImageWritesTheResultImageAndPdf() throws Exception {
        host.call(MODULE, "auth", "{\"app_key\":\"k\"}");
        JSONObject ret = answer("scanImage", scan("calls/page.jpg", ",\"result_pdf_path\":\"" + out + "/page.pdf\""));
        assertEquals(6000, ret.getInt("error_code"));
        // The result image is expected to hold exactly the source's bytes. ISO-8859-1 maps each
        // byte to one char, so the PDF check compares the raw header bytes against %PDF.
        assertArrayEquals(Files.readAllBytes(Paths.get("calls/page.jpg")), Files.readAllBytes(new File(out, "page.jpg").toPath()));
        assertTrue(new String(Files.readAllBytes(new File(out, "page.pdf").toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    @Test
    public void scanImageRefusesAMissingSourceAndAMissingScanner() throws Exception {
        host.call(MODULE, "auth", "{\"app_key\":\"k\"}");
        // calls/none.jpg must not exist. After auth, a missing source is still expected to give
        // 6002, the same code as a call made without auth.
        assertEquals(6002, answer("scanImage", scan("calls/none.jpg", "")).getInt("error_code"));
        Scanner.uninstall(RuntimeEnvironment.getApplication());
        assertEquals(6003, answer("scanImage", scan("calls/page.jpg", "")).getInt("error_code"));
    }

    /** Signs in, with a scanner installed that has no scan screen (an old version). */
    private void authWithNoScanScreen() throws Exception {
        host.call(MODULE, "auth", "{\"app_key\":\"k\"}");
        // Removing only the scan activity leaves the scanner package installed but with no screen
        // that a scan request can reach.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .removeActivity(new ComponentName(Scanner.PACKAGE, Scanner.ScanActivity.class.getName()));
    }

    @Test
    public void scanImageAnswersWhenTheInstalledScannerHasNoScanScreen() throws Exception {
        authWithNoScanScreen();
        // With checkActivities(true), Robolectric throws when an activity is started that nothing
        // can handle, so this test shows the module answers 6003 instead of letting that failure
        // escape.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals(6003, answer("scanImage", scan("calls/page.jpg", "")).getInt("error_code"));
    }

    @Test
    public void scanImageAnswersABackOutOfTheScanner() throws Exception {
        authWithNoScanScreen();
        // checkActivities stays off here, so the start is not refused, and the only answer this
        // call can get comes from the result handed back below.
        Host.Call scan = host.call(MODULE, "scanImage", scan("calls/page.jpg", ""));
        // the person backs out: the system hands back a cancel with no data
        shadowOf(host.activity).callOnActivityResult(1001, Activity.RESULT_CANCELED, null);
        assertEquals(6001, scan.last().ret.getInt("error_code"));
    }

    @Test
    public void scanImageAnswersTheScannersOwnErrorCode() throws Exception {
        host.call(MODULE, "auth", "{\"app_key\":\"k\"}");
        // An api_version of 9 is expected to make the scanner fail, and its own code 5009 to reach
        // the page unchanged as error_code.
        assertEquals(5009, answer("scanImage", scan("calls/page.jpg", ",\"api_version\":9")).getInt("error_code"));
    }
}
