// Stand-in for the APICloud engine's HTTP client (outside code, not shipped): what came back.
package com.uzmap.pkg.uzkit.request;

public class HttpResult {

    public int statusCode;
    public String data;
    private final String des;

    HttpResult(int statusCode, String data, String des) {
        this.statusCode = statusCode;
        this.data = data;
        this.des = des;
    }

    public boolean success() {
        return statusCode >= 200 && statusCode < 300;
    }

    public String getDes() {
        return des;
    }
}
