/*
 * Resets one slot on the model's lock as a queued action. run arms the send timeout and sends
 * through the client singleton, and ResetUserCmdCallback clears the timeout when the reply or a
 * failure arrives.
 */
package com.ch.sdk;

class ResetUserTask implements KitModel.SendAction {
          
          final int slot;
          final KitLockModel model;
          final ChSdkCallback.EditPasswordCallback callback;
          
          
          ResetUserTask(KitLockModel model, ChSdkCallback.EditPasswordCallback callback,
                        int slot) {
               this.model = model;
               this.callback = callback;
               this.slot = slot;
          }
          
          @Override
          public void run() {
               this.model.setSendTimer(this.callback);
               final ChSdkClient client = ChSdkClient.getClient();
               client.resetUser(this.model.address,
                                slot,
                                new ResetUserCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports errors that stopped the command from being sent.
               if (null != this.callback)
                    this.callback.onFail(err);
          }
     }
