/*
 * Each test launches a fresh Phone on its own temporary folder and drives it with drawer commands,
 * taps and Back. It then checks MainActivity's current fragment class, the activity on top, or the
 * text that run returns.
 */
package it.h3g.myphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.layout.backup_trasferimento.BackupFragment;
import it.h3g.myphone.layout.backup_trasferimento.BackupWizardActivity;
import it.h3g.myphone.layout.contattaci.ContattaciDialog;
import it.h3g.myphone.layout.credits.CreditsFragment;
import it.h3g.myphone.layout.credits.WebViewFragment;
import it.h3g.myphone.layout.home.HomeFragment;
import it.h3g.myphone.layout.impostazioni.SettingsFragment;
import it.h3g.myphone.start.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer (MainActivity.selectItem), Back, and Credits, driven as a person does. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The class of the fragment that MainActivity currently shows, compared by the tests with the
     * expected screen.
     */
    private Class<?> screen(Phone phone) {
        return phone.main().getCurrentFragment().getClass();
    }

    @Test
    public void backupOpensItsWizardFirstThenBackReturnsHomeAndBackOnHomeLeaves() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_backup");
        // The first visit to Backup goes through BackupWizardActivity. The second visit below
        // opens BackupFragment directly.
        assertEquals(BackupWizardActivity.class, phone.top().getClass());
        phone.run("tap skip");
        assertEquals(BackupFragment.class, screen(phone));
        phone.run("back");
        assertEquals(HomeFragment.class, screen(phone));
        // Back from Home leaves the app, and run's reply says so.
        assertTrue(phone.run("back").contains("the app moves to the background"));
        phone.run("menu drawer_backup");
        assertEquals(BackupFragment.class, screen(phone));
    }

    @Test
    public void aScreenReplacingADeeperOneIsTheCurrentOneAndHomeFromTheDrawerLeavesOnBack() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_credits");
        // The privacy page replaces Credits. A drawer choice made from that deeper page must still
        // become the current fragment, and Home chosen from the drawer must leave on Back instead
        // of returning to the earlier screens.
        phone.run("tap text_privacy_policy");
        assertEquals(WebViewFragment.class, screen(phone));
        phone.run("menu drawer_impostazioni");
        assertEquals(SettingsFragment.class, screen(phone));
        phone.run("menu drawer_home");
        assertTrue(phone.run("back").contains("the app moves to the background"));
    }

    @Test
    public void valutaAsksThenOpensTheStoreAndInfoOpensTheContactForm() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_valuta");
        // Declining the rating prompt gives an empty reply, so nothing else opens.
        assertEquals("", phone.run("button negative"));
        phone.run("menu drawer_valuta");
        assertTrue(phone.run("button positive").contains(
                "opens another app: android.intent.action.VIEW https://play.google.com/store/apps/details?id=it.h3g.myphone"));
        phone.run("back"); // from the store to the app
        phone.run("menu drawer_info");
        assertTrue(phone.dialog() instanceof ContattaciDialog);
    }

    @Test
    public void withPlayServicesTheFirstTapGoesThroughTheAdStandInsAndStillNavigates() {
        Phone phone = new Phone(storage.getRoot()).launch();
        // Set after launch so that only this tap sees Play services. It is reset in finally
        // because the field is static and would otherwise carry into later tests in the same
        // process.
        H3GApplication.PLAY_SERVICES_VERSION = 9080000;
        try {
            phone.run("menu drawer_credits");
        } finally {
            H3GApplication.PLAY_SERVICES_VERSION = 0;
        }
        // The preference records that the first-tap ad path ran, and navigation must still end on
        // Credits.
        assertTrue(Prefs.getBoolean("btf_1st_click_ad_was_shown", false));
        assertEquals(CreditsFragment.class, screen(phone));
    }

    @Test
    public void creditsShowTheVersionAndThePrivacyLinkOpensItsPage() {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_credits");
        assertTrue(phone.screen().contains("text_versione: Versione 1.0.3"));
        phone.run("tap text_privacy_policy");
        // The screen dump starts with the activity name and the page title.
        assertTrue(phone.screen().startsWith("== MainActivity: Privacy policy"));
        WebView web = (WebView) phone.visible(R.id.web_view).get(0);
        // The web view loaded the credits_url string, which Credits passes to WebViewFragment.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.credits_url), shadowOf(web).getLastLoadedUrl());
        // Back returns to Credits, so the web page was put on top of it.
        phone.run("back");
        assertEquals(CreditsFragment.class, screen(phone));
    }
}
