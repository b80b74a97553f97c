package com.ch.sdk;

/**
 * Registers an RF card in a given slot on the model's lock; the reply is decoded by
 * AddRfCmdCallback.
 */
class AddRfTask implements KitModel.SendAction {
          
          final KitLockModel model;
          final ChSdkCallback.AddRfCallback callback;
          final int slot;
          final int cardType;
          final String cardId;
          final String cardData;
          
          AddRfTask(KitLockModel model, ChSdkCallback.AddRfCallback callback,
                    int slot, int cardType, String cardId, String cardData) {
               this.model = model;
               this.callback = callback;
               this.slot = slot;
               this.cardType = cardType;
               this.cardId = cardId;
               this.cardData = cardData;
          }
          
          @Override
          public void run() {
               // Arms the default 8 s timeout for this callback before the request is sent.
               this.model.setSendTimer(callback);
               final ChSdkClient client = ChSdkClient.getClient();
               client.registerRfCard(this.model.address, this.slot,
                                     this.cardType, this.cardId, this.cardData,
                                     new AddRfCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Reports a failure to start without cancelling any timer.
               if (null != callback)
                    this.callback.onFail(err);
          }
     }
