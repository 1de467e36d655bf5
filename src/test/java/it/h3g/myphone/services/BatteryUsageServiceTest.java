/*
 * Creates the BatteryUsageService as the phone does and reads what it writes to the default Realm.
 * The first test checks one RealmAndroidProcess per running app, with a CPU sample and averages.
 * It then checks that samples older than a day are pruned once the battery reports charging at
 * 100%. The second test seeds RealmBattery readings and checks the minutes-left estimate, stored
 * on the reading, on the RealmBattery and in a static field. Both tests share `until`, which
 * sleeps so the service's timer thread works and idles the main looper so posted tasks run. Each
 * test ends by destroying the service.
 */
package it.h3g.myphone.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.realm.RealmBattery;
import it.h3g.myphone.realm.RealmBatteryStat;
import it.h3g.myphone.realm.RealmProcessStats;
import it.h3g.myphone.start.Processes;
import it.h3g.myphone.start.ShadowAndroidProcesses;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The battery monitoring service, created as the phone creates it, with app processes of this machine running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class BatteryUsageServiceTest {

    /**
     * Milliseconds in 24 hours: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Uses the default configuration, so the rows the service writes are visible to the queries
     * here.
     */
    private final Realm realm = Realm.getInstance(new RealmConfiguration.Builder(app).build());

    /** Lets the service's timer, tasks and the main looper run until the condition holds (at most 5 s). */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms bound the wait to about 5 s.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the bound.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Null until the service has sampled that package.
     */
    private RealmAndroidProcess stored(String packageName) {
        return realm.where(RealmAndroidProcess.class).equalTo("packageName", packageName).findFirst();
    }

    @Test
    public void storesASampleOfEachRunningAppAndDeletesSamplesOlderThan24Hours() throws Exception {
        Processes.boot();
        Processes.app(app, "com.example.mappe", "Mappe running 1");
        Processes.app(app, "com.example.note", "Note running");
        ServiceController<BatteryUsageService> service = Robolectric.buildService(BatteryUsageService.class).create();
        until(() -> stored("com.example.mappe") != null && stored("com.example.note") != null);
        RealmAndroidProcess mappe = stored("com.example.mappe");
        assertEquals("Mappe", mappe.getName());
        // Just one sample so far, so the 24-hour average must equal that sample's percentage
        // exactly (delta 0).
        assertEquals(1, mappe.getRealmProcessStates().size());
        assertTrue(mappe.getCpu_p_avg_total() > 0);
        assertEquals(mappe.getRealmProcessStates().get(0).getCpu_percentage(), mappe.getCpu_p_avg_24h(), 0);

        // a sample of two days ago; then the phone is charging at 100%
        final long now = System.currentTimeMillis();
        realm.beginTransaction();
        // A sample dated two days back is attached by hand inside a transaction, since the service
        // itself only writes current ones.
        RealmProcessStats old = realm.createObject(RealmProcessStats.class);
        old.setSavedAt(now - 2 * DAY);
        mappe.getRealmProcessStates().add(old);
        realm.commitTransaction();
        Processes.battery(app, "100", "charging");
        // The wait ends only when no sample older than a day remains; the first, recent sample
        // must survive, leaving one.
        until(() -> realm.where(RealmProcessStats.class).lessThan("savedAt", now - DAY).findFirst() == null);
        assertEquals(1, mappe.getRealmProcessStates().size());
        // Destroying the service ends its timer before the next test.
        service.destroy();
        Processes.boot();
    }

    /**
     * Calls createObject, so the caller must hold an open transaction.
     */
    private RealmBatteryStat stat(int level, int minutesLeft, long at) {
        RealmBatteryStat stat = realm.createObject(RealmBatteryStat.class);
        stat.setBatteryLevel(level);
        stat.setMinutesLeft(minutesLeft);
        stat.setAtTimeMilliseconds(at);
        return stat;
    }

    @Test
    public void estimatesTheTimeLeftAsTheAverageOfTheKnownReadings() throws Exception {
        long now = System.currentTimeMillis();
        realm.beginTransaction();
        RealmBattery battery = realm.createObject(RealmBattery.class);
        // -1 minutes marks a reading with no estimate, which the average must skip.
        battery.getRealmBatteryStats().add(stat(82, -1, now - 20 * 60000));
        battery.getRealmBatteryStats().add(stat(80, 300, now - 10 * 60000));
        realm.commitTransaction();
        // Reset first so that the wait below can tell when this service has written a value.
        BatteryUsageService.batteryMinutesRemaining = -1;
        // 2% in the last 10 minutes: at that rate the 78% left last 39 * 10 = 390 minutes
        Processes.battery(app, "78", "");
        ServiceController<BatteryUsageService> service = Robolectric.buildService(BatteryUsageService.class).create();
        until(() -> BatteryUsageService.batteryMinutesRemaining != -1);
        // The reading for 78% is the third, at index 2.
        assertEquals(390, battery.getRealmBatteryStats().get(2).getMinutesLeft());
        // Average of the known readings only: (300 + 390) / 2 = 345 in integer division, the -1
        // reading left out.
        assertEquals((300 + 390) / 2, BatteryUsageService.batteryMinutesRemaining);
        assertEquals((300 + 390) / 2, battery.getAvgMinutes());
        service.destroy();
    }
}
