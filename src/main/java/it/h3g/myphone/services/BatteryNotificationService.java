/*
 * Keeps an ongoing notification that shows the battery level, refreshed on each battery-changed
 * broadcast while the service runs. The static isRunning flag, set in onCreate and cleared in
 * onDestroy, lets startService and stopService skip calls when the service is already in the
 * requested state. The notification is posted and cancelled under the same id, 4.
 */
package it.h3g.myphone.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;

import it.h3g.myphone.Utility;

public class BatteryNotificationService extends Service {

    public static boolean isRunning = false;

    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the raw "level" extra, defaulting to 0 when it is absent; the scale extra is
            // not read.
            int batteryLevel = intent.getIntExtra("level", 0);
            showBatteryNotification(batteryLevel);
        }
    };

    public static void startService(Context ctx) {
        if (!isRunning) {
            Intent serviceIntent = new Intent(ctx, BatteryNotificationService.class);
            ctx.startService(serviceIntent);
        }
    }

    public static void stopService(Context ctx) {
        if (isRunning) {
            Intent serviceIntent = new Intent(ctx, BatteryNotificationService.class);
            ctx.stopService(serviceIntent);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        isRunning = true;
        super.onCreate();
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering and the notification appears without waiting for a change.
        registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        try {
            // Wrapped so that an unregister failure does not stop the notification from being
            // cancelled.
            unregisterReceiver(mBatInfoReceiver);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(4);
        super.onDestroy();
    }

    public void showBatteryNotification(int batteryLevel) {
        Notification notification = Utility.makeBattaryNotification(this, BatteryUsageService.class, batteryLevel);
        // Assigning replaces any flags the builder set, leaving only the ongoing flag.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.notify(4, notification);
    }

}
