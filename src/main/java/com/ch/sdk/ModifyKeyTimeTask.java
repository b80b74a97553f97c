/*
 * Runs one modifyKeyTime request against its model's lock address as a queued action and reports
 * errors to an EditPasswordCallback.
 */
package com.ch.sdk;

/**
 * Changes the time of the key in one slot, given its start and end; the reply is handled by
 * EditPasswordCmdCallback2.
 */
class ModifyKeyTimeTask implements KitModel.SendAction {
          
          final int slot;
          final String oldPassword, newPassword;
          final KitLockModel model;
          final ChSdkCallback.EditPasswordCallback callback;
          
          ModifyKeyTimeTask(KitLockModel model, ChSdkCallback.EditPasswordCallback callback,
                           int slot, String oldPassword, String newPassword) {
               this.model = model;
               this.callback = callback;
               this.slot = slot;
               this.oldPassword = oldPassword;
               this.newPassword = newPassword;
               
          }
          
          @Override
          public void run() {
               // A null callback leaves no timer armed; otherwise the reply handler clears the
               // timer.
               model.setSendTimer(callback);
               // slot, oldPassword and newPassword go to the client in that order.
               ChSdkClient.getClient().modifyKeyTime(model.address,
                                                     slot, oldPassword,
                                                     newPassword,
                                                     new EditPasswordCmdCallback2(this));
               
          }
          
          @Override
          public void onError(int err) {
               // Reports errors that stopped the command from being sent.
               if (null != callback)
                    this.callback.onFail(err);
          }
     }
