/*
 * Walks through every drawer entry of MainActivity in one Robolectric run, using a Phone that is
 * driven by text commands and keeps its storage in a temporary folder. After each step, shows
 * checks the action bar title and that a view only that screen has is visible. Screens that load
 * in the background are polled with waits before they are checked. Dialogs opened on the way are
 * answered or closed, so the next menu command reaches the drawer again.
 */
package it.h3g.myphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;

import it.h3g.myphone.layout.backup_trasferimento.BackupWizardActivity;
import it.h3g.myphone.start.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * MainActivity, each screen of the drawer once its loading is done, and the contact dialog, open with their resources:
 * each shows its title and a view that only it has.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eachDrawerScreenAndTheContactDialogOpen() throws Exception {
        Phone phone = new Phone(storage.getRoot()).launch();
        // Answers the prompt shown at launch with allow, so Home can open.
        phone.run("allow");
        shows(phone, R.string.home_name, R.id.osVersionTxt);
        phone.run("menu drawer_spazio_dati");
        shows(phone, R.string.spaziodati_title, R.id.textTitoloApplicazioni);
        // The running apps come from AndroidAppProcessLoader: its result reaches AppUtility with the request code,
        // and only then the loading dialog goes.
        phone.run("menu drawer_spazio_ram");
        // Polls with up to 100 rounds of "wait 100" until the loading dialog is gone. The assert
        // below fails the test if it never goes.
        for (int i = 0; i < 100 && phone.dialog() != null; i++)
            phone.run("wait 100");
        assertEquals(null, phone.dialog());
        shows(phone, R.string.spazio_ram_title, R.id.ramTotalTxt);
        phone.run("menu drawer_batteria");
        shows(phone, R.string.stato_batteria_title, R.id.autonomia_ore_txt);
        // The battery step is followed by pressing a dialog's negative button before the next
        // drawer entry.
        phone.run("button negative");
        phone.run("menu drawer_app");
        shows(phone, R.string.gestione_apps_title, R.id.tab_layout);
        // Its tabs: WizardPagerAdapter's titles, as TabLayout.setupWithViewPager shows them.
        phone.run("menu drawer_multimedia");
        // The multimedia tabs appear only after loading, so the tab count is polled before the
        // three titles are compared in order.
        TabLayout tabs = (TabLayout) phone.visible(R.id.tabLayout).get(0);
        for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++)
            phone.run("wait 100");
        assertEquals(3, tabs.getTabCount());
        assertEquals(app.getString(R.string.gestionemultimedia_foto), tabs.getTabAt(0).getText());
        assertEquals(app.getString(R.string.gestionemultimedia_video), tabs.getTabAt(1).getText());
        assertEquals(app.getString(R.string.gestionemultimedia_audio), tabs.getTabAt(2).getText());
        shows(phone, R.string.gestione_multimedia_title, R.id.tabLayout);
        phone.run("menu drawer_qr");
        // The QR screen asks again, and allow lets it show its barcode view.
        phone.run("allow");
        shows(phone, R.string.drawer_qrcode, R.id.barcode);
        phone.run("menu drawer_backup");
        // Backup opens its wizard activity first, and skip leads on to the backup screen.
        assertTrue(phone.top() instanceof BackupWizardActivity);
        phone.run("tap skip");
        shows(phone, R.string.backuptrasferimento_title, R.id.currentPhoneNameTxt);
        phone.run("menu drawer_impostazioni");
        shows(phone, R.string.action_settings, R.id.settings_wifi_switch);
        phone.run("menu drawer_credits");
        shows(phone, R.string.credits_title, R.id.text_versione);
        phone.run("menu drawer_info");
        // Info opens a dialog instead of a screen. It is checked by its mail view and closed with
        // image_chiudi.
        assertNotNull(phone.dialog());
        assertFalse(phone.visible(R.id.text_mail).isEmpty());
        phone.run("tap image_chiudi");
        // Returns to Home last, to check that Home still shows its title and OS version when
        // reached from the drawer.
        phone.run("menu drawer_home");
        shows(phone, R.string.home_name, R.id.osVersionTxt);
    }

    /**
     * The title is read from the top activity's support action bar, so the top must be an
     * AppCompatActivity. The view check fails with the view's resource entry name as its message.
     */
    private void shows(Phone phone, int title, int view) {
        assertEquals(app.getString(title), ((AppCompatActivity) phone.top()).getSupportActionBar().getTitle());
        assertFalse(app.getResources().getResourceEntryName(view), phone.visible(view).isEmpty());
    }
}
