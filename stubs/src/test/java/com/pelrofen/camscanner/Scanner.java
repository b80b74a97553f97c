// Stand-in for the outside scanner app that CsOpenApiModule hands images to: it is installed
// under com.pelrofen.camscanner, its provider answers its open API version, and its ACTION_SCAN
// activity writes the result image (and the PDF and the original when asked for) from the source
// image, answering RESULT_OK, or result 1 with the RESPONSE_CODE of an error.
package com.pelrofen.camscanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class Scanner {

    public static final String PACKAGE = "com.pelrofen.camscanner";
    public static final String ACTION_SCAN = "com.pelrofen.camscanner.ACTION_SCAN";
    public static final float API_VERSION = 3.0f;

    public static void install(Application app) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName scan = new ComponentName(PACKAGE, ScanActivity.class.getName());
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(scan);
        IntentFilter filter = new IntentFilter(ACTION_SCAN);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(scan, filter);
        Robolectric.setupContentProvider(VersionProvider.class, "com.pelrofen.provider.CSOpenApi");
    }

    public static void uninstall(Application app) {
        shadowOf(app.getPackageManager()).deletePackage(PACKAGE);
    }

    /** Answers content://com.pelrofen.provider.CSOpenApi/version with one row. */
    public static class VersionProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (!"version".equals(uri.getLastPathSegment())) {
                return null;
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {"version"});
            cursor.addRow(new Object[] {API_VERSION});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The scan screen: checks the request, writes what it asks for, and answers. */
    public static class ScanActivity extends Activity {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            // This stub answers as soon as it is created, with no screen, and its result image is
            // the source file's bytes written unchanged; the real scanner app shows its own screen
            // for a person to work on the image before it answers.
            int code = scan(getIntent());
            if (code == 0) {
                setResult(RESULT_OK, new Intent());
            } else {
                setResult(1, new Intent().putExtra("RESPONSE_CODE", code));
            }
            finish();
        }

        private int scan(Intent request) {
            if (request.getStringExtra("app_key") == null || request.getStringExtra("app_key").isEmpty()) {
                return 4002;
            }
            if (request.getFloatExtra("api_version", 0) > API_VERSION) {
                return 5009;
            }
            Uri source = request.getParcelableExtra(Intent.EXTRA_STREAM);
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            byte[] image;
            try {
                image = Files.readAllBytes(new File(source.getPath()).toPath());
                BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
            } catch (IOException | RuntimeException e) {
                return 4006;
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return 4006;
            }
            if (!write(request.getStringExtra("scanned_image"), image)) {
                return 7001;
            }
            String pdf = request.getStringExtra("pdf_path");
            if (pdf != null && !write(pdf, pdf(image, bounds.outWidth, bounds.outHeight))) {
                return 7002;
            }
            String original = request.getStringExtra("org_image");
            if (original != null && !write(original, image)) {
                return 7003;
            }
            return 0;
        }

        private static boolean write(String path, byte[] data) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(data);
                return true;
            } catch (IOException | NullPointerException e) {
                return false;
            }
        }

        /** A one-page PDF that shows the JPEG image over the whole page. */
        private static byte[] pdf(byte[] jpeg, int width, int height) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int[] offsets = new int[6];
            String draw = "q " + width + " 0 0 " + height + " 0 0 cm /Im Do Q";
            String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "]"
                        + " /Resources << /XObject << /Im 4 0 R >> >> /Contents 5 0 R >>",
                null,
                "<< /Length " + draw.length() + " >>\nstream\n" + draw + "\nendstream",
            };
            put(out, "%PDF-1.4\n");
            for (int i = 0; i < objects.length; i++) {
                offsets[i + 1] = out.size();
                put(out, (i + 1) + " 0 obj\n");
                if (objects[i] == null) {
                    put(out, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                            + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length "
                            + jpeg.length + " >>\nstream\n");
                    out.write(jpeg, 0, jpeg.length);
                    put(out, "\nendstream");
                } else {
                    put(out, objects[i]);
                }
                put(out, "\nendobj\n");
            }
            int xref = out.size();
            put(out, "xref\n0 6\n0000000000 65535 f \n");
            for (int i = 1; i < 6; i++) {
                put(out, String.format("%010d 00000 n \n", offsets[i]));
            }
            put(out, "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
            return out.toByteArray();
        }

        private static void put(ByteArrayOutputStream out, String text) {
            out.write(text.getBytes(StandardCharsets.US_ASCII), 0, text.length());
        }
    }
}
