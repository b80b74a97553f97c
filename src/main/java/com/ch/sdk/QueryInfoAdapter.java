/*
 * Query-info listener used as a link in a send chain. Any result runs the next step and ignores
 * every reported field, while a failure passes its code to the next step's onError.
 */
package com.ch.sdk;

class QueryInfoAdapter implements ChSdkCallback.QueryInfoCallback {
    final KitLockModel model;
    final KitModel.SendAction next;

    QueryInfoAdapter(KitLockModel model, KitModel.SendAction next) {
        this.model = model;
        this.next = next;
    }

    @Override
    public void onFail(int code) {
        next.onError(code);
    }

    @Override
    public void onResult(int code, int mode, int level, String name, long time, boolean flag, String version, int index) {
        next.run();
    }
}
