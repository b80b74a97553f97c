/*
 * Handles the lock's reply to a RemoveUserTask by converting the status byte to a result code,
 * clearing the model's timeout and passing the code to the task's callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class RemoveUserCmdCallback implements ICmdCallback {
          
          final RemoveUserTask task;
          
          RemoveUserCmdCallback(RemoveUserTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               // The status is at byte 4.
               int err = data[4] & 0xff;
               
               // map the lock's status byte to an SDK error code; 0 and 2 are passed through
               switch (err) {
                    case 0:
                    case 2:
                         break;
                    case 1:
                         err = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
                         break;
                    case 0xFF:
                         err = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                         break;
                    default:
                         err = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                         break;
               }
               
               // The timer is cleared only after the code is known, and before the callback runs.
               this.task.model.removeSendTimer();
               
               // Status 2 reaches the callback unchanged, alongside 0 for success.
               if (null != this.task.callback)
                    this.task.callback.onResult(err);
               
               
          }
          
          @Override
          public void onFail(int err) {
               // Transport failures clear the timer too and pass their code through.
               this.task.model.removeSendTimer();
               if (null != this.task.callback)
                    this.task.callback.onFail(err);
          }
     }
