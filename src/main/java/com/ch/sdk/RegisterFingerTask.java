/*
 * Enrolls a fingerprint on the model's lock as a queued action. run arms the send timeout for the
 * callback, then asks the client singleton to send the registration with this task's index, step,
 * flag and start and end strings. The reply goes to a RegisterFingerCmdCallback given this task.
 */
package com.ch.sdk;

class RegisterFingerTask implements KitModel.SendAction {
          
          final KitLockModel model;
          final ChSdkCallback.RegisterFingerCallback callback;
          final int index;
          final int step;
          final int flag;
          final String start;
          final String end;
          final int mode;
          
          RegisterFingerTask(KitLockModel model, ChSdkCallback.RegisterFingerCallback callback,
                             int index, int step, int flag, String start, String end, int mode) {
               this.model = model;
               this.callback = callback;
               this.index = index;
               this.step = step;
               this.flag = flag;
               this.start = start;
               this.end = end;
               this.mode = mode;
          }
          
          @Override
          public void run() {
               // With a null callback no timeout is armed.
               model.setSendTimer(callback);
               // The arguments go in the order index, step, flag, start, end.
               ChSdkClient.getClient().registerFinger(model.address,
                                                      index,
                                                      step,
                                                      flag,
                                                      start,
                                                      end,
                                                      new RegisterFingerCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports errors that stopped the command from being sent.
               if (null != callback)
                    callback.onFail(err);
          }
     }
