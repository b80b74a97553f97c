/*
 * Removes users by flag on the model's lock as a queued action. The request is timed with the
 * model's send timer, and the reply goes to a RemoveUserCmdCallback built with this task.
 */
package com.ch.sdk;

class RemoveUserTask implements KitModel.SendAction {
          
          final int flag;
          final KitLockModel model;
          final ChSdkCallback.EditPasswordCallback callback;
          
          RemoveUserTask(KitLockModel model, ChSdkCallback.EditPasswordCallback callback,
                         int flag) {
               this.model = model;
               this.callback = callback;
               this.flag = flag;
          }
          
          @Override
          public void run() {
               // The timer is armed before sending, and a null callback arms none.
               this.model.setSendTimer(this.callback);
               final ChSdkClient client = ChSdkClient.getClient();
               client.removeUserByFlag(this.model.address,
                                       flag,
                                       new RemoveUserCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports errors that stopped the command from being sent.
               if (null != this.callback)
                    this.callback.onFail(err);
          }
     }
