/*
 * Resets one user id when the event fires. Each firing has the client's manager build the frame
 * from the stored address and id, carrying the reply callback, then writes it to that address.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class ResetUserEvent extends EventCallback {
          
          final String address;
          final ChSdkClient client;
          /**
           * The id is kept as a long and passed unchanged to buildResetUserCmd.
           */
          final long userId;
          final ICmdCallback callback;
          
          ResetUserEvent(ChSdkClient client, int id,
                         String address,
                         long userId,
                         ICmdCallback callback) {
               super(id);
               this.client = client;
               this.address = address;
               this.userId = userId;
               this.callback = callback;
          }
          
          @Override
          public void callback(int status) {
               // status is ignored; each firing sends a freshly built frame.
               byte[] reqData = this.client.mChManage.buildResetUserCmd(this.address,
                                                        userId,
                                                        callback);
               this.client.write(this.address, reqData);
          }
     }
