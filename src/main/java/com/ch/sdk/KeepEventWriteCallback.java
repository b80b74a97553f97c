/*
 * Writes each request frame it is given, unchanged, to the one lock address fixed at construction;
 * the query command passed in is not used.
 */
package com.ch.sdk;

import com.ch.sdk.callback.KeepEventCallback;

class KeepEventWriteCallback extends KeepEventCallback {
          
          final ChSdkClient client;
          final String address;
          
          KeepEventWriteCallback(ChSdkClient client, int id, String address) {
               super(id);
               this.client = client;
               this.address = address;
          }
          
          @Override
          public void callback(int queryCmd, byte[] reqData) {
               client.write(address, reqData);
          }
          
     }
