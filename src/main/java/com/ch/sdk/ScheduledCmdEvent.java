/*
 * Sends a scheduled command when the event fires. It has the client's manager build a frame from
 * the stored address and password, carrying the reply callback, and writes that frame to the
 * address.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class ScheduledCmdEvent extends EventCallback {
          
          final ChSdkClient client;
          final String address, password;
          final ICmdCallback callback;
          
          /**
           * The id goes to EventCallback, and the other values are only read when the event fires.
           */
          ScheduledCmdEvent(ChSdkClient client, int id,
                            String address, String password, ICmdCallback callback) {
               super(id);
               this.client = client;
               this.address = address;
               this.password = password;
               this.callback = callback;
          }
          
          @Override
          public final void callback(int status) {
               
               // The callback is passed to the builder so the reply can be sent back to the
               // caller; status is ignored.
               byte[] reqData = this.client.mChManage.buildScheduledCmd(this.address,
                                                        this.password,
                                                        this.callback);
               // Each firing makes one write with a newly built frame.
               this.client.write(this.address, reqData);
               
          }
     }
