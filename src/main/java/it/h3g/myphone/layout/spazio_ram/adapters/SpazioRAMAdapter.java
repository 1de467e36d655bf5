/*
 * Binds a mixed list of app rows and ad rows to a RecyclerView, choosing each row's layout from
 * its AppInfo item type. Ad rows get their container filled from a small fixed set of ad views
 * created once in the constructor. App rows show the name, RAM use, icon and, for killable apps, a
 * checkbox. Checked state is kept as package names in listWithChecks, which outlives list swaps
 * through setAndroidAppProcessList, and each toggle reports the new count to the delegate when one
 * is set.
 */
package it.h3g.myphone.layout.spazio_ram.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.ItemType;

import java.util.ArrayList;
import java.util.List;

public class SpazioRAMAdapter extends RecyclerView.Adapter<SpazioRAMAdapter.MyViewHolder> {
    private static final int AD_UNIT_ID = R.string.banner_spazio_ram;
    private static final int AD_VIEWS_COUNT = 2;
    /**
     * The same array is passed to Utility.manageAdInLayout for every ad row that is bound.
     */
    private PublisherAdView[] mAdViews = new PublisherAdView[AD_VIEWS_COUNT];
    private List<AppInfo> androidAppProcessList;
    private Context ctx;
    private AdapterInterface delegate;
    /**
     * Holds the package names of checked apps. Binding reads it to restore each row's checked
     * state, so the selection follows the package, not the row position or the AppInfo object.
     */
    private ArrayList<String> listWithChecks;

    public SpazioRAMAdapter(ArrayList<AppInfo> androidAppProcessList, Context ctx, AdapterInterface delegate) {
        // Init ad views
        mAdViews = Utility.fillInAdsList(ctx, mAdViews, AD_UNIT_ID);
        listWithChecks = new ArrayList<String>();
        this.ctx = ctx;
        this.androidAppProcessList = androidAppProcessList;
        this.delegate = delegate;
    }

    public List<AppInfo> getAndroidAppProcessList() {
        return androidAppProcessList;
    }

    /**
     * This only replaces the reference, so the caller must call notifyDataSetChanged.
     * listWithChecks is kept, so packages checked before a reload show as checked again.
     */
    public void setAndroidAppProcessList(List<AppInfo> androidAppProcessList) {
        this.androidAppProcessList = androidAppProcessList;
    }

    // Return the view type corresponding to the specific item
    @Override
    public int getItemViewType(int position) {
        AppInfo adapterItem = androidAppProcessList.get(position);
        if (adapterItem != null)
            return adapterItem.getItemType();
        // A null entry gets the base type 0, so it is inflated as an app row, which is left unbound.
        return super.getItemViewType(position);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v;
        MyViewHolder vh;
        switch (viewType) {
            // ad row
            case ItemType.AD_MOB:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_mob_item, parent, false);
                vh = new MyViewHolder(v, viewType);
                break;
            default:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.spazio_ram_item, parent, false);
                vh = new MyViewHolder(v, viewType);
                break;
        }
        return vh;
    }

    // Binding is done in the payload overload
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position, List<Object> paylod) {
        // - get elements from your dataset at this position
        // - replace the contents of the view with that element
        final AppInfo item = androidAppProcessList.get(position);
        if (item == null) return;
        switch (item.getItemType()) {
            // ad row
            case ItemType.AD_MOB:
                Utility.manageAdInLayout(holder.adMobContainer, mAdViews);
                break;
            default:

                holder.textNomeApp.setText(item.getName());
                // If the application is defined 'Killable', show checkbox to kill the process
                if (item.isKillable()) {
                    // The detail text is hidden in both branches; only the checkbox visibility
                    // depends on whether the app is killable.
                    holder.textDettaglioApp.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    holder.textDettaglioApp.setVisibility(View.GONE);
                    holder.checkBox.setVisibility(View.GONE);
                }
                // Example: after a row is ticked, its package name is in listWithChecks. After a
                // reload, the new AppInfo for that package binds as checked, and any other binds
                // as unchecked, overwriting its previous flag.
                if (listWithChecks.indexOf(item.getPackageName()) != -1) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }
                // The listener is cleared before setChecked because a recycled holder still
                // carries the listener of the item it showed before. Without this, restoring the
                // state would fire that old listener and add or remove the previous item's
                // package.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(item.isChecked());
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                               @Override
                                                               public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                                   item.setChecked(isChecked);
                                                                   if (isChecked) {
                                                                       // add appends without checking for duplicates. The
                                                                       // setChecked call during binding runs with no
                                                                       // listener attached, so entries come only from
                                                                       // toggles.
                                                                       listWithChecks.add(item.getPackageName());
                                                                   } else {
                                                                       listWithChecks.remove(item.getPackageName());
                                                                   }
                                                                   // Notify the delegate of the new selection count
                                                                   if (delegate != null) {
                                                                       // The count is the size of listWithChecks, which can
                                                                       // still include packages absent from the current
                                                                       // list after a reload.
                                                                       delegate.didChangeSelectedApps(listWithChecks.size());
                                                                   }
                                                               }
                                                           }

                );
                // Set RAM consumption value formatted
                long consumption = item.getRamUsage();
                holder.textConsumoApp.setText(Utility.formatFileSize(consumption));
                //load icon
                Drawable icon = item.getIcon();
                holder.imageIconaApp.setImageDrawable(icon);

                break;
        }
    }

    @Override
    public int getItemCount() {
        // Ad rows count too, since they are entries in the same list.
        return androidAppProcessList.size();
    }

    /**
     * Callback for selection changes; SpazioRAMFragment implements it to show or hide its floating
     * button.
     */
    public interface AdapterInterface {
        public void didChangeSelectedApps(int selected);
    }

    // Provide a reference to the views for each data item
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageIconaApp;
        public TextView textNomeApp;
        public TextView textDettaglioApp;
        public TextView textConsumoApp;
        public CheckBox checkBox;
        public LinearLayout adMobContainer;

        /**
         * Only the fields for the given view type are looked up. For an ad row the root view
         * itself is the container and the app-row fields stay null; for app rows adMobContainer
         * stays null.
         */
        public MyViewHolder(View v, int viewType) {
            super(v);
            switch (viewType) {
                // ad row
                case ItemType.AD_MOB:
                    adMobContainer = (LinearLayout) v;
                    break;
                default:

                    imageIconaApp = (ImageView) v.findViewById(R.id.image_icona_applicazione);
                    textNomeApp = (TextView) v.findViewById(R.id.text_nome_applicazione);
                    textDettaglioApp = (TextView) v.findViewById(R.id.text_dettaglio_applicazione);
                    textConsumoApp = (TextView) v.findViewById(R.id.text_consumo_applicazione);
                    checkBox = (CheckBox) v.findViewById(R.id.checkBox_ram);
                    break;
            }
        }
    }
}
