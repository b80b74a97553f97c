/*
 * Abstract status listener whose public requestCode stays 0 when the no-argument constructor is
 * used.
 */
package com.ch.sdk.callback;

public abstract class EventCallback {

    public EventCallback() {
    }

    public EventCallback(int requestCode) {
        this.requestCode = requestCode;
    }

    public int requestCode;

    public abstract void callback(int status);

}
