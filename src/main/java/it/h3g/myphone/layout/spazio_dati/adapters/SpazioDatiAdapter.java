/*
 * Lists AppInfo entries with name, formatted cache size and icon, and interleaves advertisement
 * rows, which are entries of the same list with item type AD_MOB. getItemViewType reads each
 * entry's type, and onCreateViewHolder inflates either the ad layout or the normal row for it. The
 * ViewHolder binds views only for normal rows. Normal rows carry a checkbox whose state comes from
 * a separate selection list; each toggle edits that list, reports it to the listener when one is
 * set, and rebinds everything. The ad views are filled once in the constructor and handed to
 * Utility on each ad bind.
 */
package it.h3g.myphone.layout.spazio_dati.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.ItemType;

import java.util.ArrayList;

public class SpazioDatiAdapter extends RecyclerView.Adapter<SpazioDatiAdapter.ViewHolder> {

    private static final int AD_UNIT_ID = R.string.banner_spazio_dati;
    /**
     * Size of the ad view array passed to Utility.fillInAdsList.
     */
    private static final int AD_VIEWS_COUNT = 3;

    private OnCheckedChangeListener mOnCheckedChangeListener;
    private ArrayList<AppInfo> mDataSource = new ArrayList<>();
    private ArrayList<AppInfo> mDataSourceSelezionati = new ArrayList<>();
    private PublisherAdView[] mAdViews = new PublisherAdView[AD_VIEWS_COUNT];


    public SpazioDatiAdapter(ArrayList<AppInfo> dataSource, final Context ctx) {
        mDataSource = dataSource;
        // The array returned by fillInAdsList replaces the empty three-slot one, and that same
        // array is passed for every ad row.
        mAdViews = Utility.fillInAdsList(ctx, mAdViews, AD_UNIT_ID);
    }

    public void setDataSource(ArrayList<AppInfo> list) {
        mDataSource = list;
        // Starts an empty selection for the new list; no notify is issued here.
        mDataSourceSelezionati = new ArrayList<>();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        this.mOnCheckedChangeListener = onCheckedChangeListener;
    }

    public ArrayList<AppInfo> getApplicazioniSelezionate() {
        return mDataSourceSelezionati;
    }

    public void selezionaTutto() {
        // The copy holds every entry of mDataSource, AD_MOB entries included.
        mDataSourceSelezionati = new ArrayList<>(mDataSource);
        notifyDataSetChanged();
    }

    public void deselezionaTutto() {
        mDataSourceSelezionati = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // Create a new view.
        switch (viewType) {
            // AD_MOB must match the item type used by getItemViewType and onBindViewHolder.
            case ItemType.AD_MOB:
                // Inflate the layout with Ads.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_mob_item, parent, false);
                holder = new ViewHolder(view, viewType);
                break;
            default:
                // Inflate the layout with item.
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spazio_dati_list_item, parent, false);
                holder = new ViewHolder(v, viewType);
                break;
        }

        return holder; // Return a new holder instance
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        //get the data model based on position
        final AppInfo item = mDataSource.get(position);

        // Ad rows have no bound checkbox or text views, so they skip the selection logic entirely
        // and only fill their container.
        if (item.getItemType() == ItemType.AD_MOB) {
            // The PublisherAdView lives inside the ViewHolder.
            Utility.manageAdInLayout(holder.adMobContainer, mAdViews);
        } else {
            //set item view's contents based on our item's data
            holder.textTitolo.setText(item.getName());
            holder.textDettaglio.setText(Utility.formatFileSize(item.getCache()));
            holder.imageView.setImageDrawable(item.getIcon());

            // Detached before setChecked so a recycled holder's previous listener does not toggle
            // the old row's selection.
            holder.checkBox.setOnCheckedChangeListener(null);
            boolean isChecked = mDataSourceSelezionati.contains(item);
            holder.checkBox.setChecked(isChecked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Toggles by membership: an app already in the list is removed, otherwise it
                    // is added.
                    if (mDataSourceSelezionati.contains(item))
                        mDataSourceSelezionati.remove(item);
                    else
                        mDataSourceSelezionati.add(item);

                    if (mOnCheckedChangeListener != null)
                        mOnCheckedChangeListener.onCheckedChanged(mDataSourceSelezionati);

                    notifyDataSetChanged();
                }
            });

            // Only normal rows are tagged with their AppInfo; ad rows get no tag.
            holder.itemView.setTag(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        AppInfo item = mDataSource.get(position);
        // A null entry falls back to the default type, which onCreateViewHolder inflates as a
        // normal row.
        if (item != null) {
            return item.getItemType();
        }

        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        // PublisherAdViews live inside of View holders.
        LinearLayout adMobContainer;

        @BindView(R.id.battery_percentage_iv)
        ImageView imageView;
        @BindView(R.id.checkBox)
        CheckBox checkBox;
        @BindView(R.id.textTitolo)
        TextView textTitolo;
        @BindView(R.id.textDettaglio)
        TextView textDettaglio;


        public ViewHolder(View v, int viewType) {
            super(v);
            switch (viewType) {
                case ItemType.AD_MOB:
                    // The ad layout's root must be a LinearLayout or this cast fails, and for ad
                    // rows the ButterKnife fields stay null.
                    adMobContainer = (LinearLayout) v;
                    break;
                default:
                    ButterKnife.bind(this, v);
                    break;
            }
        }

    }

    /**
     * Receives the adapter's live selection list after each toggle, not a copy.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ArrayList<AppInfo> applicazioneSelezionate);
    }
}
