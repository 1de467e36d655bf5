/*
 * Shows a list of FileInfo rows, each with its icon, upper-cased name, modification date and size,
 * and tracks which rows the user has ticked. The rows and the ticked entries are kept in two
 * separate ArrayLists, and a row counts as ticked when the ticked list contains it.
 * onBindViewHolder derives each checkbox from that list, and every toggle edits the list, reports
 * it to the ItemListener when one is set, and rebinds all rows. Select-all and clear-all replace
 * the ticked list wholesale, and a new data source also discards earlier selections.
 */
package it.h3g.myphone.layout.spazio_dati.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

public class DettaglioSpazioDatiAdapter extends RecyclerView.Adapter<DettaglioSpazioDatiAdapter.ViewHolder> {

    /**
     * Rows in display order: position n in the RecyclerView shows mDataSource.get(n).
     */
    public ArrayList<FileInfo> mDataSource = new ArrayList<>();
    /**
     * Ticked rows in the order they were ticked; they are matched against mDataSource with
     * contains, so by FileInfo equality.
     */
    public ArrayList<FileInfo> mDataSourceSelezionati = new ArrayList<>();
    public ItemListener mItemListener;


    public DettaglioSpazioDatiAdapter(ArrayList<FileInfo> dataSource) {
        mDataSource = dataSource;
    }

    /**
     * Also starts a fresh, empty selection, but issues no notify, so the list redraws only when
     * the caller notifies the adapter.
     */
    public void setDataSource(ArrayList<FileInfo> list) {
        mDataSource = list;
        mDataSourceSelezionati = new ArrayList<>();
    }

    public void setDataSourceSelezionati(ArrayList<FileInfo> list) {
        mDataSourceSelezionati = list;
    }

    public void setOnCheckedChangeListener(ItemListener onCheckedChangeListener) {
        this.mItemListener = onCheckedChangeListener;
    }

    /**
     * Returns the adapter's live list, not a copy, so later toggles change what the caller holds
     * until the list is replaced.
     */
    public ArrayList<FileInfo> getFileSelezionati(){
        return mDataSourceSelezionati;
    }

    public void selezionaTutto(){
        // Copying keeps later toggles from adding to or removing from mDataSource itself.
        mDataSourceSelezionati = new ArrayList<>(mDataSource);
        notifyDataSetChanged();
    }
    public void deselezionaTutto(){
        mDataSourceSelezionati = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Create a new view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dettaglio_spazio_dati_list_item, parent, false);

        // Return a new holder instance
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //get the data model based on position
        final FileInfo item = mDataSource.get(position);

        //set item view's contents based on our item's data
        holder.imageView.setImageDrawable(item.getIcon());
        holder.textTitolo.setText(item.getFullName().toUpperCase());
        holder.textSottotitolo.setText(item.getFormattedLastModified());
        holder.textDettaglio.setText(item.getFormattedSize());

        // A recycled holder still carries the listener of its previous row; detaching it first
        // keeps setChecked from toggling that row's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean isChecked = mDataSourceSelezionati.contains(item);
        holder.checkBox.setChecked(isChecked);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Goes by membership, not by isChecked: an item already in the list is removed and
                // an absent one is added, so ticking a file that is not in the list adds it.
                if (mDataSourceSelezionati.contains(item)) {
                    mDataSourceSelezionati.remove(item);
                } else {
                    mDataSourceSelezionati.add(item);
                }
                if (mItemListener != null)
                    mItemListener.onCheckedChanged(mDataSourceSelezionati);

                // Rebinds every row so each checkbox again matches the updated list.
                notifyDataSetChanged();
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemListener != null)
                    mItemListener.onClick(item);
            }
        });

        // Tagging the row with its FileInfo lets code that holds only the view recover the item.
        holder.itemView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container)
        public LinearLayout container;
        @BindView(R.id.mainLayout)
        public RelativeLayout mainLayout;
        @BindView(R.id.imageView)
        public ImageView imageView;
        @BindView(R.id.checkBox)
        public CheckBox checkBox;
        @BindView(R.id.textTitolo)
        public TextView textTitolo;
        @BindView(R.id.textSottotitolo)
        public TextView textSottotitolo;
        @BindView(R.id.textDettaglio)
        public TextView textDettaglio;


        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public interface ItemListener{
        void onCheckedChanged(ArrayList<FileInfo> fileSelezionati);
        void onClick(FileInfo file);
    }
}
