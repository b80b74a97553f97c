// Stand-in for the APICloud engine's module base class (outside code, not shipped): the engine
// builds a module over a web view and calls its jsmethod_<name>(UZModuleContext) methods.
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZAppActivity;
import com.uzmap.pkg.uzcore.UZWebView;

public class UZModule {

    protected UZAppActivity mContext;

    public UZModule(UZWebView webView) {
        mContext = webView.getContext();
    }

    public Context getContext() {
        return mContext;
    }

    public Context context() {
        return mContext;
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        mContext.startActivityForResult(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onClean() {
    }
}
