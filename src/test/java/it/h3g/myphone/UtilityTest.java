/*
 * Checks that closing a quick alert with Back does not stop Utility.quickAlertDialog from showing
 * the next one. The second message must appear in the screen dump.
 */
package it.h3g.myphone;

import static org.junit.Assert.assertTrue;

import it.h3g.myphone.start.Phone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void aQuickAlertClosedWithBackDoesNotHideTheNextOne() {
        Phone phone = new Phone(storage.getRoot()).launch();
        Utility.quickAlertDialog(phone.main(), R.string.qr_code_dialog_title, "primo testo");
        assertTrue(phone.screen().contains("message: primo testo"));
        phone.run("back");
        Utility.quickAlertDialog(phone.main(), R.string.qr_code_dialog_title, "secondo testo");
        // The whole screen dump is the failure message, so a failure shows what was on screen
        // instead.
        assertTrue(phone.screen(), phone.screen().contains("message: secondo testo"));
    }
}
