/*
 * Builds a backup list of three headers, two of them with child rows, shows it in a RecyclerView
 * through BackupSelezionaDatiAdapter, and checks which titles are shown after each tap. The item
 * listener passes each tapped header's index among the headers to toggleExpandedItems. tap lays
 * the list out at a fixed size before and after each click, so every adapter position has a view
 * holder to read. Two headers can be expanded at once, and collapsing one must leave the other's
 * rows in place.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.layout.backup_trasferimento.BackupItem;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backup list's headers, expanded and collapsed by a tap as DettaglioBackupFragment.onItemClick does it. */
@RunWith(RobolectricTestRunner.class)
public class ExpandableRecyclerAdapterTest {

    /**
     * Every item in the order it was added, which is the flat data the adapter gets; headers holds
     * only the type-1000 items, so its indexes count headers alone: Contatti 0, Calendario 1,
     * Applicazioni 2.
     */
    private final List<BackupItem> items = new ArrayList<>();
    private final List<BackupItem> headers = new ArrayList<>();

    private void add(int type, int id, String title) {
        BackupItem item = new BackupItem(type);
        item.setId(id);
        item.setTitle(title);
        // Each type-1002 row gets a fresh AppInfo before it is listed.
        if (type == 1002)
            item.setAppInfo(new AppInfo());
        items.add(item);
        if (type == 1000)
            headers.add(item);
    }

    @Test
    public void aHeaderShowsAndHidesItsOwnRowsWhileAnotherIsExpanded() {
        add(1000, 1, "Contatti");
        add(1001, 1, "Anna");
        add(1001, 1, "Bruno");
        add(1000, 2, "Calendario");
        add(1000, 128, "Applicazioni");
        add(1002, 128, "Mappe");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new BackupSelezionaDatiAdapter(activity, items, new BackupSelezionaDatiAdapter.ItemListener() {
            @Override
            public void onItemClick(ExpandableRecyclerAdapter.ViewHolder viewHolder, BackupItem item) {
                // Only ids 1 and 128 toggle, so Calendario never expands; the index passed is the
                // header's place in headers, not its adapter position.
                if (item.getId() == 1 || item.getId() == 128)
                    ((ExpandableRecyclerAdapter) list.getAdapter()).toggleExpandedItems(headers.indexOf(item), false);
            }

            @Override
            public void onItemCheckedChange(BackupItem item, boolean isChecked) {
            }
        }));
        activity.setContentView(list);

        assertEquals("[Contatti, Calendario, Applicazioni]", tap(list, -1));
        assertEquals("[Contatti, Anna, Bruno, Calendario, Applicazioni]", tap(list, 0));
        // Applicazioni is at position 4 only because Contatti's two rows are showing; once
        // Contatti collapses it moves to 2, the position the last tap uses.
        assertEquals("[Contatti, Anna, Bruno, Calendario, Applicazioni, Mappe]", tap(list, 4));
        assertEquals("[Contatti, Calendario, Applicazioni, Mappe]", tap(list, 0));
        assertEquals("[Contatti, Calendario, Applicazioni]", tap(list, 2));
    }

    /** Taps the row at that position (none for -1), then returns the titles of the rows the list shows. */
    private static String tap(RecyclerView list, int position) {
        // The row to tap must already be bound, or findViewHolderForAdapterPosition gives null.
        layout(list);
        if (position >= 0)
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
        layout(list);
        List<CharSequence> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            shown.add(((TextView) row.findViewById(R.id.text_titolo)).getText());
        }
        return shown.toString();
    }

    private static void layout(RecyclerView list) {
        // An exact 480 by 800 measure and layout runs a full layout pass, binding the rows that
        // the caller then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
