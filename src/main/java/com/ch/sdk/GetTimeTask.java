/*
 * Reads the lock's clock by starting the model's send timeout and asking the client singleton for
 * the time. A GetTimeCmdCallback parses the reply and cancels the timeout.
 */
package com.ch.sdk;

class GetTimeTask implements KitModel.SendAction {
          
          final KitLockModel model;
          final ChSdkCallback.SetLockInfoCallback callback;
          
          GetTimeTask(KitLockModel model, ChSdkCallback.SetLockInfoCallback callback) {
               this.model = model;
               this.callback = callback;
          }
          
          @Override
          public void run() {
               model.setSendTimer(callback);
               ChSdkClient.getClient().getTime(model.address, new GetTimeCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports errors that kept the request from being sent.
               if (null != this.callback)
                    this.callback.onFail(err);
          }
     }
