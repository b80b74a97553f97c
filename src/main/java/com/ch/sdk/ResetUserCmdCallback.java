/*
 * Handles the lock's reply to a ResetUserTask. On success with a byte 5 of 1 or 2 it hands the
 * frame to the model, then it maps the status, clears the timeout and reports the code.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class ResetUserCmdCallback implements ICmdCallback {
          
          final ResetUserTask task;
          
          ResetUserCmdCallback(ResetUserTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               int err = data[4] & 0xff;
               
               // The model sees the frame only when the status is 0 and byte 5 is 1 or 2, but
               // every reply still reaches the callback.
               if (err == 0 &&
                       (data[5] == 1 || data[5] == 2)) {
                    this.task.model.handleDataResponse(err, data);
               }
               
               // map the lock's status byte to an SDK error code
               switch (err) {
                    case 0:
                         break;
                    case 0xFF:
                         err = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                         break;
                    default:
                         err = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                         break;
               }
               
               // The timer is cleared after the model has handled the frame and before the caller
               // is told.
               this.task.model.removeSendTimer();
               
               if (null != this.task.callback)
                    this.task.callback.onResult(err);
               
          }
          
          @Override
          public void onFail(int err) {
               // Transport failures skip the model, clear the timer and forward the code.
               this.task.model.removeSendTimer();
               if (null != this.task.callback)
                    this.task.callback.onFail(err);
          }
     }
