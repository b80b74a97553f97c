/*
 * Reports the lock's reply to a set-info command by clearing the model's timeout, then turning the
 * status byte into a result code for the callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class SetLockInfoCmdCallback implements ICmdCallback {
          
          final KitLockModel model;
          final ChSdkCallback.SetLockInfoCallback callback;
          
          SetLockInfoCmdCallback(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback) {
               this.model = model;
               this.callback = callback;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               // The timer is cleared before the null check, so it stops even when no callback was
               // given.
               this.model.removeSendTimer();
               
               if (null == this.callback) return;
               int err = data[4] & 0xff;
               // map the lock's status byte to an SDK error code
               if (err != 0) {
                    // For example, a status of 3 is not 0xFF, so it is reported as OPERATION_FAIL.
                    if (err == 0xFF) {
                         err = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                    } else {
                         err = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                    }
               }
               this.callback.onResult(err);
          }
          
          @Override
          public void onFail(int err) {
               // Transport failures clear the timer too and pass their code through.
               this.model.removeSendTimer();
               if (null != this.callback)
                    this.callback.onFail(err);
          }
     }
