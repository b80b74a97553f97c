/*
 * Adds no members; it only gives ICmdCallback's reply and onFail hooks their own type.
 */
package com.ch.sdk.callback;

public interface SyncTimeCallbackI extends ICmdCallback {
}
