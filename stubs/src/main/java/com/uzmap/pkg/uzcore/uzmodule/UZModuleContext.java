// Stand-in for the APICloud engine's call context (outside code, not shipped): the params of one
// page call, and the way back to its callback, function(ret, err).
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import org.json.JSONObject;

public class UZModuleContext {

    /** Where the answers of a call go; the engine hands them on to the page's callback. */
    public interface Callback {
        void onAnswer(JSONObject ret, JSONObject err, boolean delete);

        void onInterrupt();
    }

    private final JSONObject params;
    private final Context context;
    private final Callback callback;

    public UZModuleContext(JSONObject params, Context context, Callback callback) {
        this.params = params;
        this.context = context;
        this.callback = callback;
    }

    public JSONObject get() {
        return params;
    }

    public Context getContext() {
        return context;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public int optInt(String name) {
        return params.optInt(name);
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public long optLong(String name) {
        return params.optLong(name);
    }

    public boolean optBoolean(String name) {
        return params.optBoolean(name);
    }

    public boolean optBoolean(String name, boolean fallback) {
        return params.optBoolean(name, fallback);
    }

    public double optDouble(String name, double fallback) {
        return params.optDouble(name, fallback);
    }

    public void success(JSONObject ret) {
        success(ret, true);
    }

    public void success(JSONObject ret, boolean delete) {
        callback.onAnswer(ret, null, delete);
    }

    public void error(JSONObject err) {
        error(null, err, true);
    }

    public void error(JSONObject err, boolean delete) {
        error(null, err, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        callback.onAnswer(ret, err, delete);
    }

    public void interrupt() {
        callback.onInterrupt();
    }
}
