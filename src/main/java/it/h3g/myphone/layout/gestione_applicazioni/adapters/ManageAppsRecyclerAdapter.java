/*
 * Shows a list of AppInfo entries in a RecyclerView, mixing ad rows (item type ItemType.AD_MOB)
 * with app rows. Each app row shows the app's name, its icon, one metric picked by viewData, and
 * an expandable area with an autostart switch and a delete button. The row kind comes from each
 * item's type, so getItemViewType, onCreateViewHolder and the holder constructor must agree on it.
 * Taps, deletions and switch changes go to the ManageAppsInterface delegate. Expanding is not done
 * here: the delegate gets the item and its holder, and the next bind sizes the row from the item's
 * expanded flag.
 */
package it.h3g.myphone.layout.gestione_applicazioni.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.interfaces.ManageAppsInterface;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.ItemType;

import java.util.List;

public class ManageAppsRecyclerAdapter extends RecyclerView.Adapter<ManageAppsRecyclerAdapter.H3GAppInfoViewHolder> {

    /**
     * Pixel heights of the expandable area, worked out from the dp constants in each constructor
     * call. Because they are static, every adapter instance sees the values from the most recent
     * construction.
     */
    public static int EXPANDED_HEIGHT_PX;
    public static int COLLAPSED_HEIGHT_PX;

    private static final int COLLAPSED_HEIGHT_DP = 70;
    private static final int EXPANDED_HEIGHT_DP = 130;

    // Which value is shown in the small text of each row.
    public enum ViewData {
        SIZE, DATA, ENERGY,
    }

    /**
     * Set once in the constructor. onBindViewHolder switches on it to choose the AppInfo metric
     * written into smallText.
     */
    private ViewData viewData;

    // The ID of the AdMob ad unit.
    private static final int AD_UNIT_ID = R.string.banner_gestione_app;

    // The number of AdMob ad views to add to the RecyclerView.
    private static final int AD_VIEWS_COUNT = 3;
    /**
     * Indexed by adapter position. Each element's item type decides its row kind, and a null
     * element is counted by getItemCount but never bound.
     */
    private List<AppInfo> itemList;

    /**
     * May be null; every callback checks for null before forwarding, so without a delegate taps
     * and switch changes do nothing.
     */
    private ManageAppsInterface delegate;
    private Context ctx;

    // The list of ad views in the RecyclerView.
    private PublisherAdView[] mAdViews = new PublisherAdView[AD_VIEWS_COUNT];


    /**
     * One holder class serves both row kinds. Ad rows fill only adMobContainer and app rows fill
     * every other field, so the fields not set for a kind stay null.
     */
    public class H3GAppInfoViewHolder extends RecyclerView.ViewHolder {

        // INITIAL LAYOUT OBJECTS
        public FrameLayout container;
        public TextView bigText;
        public TextView smallText;
        public TextView autoLaunchTxt;
        public TextView autoLaunchExpTxt;
        public ImageView icon;
        public ImageView deleteApp;
        public ImageView arrow;
        public LinearLayout expandableLayout;
        public Switch autolaunchSwitch;
        public LinearLayout adMobContainer;

        /**
         * viewType must match the inflated layout: ad rows cast the root to LinearLayout, and
         * every other type casts it to FrameLayout and looks up the app-row children.
         */
        public H3GAppInfoViewHolder(View v,int viewType) {
            super(v);
            switch (viewType){
                // ad row
                case ItemType.AD_MOB:
                    adMobContainer = (LinearLayout) v;
                    break;
                default:
                    container = (FrameLayout) v;
                    bigText = (TextView) v.findViewById(R.id.list_big_text_home);
                    smallText = (TextView) v.findViewById(R.id.list_small_text_home);
                    autoLaunchTxt = (TextView) v.findViewById(R.id.autoLaunchTxt);
                    autoLaunchExpTxt = (TextView) v.findViewById(R.id.autoLaunchExpTxt);
                    icon = (ImageView) v.findViewById(R.id.list_icon_home);
                    deleteApp = (ImageView) v.findViewById(R.id.delete_app_iv);
                    arrow = (ImageView) v.findViewById(R.id.arrow_iv);
                    expandableLayout = (LinearLayout) v.findViewById(R.id.expandable_layout);
                    autolaunchSwitch = (Switch) v.findViewById(R.id.autoLaunchSwitch);
                    break;
            }
        }
    }

    /**
     * The ad views are prepared once here and shared by every ad row at bind time through
     * Utility.manageAdInLayout.
     */
    public ManageAppsRecyclerAdapter(List<AppInfo> iList,Context ctx,ManageAppsInterface delegate,ViewData viewData){
        mAdViews = Utility.fillInAdsList(ctx,mAdViews,R.string.banner_gestione_app);
        this.delegate = delegate;
        this.ctx = ctx;
        this.itemList = iList;
        this.viewData = viewData;

        // applyDimension scales dp by the display density and the cast truncates. At density 2.0
        // this gives 260 px expanded and 140 px collapsed; at 1.5 it gives 195 and 105.
        this.EXPANDED_HEIGHT_PX = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, EXPANDED_HEIGHT_DP,
                ctx.getResources().getDisplayMetrics()));
        this.COLLAPSED_HEIGHT_PX = (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, COLLAPSED_HEIGHT_DP,
                ctx.getResources().getDisplayMetrics()));
    }

    /**
     * Only swaps the reference and notifies nothing, so the caller must tell the RecyclerView the
     * data changed.
     */
    public void setItemList(List<AppInfo> itemList){this.itemList = itemList;}

    public  List<AppInfo> getItemList(){return itemList;}

    @Override
    public int getItemViewType(int position) {
        AppInfo item = itemList.get(position);
        // A null item falls back to the base type (0), which onCreateViewHolder inflates as an app
        // row; onBindViewHolder then skips it, leaving that row's views unbound.
        return item != null ? item.getItemType() : super.getItemViewType(position);
    }

    @Override
    public H3GAppInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;
        H3GAppInfoViewHolder holder;

        switch (viewType) {
            // ad row
            case ItemType.AD_MOB:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ad_mob_item, parent, false);
                holder = new H3GAppInfoViewHolder(itemView,viewType);
                break;
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_switched_item, parent, false);
                holder = new H3GAppInfoViewHolder(itemView,viewType);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final H3GAppInfoViewHolder holder, int position, List<Object> payloads) {

        final AppInfo item = itemList.get(position);

        if(item != null){
            if(item.getItemType() == ItemType.AD_MOB) {
                Utility.manageAdInLayout(holder.adMobContainer, mAdViews);
            }else {
                // Clears listeners left by the item this recycled holder showed before, so system
                // apps or the current app never inherit another row's expand or delete action.
                holder.expandableLayout.setOnClickListener(null);
                holder.deleteApp.setOnClickListener(null);

                // Only apps that are neither system apps nor the current application get a visible
                // delete button and an expand listener.
                if(!AppUtility.isSystemApplication(item) && !AppUtility.isApplicationCurrentApplication(item) ){
                    holder.deleteApp.setVisibility(View.VISIBLE);
                    holder.expandableLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            manageLayoutexpansion(item, holder);
                        }
                    });

                    holder.deleteApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteSelectedApp(item);
                        }
                    });
                }else{
                    holder.deleteApp.setVisibility(View.GONE);
                    // Marking the item as unable to autostart sends it into the disabled-switch
                    // branch below. That branch hides the arrow and blocks expansion for these
                    // apps.
                    item.setCanAutostartup(false);
                }


                // viewData must not be null, because switching on a null enum throws
                // NullPointerException.
                switch (viewData) {
                    case SIZE:
                        holder.smallText.setText(Utility.formatFileSize(item.getSize()));
                        break;
                    case DATA:
                        holder.smallText.setText(Utility.formatFileSize(item.getTrafficDataUsage()));
                        break;
                    case ENERGY:
                        holder.smallText.setText(Utility.round(item.getBatteryUsage(), 1) + "%");
                }
                holder.bigText.setText(item.getName());
                holder.icon.setImageDrawable(item.getIcon());
                // The height is set straight from the flag on every bind, so a recycled holder
                // never keeps the previous item's size.
                ViewGroup.LayoutParams params = holder.expandableLayout.getLayoutParams();
                params.height = item.isExpanded() ? EXPANDED_HEIGHT_PX : COLLAPSED_HEIGHT_PX;
                holder.expandableLayout.setLayoutParams(params);

                // The arrow is animated only when wasArrowRotated is set. It turns from 0 to -180
                // when expanded and back from -180 to 0 when collapsed, with the last argument 0
                // in both calls.
                if(item.isExpanded()){
                    if(item.wasArrowRotated()){
                        Utility.rotateImage(holder.arrow, 0, -180, 0);
                    }
                    holder.expandableLayout.setBackgroundColor(Color.parseColor("#EEEEEE"));

                }else{
                    if(item.wasArrowRotated()){
                        Utility.rotateImage(holder.arrow, -180, 0, 0);
                    }
                    // The 00 alpha makes the collapsed background fully transparent, while
                    // expanded rows get a solid light grey.
                    holder.expandableLayout.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                }

                // The old listener is removed before setChecked. Otherwise restoring this item's
                // state would fire the previous item's listener and send a wrong change to the
                // delegate.
                holder.autolaunchSwitch.setOnCheckedChangeListener(null);
                holder.autolaunchSwitch.setChecked(item.isAutostartupEnabled());
                // Items that cannot autostart also lose the expand listener set above, so only
                // apps that are non-system, not the current app and able to autostart can expand.
                if(!item.canAutostartup()){
                    holder.expandableLayout.setOnClickListener(null);
                    holder.arrow.setVisibility(View.INVISIBLE);
                    holder.autoLaunchTxt.setVisibility(View.GONE);
                    holder.autolaunchSwitch.setChecked(false);
                    holder.autolaunchSwitch.setEnabled(false);
                    holder.autoLaunchTxt.setText("");
                    holder.autoLaunchExpTxt.setText("-");
                }else{
                    holder.arrow.setVisibility(View.VISIBLE);
                    holder.autoLaunchTxt.setVisibility(View.VISIBLE);
                    holder.autolaunchSwitch.setEnabled(true);
                    if(item.isAutostartupEnabled())
                        holder.autoLaunchTxt.setText(ctx.getString(R.string.avvio_automatico));
                    else
                        holder.autoLaunchTxt.setText(ctx.getString(R.string.avvio_automatico_dis));

                    holder.autoLaunchExpTxt.setText(ctx.getString(R.string.avvio_automatico).toUpperCase());
                    holder.autolaunchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if(delegate!= null){
                                delegate.onAutoStartupCheckChanged(item,isChecked);
                                if(item.isAutostartupEnabled())
                                    holder.autoLaunchTxt.setText(ctx.getString(R.string.avvio_automatico));
                                else
                                    holder.autoLaunchTxt.setText(ctx.getString(R.string.avvio_automatico_dis));
                            }
                        }
                    });
                }
            }
        }
    }

    private void manageLayoutexpansion(AppInfo h3GAppInfo,H3GAppInfoViewHolder viewHolder){
        if(delegate != null){
            delegate.onListItemClicked(h3GAppInfo, viewHolder);
        }
    }

    private void deleteSelectedApp(AppInfo h3GAppInfo){
        if(delegate != null){
            delegate.onDeleteApplicationClicked(h3GAppInfo);
        }
    }
    
    /**
     * Required by the abstract base class. RecyclerView calls the payload overload, and that
     * override here does not call this one, so all binding happens there.
     */
    @Override
    public void onBindViewHolder(H3GAppInfoViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
