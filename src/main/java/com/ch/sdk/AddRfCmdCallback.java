/*
 * Parses the lock's reply to an RF card registration for an AddRfTask and cancels the model's send
 * timeout before it reports. On status 0 it reads the slot, the card id and a source flag from
 * fixed offsets in the frame. On any other status it maps the status to an SDK code and reports
 * zeroed slot and card values.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;

class AddRfCmdCallback implements ICmdCallback {
          
          final AddRfTask task;
          
          AddRfCmdCallback(AddRfTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               // Byte 4 carries the lock's status, and 0 means the card was added.
               int err = data[4] & 0xff;
               
               int slot = 0;
               long cardId = 0;
               boolean fromRf = false;
               
               // The timer is cancelled first, so a pending timeout does not also report a failure
               // for this command.
               this.task.model.removeSendTimer();
               if (err == 0) {
                    
                    // The slot is big-endian in bytes 7..8, so bytes 0x00 and 0x05 give 5.
                    slot = (data[8] & 0xff)
                            | ((data[7] & 0xff) << 8);
                    // The card id is an unsigned 32-bit big-endian value in bytes 9..12. It is
                    // widened to long, so ids at or above 0x80000000 stay positive.
                    cardId = (data[12] & 0xff)
                            | ((data[11] & 0xff) << 8)
                            | ((long) (data[10] & 0xff) << 16)
                            | ((long) (data[9] & 0xff) << 24);
                    // fromRf is true only when byte 13 equals 196.
                    fromRf = (data[13] & 0xff) == 196;
                    
               } else {
                    
                    // map the lock's status byte to an SDK error code; 4 and 5 are passed through
                    switch (err) {
                         case 4:
                         case 5:
                              break;
                         case 6:
                              err = ChErrorCode.ERROR_CODE_RF_ALREADY;
                              break;
                         case 8:
                              err = ChErrorCode.ERROR_CODE_OPERATION_TIMEOUT;
                              break;
                         case 244:
                              err = ChErrorCode.ERROR_CODE_KEY_FULL_CAPACITY;
                              break;
                         case 254:
                              err = ChErrorCode.ERROR_CODE_OPERATION_CANCEL;
                              break;
                         case 0xFF:
                              err = ChErrorCode.ERROR_CODE_DEVICE_BUSY;
                              break;
                         default:
                              err = ChErrorCode.ERROR_CODE_OPERATION_FAIL;
                              break;
                    }
               }
               
               // On failure the callback still gets slot 0, card id 0 and fromRf false beside the
               // mapped code, and statuses 4 and 5 arrive unchanged.
               ChSdkCallback.AddRfCallback callback = this.task.callback;
               if (null != callback) {
                    callback.onResult(err, slot, cardId, fromRf);
               }
          }
          
          @Override
          public void onFail(int err) {
               // A transport failure also clears the timer, then forwards its code as is.
               this.task.model.removeSendTimer();
               if (null != this.task.callback)
                    this.task.callback.onFail(err);
          }
     }
