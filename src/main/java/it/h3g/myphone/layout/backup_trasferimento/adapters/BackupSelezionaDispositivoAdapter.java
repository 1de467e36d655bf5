/*
 * Shows DeviceInfo entries in a RecyclerView as single-choice rows, each with a title and a radio
 * button. The selection state is kept in the DeviceInfo objects themselves. A tap on either the
 * row or the radio button goes through itemClicked, which clears every flag, sets the chosen one,
 * redraws the list and passes the item to the ItemListener. The list can be replaced as a whole
 * with setData or changed one entry at a time with addItem and removeItem. Those two methods also
 * tell the listener whether the list is now empty.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.DeviceInfo;

import java.util.ArrayList;

public class BackupSelezionaDispositivoAdapter extends RecyclerView.Adapter<BackupSelezionaDispositivoAdapter.ViewHolder>
{
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.radioButton) RadioButton radioButton;
        @BindView(R.id.textTitolo) TextView textTitolo;

        public ViewHolder(View v)
        {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    private Context mContext;
    /**
     * Starts empty. setData keeps the caller's list by reference, so later addItem, removeItem and
     * clear change that same list object.
     */
    private ArrayList<DeviceInfo> mDataSource;

    private ItemListener mItemListener;

    /**
     * Callbacks to the adapter's owner. If no listener is set, selection and empty-state changes
     * are simply not reported.
     */
    public interface ItemListener
    {
        void onClick(DeviceInfo item);
        void showNoItems();
        void hideNoItems();
    }

    public BackupSelezionaDispositivoAdapter(Context context)
    {
        mContext = context;
        mDataSource = new ArrayList<DeviceInfo>();
    }

    public void setItemListener(ItemListener listener)
    {
        this.mItemListener = listener;
    }

    public void setData(ArrayList<DeviceInfo> items)
    {
        mDataSource = items;
        notifyDataSetChanged();
    }

    @Override
    public BackupSelezionaDispositivoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.backup_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(BackupSelezionaDispositivoAdapter.ViewHolder holder, final int position)
    {
        final DeviceInfo item = mDataSource.get(position);
        holder.textTitolo.setText(item.getTitle());
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
        // The old listener is removed before setChecked. This way, restoring a recycled row's
        // state does not fire a listener tied to a different item and re-run itemClicked.
        holder.radioButton.setOnCheckedChangeListener(null);
        holder.radioButton.setChecked(item.isSelected());
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                itemClicked(item, isChecked);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A row tap toggles the item. Tapping the item that is already selected calls
                // itemClicked(item, false), which leaves no item selected at all.
                itemClicked(item, !item.isSelected());
            }
        });
    }

    /**
     * Every flag is cleared first, so at most one item is selected afterwards. The listener is
     * told even on a deselection, and it receives the same item either way.
     */
    public void itemClicked(DeviceInfo item, boolean selected)
    {
        // deseleziona tutti
        for (DeviceInfo info : mDataSource)
        {
            info.setSelected(false);
        }
        // seleziona quello cliccato
        item.setSelected(selected);
        notifyDataSetChanged();

        // condividi l'azione con chi tiene l'adapter
        if(mItemListener != null)
            mItemListener.onClick(item);
    }

    @Override
    public int getItemCount()
    {
        return mDataSource.size();
    }

    public void addItem(DeviceInfo device)
    {
        // A duplicate, as judged by DeviceInfo.equals, is ignored, and then no redraw or
        // empty-state callback happens.
        if(mDataSource.contains(device) == false)
        {
            mDataSource.add(device);
            notifyDataSetChanged();
            checkForNoItems();
        }
    }

    public void removeItem(DeviceInfo device)
    {
        if(mDataSource.contains(device))
        {
            mDataSource.remove(device);
            notifyDataSetChanged();
            checkForNoItems();
        }
    }

    /**
     * Of the methods here, only addItem and removeItem call this. setData and clear leave the
     * empty-state display as it was.
     */
    public void checkForNoItems()
    {
        if (mItemListener != null)
        {
            if(mDataSource.isEmpty())
                mItemListener.showNoItems();
            else
                mItemListener.hideNoItems();
        }
    }

    /**
     * If setData was given a list, this empties the caller's list as well.
     */
    public void clear()
    {
        mDataSource.clear();
        notifyDataSetChanged();
    }
}
