/*
 * Tests the storage scan behind the photo, video, audio and document caches. External storage
 * points at a temporary folder, which the helpers fill with files whose modification times are
 * set. One test goes through a launched Phone and the storage permission, one calls the
 * synchronous scan for each kind, and one holds a background load mid-sort to show that a reload
 * asked meanwhile still finds files added after the first scan.
 */
package it.h3g.myphone.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import it.h3g.myphone.start.Phone;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The file scan of the phone's storage that fills the caches of photos, videos, audio and documents. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * The cache lives in FileUtility's static state, so without invalidating it a test would read
     * what an earlier test scanned; the storage root is reset because each test gets a new folder.
     */
    @Before
    public void newPhone() {
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        FileUtility.invalidateCache();
    }

    static File file(File root, String path, long modified) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        f.setLastModified(modified);
        return f;
    }

    static List<String> names(ArrayList<FileInfo> files) {
        List<String> names = new ArrayList<>();
        for (FileInfo f : files)
            names.add(f.getFullName());
        return names;
    }

    @Test
    public void homeScansTheStorageOnceStoragePermissionIsGranted() throws IOException {
        file(storage.getRoot(), "DCIM/Camera/a.jpg", 1000);
        file(storage.getRoot(), "Pictures/b.png", 2000);
        file(storage.getRoot(), "Movies/c.mp4", 3000);
        Phone phone = new Phone(storage.getRoot()).launch();
        assertFalse(FileUtility.isCacheReady());

        phone.run("allow");
        phone.run("wait 300");
        assertTrue(FileUtility.isCacheReady());
        // Both DCIM/Camera/a.jpg and Pictures/b.png count as photos, whichever folder they are in.
        assertTrue(phone.screen(), phone.screen().contains("txtNumPics: 2 foto"));
        assertTrue(phone.screen(), phone.screen().contains("txtNumVideos: 1 video"));
    }

    @Test
    public void eachKindIsFoundByItsExtensionNewestFirstOutsideHiddenFoldersAndAppData() throws IOException {
        // The expected lists leave out copia.jpg.bak (last extension .bak), .thumbnails/t.jpg
        // (hidden folder), Android/data (app data) and LEGGIMI (no extension); new.JPG shows the
        // extension match ignores case, and newest comes first, 3000 before 1000.
        File root = storage.getRoot();
        file(root, "DCIM/old.jpg", 1000);
        file(root, "DCIM/new.JPG", 3000);
        file(root, "DCIM/copia.jpg.bak", 4000);
        file(root, ".thumbnails/t.jpg", 5000);
        file(root, "Android/data/com.other/x.png", 5000);
        file(root, "Movies/film.mp4", 1000);
        file(root, "Movies/clip.3gp", 2000);
        file(root, "Music/voce.m4a", 2000);
        file(root, "Music/canzone.mp3", 1000);
        file(root, "Documents/lettera.rtf", 2000);
        file(root, "Documents/lista.txt", 1000);
        file(root, "Download/LEGGIMI", 1000);

        assertEquals(Arrays.asList("new.JPG", "old.jpg"), names(FileUtility.syncGetAllImageFiles()));
        assertEquals(Arrays.asList("clip.3gp", "film.mp4"), names(FileUtility.syncGetAllVideoFiles()));
        assertEquals(Arrays.asList("voce.m4a", "canzone.mp3"), names(FileUtility.syncGetAllAudioFiles()));
        assertEquals(Arrays.asList("lettera.rtf", "lista.txt"), names(FileUtility.syncGetAllDocumentFiles()));
    }

    @Test
    public void aReloadAskedDuringALoadFindsTheFilesAddedMeanwhile() throws Exception {
        File root = storage.getRoot();
        file(root, "DCIM/a.jpg", 1000);
        file(root, "DCIM/b.jpg", 2000);
        // The first load halts in its sort of the photos until the reload has been asked for.
        final CountDownLatch sorting = new CountDownLatch(1), reloadAsked = new CountDownLatch(1);
        // LASTMODIFIED is a static, assignable comparator, so swapping it in halts the first
        // load's sort; the finally block restores it so that later tests sort normally.
        final Comparator<FileInfo> byDate = FileInfo.Comparators.LASTMODIFIED;
        FileInfo.Comparators.LASTMODIFIED = (l, r) -> {
            sorting.countDown();
            try {
                reloadAsked.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return byDate.compare(l, r);
        };
        final boolean[] reloaded = {false};
        try {
            FileUtility.cacheFiles(null);
            sorting.await();
            file(root, "DCIM/c.jpg", 3000);
            // The reload is asked from its own thread, and join waits at most 500 ms, so the test
            // goes on even if invalidateAndReloadCache blocks until the halted load ends.
            Thread reload = new Thread(() -> FileUtility.invalidateAndReloadCache(() -> reloaded[0] = true));
            reload.start();
            reload.join(500);
            reloadAsked.countDown();
            // Polls up to 500 times at 20 ms, about 10 s, and idles the main looper on each turn
            // so that a callback delivered through it can run.
            for (int i = 0; i < 500 && !reloaded[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } finally {
            FileInfo.Comparators.LASTMODIFIED = byDate;
        }
        assertTrue(reloaded[0]);
        // c.jpg, at 3000, comes first, so the cache holds the reload's scan and not the first one,
        // which ran before c.jpg existed.
        assertEquals(Arrays.asList("c.jpg", "b.jpg", "a.jpg"), names(FileUtility.getAllCachedImageFiles()));
    }
}
