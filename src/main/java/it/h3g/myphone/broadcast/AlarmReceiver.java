/*
 * Reacts to the app's own broadcast actions: a maintenance reminder notification, Wi-Fi switched
 * on or off by geofence transitions, and Wi-Fi switched on or off by schedule. The two battery
 * actions do nothing here. The reminder and the scheduled Wi-Fi path first call buildWeekDaysArray
 * to load the day switches from preferences into the shared mWeekDaysEnabled array, then call
 * checkWeekDays with today's Calendar day. The check reads that array, so the load must come first
 * in each path.
 */
package it.h3g.myphone.broadcast;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Indexed Monday (0) to Sunday (6). Defaults to Monday–Friday on and weekend off, used when no
     * "wifi_week_days" (or, for the maintenance alarm, "manutenzione_week_days") preference is stored.
     */
    private Boolean[] mWeekDaysEnabled = {true, true, true, true, true, false, false};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d("AlarmReceiver", "onReceive: "+action);
        // The two battery actions skip every branch below, so the receiver ignores them.
        if (!action.equals("it.h3g.myphone.ACTION_BATTERY_ON") && !action.equals("it.h3g.myphone.ACTION_BATTERY_OFF")) {
            if (action.equals("it.h3g.myphone.ACTION_MANUTENZIONE")) {
                // Days switched off skip the reminder.
                buildWeekDaysArray("manutenzione_week_days");
                if (!checkWeekDays(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), mWeekDaysEnabled))
                    return;
                // The "ask_to_clear_cache" action tells MainActivity, opened from the
                // notification, to ask about clearing the cache.
                Intent resultIntent = new Intent(context, MainActivity.class);
                resultIntent.setAction("ask_to_clear_cache");
                PendingIntent pendingIntent =
                        PendingIntent.getActivity(context, 0, resultIntent, 0);
                Utility.sendNotification(context, R.string.nome_app, R.string.settings_clear_cache, pendingIntent);
            }
            else if (action.equals("it.h3g.myphone.ACTION_WIFI_LOCATION")) {
                // Events with an error are ignored, and transitions other than enter or exit, such
                // as dwell, leave Wi-Fi unchanged.
                GeofencingEvent event = GeofencingEvent.fromIntent(intent);
                if (!event.hasError()) {
                    int geofenceTransition = event.getGeofenceTransition();
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        wm.setWifiEnabled(true);
                    } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                        wm.setWifiEnabled(false);
                    }
                }
            }
            else {
                // Any remaining action reaches this path, but only the two Wi-Fi actions in the
                // switch below change anything; other actions still read the preference and then
                // stop.
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                buildWeekDaysArray("wifi_week_days");

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_WEEK);
                if (checkWeekDays(day, mWeekDaysEnabled)) {

                    switch (intent.getAction()) {
                        case "it.h3g.myphone.ACTION_TURN_ON_WIFI":
                            wm.setWifiEnabled(true);
                            Utility.sendNotificationWifiEnabled(context);
                            break;
                        case "it.h3g.myphone.ACTION_TURN_OFF_WIFI":
                            wm.setWifiEnabled(false);
                            Utility.sendNotificationWifiDisabled(context);
                            break;
                    }
                }
            }
        }

    }

    /**
     * Overwrites mWeekDaysEnabled from a space-separated preference, one token per day starting on
     * Monday. For example, "true true false true true false true" switches off Wednesday and
     * Saturday. A token counts as on only if it is exactly "true". If the preference is absent,
     * the array keeps its current values. If fewer than seven tokens are stored, the later days
     * keep their current values.
     */
    private void buildWeekDaysArray(String pref){
        String weekDays = Prefs.getString(pref, null);
        if(weekDays!= null){
            String[] dayStates = weekDays.split(" ");
            for (int i = 0; i < dayStates.length; i++) {
                mWeekDaysEnabled[i] = dayStates[i].equals("true");
            }
        }
    }

    /**
     * Maps a Calendar day constant to an array index, Monday 0 through Sunday 6. Calendar numbers
     * Sunday first, so Sunday goes to index 6. With the defaults, Saturday reads index 5 and
     * returns false. A value outside the seven days returns false.
     */
    private boolean checkWeekDays(int day, Boolean[] weekDaysEnabled){
        boolean result = false;
        switch (day){
            case Calendar.MONDAY:
                result = weekDaysEnabled[0];
                break;
            case Calendar.TUESDAY:
                result = weekDaysEnabled[1];
                break;
            case Calendar.WEDNESDAY:
                result = weekDaysEnabled[2];
                break;
            case Calendar.THURSDAY:
                result = weekDaysEnabled[3];
                break;
            case Calendar.FRIDAY:
                result = weekDaysEnabled[4];
                break;
            case Calendar.SATURDAY:
                result = weekDaysEnabled[5];
                break;
            case Calendar.SUNDAY:
                result = weekDaysEnabled[6];
                break;
        }

        return result;
    }
}
