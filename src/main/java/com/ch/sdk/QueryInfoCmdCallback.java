/*
 * Collects a lock's information from a series of reply frames for one QueryInfoTask, keyed by the
 * command byte at offset 3. Frame 161 fills the battery, peripheral, firmware, admin and
 * device-type fields on the model, and frame 245 fills the vendor id. Frame 242 reports everything
 * gathered so far to the task's callback. Because 242 reads only model fields, it relies on the
 * other frames having arrived first; otherwise it reports whatever the model held before.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.utils.Utils;

class QueryInfoCmdCallback implements ICmdCallback {
          
          final QueryInfoTask task;
          
          QueryInfoCmdCallback(QueryInfoTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               KitLockModel model = this.task.model;
               
               final int cmdKey = data[3] & 0xff;
               
               // Only the last frame, 242, cancels the timer, so a lost one still ends in a timeout.
               if (cmdKey == 242) {
                    this.task.model.removeSendTimer();
               }
               
               // Every frame is logged, whatever its command byte.
               this.task.model.logMessage(Utils.byteArrayTo16StringArray(data));
               
               if (cmdKey == 161) {
                    
                    // A battery value above 100 is clamped, so a byte of 120 is stored as 100.
                    model.battery = data[4] & 0xff;
                    if (model.battery > 100) model.battery = 100;
                    
                    model.peripheral = data[5] & 0xff;
                    model.peripheralControl = data[6] & 0xff;
                    
                    // The two firmware bytes are formatted as hex, so 0x01 and 0x2A give "01.2A"
                    // and a fwVersion of 0x012A, or 298.
                    model.firmware = String.format("%02X.%02X",
                                                   data[7] & 0xff,
                                                   data[8] & 0xff);
                    model.fwVersion = (data[8] & 0xff)
                            | ((data[7] & 0xff) << 8);
                    // Any non-zero byte 11 means an admin exists. With none, isAdmin is forced
                    // false, but a true hasAdmin leaves isAdmin as it was.
                    model.hasAdmin = (data[11] != 0);
                    
                    if (!model.hasAdmin) {
                         model.isAdmin = false;
                    }
                    
                    // The admin creation time is seconds in bytes 12..15, big-endian, scaled to
                    // milliseconds and added to this base, so bytes 00 00 00 0A add 10000 ms.
                    long before = 946656000000L;
                    long admin_gen_time = (data[15] & 0xff)
                            | ((data[14] & 0xff) << 8)
                            | ((data[13] & 0xff) << 16)
                            | ((long) (data[12] & 0xff) << 24);
                    admin_gen_time *= 1000;
                    admin_gen_time += before;
                    
                    model.adminGenTime = Utils.dateStringToMillisecond(admin_gen_time, "yyyy-MM-dd HH:mm:ss");
                    model.logMessage(String.format("adminGenTime = %s , firmware= %s", model.adminGenTime, model.firmware));
                    model.deviceType = data[16] & 0xff;
                    // For this device type, byte 6 also gives the finger registration count; it is
                    // the same byte read as peripheralControl.
                    if (model.isNew8018()) {
                         model.totalFingerRegTimes = data[6] & 0xff;
                    }
                    
               } else if (cmdKey == 242) {
                    // No timeout clean-up happens here, because it was already done at the top for
                    // this same frame.
                    if (null != this.task.callback)
                         this.task.callback.onResult(model.battery,
                                                     model.peripheral,
                                                     model.peripheralControl,
                                                     model.firmware,
                                                     model.vendorID,
                                                     model.hasAdmin,
                                                     model.adminGenTime,
                                                     model.deviceType);
               } else if (cmdKey == 245) {
                    // The vendor id is unsigned big-endian in bytes 4..7, widened to long.
                    model.vendorID = ((data[7] & 0xff))
                            | ((data[6] & 0xff) << 8)
                            | ((data[5] & 0xff) << 16)
                            | ((long) (data[4] & 0xff) << 24);
               }
               
          }
          
          @Override
          public void onFail(int err) {
               // On failure the timeout is cleared and the model's failCallback delivers the code.
               this.task.model.removeSendTimer();
               this.task.model.failCallback(this.task.callback, err);
          }
     }
