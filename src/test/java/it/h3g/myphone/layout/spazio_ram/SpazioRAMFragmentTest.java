/*
 * Sets the phone's free memory, registers two running apps and one that is not running, then opens
 * Spazio RAM from the drawer. Once the loading dialog is gone, it checks the used-RAM figure and
 * that only the running apps are listed. It then closes one selected app and afterwards all the
 * rest, each time through a confirmation dialog. Every step is checked through ShadowProcess kills
 * and the rows left on screen. The waits go through `until`, which polls the screen text, because
 * the list refreshes only after the kills.
 */
package it.h3g.myphone.layout.spazio_ram;

import static it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragmentTest.texts;
import static it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragmentTest.pid;
import static it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragmentTest.until;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.Utility;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.start.ShadowAndroidProcesses;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The Spazio RAM screen, opened from the drawer, with app processes of this machine running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class SpazioRAMFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void showsMemoryAndRunningAppsAndClosesTheSelectedOnesThenAll() throws Exception {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("memory 1024");
        // `pid` reads the process id out of what the app command reports, so the kill checks can
        // refer to it.
        int mappe = pid(phone.run("app com.example.mappe Mappe running"));
        int giochi = pid(phone.run("app com.example.giochi Giochi running"));
        phone.run("app com.example.note Note");
        phone.run("menu drawer_spazio_ram");
        String screen = until(phone, s -> !s.contains("-- dialog"));
        // Host /proc/meminfo gives "MemTotal: N kB" on its first line; field 1 times 1024 is
        // bytes, e.g. 16384000 kB becomes 16777216000 bytes. The expected used RAM subtracts 1024
        // MiB, the amount set as free by "memory 1024".
        long total = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]) * 1024;
        assertEquals(asList(Utility.formatFileSize(total - 1024 * 1024 * 1024L)), texts(screen, "ramUsedTxt"));
        assertEquals(asList("Giochi", "Mappe"), texts(screen, "text_nome_applicazione"));

        // Index 1 is Mappe, given the Giochi, Mappe order asserted above.
        phone.run("tap checkBox_ram 1");
        phone.run("tap kill_selected_processes");
        // Only the part after the dialog marker is read, so the rows behind the dialog are not
        // counted.
        assertEquals(asList("Mappe"), texts(phone.screen().split("-- dialog")[1], "text_nome_applicazione"));
        phone.run("button positive");
        // Both conditions are needed; waiting only for the dialog to close could read a list still
        // showing two rows.
        screen = until(phone, s -> !s.contains("-- dialog") && texts(s, "text_nome_applicazione").size() == 1);
        assertTrue(ShadowProcess.wasKilled(mappe));
        assertFalse(ShadowProcess.wasKilled(giochi));
        assertEquals(asList("Giochi"), texts(screen, "text_nome_applicazione"));
        // it went, so it is not recorded as an app that cannot be closed
        assertFalse(Prefs.getString("unkillable_apps", "[]").contains("com.example.mappe"));

        // With one app left, closing all must offer just that app.
        phone.run("tap layout_chiudi_app_tutte");
        screen = until(phone, s -> s.contains("alertTitle: Chiudi applicazioni"));
        assertEquals(asList("Giochi"), texts(screen.split("-- dialog")[1], "text_nome_applicazione"));
        phone.run("button positive");
        screen = until(phone, s -> !s.contains("-- dialog") && texts(s, "text_nome_applicazione").isEmpty());
        assertTrue(ShadowProcess.wasKilled(giochi));
        assertEquals(asList(), texts(screen, "text_nome_applicazione"));
        // With an empty list, the same tap gets a different dialog title instead of a
        // confirmation.
        phone.run("tap layout_chiudi_app_tutte");
        assertTrue(until(phone, s -> s.contains("alertTitle: Nessuna applicazione da chiudere")).contains("alertTitle: Nessuna applicazione da chiudere"));
    }
}
