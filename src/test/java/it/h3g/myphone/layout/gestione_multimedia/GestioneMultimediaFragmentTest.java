/*
 * Creates photo and video files under the phone's storage folder with chosen modification times,
 * opens Multimedia, and drives the grid, the detail activity and the select session. file writes
 * each path as its own content and sets its time, so the grid's order follows those times and the
 * newest photo is item 0. photos reads the adapter count of the first visible recycler_view, and
 * title reads the action bar title of the top activity. The last test schedules delayed activity
 * changes on the detail and its fragment, leaves the detail, and records any uncaught exception
 * raised while those changes come due.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.layout.credits.CreditsFragment;
import it.h3g.myphone.start.Phone;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Multimedia, opened from the drawer: the photos and videos of the phone's storage, their selection, delete and detail. */
@RunWith(RobolectricTestRunner.class)
public class GestioneMultimediaFragmentTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Parent folders are created as needed, and the path's bytes serve as content so each file is
     * non-empty; setLastModified takes milliseconds since the epoch.
     */
    private File file(String path, long modified) throws IOException {
        File f = new File(storage.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), path.getBytes());
        f.setLastModified(modified);
        return f;
    }

    private static CharSequence title(Phone phone) {
        return ((AppCompatActivity) phone.top()).getSupportActionBar().getTitle();
    }

    private static int photos(Phone phone) {
        // Counts the items of the first visible grid, the one on the tab shown.
        return ((RecyclerView) phone.visible(R.id.recycler_view).get(0)).getAdapter().getItemCount();
    }

    @Test
    public void photosAreOpenedSwipedSelectedAndDeleted() throws IOException {
        // Times from 4000 down to 1000 make p1 the newest and p4 the oldest; the grid lists them
        // newest first, so item 0 is p1.
        File p1 = file("DCIM/p1.jpg", 4000), p2 = file("DCIM/p2.jpg", 3000), p3 = file("DCIM/p3.jpg", 2000), p4 = file("DCIM/p4.jpg", 1000);
        file("Movies/v.mp4", 1000);
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("allow");
        phone.run("menu drawer_multimedia");
        phone.run("wait 300");
        assertEquals(4, photos(phone));
        // With nothing selected, the bulk delete button is hidden.
        assertEquals(View.GONE, phone.main().findViewById(R.id.buttonEliminaFile).getVisibility());

        // The detail shows the tapped photo's name, and the name of each photo it is swiped to.
        phone.run("item recycler_view 0");
        assertTrue(phone.top() instanceof DettaglioGestioneMultimediaActivity);
        assertEquals("p1.jpg", title(phone));
        ((ViewPager) phone.top().findViewById(R.id.view_pager)).setCurrentItem(1);
        // settle lets the pager's page change reach the title; page 1 from p1 is p2, the next
        // photo in the grid's order.
        phone.settle();
        assertEquals("p2.jpg", title(phone));
        // Deleting there deletes the photo shown, and the list loses it.
        phone.run("tap btn_delete");
        phone.run("button positive");
        phone.run("wait 300");
        assertTrue(phone.top() instanceof MainActivity);
        assertFalse(p2.exists());
        assertEquals(3, photos(phone));

        // A long press starts a select session, a tap adds to it; the delete, once confirmed, ends the session.
        phone.run("item recycler_view 0 long");
        // After p2 is deleted, item 0 is p1 and item 1 is p3, so the selection is p1 and p3 and p4
        // survives.
        phone.run("item recycler_view 1");
        phone.run("tap buttonEliminaFile");
        phone.run("button positive");
        phone.run("wait 300");
        assertFalse(p1.exists() || p3.exists());
        assertTrue(p4.exists());
        assertEquals(1, photos(phone));
        assertEquals(View.GONE, phone.main().findViewById(R.id.buttonEliminaFile).getVisibility());
        // p4 is now the only item, so the detail opens on it.
        phone.run("item recycler_view 0");
        assertEquals("p4.jpg", title(phone));

        // A video opens on its thumbnail; a tap on it plays the video.
        phone.run("back");
        phone.run("tab 1");
        phone.run("item recycler_view 0");
        assertEquals("v.mp4", title(phone));
        phone.run("tap img_detail");
        assertEquals(1, phone.visible(R.id.video_view).size());
    }

    @Test
    public void theGridComesBackFromTheBackStackAndARestoredVideoPagePlaysItsVideo() throws IOException {
        file("DCIM/p1.jpg", 2000);
        file("DCIM/p2.jpg", 1000);
        file("Movies/v.mp4", 1000);
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("allow");
        phone.run("menu drawer_multimedia");
        phone.run("wait 300");

        // Another screen over the grid, left with back: the grid's view is made anew, with its pages.
        phone.main().pushFragment(new CreditsFragment());
        // The credits screen goes over the grid on the back stack; back must rebuild the grid's
        // view and reload both photos.
        phone.settle();
        phone.run("back");
        phone.run("wait 300");
        assertEquals(2, photos(phone));

        // A video page that the pager restores (the phone turned) still plays its video.
        phone.run("tab 1");
        phone.run("item recycler_view 0");
        // recreate rebuilds the detail activity and its pager pages from saved state, and the
        // video page must still know its file.
        phone.top().recreate();
        phone.settle();
        phone.run("tap img_detail");
        assertTrue(shadowOf((VideoView) phone.visible(R.id.video_view).get(0)).getVideoURIString().endsWith("/v.mp4"));
    }

    @Test
    public void aTimedChangeOfTheDetailIsDroppedWhenTheDetailIsLeft() throws IOException {
        file("Movies/v.mp4", 1000);
        Phone phone = new Phone(storage.getRoot()).launch();
        phone.run("allow");
        phone.run("menu drawer_multimedia");
        phone.run("wait 300");
        phone.run("tab 1");
        phone.run("item recycler_view 0");
        MainActivity main = phone.main();
        DettaglioGestioneMultimediaActivity detail = (DettaglioGestioneMultimediaActivity) phone.top();
        // Both changes are due in 1500 ms; the wait 2000 below lets them come due after back has
        // already left the detail.
        detail.changeActivity(MainActivity.class, 1500);
        ((SimpleCustomFragment) detail.getSupportFragmentManager().getFragments().get(0)).changeActivity(MainActivity.class, 1500, true);
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Collects uncaught exceptions instead of letting them end the run; the old handler goes
        // back before the assertions, so a failure does not leave this one installed.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));

        phone.run("back");
        phone.run("wait 2000");
        Thread.setDefaultUncaughtExceptionHandler(before);
        // The same MainActivity instance is still on top, so neither delayed change launched a new
        // one.
        assertSame(main, phone.top());
        assertEquals("[]", crashes.toString());
    }
}
