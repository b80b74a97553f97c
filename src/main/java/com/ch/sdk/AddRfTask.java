/*
 * Registers an RF card on its model's lock as a queued action. run arms the model's send timeout
 * for the callback, then asks the client singleton to send the command. The reply goes to an
 * AddRfCmdCallback that holds this task.
 */
package com.ch.sdk;

class AddRfTask implements KitModel.SendAction {
          
          final KitLockModel model;
          final ChSdkCallback.AddRfCallback callback;
          final int index;
          final int flag;
          final String start;
          final String end;
          
          AddRfTask(KitLockModel model, ChSdkCallback.AddRfCallback callback,
                    int index, int flag, String start, String end) {
               this.model = model;
               this.callback = callback;
               this.index = index;
               this.flag = flag;
               this.start = start;
               this.end = end;
          }
          
          @Override
          public void run() {
               // The timer must start before sending, so a reply that never comes ends in a
               // timeout; a null callback starts no timer.
               this.model.setSendTimer(callback);
               final ChSdkClient client = ChSdkClient.getClient();
               client.registerRfCard(this.model.address, this.index,
                                     this.flag, this.start, this.end,
                                     new AddRfCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports a failure that stopped the command from running, and the timer is not
               // touched here.
               if (null != callback)
                    this.callback.onFail(err);
          }
     }
