package com.ch.sdk;

/**
 * Sends a finger-registration request for the lock held by the model, arming the shared response
 * timeout first.
 */
class RegisterFingerTask implements KitModel.SendAction {
          
          final KitLockModel model;
          final ChSdkCallback.RegisterFingerCallback callback;
          final int fingerType;
          final int fingerIndex;
          final int flags;
          final String name;
          final String description;
          final int timeoutSeconds;
          
          RegisterFingerTask(KitLockModel _model, ChSdkCallback.RegisterFingerCallback _callback,
                             int _fingerType, int _fingerIndex, int _flags, String _name, String _description, int _timeoutSeconds) {
               model = _model;
               callback = _callback;
               fingerType = _fingerType;
               fingerIndex = _fingerIndex;
               flags = _flags;
               name = _name;
               description = _description;
               timeoutSeconds = _timeoutSeconds;
          }
          
          @Override
          public void run() {
               // The timer is armed before the request goes out, so a reply that arrives at once
               // still finds a timer to cancel; with a null callback no timer is armed.
               model.setSendTimer(callback);
               ChSdkClient.getClient().registerFinger(model.address,
                                                      fingerType,
                                                      fingerIndex,
                                                      flags,
                                                      name,
                                                      description,
                                                      new RegisterFingerCmdCallback(this));
          }
          
          @Override
          public void onError(int err) {
               // Called when the task cannot be run; the error goes straight to the caller without
               // touching the send timer.
               if (null != callback)
                    callback.onFail(err);
          }
     }
