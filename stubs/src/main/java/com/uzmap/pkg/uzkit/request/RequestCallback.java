// Stand-in for the APICloud engine's HTTP client (outside code, not shipped): a request's answer.
package com.uzmap.pkg.uzkit.request;

public abstract class RequestCallback {

    public abstract void onFinish(HttpResult result);

    /** A download's progress: its total size and the share done, 0 to 100. */
    public void onProgress(long total, double progress) {
    }
}
