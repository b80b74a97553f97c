/*
 * Abstract listener that holds a public requestCode, which stays 0 with the no-argument
 * constructor, and takes an int request plus raw bytes.
 */
package com.ch.sdk.callback;

public abstract class KeepEventCallback {

    public int requestCode;

    public KeepEventCallback() {
    }

    public KeepEventCallback(int requestCode){
        this.requestCode = requestCode;
    }

    public abstract void callback(int request, byte[] data);

}
