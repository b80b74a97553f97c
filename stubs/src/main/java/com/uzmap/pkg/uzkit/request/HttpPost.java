// Stand-in for the APICloud engine's HTTP client (outside code, not shipped): a form POST.
package com.uzmap.pkg.uzkit.request;

public class HttpPost {

    final String url;
    final HttpParams params;
    RequestCallback callback;

    public HttpPost(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }

    public void addCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
