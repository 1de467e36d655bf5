/*
 * Drives a scripted Phone into the QR scanner and feeds it decoded text with the `qr` command.
 * Each test starts from scanner(), which launches the phone, opens the drawer entry and answers
 * the permission request, in that order. A link is expected to add exactly one back-stack entry
 * whose WebView loaded that URL. A vCard is written to h3g/account.vcf under the temporary storage
 * and handed to another app as text/x-vcard. Any other text is shown in a message dialog, and the
 * same text scanned again right after dismissing shows none.
 */
package it.h3g.myphone.layout.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.start.Phone;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The QR scanner, with codes held in front of the phone's camera (the start's `qr` command: several frames each). */
@RunWith(RobolectricTestRunner.class)
public class QRCodeScannerFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The launched phone must exist before the drawer command; "allow" comes after opening because
     * that is when the scanner asks.
     */
    private Phone scanner() throws Exception {
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("menu drawer_qr");
        phone.run("allow");
        return phone;
    }

    @Test
    public void aLinkOpensItsPageOnce() throws Exception {
        Phone phone = scanner();
        // Taken as a baseline so that one scan, which spans several frames, must add exactly one
        // screen rather than one per frame.
        int screens = phone.main().getFragmentManager().getBackStackEntryCount();
        phone.run("qr https://www.example.com/");
        assertEquals(screens + 1, phone.main().getFragmentManager().getBackStackEntryCount());
        WebView web = (WebView) phone.visible(R.id.web_view).get(0);
        assertEquals("https://www.example.com/", shadowOf(web).getLastLoadedUrl());
        phone.run("back");
        // After Back the scanner's barcode view is the one visible again.
        assertEquals(1, phone.visible(R.id.barcode).size());
    }

    @Test
    public void aVCardGoesToTheContactsAppAndOtherTextToADialogOnce() throws Exception {
        Phone phone = scanner();
        // The source's `\\n` passes a backslash and an n to the command, while the saved file,
        // checked next, must hold real line breaks.
        String said = phone.run("qr BEGIN:VCARD\\nVERSION:3.0\\nFN:Mario Rossi\\nTEL:+39 333 1234567\\nEND:VCARD");
        // `said` is the failure message, so a miss prints everything the phone reported.
        assertTrue(said, said.contains("opens another app: android.intent.action.VIEW file://" + storage.getRoot() + "/h3g/account.vcf type text/x-vcard"));
        assertEquals("BEGIN:VCARD\nVERSION:3.0\nFN:Mario Rossi\nTEL:+39 333 1234567\nEND:VCARD",
                new String(Files.readAllBytes(new File(storage.getRoot(), "h3g/account.vcf").toPath()), StandardCharsets.UTF_8));
        // The contacts app covers the scanner until Back; then a vCard shown again opens it again.
        phone.run("back");
        assertTrue(phone.run("qr BEGIN:VCARD\\nVERSION:3.0\\nFN:Anna Bianchi\\nEND:VCARD").contains("opens another app"));
        phone.run("back");

        phone.run("qr Buongiorno a tutti");
        assertEquals("Buongiorno a tutti", ((TextView) phone.visible(android.R.id.message).get(0)).getText().toString());
        phone.run("button positive");
        phone.run("qr Buongiorno a tutti");
        // Dismissing and scanning the same text again must not raise a second dialog, while
        // different text does.
        assertNull(phone.dialog());
        phone.run("qr Un altro testo");
        assertEquals("Un altro testo", ((TextView) phone.visible(android.R.id.message).get(0)).getText().toString());
        phone.run("button positive");
    }
}
