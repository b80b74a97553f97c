/*
 * Handles the lock's reply for a ModifyKeyTimeTask by reading the status byte, converting it,
 * clearing the model's timeout and passing the code to the task's callback. Transport failures
 * take the onFail path, which also clears the timeout.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

/**
 * Maps the status of a password-change reply to a result code for ModifyKeyTimeTask.
 */
class EditPasswordCmdCallback2 implements ICmdCallback {
          
          final ModifyKeyTimeTask task;
          
          EditPasswordCmdCallback2(ModifyKeyTimeTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               // The status is at byte 4, and 0 means success and is forwarded as 0.
               int err = data[4] & 0xff;
               
               // map the lock's status byte to an SDK error code
               switch (err) {
                    case 0:
                         break;
                    case 1:
                         err = ChErrorCode.ERROR_CODE_ADMIN_AUTH_FAILED;
                         break;
                    case 3:
                         err = ChErrorCode.ERROR_CODE_KEY_DELETED_OR_EXPIRED;
                         break;
                    case 0xFF:
                         err = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                         break;
                    default:
                         err = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                         break;
               }
               
               // The timer is cleared after mapping but before reporting, so a pending timeout is
               // cancelled before the result goes out.
               this.task.model.removeSendTimer();
               
               if (null != this.task.callback)
                    this.task.callback.onResult(err);
          }
          
          @Override
          public void onFail(int err) {
               // A transport failure gets the same clean-up as a normal reply, then the raw code
               // is passed on.
               this.task.model.removeSendTimer();
               if (null != this.task.callback)
                    this.task.callback.onFail(err);
          }
     }
