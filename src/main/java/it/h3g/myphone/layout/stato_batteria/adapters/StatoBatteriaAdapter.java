/*
 * Fills the battery usage list, where each AppInfo is either an ad slot (ItemType.AD_MOB) or an
 * app row. The item's own type flows through getItemViewType into onCreateViewHolder, which picks
 * the layout, and into MyViewHolder, which looks up only the matching views. onBindViewHolder
 * switches on that same type. Ad rows get their container filled from PublisherAdView objects
 * prepared once in the constructor. App rows get a name, an icon and, when showPercentage is set,
 * a usage label and a battery level icon.
 */
package it.h3g.myphone.layout.stato_batteria.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.ItemType;

import java.util.List;

public class StatoBatteriaAdapter extends RecyclerView.Adapter<StatoBatteriaAdapter.MyViewHolder>{

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageIconaApp;
        public ImageView batteryIcon;
        public TextView textNomeApp;
        public TextView textDettaglioApp;
        public TextView textConsumoApp;
        public LinearLayout adMobContainer;

        /**
         * Which fields are set depends on viewType. An ad holder sets only adMobContainer, so its
         * inflated root must be a LinearLayout or the cast fails. An app holder sets the other
         * five fields and leaves adMobContainer null.
         */
        public MyViewHolder(View v, int viewType) {
            super(v);
            switch (viewType){
                // ad item
                case ItemType.AD_MOB: {
                    adMobContainer = (LinearLayout)v;
                    break;
                }
                default: {
                    imageIconaApp = (ImageView) v.findViewById(R.id.image_icona_applicazione);
                    textNomeApp = (TextView) v.findViewById(R.id.text_nome_applicazione);
                    textDettaglioApp = (TextView) v.findViewById(R.id.text_dettaglio_applicazione);
                    textConsumoApp = (TextView) v.findViewById(R.id.text_consumo_applicazione);
                    batteryIcon = (ImageView) v.findViewById(R.id.battery_icon_iv);
                }
            }
        }
    }

    private List<AppInfo> itemList;
    /**
     * This is a string resource id, not the ad unit text; Utility.fillInAdsList receives it
     * together with the context.
     */
    private static final int AD_UNIT_ID = R.string.banner_stato_batteria;
    private static final int AD_VIEWS_COUNT = 2;

    /**
     * Fixed at construction, so every app row in this adapter either shows or hides its usage
     * data.
     */
    private boolean showPercentage;
    private PublisherAdView[] mAdViews = new PublisherAdView[ AD_VIEWS_COUNT ];

    public StatoBatteriaAdapter(Context ctx, List<AppInfo> iList, boolean showPercentage) {
        // The ad views are prepared before any row is bound. The two-slot array from the field
        // initialiser is passed in, and the adapter keeps whatever array the utility returns.
        mAdViews = Utility.fillInAdsList(ctx, mAdViews, AD_UNIT_ID);
        this.itemList = iList;
        this.showPercentage = showPercentage;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        switch (viewType){
            // ad item
            case ItemType.AD_MOB: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_mob_item, parent, false);
                vh = new MyViewHolder(itemView, viewType);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.stato_batteria_item, parent, false);
                vh = new MyViewHolder(itemView, viewType);
            }
        }

        return vh;
    }

    //Override getItemViewType in order to set correct view type
    @Override
    public int getItemViewType(int position)
    {
        final AppInfo item = itemList.get(position);
        if (item != null)
        {
            return item.getItemType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position, List<Object> payloads) {
        AppInfo app = itemList.get(position);
        // This switches on the item's type, the same value getItemViewType reported for this
        // position, so the holder was built with the fields this branch uses.
        switch (app.getItemType()){
            // ad item
            case ItemType.AD_MOB: {
                // Every ad row passes its container and the shared ad view array to
                // Utility.manageAdInLayout.
                Utility.manageAdInLayout(holder.adMobContainer, mAdViews);
                break;
            }
            default: {
                if(showPercentage){

                    // Both views are made visible explicitly because holders are reused across
                    // positions.
                    holder.textConsumoApp.setVisibility(View.VISIBLE);
                    holder.batteryIcon.setVisibility(View.VISIBLE);

                    float batteryUsage = app.getBatteryUsage();

                    // Usage maps to icons in steps: below 10 gives batteria0, 10 to 25 gives
                    // batteria25, 25.1 to 50 gives batteria50, 50.1 to 75 gives batteria75, and up
                    // to 100 gives batteria100. For example, 30.0 shows batteria50. A value above
                    // 100 matches no branch and leaves the image the reused view already had.
                    if(batteryUsage < 10){
                        holder.batteryIcon.setImageResource(R.mipmap.batteria0);
                    }else if(batteryUsage <= 25){
                        holder.batteryIcon.setImageResource(R.mipmap.batteria25);
                    }else if(batteryUsage <= 50){
                        holder.batteryIcon.setImageResource(R.mipmap.batteria50);
                    }else if(batteryUsage <= 75){
                        holder.batteryIcon.setImageResource(R.mipmap.batteria75);
                    }else if(batteryUsage <= 100){
                        holder.batteryIcon.setImageResource(R.mipmap.batteria100);
                    }

                    if(app.isKillable())
                        holder.textDettaglioApp.setVisibility(View.GONE);
                    else
                        holder.textDettaglioApp.setVisibility(View.GONE);

                    // The label is Utility.round applied to the usage with 1 as its second
                    // argument, followed by a percent sign.
                    holder.textConsumoApp.setText(Utility.round(app.getBatteryUsage(), 1) + "%");
                }else{
                    // INVISIBLE keeps the space of the icon and usage label in the layout, while
                    // GONE on the detail text removes its space.
                    holder.batteryIcon.setVisibility(View.INVISIBLE);
                    holder.textConsumoApp.setVisibility(View.INVISIBLE);
                    holder.textDettaglioApp.setVisibility(View.GONE);
                }

                holder.textNomeApp.setText(app.getName());
                holder.imageIconaApp.setImageDrawable(app.getIcon());

                break;
            }
        }
    }

    /**
     * Left empty because the payload overload above does the binding.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        // The count includes ad slots, since they are entries in the same list.
        return itemList.size();
    }
}
