// Stand-in for the APICloud engine's web view (outside code, not shipped): it only carries the
// page's activity to the modules built over it.
package com.uzmap.pkg.uzcore;

public class UZWebView {

    private final UZAppActivity activity;

    public UZWebView(UZAppActivity activity) {
        this.activity = activity;
    }

    public UZAppActivity getContext() {
        return activity;
    }
}
