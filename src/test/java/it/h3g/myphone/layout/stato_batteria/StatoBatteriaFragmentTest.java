/*
 * Seeds the monitoring's Realm rows with per-app CPU averages and then opens the Batteria screen.
 * It checks the level, the order of apps on both tabs and the estimated savings, and closes the
 * heavy apps through a confirmation. It then toggles the status-bar percentage notification on and
 * off. Last, it checks that with monitoring off each close row offers to turn it on. The apps are
 * registered before launch, and their rows are waited for before being overwritten. This order
 * matters: the values must be written into rows the monitoring already created.
 */
package it.h3g.myphone.layout.stato_batteria;

import static it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragmentTest.texts;
import static it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragmentTest.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.start.Processes;
import it.h3g.myphone.start.ShadowAndroidProcesses;


import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The Batteria screen, opened from the drawer, with usage that the monitoring stored. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws it: the rows are measured with real fonts
@Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class StatoBatteriaFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Must run inside an open transaction. It edits the row the monitoring created rather than
     * making one, so the row has to exist first, or findFirst gives null.
     */
    private static void stored(Realm realm, String packageName, float sinceLastCharge, float last24Hours) {
        RealmAndroidProcess p = realm.where(RealmAndroidProcess.class).equalTo("packageName", packageName).findFirst();
        p.setCpu_p_avg_total(sinceLastCharge);
        p.setCpu_p_avg_24h(last24Hours);
    }

    @Test
    public void showsLevelUsageAndSavingsClosesAppsTogglesTheStatusBarPercentageAndOffersMonitoring() {
        // Written before the Phone is built and launched, so the app reads them from its start.
        Prefs.putBoolean("batteria_toggled", true);
        Prefs.putBoolean("battery_state_asked", true);
        Phone phone = new Phone(storage.getRoot());
        // Registered before launch so that the monitoring's first sample already sees both apps.
        Processes.app(RuntimeEnvironment.getApplication(), "com.example.mappe", "Mappe running");
        Processes.app(RuntimeEnvironment.getApplication(), "com.example.giochi", "Giochi running");
        phone.launch();
        // the monitoring's first sample, 1 s after its start; then usage as the monitoring stores it in time: since
        // the last charge Mappe used more, in the last 24 hours Giochi did
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(RuntimeEnvironment.getApplication()).build());
        // At most 100 waits of 200 ms, about 20 s, ending as soon as Giochi's row appears; Giochi
        // is registered last, so its row being there is the signal that sampling has covered both
        // apps.
        for (int i = 0; i < 100 && realm.where(RealmAndroidProcess.class).equalTo("packageName", "com.example.giochi").findFirst() == null; i++)
            phone.run("wait 200");
        realm.beginTransaction();
        stored(realm, "com.example.mappe", 70, 10);
        stored(realm, "com.example.giochi", 60, 20);
        realm.commitTransaction();
        phone.run("battery 80");
        phone.run("menu drawer_batteria");
        String screen = until(phone, s -> !s.contains("Caricamento"));
        assertEquals(asList("80%"), texts(screen, "battery_perentage_txt"));
        // Tab 0 ranks by the since-last-charge value: Mappe 70 before Giochi 60.
        assertEquals(asList("Mappe", "Giochi"), texts(screen, "text_nome_applicazione"));
        // 130.0 equals 70 + 60, the sum of the since-last-charge figures stored above, and both
        // close rows show it.
        assertEquals(asList("Risparmio stimato: 130.0%", "Risparmio stimato: 130.0%"), texts(screen, "text_dettaglio_chiudi_app_[a-z_]*"));
        phone.run("tab 1");
        // Tab 1 ranks by the last-24-hours value: Giochi 20 before Mappe 10.
        assertEquals(asList("Giochi", "Mappe"), texts(phone.screen(), "text_nome_applicazione"));

        phone.run("tap layout_chiudi_app_maggior_consumo");
        assertEquals(asList("Giochi", "Mappe"), texts(phone.screen().split("-- dialog")[1], "text_nome_applicazione"));
        phone.run("button positive");
        // After both apps close, every close row reports that no saving is possible.
        screen = until(phone, s -> s.contains("Nessun risparmio possibile"));
        assertEquals(asList("Nessun risparmio possibile", "Nessun risparmio possibile"), texts(screen, "text_dettaglio_chiudi_app_[a-z_]*"));

        // the status-bar percentage
        phone.run("tap spazio_batt_barra_stato");
        NotificationManager nm = (NotificationManager) phone.main().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 4 carries the level as its title, and its small icon is the batteria_
        // resource for that level.
        Notification n = shadowOf(nm).getNotification(4);
        assertEquals("80%", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("batteria_80", phone.main().getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        // A new level updates the posted notification in place, and the second tap removes it.
        phone.run("battery 79");
        assertEquals("79%", shadowOf(nm).getNotification(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        phone.run("tap spazio_batt_barra_stato");
        assertEquals(null, shadowOf(nm).getNotification(4));

        // monitoring off: each tap on a close row offers to turn it on
        phone.run("tap spazio_batt_disattiva");
        // Run twice to show the offer comes on every tap, not only the first; "negative" must
        // leave no dialog behind.
        for (int i = 0; i < 2; i++) {
            phone.run("tap layout_chiudi_app_tutte");
            assertTrue(phone.screen().contains("alertTitle: Monitoraggio disattivato"));
            phone.run("button negative");
            assertFalse(phone.screen().contains("-- dialog"));
        }
    }
}
