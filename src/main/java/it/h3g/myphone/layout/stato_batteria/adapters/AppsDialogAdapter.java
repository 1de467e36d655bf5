/*
 * Shows a list of AppInfo entries, each as an app icon and name in a recycler_dialog_item row. The
 * adapter keeps the list it was given and reads it by position, so the row count and contents
 * follow whatever that list holds whenever RecyclerView asks.
 */
package it.h3g.myphone.layout.stato_batteria.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppsDialogAdapter extends RecyclerView.Adapter<AppsDialogAdapter.MyViewHolder> {

    private ArrayList<AppInfo> itemList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageIconaApp;
        public TextView textNomeApp;

        public MyViewHolder(View view) {
            super(view);
            imageIconaApp = (ImageView) view.findViewById(R.id.image_icona_applicazione);
            textNomeApp = (TextView) view.findViewById(R.id.text_nome_applicazione);
        }
    }

    public AppsDialogAdapter(ArrayList<AppInfo> itemList) { this.itemList = itemList; }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_dialog_item, parent, false);
        MyViewHolder vh = new MyViewHolder(itemView);
        return vh;
    }

    //Override getItemViewType in order to set correct view type
    @Override
    public int getItemViewType(int position)
    {
        // The view type comes from the item; a null entry falls back to the base class.
        // onCreateViewHolder ignores the type and inflates the same row for every value.
        final AppInfo item = itemList.get(position);
        if (item != null)
        {
            return item.getItemType();
        }
        return super.getItemViewType(position);
    }

    /**
     * RecyclerView binds through this payload overload, so all binding is done here. Payloads are
     * ignored, and each bind rewrites both the name and the icon.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        AppInfo app = itemList.get(position);
        holder.textNomeApp.setText(app.getName());
        holder.imageIconaApp.setImageDrawable(app.getIcon());
    }

    /**
     * Left empty because the payload overload above does the binding.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
