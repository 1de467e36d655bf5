/*
 * Installs three apps through the Phone's commands, opens the app manager, and checks its two sort
 * orders, row expansion, the auto-start ban and uninstalling. Screen text is read back by regex.
 * Process ids come from the Phone's replies, so ShadowProcess can tell which processes were
 * killed. The ban is stored in shared preferences, then ManageAppsStartupService.onComplete is
 * called directly with the running processes, and the main looper is idled until the banned
 * process dies. Several steps poll because the screen changes through delayed work.
 */
package it.h3g.myphone.layout.gestione_applicazioni;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jaredrummler.android.processes.AndroidProcesses;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.gestione_applicazioni.adapters.ManageAppsRecyclerAdapter;
import it.h3g.myphone.services.ManageAppsStartupService;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.start.ShadowAndroidProcesses;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

/** The App screen, opened from the drawer, with apps installed on the phone, some running. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class GestioneApplicazioniFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Collects, in screen order, the text after "id: " on each indented line for that id; the (?m)
     * flag makes ^ and $ match at each line.
     */
    public static List<String> texts(String screen, String id) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^\\s+" + id + ": (.*)$").matcher(screen);
        while (m.find())
            found.add(m.group(1));
        return found;
    }

    public static int pid(String said) {
        // Keeps only the digits after "running as pid"; a reply without that phrase leaves text
        // that parseInt rejects with NumberFormatException.
        return Integer.parseInt(said.replaceAll("(?s).*running as pid (\\d+).*", "$1"));
    }

    /** Lets the phone run until its screen shows what is awaited (at most 20 s); gives the screen. */
    public static String until(Phone phone, Predicate<String> awaited) {
        // 100 rounds of wait 200 give the 20 s limit; the last screen is returned even if the
        // awaited text never came.
        for (int i = 0; i < 100 && !awaited.test(phone.screen()); i++)
            phone.run("wait 200");
        return phone.screen();
    }

    @Test
    public void listsAppsByNameAndSizeExpandsRowsBansAutoStartAndUninstalls() throws Exception {
        Phone phone = new Phone(storage.getRoot()).launch();
        // Mappe starts at boot and runs, Giochi only runs, Note only starts at boot, so only Mappe
        // can be both banned and killed.
        int mappe = pid(phone.run("app com.example.mappe Mappe size 40 boot running"));
        int giochi = pid(phone.run("app com.example.giochi Giochi size 120 running"));
        phone.run("app com.example.note Note size 5 boot");
        phone.run("menu drawer_app");
        until(phone, s -> !s.contains("-- dialog"));
        // by name, then by size; MyPhone itself cannot be uninstalled nor banned
        phone.run("tab 1");
        assertEquals(asList("Giochi", "Mappe", "Note", "MyPhone"), texts(phone.screen(), "list_big_text_home"));
        phone.run("tab 0");
        assertEquals(asList("Giochi", "Mappe", "MyPhone", "Note"), texts(phone.screen(), "list_big_text_home"));
        assertEquals(3, phone.visible(R.id.delete_app_iv).size());

        phone.run("tap expandable_layout 1"); // it grows in 300 ms
        // Polls up to 50 times 100 ms for row 1's height to reach EXPANDED_HEIGHT_PX while it
        // animates.
        for (int i = 0; i < 50 && phone.visible(R.id.expandable_layout).get(1).getLayoutParams().height != ManageAppsRecyclerAdapter.EXPANDED_HEIGHT_PX; i++)
            phone.run("wait 100");
        assertEquals(ManageAppsRecyclerAdapter.EXPANDED_HEIGHT_PX, phone.visible(R.id.expandable_layout).get(1).getLayoutParams().height);

        // Mappe starts at boot: the switch off bans it, and after the next boot its process is closed
        phone.run("tap autoLaunchSwitch 1");
        // In name order row 1 is Mappe, so the banned list holds only its package.
        assertEquals(asList("com.example.mappe"), Utility.readSharedPreferences(phone.main(), Utility.SharedPrefTAG.BANNED_APP_LIST,
                Utility.fastType(Utility.H3G_Type.STRING_ARRAY_LIST)));
        phone.run("tab 1"); // the other tabs show it off too
        // The pattern requires that the first checkbox after Mappe's title, with no "[" in
        // between, be unchecked.
        assertTrue(phone.screen(), phone.screen().matches("(?s).*list_big_text_home: Mappe\n[^\\[]*\\[ \\] autoLaunchSwitch.*"));
        phone.run("tab 0");
        ManageAppsStartupService service = Robolectric.buildService(ManageAppsStartupService.class).create().get();
        service.onComplete(AndroidProcesses.getRunningAppProcesses(), 123); // as its loader does, 40 s after the boot
        // The kill can happen in posted work, so each round sleeps 20 ms and idles the main
        // looper, up to 250 rounds, about 5 s.
        for (int i = 0; i < 250 && !ShadowProcess.wasKilled(mappe); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowProcess.wasKilled(mappe));
        // Giochi was running but never banned, so it must survive.
        assertFalse(ShadowProcess.wasKilled(giochi));

        // MyPhone has no delete icon, so in name order icon 2 belongs to Note, not to MyPhone at
        // row 2.
        assertTrue(phone.run("tap delete_app_iv 2").contains("opens another app: android.intent.action.UNINSTALL_PACKAGE package:com.example.note"));
        phone.run("uninstall ok");
        // Waits until the uninstall dialog is gone and Note has left the list.
        String screen = until(phone, s -> !s.contains("-- dialog") && !s.contains("Note"));
        assertEquals(asList("Giochi", "Mappe", "MyPhone"), texts(screen, "list_big_text_home"));
    }
}
