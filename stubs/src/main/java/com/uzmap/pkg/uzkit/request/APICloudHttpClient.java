// Stand-in for the APICloud engine's HTTP client (outside code, not shipped), over
// HttpURLConnection: each request runs on its own thread and answers on the main thread.
package com.uzmap.pkg.uzkit.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * createInstance builds one shared client and ignores its Context, and instance() gives null until
 * createInstance has run. A failed connection answers with code 0, no body and the exception text
 * as its message. Bodies for codes 400 and up are read from the error stream. Download progress is
 * posted only when the server sends a content length.
 */
public class APICloudHttpClient {

    private static APICloudHttpClient instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized APICloudHttpClient createInstance(Context context) {
        if (instance == null) {
            instance = new APICloudHttpClient();
        }
        return instance;
    }

    public static APICloudHttpClient instance() {
        return instance;
    }

    public void request(HttpPost post) {
        new Thread(() -> {
            HttpResult result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(post.url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(post.params.encoded().getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                copy(connection, body, null);
                result = new HttpResult(connection.getResponseCode(), body.toString("UTF-8"), connection.getResponseMessage());
            } catch (IOException e) {
                result = new HttpResult(0, null, e.toString());
            }
            answer(post.callback, result);
        }).start();
    }

    public void doDownload(HttpDownload download) {
        new Thread(() -> {
            HttpResult result;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(download.url).openConnection();
                File file = new File(download.savePath);
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    copy(connection, out, download.callback);
                }
                result = new HttpResult(connection.getResponseCode(), download.savePath, connection.getResponseMessage());
            } catch (IOException e) {
                result = new HttpResult(0, null, e.toString());
            }
            answer(download.callback, result);
        }).start();
    }

    private void copy(HttpURLConnection connection, OutputStream out, RequestCallback progress) throws IOException {
        long total = connection.getContentLengthLong();
        long done = 0;
        try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            byte[] buffer = new byte[8192];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null && total > 0) {
                    long at = done;
                    main.post(() -> progress.onProgress(total, at * 100.0 / total));
                }
            }
        }
    }

    private void answer(RequestCallback callback, HttpResult result) {
        if (callback != null) {
            main.post(() -> callback.onFinish(result));
        }
    }
}
