/*
 * Plays the receiving side of a phone-to-phone backup. A fresh Phone is launched and announces
 * itself, and the project's Client, started by OtherPhone.sender, sends it requests that open a
 * dialog on the phone. Every reply the sender gets lands in heard, which until's conditions poll
 * while the phone runs. The first test declines one request, then accepts a second, sends a zipped
 * backup and restores contacts, calendar, call log, a photo and two apps; the second sends a file
 * that is no archive and expects the error dialog.
 */
package it.h3g.myphone.utils;

import static it.h3g.myphone.net.OtherPhone.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.net.Client;
import it.h3g.myphone.net.OtherPhone;
import it.h3g.myphone.start.Network;
import it.h3g.myphone.start.OtherApp;
import it.h3g.myphone.start.Phone;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The receiving phone: the request dialog (MainActivity's ServerListener), declining and accepting, saving the
 * backup, and the restore (BackupUtility). The other phone is the project's own Client, in the same process.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Network.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupUtilityTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Collections.synchronizedList makes each add and contains atomic, since the sender fills this
     * list while until's conditions read it.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes("UTF-8"));
    }

    /**
     * Counts every row that the provider holds under uri; try-with-resources closes the cursor.
     */
    private int rows(Phone phone, Uri uri) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CALL_LOG); // the providers answer only then
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void declinesThenReceivesABackupAndRestoresIt() throws Exception {
        Phone phone = OtherPhone.fresh(dir.newFolder("phone")).launch();
        String said = phone.run("wait 10");
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // The announced name must carry this phone's model and its ANDROID_ID, and must not carry
        // the unknown placeholder.
        assertTrue(said, said.contains("announces 'NsdServiceBackup Robolectric|" + id + "'") && !said.contains("|unknown"));

        // This first request is declined, so its Client is not kept; the second sender below is
        // the one that carries the file.
        OtherPhone.sender(heard);
        until(phone, () -> phone.dialog() != null);
        assertEquals("Robolectric", ((TextView) phone.visible(R.id.text_nome_dispositivo).get(0)).getText().toString());
        phone.run("button negative");
        // Both the refusal and the sender's disconnect report must arrive before a new request is
        // made.
        until(phone, () -> heard.contains("no") && heard.contains("disconnected false"));

        Client client = OtherPhone.sender(heard);
        until(phone, () -> phone.dialog() != null);
        phone.run("button positive");
        until(phone, () -> heard.contains("ok true 35")); // free space and the SDK level of this phone

        File backup = dir.newFolder("backup");
        // The backup folder holds two vCards, one calendar event, one call, one photo and two
        // APKs, which match the row counts and packages checked at the end.
        write(new File(backup, "contacts/contacts.vcf"), "BEGIN:VCARD\nVERSION:3.0\nFN:Mario Rossi\nTEL:+393331112222\nEND:VCARD\n"
                + "BEGIN:VCARD\nVERSION:3.0\nFN:Anna Bianchi\nTEL:0612345678\nEND:VCARD\n");
        write(new File(backup, "calendar/calendar.csv"), "title,organizer,eventLocation,description,eventColor,dtstart,dtend,"
                + "eventTimezone,eventEndTimezone,duration,allDay,rrule,rdate,exrule,exdate,original_id,original_sync_id,"
                + "originalInstanceTime,originalAllDay,accessLevel,availability,guestsCanModify,guestsCanInviteOthers,"
                + "guestsCanSeeGuests,customAppPackage,customAppUri\nDentista,,,,,1741595400000,1741599000000,Europe/Rome,,,,,,,,,,,,,,,,,,\n");
        write(new File(backup, "call_logs/call_logs.csv"), "number,date,duration,type,new,is_read,name\n+393331112222,1741595400000,75,1,0,1,Mario\n");
        write(new File(backup, "photos/sole.png"), "png");
        new File(backup, "applications").mkdirs();
        OtherPhone.apk(new File(backup, "applications"), "it.esempio.meteo", "Meteo", 21, "LAUNCHER");
        OtherPhone.apk(new File(backup, "applications"), "it.esempio.note", "Note", 19, "LAUNCHER");
        File zip = new File(dir.newFolder("send"), "last_backup.zip");
        // FileUtility.zip packs the whole folder into the single archive that is handed to
        // beginFileTransfer.
        FileUtility.zip(backup.getPath(), zip.getPath());
        client.beginFileTransfer(zip.getPath());
        // Waiting for both the sender's sent report and a new dialog means the file has arrived
        // and the phone now offers to restore it.
        until(phone, () -> heard.contains("sent") && phone.dialog() != null);
        assertEquals("Backup ricevuto. Premi OK per ripristinarlo.", ((TextView) phone.visible(android.R.id.message).get(0)).getText().toString());

        said = phone.run("button positive");
        // The restore opens the contacts app for the vCard first, so until runs the phone until
        // that app is on top.
        said += until(phone, () -> phone.top() instanceof OtherApp);
        assertTrue(said, said.contains("contacts app: imports Mario Rossi +393331112222"));
        said += phone.run("wait 500");
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of installer lines; after half a second only one installer has opened.
        assertEquals(said, 1, said.split("package installer:", -1).length - 1); // one installer at a time
        // Back closes the app on top: the contacts app, or an installer, whose answer opens the next one.
        for (int i = 0; i < 3; i++) {
            assertFalse(phone.screen().contains("Ripristino completato"));
            said += phone.run("back") + phone.run("wait 1000");
        }
        // The three backs closed the contacts app and each installer in turn, so by now the second
        // installer has opened too.
        assertEquals(said, 2, said.split("package installer:", -1).length - 1);
        until(phone, () -> phone.screen().contains("Ripristino completato"));

        assertEquals(2, rows(phone, ContactsContract.Contacts.CONTENT_URI));
        assertEquals(1, rows(phone, CalendarContract.Events.CONTENT_URI));
        assertEquals(1, rows(phone, CallLog.Calls.CONTENT_URI));
        assertTrue(new File(BackupUtility.PICTURES_DIRECTORY_PATH, "MyPhone/sole.png").exists());
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // these two calls are the checks that both APKs were installed.
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("it.esempio.meteo", 0);
        RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("it.esempio.note", 0);
    }

    @Test
    public void aBackupThatCannotBeUnpackedIsNotReportedAsRestored() throws Exception {
        Phone phone = OtherPhone.fresh(dir.newFolder("phone")).launch();
        Client client = OtherPhone.sender(heard);
        until(phone, () -> phone.dialog() != null);
        phone.run("button positive");
        until(phone, () -> heard.contains("ok true 35"));
        File zip = new File(dir.newFolder("send"), "last_backup.zip");
        // The file is plain text, so unpacking it fails.
        write(zip, "no archive");
        client.beginFileTransfer(zip.getPath());
        until(phone, () -> heard.contains("sent") && phone.dialog() != null);
        phone.run("button positive");
        // The alert's title must name the transfer error, so a backup that failed to unpack is
        // never reported as restored.
        until(phone, () -> phone.visible(R.id.alertTitle).size() > 0);
        assertEquals("Errore durante il trasferimento", ((TextView) phone.visible(R.id.alertTitle).get(0)).getText().toString());
    }
}
