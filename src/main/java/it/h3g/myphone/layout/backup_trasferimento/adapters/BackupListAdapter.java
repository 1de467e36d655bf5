package it.h3g.myphone.layout.backup_trasferimento.adapters;

import it.h3g.myphone.layout.spazio_dati.adapters.DettaglioSpazioDatiAdapter;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

/**
 * Crea una lista dei file da ripristinare. L'adapter interno è quello del dettaglio dello spazio dati
 */
public class BackupListAdapter extends DettaglioSpazioDatiAdapter {

    public BackupListAdapter(ArrayList<FileInfo> dataSource){
        super(dataSource);
    }

    /**
     * Binding is left entirely to DettaglioSpazioDatiAdapter. This subclass only fixes the
     * constructor to a FileInfo list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }
}
