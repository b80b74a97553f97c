// Stand-in for the APICloud engine's HTTP client (outside code, not shipped): a file download.
package com.uzmap.pkg.uzkit.request;

public class HttpDownload {

    final String url;
    String savePath;
    RequestCallback callback;

    public HttpDownload(String url) {
        this.url = url;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void addCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
