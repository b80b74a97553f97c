/*
 * Sends an add-RF-card command when the event fires. It captures every argument of the command at
 * construction. On each firing it has the client's manager build the frame and writes it to the
 * lock's address, and the ICmdCallback travels with the frame so the reply can reach it.
 */
package com.ch.sdk;

import com.ch.sdk.callback.EventCallback;
import com.ch.sdk.callback.ICmdCallback;

class AddRfEvent extends EventCallback {
          
          final String address;
          final int slot, flag, mode, type;
          final long time;
          final String label;
          final ChSdkClient client;
          final ICmdCallback callback;
          
          /**
           * The id goes to EventCallback, and the other arguments are kept unchanged for
           * buildAddRfCmd.
           */
          AddRfEvent(ChSdkClient client, int id,
                     String address, long time, String label,
                     int type, int slot, int flag, int mode,
                     ICmdCallback callback) {
               super(id);
               this.client = client;
               
               this.address = address;
               this.time = time;
               this.label = label;
               this.type = type;
               this.slot = slot;
               this.flag = flag;
               this.mode = mode;
               this.callback = callback;
          }
          
          /**
           * status is ignored; the frame is rebuilt and written on every firing.
           */
          @Override
          public final void callback(int status) {
               // The frame is built here rather than in the constructor, so each firing gets its
               // own frame from the manager.
               byte[] reqData = this.client.mChManage.buildAddRfCmd(this.address, this.time,
                                                        this.label,
                                                        this.type,
                                                        this.slot,
                                                        this.flag,
                                                        this.mode,
                                                        callback);
               // The frame is sent to the same address it was built for.
               this.client.write(this.address, reqData);
          }
     }
