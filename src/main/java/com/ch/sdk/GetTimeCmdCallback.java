/*
 * Turns the lock's clock reply into a timestamp. It stores a formatted local time on the model and
 * returns the raw seconds to the GetTimeTask callback.
 */
package com.ch.sdk;

import com.ch.sdk.callback.ICmdCallback;
import com.ch.sdk.utils.Utils;

import java.util.Calendar;

class GetTimeCmdCallback implements ICmdCallback {
          
          final GetTimeTask task;
          
          GetTimeCmdCallback(GetTimeTask task) {
               this.task = task;
          }
          
          @Override
          public void callback(String address, byte[] data) {
               
               // The timer is cleared first, so the timeout is cancelled even when there is no
               // callback.
               this.task.model.removeSendTimer();
               
               // seconds since 2000, big-endian
               int sendTime = ((data[4] & 0xff) << 24)
                       | ((data[5] & 0xff) << 16)
                       | ((data[6] & 0xff) << 8)
                       | (data[7] & 0xff);
               
               // Starting from the calendar that Utils returns for 2000, adding the seconds gives
               // the lock's time; for example, 3600 moves it one hour on.
               Calendar time = Utils.getCalendarTo2000();
               time.add(Calendar.SECOND, sendTime);
               
               String timeStr = Utils.dateStringToMillisecond(time.getTimeInMillis(), "yyyy-MM-dd HH:mm:ss");
               // deviceTime is set before the null check, so the model is updated even when no
               // callback is listening.
               this.task.model.deviceTime = timeStr;
               if (null == this.task.callback) return;
               // The callback receives the seconds count, not the formatted string.
               this.task.callback.onResult(sendTime);
          }
          
          @Override
          public void onFail(int err) {
               this.task.model.removeSendTimer();
               if (null != this.task.callback)
                    this.task.callback.onFail(err);
          }
     }
