/*
 * Single-method hook that receives a LockModel together with raw bytes.
 */
package com.ch.sdk.transport;

import com.ch.sdk.lock.model.LockModel;

public interface LockModelHandler {

    void handle(LockModel lockModel, byte[] byteData);
}
