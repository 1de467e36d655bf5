/*
 * Drives Home through the Phone's commands: the facts panel, the switch between grid and list
 * mode, the screen each tile opens, and the close-apps tiles with battery monitoring off and then
 * on. screen gives the class of MainActivity's current fragment, and backToHome presses back and
 * checks that Home is current again, so each tile starts from Home. Facts that load late are
 * awaited by polling the screen text.
 */
package it.h3g.myphone.layout.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.layout.backup_trasferimento.BackupFragment;
import it.h3g.myphone.layout.backup_trasferimento.BackupWizardActivity;
import it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragment;
import it.h3g.myphone.layout.gestione_multimedia.GestioneMultimediaFragment;
import it.h3g.myphone.layout.qrcode.QRCodeScannerFragment;
import it.h3g.myphone.layout.spazio_dati.SpazioDatiFragment;
import it.h3g.myphone.layout.spazio_ram.SpazioRAMFragment;
import it.h3g.myphone.layout.stato_batteria.StatoBatteriaFragment;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.start.Phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home: the phone's facts, list mode, the tiles, and closing apps, as a person uses them. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private static Class<?> screen(Phone phone) {
        return phone.main().getCurrentFragment().getClass();
    }

    private static void backToHome(Phone phone) {
        // Calls onBackPressed directly; settle lets pending work finish before the check.
        phone.main().onBackPressed();
        phone.settle();
        assertEquals(HomeFragment.class, screen(phone));
    }

    @Test
    public void homeShowsThePhoneFacts() throws IOException {
        File dcim = new File(storage.getRoot(), "DCIM");
        dcim.mkdirs();
        // Two .jpg files and one .mp4 in DCIM, expected below as 2 foto and 1 video.
        for (String name : new String[]{"mare.jpg", "monti.jpg", "festa.mp4"})
            Files.write(new File(dcim, name).toPath(), new byte[]{1, 2, 3});
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("number +39 (333) 1234567");
        phone.run("wifi CasaRossi");
        phone.run("allow");
        // The counts arrive later: up to 50 rounds of wait 100, about 5 s, until "foto" shows.
        for (int i = 0; i < 50 && !phone.screen().contains("foto"); i++)
            phone.run("wait 100");
        String s = phone.screen();
        assertTrue(s, s.contains("osVersionTxt: Android " + Build.VERSION.RELEASE));
        assertTrue(s, s.contains("lastBackupTxt: Nessun backup effettuato"));
        assertTrue(s, s.contains("wifiStateTxt: CasaRossi"));
        // The shown number drops the +39 prefix, the brackets and the spaces.
        assertTrue(s, s.contains("phoneNumberTxt: 3331234567"));
        assertTrue(s, s.contains("txtNumPics: 2 foto"));
        assertTrue(s, s.contains("txtNumVideos: 1 video"));

        // Signal in ASU: 0-2 and 99 weak, 5-7 fair, 8-11 good, 12 and up excellent; 3-4 keep the last text.
        String[][] signal = {{"99", "debole"}, {"6", "discreto"}, {"9", "buono"}, {"12", "ottimo"}, {"4", "ottimo"}, {"2", "debole"}};
        // Order matters: the 4 entry comes right after 12, so the text it expects is ottimo, the
        // one 12 left.
        for (String[] asu : signal) {
            phone.run("signal " + asu[0]);
            assertTrue(asu[0], phone.screen().contains("signalStrengthTxt: Segnale " + asu[1]));
        }
        phone.run("wifi off");
        // With Wi-Fi off, the network name gives way to the not-connected text.
        assertTrue(phone.screen().contains("wifiStateTxt: Non connesso"));
    }

    @Test
    public void listModeShowsTheSummariesAndItsRowsOpenTheirScreens() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("battery 64");
        // action_settings toggles list mode, whose rows carry short summaries in place of the
        // tiles.
        phone.run("tap action_settings");
        String s = phone.screen();
        assertTrue(s, s.contains("list_small_text_home: Carica residua 64%"));
        assertTrue(s, s.contains("list_small_text_home: Nessun backup effettuato"));
        assertTrue(s, s.contains("list_small_text_home: 0 foto e 0 video"));
        // The grid's app count is absent in list mode.
        assertFalse(s, s.contains("txtNumOfApps"));
        // Row 2 of the list is the battery row.
        phone.run("item recycler_view_1 2");
        assertEquals(StatoBatteriaFragment.class, screen(phone));
        backToHome(phone);
        // Home comes back in grid mode; the switch goes to list and back to grid.
        assertTrue(phone.screen().contains("txtNumOfApps"));
        phone.run("tap action_settings");
        phone.run("tap action_settings");
        assertTrue(phone.screen().contains("txtNumOfApps"));
        assertFalse(phone.screen().contains("list_small_text_home"));
        // Another app covers Home in list mode: back on Home, grid mode shows and the switch goes to list.
        phone.run("tap action_settings");
        phone.run("menu drawer_valuta");
        phone.run("button positive");
        phone.run("back");
        assertTrue(phone.screen().contains("txtNumOfApps"));
        phone.run("tap action_settings");
        assertTrue(phone.screen().contains("list_small_text_home"));
    }

    @Test
    public void everyTileOpensItsScreen() {
        Phone phone = new Phone(storage.getRoot()).launch();
        // Each pair is a tile's view id and the fragment class it must open; the id goes into the
        // assertion message so a failure names the tile.
        Object[][] tiles = {{"top_layout1_clickable", QRCodeScannerFragment.class}, {"mid_layout1_1", SpazioDatiFragment.class},
                {"mid_layout1_2", SpazioRAMFragment.class}, {"mid_layout1_3", StatoBatteriaFragment.class},
                {"manage_apps_ll", GestioneApplicazioniFragment.class}, {"manage_multimedia_ll", GestioneMultimediaFragment.class}};
        for (Object[] tile : tiles) {
            phone.run("tap " + tile[0]);
            assertEquals(tile[0].toString(), tile[1], screen(phone));
            if (tile[1] == QRCodeScannerFragment.class)
                phone.run("deny"); // the camera permission the scanner asks for
            backToHome(phone);
        }
        phone.run("tap backup_and_trans_ll");
        // The backup tile opens a separate activity, not a fragment, so that activity is finished
        // by hand before going back to Home.
        assertEquals(BackupWizardActivity.class, phone.top().getClass());
        phone.top().finish();
        phone.settle();
        backToHome(phone);
        // The action-bar backup entry opens BackupFragment inside MainActivity instead.
        phone.run("tap actionBackupTrasferimento");
        assertEquals(BackupFragment.class, screen(phone));
    }

    @Test
    public void closingAppsWithMonitoringOffOffersToTurnItOn() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("tap layout_chiudi_app_tutte");
        // Monitoring starts off, so the tile asks before doing anything.
        assertTrue(phone.screen().contains("alertTitle: Monitoraggio disattivato"));
        phone.run("button negative");
        // With true as the default, this passes only if false was stored, so declining writes the
        // flag.
        assertFalse(Prefs.getBoolean("batteria_toggled", true));
        assertFalse(phone.serviceRunning(BatteryUsageService.class));

        phone.run("tap layout_chiudi_app_maggior_consumo");
        phone.run("button positive");
        // Likewise, with false as the default this proves that accepting stored true, and the
        // service is running.
        assertTrue(Prefs.getBoolean("batteria_toggled", false));
        assertTrue(phone.serviceRunning(BatteryUsageService.class));
        // Waits up to about 5 s for the monitoring alert to close before the next tap.
        for (int i = 0; i < 50 && phone.screen().contains("Monitoraggio disattivato"); i++)
            phone.run("wait 100");
        assertFalse(phone.screen().contains("Monitoraggio disattivato"));

        // Monitoring on: the tile looks for the apps to close (none runs here) behind a loading dialog.
        phone.run("tap layout_chiudi_app_tutte");
        // The search runs behind a loading dialog, so the screen is polled for an alert title.
        for (int i = 0; i < 50 && !phone.screen().contains("alertTitle"); i++)
            phone.run("wait 100");
        assertTrue(phone.screen().contains("alertTitle: Nessuna applicazione da chiudere"));
    }
}
