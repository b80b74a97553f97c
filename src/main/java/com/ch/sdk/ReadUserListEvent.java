/*
 * Reads the lock's user list when the event fires. The client's manager builds the request from
 * the stored address and includeAdmin choice, and the frame is written to that address.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class ReadUserListEvent extends EventCallback {
          
          final String address;
          final ChSdkClient client;
          /**
           * This value is passed straight to readUserList when the frame is built.
           */
          final boolean includeAdmin;
          final ICmdCallback callback;
          
          ReadUserListEvent(ChSdkClient client, int id,
                            String address,
                            boolean includeAdmin,
                            ICmdCallback callback) {
               super(id);
               this.client = client;
               this.address = address;
               this.includeAdmin = includeAdmin;
               this.callback = callback;
          }
          
          @Override
          public void callback(int status) {
               // The callback goes into the builder so the reply can be routed; status is
               // ignored.
               byte[] reqData = this.client.mChManage.readUserList(this.address,
                                                                   this.includeAdmin,
                                                                   this.callback);
               // The frame is written to the same address used to build it.
               this.client.write(this.address, reqData);
          }
     }
