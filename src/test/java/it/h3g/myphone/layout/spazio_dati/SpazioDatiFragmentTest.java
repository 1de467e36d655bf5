package it.h3g.myphone.layout.spazio_dati;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.start.ShadowAndroidProcesses;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Spazio dati, opened from the drawer: the size of each category, the apps with cache, and the documents. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidProcesses.class, instrumentedPackages = "com.jaredrummler.android.processes")
public class SpazioDatiFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Phone phone;

    @Before
    public void newPhone() {
        phone = new Phone(storage.getRoot()).launch();
    }

    private File file(String path, int size) throws IOException {
        File f = new File(storage.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private String size(int item) {
        return ((TextView) phone.main().findViewById(item).findViewById(R.id.textDettaglio)).getText().toString();
    }

    private void open() {
        phone.run("allow");
        phone.run("menu drawer_spazio_dati");
        phone.run("wait 500");
    }

    @Test
    public void showsTheSizesAndTheAppsWithCache() throws IOException {
        file("DCIM/a.jpg", 3000);
        file("Documents/a.txt", 100);
        file("Documents/b.pdf", 200);
        phone.run("app com.example.mappe Mappe size 1");
        phone.run("cache com.example.mappe 100");
        phone.run("app com.example.note Note size 1");
        phone.run("cache com.example.note 20");
        open();
        assertEquals(Utility.formatFileSize(3000), size(R.id.itemImmagini));
        assertEquals(Utility.formatFileSize(300), size(R.id.itemDocumenti));
        assertEquals(Utility.formatFileSize(0), size(R.id.itemVideo));
        assertEquals(Utility.formatFileSize(100 * 1024), ((TextView) phone.main().findViewById(R.id.textDettaglioApplicazioni)).getText().toString());

        // Only the app with more than 20 kB of cache is listed; the header box selects it, and the clear button shows.
        CheckBox all = (CheckBox) phone.main().findViewById(R.id.checkBoxApplicazioni);
        assertEquals(View.VISIBLE, all.getVisibility());
        phone.run("tap checkBoxApplicazioni");
        phone.run("wait 2000"); // the list is not loaded again after the package sizes came
        assertEquals(1, phone.visible(R.id.checkBox).size());
        assertTrue(((CheckBox) phone.visible(R.id.checkBox).get(0)).isChecked());
        assertEquals(View.VISIBLE, phone.main().findViewById(R.id.buttonPulisciCache).getVisibility());

        // On this Android level the header offers the system settings instead.
        phone.run("tap viewApplicazioni");
        String said = phone.run("button positive");
        assertTrue(said, said.contains("opens another app: android.settings.APPLICATION_SETTINGS"));
    }

    @Test
    public void documentsAreSelectedAndDeleted() throws IOException {
        File a = file("Documents/a.txt", 10), b = file("Documents/b.rtf", 20), c = file("Documents/c.pdf", 30);
        open();
        phone.run("tap itemDocumenti");
        phone.run("wait 300");
        assertEquals(View.GONE, phone.main().findViewById(R.id.buttonEliminaFile).getVisibility());

        // All selected, then the first by name unchecked: the other two are deleted and leave the list for good.
        phone.run("tap menuSelezionaTutto");
        phone.run("tap checkBox 0");
        phone.run("tap buttonEliminaFile");
        phone.run("button positive");
        phone.run("wait 300");
        assertTrue(a.exists());
        assertFalse(b.exists() || c.exists());
        List<FileInfo> left = FileUtility.getAllCachedDocumentFiles();
        assertEquals(1, left.size());
        assertEquals("a.txt", left.get(0).getFullName());
        assertTrue(phone.screen(), phone.screen().contains("textTitolo: A.TXT"));

        // Deleting the last one leaves nothing to show: back to Spazio dati.
        phone.run("tap checkBox 0");
        phone.run("tap buttonEliminaFile");
        phone.run("button positive");
        phone.run("wait 300");
        assertFalse(a.exists());
        assertEquals(1, phone.visible(R.id.itemDocumenti).size());
    }
}
