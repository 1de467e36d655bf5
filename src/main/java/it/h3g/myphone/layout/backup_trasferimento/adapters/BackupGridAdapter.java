package it.h3g.myphone.layout.backup_trasferimento.adapters;

import android.content.Context;

import it.h3g.myphone.layout.gestione_multimedia.adapters.GestioneMultimediaAdapter;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

/**
 * Adapter per creare il gridview mostrato durante le sessioni di backup e restore
 * per selezionare i file da ripristinare.
 * viene ereditato dall'adapter delle immagini di gestione multimediale
 */
public class BackupGridAdapter extends GestioneMultimediaAdapter {

    public BackupGridAdapter(Context context, ArrayList<FileInfo> dataSource){
        super(context, dataSource, false);
    }

    /**
     * This always returns true, so the grid is permanently in selection mode for choosing the
     * files to restore.
     */
    @Override
    public boolean isSelectSessionActive() {
        return true;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This only delegates to the parent binding.
        super.onBindViewHolder(holder, position);
    }
}
