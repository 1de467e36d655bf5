package it.h3g.myphone.layout.gestione_multimedia.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import it.h3g.myphone.R;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

/**
 * Shows FileInfo entries as a grid or a list, fixed at construction, and keeps a multi-selection
 * in a separate list alongside the data.
 */
public class GestioneMultimediaAdapter extends RecyclerView.Adapter<GestioneMultimediaAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<FileInfo> mDataSource = new ArrayList<>();
    /**
     * Selection is checked with contains and remove, so it depends on FileInfo equality, and its
     * order is the order of selection.
     */
    private ArrayList<FileInfo> mDataSourceSelezionati = new ArrayList<>();
    private ItemListener mItemListener;
    private boolean mIsListView = false;
    public boolean mIsSelectSessionActive = false;

    public GestioneMultimediaAdapter(Context context, ArrayList<FileInfo> dataSource, boolean isListView) {
        mContext = context;
        mDataSource = dataSource;
        mIsListView = isListView;
    }


    /**
     * Swapping the data clears the selection but keeps the session flag and does not call
     * notifyDataSetChanged, so the caller must refresh.
     */
    public void setDataSource(ArrayList<FileInfo> dataSource) {
        mDataSource = dataSource;
        mDataSourceSelezionati = new ArrayList<>();
    }

    /**
     * The given list is kept, not copied, so later changes by the caller change the selection.
     */
    public void setDataSourceSelezionati(ArrayList<FileInfo> dataSourceSelezionati) {
        mDataSourceSelezionati = dataSourceSelezionati;
    }

    public void setItemListener(ItemListener itemListener) {
        mItemListener = itemListener;
    }


    public void setSelectSessionActive(boolean isSessionActive) {
        mIsSelectSessionActive = isSessionActive;
        notifyDataSetChanged();
    }

    public boolean isSelectSessionActive() {
        return mIsSelectSessionActive;
    }

    /**
     * Returns the live list; changing it changes which rows are drawn as selected.
     */
    public ArrayList<FileInfo> getFileSelezionati() {
        return mDataSourceSelezionati;
    }

    /**
     * With an empty data source the selection stays empty and the session is closed.
     */
    public void selezionaTutto() {
        //seleziona tutti gli elementi
        mDataSourceSelezionati = new ArrayList<>(mDataSource);

        //notifica listener
        notifyOnCheckedChanged();

        //se non ci sono più selezionati esci dalla sessione di selezioni
        updateSelectSession();

        //notifica che la lista é cambiata
        notifyDataSetChanged();
    }

    public void deselezionaTutto() {

        //deseleziona tutti gli elementi
        mDataSourceSelezionati = new ArrayList<>();

        //notifica listener
        notifyOnCheckedChanged();

        //se non ci sono più selezionati esci dalla sessione di selezioni
        updateSelectSession();

        //notifica che la lista é cambiata
        notifyDataSetChanged();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        public FileInfo item;
        @BindView(R.id.mainLayout)
        RelativeLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // A long press toggles the item and then opens the session. If the toggle emptied the
            // selection, the session is closed inside the toggle and reopened here.
            mainLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    // item is null until the holder is first bound.
                    if (item != null) {
                        //toggle selection status
                        toggleItemSelection(item);

                        //attiva sessione di selezione multipla
                        setSelectSessionActive(true);
                    }

                    // Consumed, so lifting the finger does not click (and toggle) the item again.
                    return true;
                }
            });

        }
    }

    public class GridViewHolder extends ViewHolder {

        @BindView(R.id.imageView)
        ImageView imageView;
        @BindView(R.id.imageSelezionata)
        ImageView imageSelezionata;
        @BindView(R.id.imageDeselezionata)
        ImageView imageDeselezionata;

        public GridViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public class ListViewHolder extends ViewHolder {

        @BindView(R.id.textTitolo)
        TextView textTitolo;
        @BindView(R.id.textSottotitolo)
        TextView textSottotitolo;
        @BindView(R.id.textDettaglio)
        TextView textDettaglio;
        @BindView(R.id.checkBox)
        CheckBox checkBox;

        public ListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewIdentifier) {

        ViewHolder viewHolder;

        // viewIdentifier is ignored, so every row uses the same holder type, chosen by
        // mIsListView.
        if(mIsListView){

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dettaglio_spazio_dati_list_item, parent, false);
            viewHolder = new ListViewHolder(itemView);

        }else{

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.gestione_multimedia_grid_item, parent, false);
            viewHolder = new GridViewHolder(itemView);

        }

        return viewHolder;
    }


    @Override
    public void onBindViewHolder(ViewHolder baseHolder, int position) {

        final FileInfo item = mDataSource.get(position);
        baseHolder.item = item;


        // The check compares the exact class, not instanceof, so a subclass of GridViewHolder
        // would match neither branch.
        if (GridViewHolder.class.equals(baseHolder.getClass())) {//Se le righe sono visualizzate come Grid

            final GridViewHolder viewHolder = (GridViewHolder) baseHolder;


            //IMMAGINE---------------------------------------------------------------------------------------
            if (item.isImageFile()) {//immagine

                //mostra immagine
                Picasso
                        .with(mContext)
                        .load(item.getFile())
                        .placeholder(R.drawable.pattern)
                        .fit()
                        .centerCrop()
                        .into(viewHolder.imageView);

            } else if (item.isVideoFile()) {//è video

                // An image that this recycled row still loads for its former item would land here
                Picasso.with(mContext).cancelRequest(viewHolder.imageView);

                //carica thumbnail video
                item.getVideoThumbnail(new FileInfo.OnGetVideoThumbnailAction() {
                    @Override
                    public void onComplete(Bitmap bitmap) {

                        //mostra thumbnail video, se la riga mostra ancora questo elemento
                        if (viewHolder.item == item) {
                            viewHolder.imageView.setImageBitmap(bitmap);
                        }

                    }
                });
            }

            // Three states: a selected row shows only the selected marker; an unselected row shows
            // the empty marker during a session and no marker outside one.
            if (mDataSourceSelezionati.contains(item)) {//se l'etemento è selezionato

                viewHolder.imageSelezionata.setVisibility(View.VISIBLE);
                viewHolder.imageDeselezionata.setVisibility(View.GONE);

            } else {//l'elemento non è selezionato

                if (isSelectSessionActive()) {
                    //Mostra immagine deselezionata se siamo in una sessione di selezione
                    viewHolder.imageSelezionata.setVisibility(View.GONE);
                    viewHolder.imageDeselezionata.setVisibility(View.VISIBLE);
                } else {
                    // non attivare nessuna immagine rappresentativa della selezione se non siamo in una sessione
                    viewHolder.imageSelezionata.setVisibility(View.GONE);
                    viewHolder.imageDeselezionata.setVisibility(View.GONE);
                }

            }

        }



        if (ListViewHolder.class.equals(baseHolder.getClass())) {//Se le righe sono visualizzate come List

            final ListViewHolder viewHolder = (ListViewHolder) baseHolder;

            viewHolder.textTitolo.setText(item.getFullName().toUpperCase());
            viewHolder.textSottotitolo.setText(item.getFormattedLastModified());
            viewHolder.textDettaglio.setText(item.getFormattedSize());

            // disassocio listener per evitare triggering durante un assegnazione programmatica
            viewHolder.checkBox.setOnCheckedChangeListener(null);

            // assegnazione programmatica
            boolean isItemSelected = mDataSourceSelezionati.contains(item);
            viewHolder.checkBox.setChecked(isItemSelected);

            // riassocio listener
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // isChecked is ignored. The toggle matches the box only because the box was
                    // set from the selection just before the listener was attached.
                    toggleItemSelection(item);

                }
            });


        }



        // The listener is rebuilt on every bind so it holds this row's current item. A tap toggles
        // selection during a session and opens the item otherwise.
        baseHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                if(isSelectSessionActive()){
                    toggleItemSelection(item);

                } else{

                    if (mItemListener != null)
                        mItemListener.onClick(item);
                }

            }
        });

        // The tag lets code outside the adapter read the row's item from its view.
        baseHolder.itemView.setTag(item);
    }


    /**
     * aggiunge o rimuove la selezione sull elmento
     *
     * @param item elemento
     */
    private void toggleItemSelection(FileInfo item) {
        //controlla se l'elemeno é selezionato corrente
        boolean isCheckedCorrente = mDataSourceSelezionati.contains(item);

        //toggle selezione
        if (isCheckedCorrente) {
            // remove(Object) drops only the first equal entry.
            mDataSourceSelezionati.remove(item);
        } else {
            mDataSourceSelezionati.add(item);
        }

        //notifica listener
        notifyOnCheckedChanged();

        //se non ci sono più selezionati esci dalla sessione di selezioni
        updateSelectSession();

        //notifica che la lista é cambiata
        notifyDataSetChanged();
    }

    /**
     * Se non ci sono più selezionati esci dalla sessione di selezioni
     */
    private void updateSelectSession() {
        // setSelectSessionActive refreshes the list itself, so callers that refresh afterwards
        // redraw twice.
        if (mDataSourceSelezionati.isEmpty())
            setSelectSessionActive(false);
    }

    /**
     * The listener receives the live selection list, not a copy.
     */
    private void notifyOnCheckedChanged() {
        if (mItemListener != null) {
            mItemListener.onCheckedChanged(mDataSourceSelezionati);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSource.size();
    }

    /**
     * onCheckedChanged runs after every selection change, including select-all and deselect-all,
     * and before the session state is updated.
     */
    public interface ItemListener {
        void onClick(FileInfo fileInfo);

        void onCheckedChanged(ArrayList<FileInfo> files);
    }
}
