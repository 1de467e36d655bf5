package it.h3g.myphone.net;

import static it.h3g.myphone.net.OtherPhone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.start.Network;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.utils.FileUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Transfers that break: each side ends and tells the person, and leaving the app while the other phone is connected
 * does not block it. The phone receives; the other phone is the project's own Client, in the same process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Network.class)
public class TransferTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private Phone phone;

    /** The other phone connects and the person on this phone accepts. */
    private Client accepted() throws Exception {
        heard.clear();
        Client client = OtherPhone.sender(heard);
        until(phone, () -> phone.dialog() != null);
        phone.run("button positive");
        until(phone, () -> heard.contains("ok true 35"));
        return client;
    }

    private String dialogTitle() {
        return ((TextView) phone.visible(R.id.alertTitle).get(0)).getText().toString();
    }

    @Test
    public void aBrokenTransferEndsOnBothPhones() throws Exception {
        File storage = dir.newFolder("phone");
        phone = OtherPhone.fresh(storage).launch();

        // this phone cannot store the backup: its folder is taken by a file
        Files.write(new File(storage, "it.h3g.myphone").toPath(), new byte[] {1});
        File backup = dir.newFolder("backup");
        Files.write(new File(backup, "video.mp4").toPath(), new byte[16 << 20]); // more than the sockets hold
        File zip = new File(dir.getRoot(), "last_backup.zip");
        FileUtility.zip(backup.getPath(), zip.getPath());
        accepted().beginFileTransfer(zip.getPath());
        until(phone, () -> heard.contains("disconnected true") && phone.dialog() != null);
        assertEquals("Errore durante il trasferimento", dialogTitle());
        assertTrue(heard.toString(), !heard.contains("sent"));
        phone.run("button positive");

        // the other phone has no backup file to send (none was written)
        new File(storage, "it.h3g.myphone").delete();
        accepted().beginFileTransfer(new File(dir.getRoot(), "missing.zip").getPath());
        until(phone, () -> heard.contains("disconnected true"));
    }

    @Test
    public void leavingTheAppWhileConnectedDoesNotBlockIt() throws Exception {
        phone = OtherPhone.fresh(dir.newFolder("phone")).launch();
        final Client client = accepted();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(15000);
                client.interrupt(); // frees a blocked phone, so that the test fails instead of hanging
            } catch (InterruptedException e) {
                // the phone went on in time
            }
        });
        watchdog.start();
        long start = System.currentTimeMillis();
        phone.run("menu drawer_backup"); // the wizard covers MainActivity, which stops
        long took = System.currentTimeMillis() - start;
        watchdog.interrupt();
        assertTrue("the phone was blocked for " + took + " ms", took < 10000);
        phone.run("tap skip");
        until(phone, () -> phone.dialog() != null);
        assertEquals("Errore durante il trasferimento", dialogTitle());
    }

    @Test
    public void aSenderStoppedWhileIdleClosesItsConnection() throws Exception {
        phone = OtherPhone.fresh(dir.newFolder("phone")).launch();
        accepted().stopClientThread();
        until(phone, () -> heard.contains("disconnected true") && phone.dialog() != null);
        assertEquals("Errore durante il trasferimento", dialogTitle());
    }
}
