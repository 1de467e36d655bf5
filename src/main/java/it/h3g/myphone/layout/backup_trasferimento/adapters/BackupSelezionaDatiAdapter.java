/*
 * Shows backup items in an expandable recycler list with three row kinds: headers, app rows and
 * plain sub rows. onCreateViewHolder picks the layout and holder class from the view type.
 * onBindViewHolder casts to the matching holder and calls its bind, which reads the item at that
 * position from visibleItems. Check box changes and row clicks go to the ItemListener given at
 * construction, and getCheckedItems collects the checked entries of visibleItems.
 */
package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.h3g.myphone.R;
import it.h3g.myphone.layout.backup_trasferimento.BackupItem;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class BackupSelezionaDatiAdapter extends ExpandableRecyclerAdapter<BackupItem> {

    /**
     * The listener may be null, and every call through it is guarded. With no listener, a row tap
     * does nothing, while a sub-row check box still updates its item.
     */
    private ItemListener delegate = null;

    /**
     * Sub and app rows set the item's checked flag themselves before calling onItemCheckedChange.
     * Header rows leave that to the listener.
     */
    public interface ItemListener
    {
        public void onItemClick(ExpandableRecyclerAdapter.ViewHolder viewHolder, BackupItem item);
        public void onItemCheckedChange(BackupItem item, boolean isChecked);
    }

    public BackupSelezionaDatiAdapter(Context context, List<BackupItem> items, ItemListener itemListener)
    {
        super(context);
        this.delegate = itemListener;
        this.setItems(items);
    }

    @Override
    public ExpandableRecyclerAdapter<BackupItem>.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ExpandableRecyclerAdapter.ViewHolder viewHolder;
        switch (viewType)
        {
            case TYPE_HEADER:
                viewHolder = new HeaderViewHolder(inflate(R.layout.dettaglio_backup_list_item, parent));
                break;
            // Any type other than TYPE_HEADER and 1002 gets the plain sub-row layout.
            case 1002:
                viewHolder = new AppViewHolder(inflate(R.layout.dettaglio_backup_app_list_item, parent));
                break;
            default:
                viewHolder = new SubViewHolder(inflate(R.layout.dettaglio_backup_sub_list_item, parent));
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ExpandableRecyclerAdapter.ViewHolder viewHolder, int position) {
        // These cases must match those in onCreateViewHolder, or the cast to the holder class
        // throws ClassCastException.
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                ((HeaderViewHolder)viewHolder).bind(position);
                break;
            case 1002:
                ((AppViewHolder)viewHolder).bind(position);
                break;
            default:
                ((SubViewHolder)viewHolder).bind(position);
                break;
        }
    }

    public List<BackupItem> getCheckedItems()
    {
        List<BackupItem> checkedItems = new ArrayList<>();
        // Only visibleItems is scanned, so a checked item outside that list is not returned.
        for (BackupItem item : this.visibleItems)
        {
            if (item.isChecked())
                checkedItems.add(item);
        }
        return checkedItems;
    }

    /**
     * Un sotto-elemento selezionabile nel dettaglio di backup
     */
    public class SubViewHolder extends ExpandableRecyclerAdapter.ViewHolder
    {
        @BindView(R.id.check_box) CheckBox checkBox;
        @BindView(R.id.text_titolo) TextView textTitolo;
        @BindView(R.id.image_view) ImageView imageView;

        public SubViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position)
        {
            // The position indexes visibleItems, the same list that getCheckedItems reads.
            final BackupItem item = visibleItems.get(position);
            textTitolo.setText(item.getTitle());

            // The image is cleared when there is no icon, so a recycled view does not keep the
            // previous row's picture.
            if (item.getIcon() != null)
                imageView.setImageDrawable(item.getIcon());
            else
                imageView.setImageDrawable(null);

            // The old listener is removed before setChecked. Otherwise, restoring the state on a
            // recycled holder would fire it and report a change for the item that was bound
            // before.
            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(item.isChecked());
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    item.setChecked(isChecked);
                    if (delegate != null)
                        delegate.onItemCheckedChange(item, isChecked);
                }
            });

            itemView.setOnClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null)
                    {
                        // Toggling the box fires its listener, so a tap first updates the item and
                        // calls onItemCheckedChange, then onItemClick.
                        checkBox.setChecked(!checkBox.isChecked());
                        delegate.onItemClick(SubViewHolder.this, item);
                    }
                }
            });
        }
    }

    /**
     * Un item espandibile nel dettaglio di backup
     */
    public class HeaderViewHolder extends ExpandableRecyclerAdapter.HeaderViewHolder
    {
        @BindView(R.id.check_box) public CheckBox checkBox;
        @BindView(R.id.text_titolo) TextView textTitolo;
        @BindView(R.id.text_dettaglio) TextView textDettaglio;
        @BindView(R.id.image_view) ImageView imageView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(int position)
        {
            super.bind(position);

            final BackupItem item = visibleItems.get(position);

            // The detail reads selected/total: for example, 3 of 7 sub items selected gives "3/7".
            // It is hidden when the item has no sub items.
            if (item.getTotalSubItems() == 0)
                textDettaglio.setVisibility(View.GONE);
            else
            {
                textDettaglio.setVisibility(View.VISIBLE);
                String text = item.getSelectedItemsCounter() + "/" + item.getTotalSubItems();
                textDettaglio.setText(text);
            }

            imageView.setImageResource(item.getIconRes());

            textTitolo.setText(item.getTitle());

            this.checkBox.setOnCheckedChangeListener(null);
            this.checkBox.setChecked(item.isChecked());
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unlike the sub row, this does not set the item's flag; the listener must
                    // apply the change.
                    if (delegate != null)
                        delegate.onItemCheckedChange(item, isChecked);
                }
            });

            itemView.setOnClickListener(null);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null)
                    {
                        delegate.onItemClick(HeaderViewHolder.this, item);
                    }
                }
            });
        }
    }


    public class AppViewHolder extends SubViewHolder
    {
        @BindView(R.id.text_sottotitolo) TextView textSottotitolo;

        /**
         * The parent constructor runs ButterKnife.bind on this object. Its runtime class is
         * AppViewHolder, so the app-row binder also fills textSottotitolo.
         */
        public AppViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(int position)
        {
            super.bind(position);
            final BackupItem item = visibleItems.get(position);
            // App rows need a non-null AppInfo, because manifestChecked is called on it without a
            // check.
            final AppInfo application = item.getAppInfo();

            // Until the manifest check is done, the row shows a loading subtitle and hides the
            // check box, so the app cannot be selected. Both branches set both visibilities, so a
            // recycled holder never keeps the other state.
            if (!application.manifestChecked())
            {
                this.textSottotitolo.setText("Caricamento in corso...");
                this.textSottotitolo.setVisibility(View.VISIBLE);
                this.checkBox.setVisibility(View.GONE);
            }
            else
            {
                this.textSottotitolo.setVisibility(View.GONE);
                this.checkBox.setVisibility(View.VISIBLE);
            }
        }
    }

}
