package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of headers (item type TYPE_HEADER) each followed by its rows. At first only the headers
 * show; expanding a header shows the rows that follow it in the item list, up to the next header.
 * The adapter shows visibleItems, while allItems is the caller's own list.
 */
public abstract class ExpandableRecyclerAdapter<T extends ExpandableRecyclerAdapter.ListItem> extends RecyclerView.Adapter<ExpandableRecyclerAdapter<T>.ViewHolder> {

    public static final int TYPE_HEADER = 1000;

    protected Context mContext;
    protected List<T> allItems = new ArrayList<>();
    protected List<T> visibleItems = new ArrayList<>();
    private List<T> expandedHeaders = new ArrayList<>();

    public ExpandableRecyclerAdapter(Context context) {
        mContext = context;
    }

    public static class ListItem {
        public int ItemType;

        public ListItem(int itemType) {
            ItemType = itemType;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }

    public class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View view) {
            super(view);
        }

        /**
         * The header rows here have no arrow to turn, and the subclass sets its own click
         * listener, so there is nothing to bind at this level.
         */
        public void bind(int position) {
        }
    }

    protected View inflate(int layoutRes, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(layoutRes, parent, false);
    }

    /**
     * Keeps the list itself, so rows changed later by the caller are the ones shown, and shows
     * its headers only, all collapsed.
     */
    public void setItems(List<T> items) {
        allItems = items;
        visibleItems = new ArrayList<>();
        expandedHeaders = new ArrayList<>();
        for (T item : items) {
            if (item.ItemType == TYPE_HEADER) {
                visibleItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return visibleItems.get(position).ItemType;
    }

    /**
     * Expands or collapses a header. headerIndex is the header's index among the headers (0 for the
     * first header), not its adapter position, which changes as other headers expand. Example: with
     * headers contacts (3 rows) and applications (2 rows), index 1 is the applications header
     * whether or not the contacts are expanded. The rows inserted or removed are notified; the
     * header row is not redrawn (the one caller passes notify false).
     */
    public void toggleExpandedItems(int headerIndex, boolean notify) {
        T header = getHeader(headerIndex);
        int headerPosition = visibleItems.indexOf(header);
        boolean expand = !expandedHeaders.contains(header);

        if (expand) {
            List<T> rows = new ArrayList<>();
            for (int i = allItems.indexOf(header) + 1; i < allItems.size() && allItems.get(i).ItemType != TYPE_HEADER; i++) {
                rows.add(allItems.get(i));
            }
            expandedHeaders.add(header);
            visibleItems.addAll(headerPosition + 1, rows);
            notifyItemRangeInserted(headerPosition + 1, rows.size());
        } else {
            int end = headerPosition + 1;
            while (end < visibleItems.size() && visibleItems.get(end).ItemType != TYPE_HEADER) {
                end++;
            }
            expandedHeaders.remove(header);
            visibleItems.subList(headerPosition + 1, end).clear();
            notifyItemRangeRemoved(headerPosition + 1, end - headerPosition - 1);
        }
    }

    /**
     * The header with this index among the headers of allItems.
     */
    private T getHeader(int headerIndex) {
        int index = 0;
        for (T item : allItems) {
            if (item.ItemType == TYPE_HEADER) {
                if (index == headerIndex) {
                    return item;
                }
                index++;
            }
        }
        return null;
    }
}
