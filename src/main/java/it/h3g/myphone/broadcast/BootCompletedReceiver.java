/*
 * After any broadcast, this receiver starts the app-startup management service. It starts the
 * battery usage service only when the "batteria_toggled" preference is on and that service's
 * static isRunning flag is false. It starts the status-bar battery service when
 * "show_percentage_in_statusbar" is on.
 */
package it.h3g.myphone.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.services.BatteryNotificationService;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.services.ManageAppsStartupService;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        Intent managedApps = new Intent(ctx, ManageAppsStartupService.class);
        Intent cpuUsageObserver = new Intent(ctx, BatteryUsageService.class);
        ctx.startService(managedApps);
        if(Prefs.getBoolean("batteria_toggled", false)) {
            if(!BatteryUsageService.isRunning)
                ctx.startService(cpuUsageObserver);
        }
        if(Prefs.getBoolean("show_percentage_in_statusbar", false)){
            BatteryNotificationService.startService(ctx);
        }
    }
}
