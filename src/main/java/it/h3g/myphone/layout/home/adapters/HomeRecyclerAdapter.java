/*
 * Binds the caller's list of HomeRecyclerItem to rows inflated from list_item_home. Each bind
 * reads the icon, title and subtitle again, so a subtitle set later shows once its row is rebound.
 */
package it.h3g.myphone.layout.home.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.h3g.myphone.R;

import java.util.ArrayList;

/**
 * Home's list mode: one row per item with its icon, title and subtitle. A tap on a row hands its
 * item to the listener.
 */
public class HomeRecyclerAdapter extends RecyclerView.Adapter<HomeRecyclerHolder> {

    public interface OnClickListener {
        void onClick(HomeRecyclerItem item);
    }

    /**
     * Kept by reference, not copied, so the caller's later changes to the list show after a notify
     * call.
     */
    private ArrayList<HomeRecyclerItem> items;
    private OnClickListener listener;

    public HomeRecyclerAdapter(ArrayList<HomeRecyclerItem> items, OnClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public HomeRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_home, parent, false);
        return new HomeRecyclerHolder(v);
    }

    @Override
    public void onBindViewHolder(HomeRecyclerHolder holder, int position) {
        // Final so the click listener hands over the item bound here. A recycled holder gets a new
        // listener on its next bind.
        final HomeRecyclerItem item = items.get(position);
        holder.icon.setImageResource(item.getIcon());
        holder.bigText.setText(item.getTitle());
        holder.smallText.setText(item.getSubTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
