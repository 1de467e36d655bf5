/*
 * Sends the app's alarm actions and the boot broadcast through the Robolectric application, then
 * checks the notification text, the Wi-Fi state and which services were started. Week days are
 * stored as seven space-separated booleans, Monday first, and are built around today so the tests
 * pass on any weekday. Prefs and static fields are set directly before each send.
 */
package it.h3g.myphone.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.start.Phone;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarms and the boot broadcast, delivered as the phone delivers them. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The week days (Monday first) with today set as given and the other days the other way. */
    private static String weekWithToday(boolean on) {
        // Calendar numbers Sunday 1 to Saturday 7, and adding 5 modulo 7 maps Monday to 0 and
        // Sunday to 6. For example, Wednesday is 4, and (4 + 5) % 7 = 2, the third entry.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 7; i++)
            s.append(i == today ? on : !on).append(' ');
        return s.toString().trim();
    }

    private String send(String action) {
        app.sendBroadcast(new Intent(action));
        // Broadcasts are delivered later on the main looper, so idling it runs the receiver before
        // the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns only the first active notification's text, or empty when there is none.
        // cancelAll clears them all so the next send starts from nothing.
        String text = nm.getActiveNotifications().length == 0 ? ""
                : nm.getActiveNotifications()[0].getNotification().extras.getCharSequence("android.text").toString();
        nm.cancelAll();
        return text;
    }

    @Test
    public void wifiAlarmsActOnlyOnTheChosenDays() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the effect of the on alarm can be seen.
        wifi.setWifiEnabled(false);
        Prefs.putString("wifi_week_days", weekWithToday(true));
        assertEquals("Wi-Fi attivato", send("it.h3g.myphone.ACTION_TURN_ON_WIFI"));
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Wi-Fi disattivato", send("it.h3g.myphone.ACTION_TURN_OFF_WIFI"));
        assertFalse(wifi.isWifiEnabled());

        // With today switched off, the on alarm gives no notification and Wi-Fi stays off.
        Prefs.putString("wifi_week_days", weekWithToday(false));
        assertEquals("", send("it.h3g.myphone.ACTION_TURN_ON_WIFI"));
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void theMaintenanceAlarmNotifiesOnTheChosenDaysAndItsNotificationAsksToClearTheCache() {
        // A launched Phone is needed because tapping the notification opens MainActivity.
        Phone phone = new Phone(storage.getRoot()).launch();
        Prefs.putString("manutenzione_week_days", weekWithToday(false));
        assertFalse(phone.run("send it.h3g.myphone.ACTION_MANUTENZIONE").contains("notification"));
        Prefs.putString("manutenzione_week_days", weekWithToday(true));
        assertTrue(phone.run("send it.h3g.myphone.ACTION_MANUTENZIONE").contains("notification: MyPhone - È il momento di liberare spazio"));

        // Tapping the first notification brings up MainActivity with the ask_to_clear_cache
        // action, and the screen then shows the message about the app cache.
        phone.run("notification 0");
        assertTrue(phone.top() instanceof MainActivity);
        assertEquals("ask_to_clear_cache", phone.top().getIntent().getAction());
        assertTrue(phone.screen(), phone.screen().contains("message: Su questo dispositivo la cache delle app non si può svuotare"));
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        Intent i;
        // Drains the queue of started services, so each call sees only the services started since
        // the previous call.
        while ((i = shadowOf(app).getNextStartedService()) != null)
            names.add(i.getComponent().getShortClassName());
        return names;
    }

    @Test
    public void bootStartsTheServicesTheSettingsAskFor() {
        // The field is static and may be left set by other tests, so it is cleared to match a
        // fresh boot.
        BatteryUsageService.isRunning = false; // a phone that boots runs none of them yet
        send(Intent.ACTION_BOOT_COMPLETED);
        // With the default settings, only ManageAppsStartupService is started.
        assertEquals("[.services.ManageAppsStartupService]", startedServices().toString());

        // These two settings add the battery usage and battery notification services, started in
        // that order after the startup service.
        Prefs.putBoolean("batteria_toggled", true);
        Prefs.putBoolean("show_percentage_in_statusbar", true);
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals("[.services.ManageAppsStartupService, .services.BatteryUsageService, .services.BatteryNotificationService]",
                startedServices().toString());
    }
}
