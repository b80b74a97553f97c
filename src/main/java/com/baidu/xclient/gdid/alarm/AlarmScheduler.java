/*
 * Schedules a one-shot broadcast to this app's own package after a delay given in milliseconds,
 * using AlarmManager; the constants are common delays. Each call first cancels the pending alarm
 * built from the same intent and request code, so at most one stays pending.
 */
package com.baidu.xclient.gdid.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.xclient.gdid.PackageHelper;
import com.baidu.xclient.gdid.util.ErrorLogger;

public class AlarmScheduler {
    // 1分钟
    public static long ONE_MINUTE = 1 * 60 * 1000;
    // 1小时
    public static long ONE_HOUR = 60 * 60 * 1000;
    // 1天
    public static long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * 设置alarm
     *
     * @param context
     * @param triggerTime 延迟被执行的时间。为要当前时间到下次执行的时间距离。单位为ms
     */
    public static void setAlarm(Context context, long triggerTime) {
        // A zero or negative delay returns before the cancel, so any existing alarm is left
        // untouched.
        if (triggerTime <= 0) {
            return;
        }
        try {
            AlarmManager mgr = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(AlarmAction.ACTION);
            alarmIntent.setPackage(PackageHelper.getInstance()
                    .getPackageName(context));
            PendingIntent sender = PendingIntent.getBroadcast(context, 100,
                    alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mgr.cancel(sender);
            // RTC counts wall-clock time and does not wake a sleeping device; passing ONE_HOUR
            // fires about 3,600,000 ms after now.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis()
                    + triggerTime, sender);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }
}
