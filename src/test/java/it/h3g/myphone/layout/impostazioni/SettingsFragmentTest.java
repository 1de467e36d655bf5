/*
 * Opens Settings from the drawer and checks the alarms, preferences and service that its switches
 * and pickers set. alarm looks up the scheduled alarm for an intent action in Robolectric's shadow
 * AlarmManager and gives null once that alarm is cancelled. time picks a time through the picker a
 * view opens, and today and next compute the trigger time the app is expected to set. Day toggles
 * are checked through the seven-flag strings kept in Prefs, and the place picked for Wi-Fi by
 * location through its stored address and coordinates.
 */
package it.h3g.myphone.layout.impostazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.start.Phone;

import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Settings: the Wi-Fi schedule, the maintenance reminder, battery monitoring and Wi-Fi by location. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Phone settings() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_impostazioni");
        return phone;
    }

    private static ScheduledAlarm alarm(String action) {
        // Scans the alarms still scheduled; the first whose PendingIntent wraps an intent with
        // that action is returned.
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction()))
                return a;
        return null;
    }

    /** Picks HH:MM in the time picker that the view opens. */
    private static void time(Phone phone, String view, int hour, int minute) {
        phone.run("tap " + view);
        phone.run("time " + hour + ":" + minute);
        phone.run("button positive");
    }

    private static long today(int hour, int minute) {
        // Today's date in the default time zone, with seconds and milliseconds zeroed to match a
        // minute-precise alarm.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** The next HH:MM: today's, or tomorrow's once today's has passed. */
    private static long next(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(today(hour, minute));
        // Example: at 08:00, next(7, 30) is tomorrow at 07:30, while next(22, 0) is today at
        // 22:00.
        if (c.getTimeInMillis() < System.currentTimeMillis())
            c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTimeInMillis();
    }

    @Test
    public void theWifiScheduleSetsTwoDailyAlarmsAtItsTimes() {
        Phone phone = settings();
        phone.run("tap settings_wifi_switch");
        // Turning the schedule on sets both alarms at once, before any time is picked.
        ScheduledAlarm on = alarm("it.h3g.myphone.ACTION_TURN_ON_WIFI");
        // RTC_WAKEUP wakes the device; the maintenance reminder below uses plain RTC.
        assertEquals(AlarmManager.RTC_WAKEUP, on.type);
        assertEquals(AlarmManager.INTERVAL_DAY, on.interval);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm("it.h3g.myphone.ACTION_TURN_OFF_WIFI").interval);

        time(phone, "wifi_time_start", 7, 30);
        assertEquals(next(7, 30), alarm("it.h3g.myphone.ACTION_TURN_ON_WIFI").triggerAtTime);
        // Kept to show that a refused end time leaves the off alarm where it was.
        long off = alarm("it.h3g.myphone.ACTION_TURN_OFF_WIFI").triggerAtTime;
        // The end may not equal the start: refused with a message.
        time(phone, "wifi_time_end", 7, 30);
        assertTrue(phone.screen().contains("L'ora di inizio e l'ora di fine non possono coincidere"));
        phone.run("button positive");
        assertEquals(off, alarm("it.h3g.myphone.ACTION_TURN_OFF_WIFI").triggerAtTime);
        time(phone, "wifi_time_end", 22, 0);
        assertEquals(next(22, 0), alarm("it.h3g.myphone.ACTION_TURN_OFF_WIFI").triggerAtTime);
        assertTrue(phone.screen().contains("wifi_time_end: 22:00"));

        phone.run("tap wifi_sabato");
        phone.run("tap wifi_lunedi");
        // Kept as seven space-separated flags, one per weekday; after the two taps, two of them
        // are false.
        assertEquals("false true true true true true false", Prefs.getString("wifi_week_days", null));

        phone.run("tap settings_wifi_switch");
        // Turning the switch off cancels both alarms, so neither lookup finds one.
        assertNull(alarm("it.h3g.myphone.ACTION_TURN_ON_WIFI"));
        assertNull(alarm("it.h3g.myphone.ACTION_TURN_OFF_WIFI"));
    }

    @Test
    public void theMaintenanceReminderAndBatteryMonitoringFollowTheirSwitches() {
        Phone phone = settings();
        phone.run("tap settings_manutenzione_toggle");
        phone.run("tap manutenzione_switch");
        assertEquals(AlarmManager.RTC, alarm("it.h3g.myphone.ACTION_MANUTENZIONE").type);
        time(phone, "manutenzione_time", 9, 15);
        assertEquals(next(9, 15), alarm("it.h3g.myphone.ACTION_MANUTENZIONE").triggerAtTime);
        // A time already past today first rings tomorrow, not at once.
        Calendar now = Calendar.getInstance();
        // The current hour and minute at second zero are already behind the clock, so the app must
        // not fire at once and must schedule tomorrow.
        time(phone, "manutenzione_time", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        assertTrue(alarm("it.h3g.myphone.ACTION_MANUTENZIONE").triggerAtTime > System.currentTimeMillis());
        phone.run("tap manutenzione_domenica");
        assertEquals("true true true true true false true", Prefs.getString("manutenzione_week_days", null));
        phone.run("tap manutenzione_switch");
        assertNull(alarm("it.h3g.myphone.ACTION_MANUTENZIONE"));

        phone.run("tap settings_batteria_toggle");
        phone.run("tap batteria_switch");
        assertTrue(phone.serviceRunning(BatteryUsageService.class));
        phone.run("tap batteria_switch");
        assertFalse(phone.serviceRunning(BatteryUsageService.class));
        // Turning monitoring off also stores the flag as false; the true default makes this a real
        // check.
        assertFalse(Prefs.getBoolean("batteria_toggled", true));
    }

    @Test
    public void wifiByLocationAsksForThePermissionAndKeepsThePickedPlace() {
        Phone phone = settings();
        phone.run("tap wifi_location_switch");
        phone.run("deny");
        // Denying the permission brings up a rationale alert.
        assertTrue(phone.screen(), phone.screen().contains("alertTitle: Permesso di localizzazione"));
        // Turning the switch back off goes through the permission too: after the rationale it asks again.
        phone.run("button positive");
        phone.run("deny");
        // Confirms the dialogs one by one until none is shown.
        while (phone.dialog() != null)
            phone.run("button positive");
        assertTrue(phone.screen().contains("[ ] wifi_location_switch"));

        phone.run("tap wifi_location_switch");
        phone.run("button positive");
        phone.run("allow");
        assertTrue(phone.screen().contains("[x] wifi_location_switch"));
        // The address field hands off to the Play services place autocomplete.
        assertTrue(phone.run("tap wifi_location").contains("opens another app: com.google.android.gms.location.places.ui.AUTOCOMPLETE"));
        // The command gives a place id, latitude 45.4642, longitude 9.19, and the rest as the
        // address.
        phone.run("place ChIJ1 45.4642 9.19 Via Roma 1, Milano");
        // The geofence goes through Play services, which this phone lacks: the connection fails and the app says nothing.
        phone.run("wait 300");
        assertNull(phone.dialog());
        assertTrue(phone.screen().contains("wifi_location: \"Via Roma 1, Milano\""));
        assertEquals("Via Roma 1, Milano", Prefs.getString("wifi_location_address", null));
        // Coordinates are stored as a double's raw bits in a long preference, so they are read
        // back with longBitsToDouble and compared to within 1e-9.
        assertEquals(45.4642, Double.longBitsToDouble(Prefs.getLong("wifi_location_lat", 0)), 1e-9);
        assertEquals(9.19, Double.longBitsToDouble(Prefs.getLong("wifi_location_lng", 0)), 1e-9);

        phone.run("tap wifi_location_switch");
        // Turning the feature off removes the stored address and empties the field.
        assertNull(Prefs.getString("wifi_location_address", null));
        assertTrue(phone.screen().contains("wifi_location: \"\""));
    }
}
