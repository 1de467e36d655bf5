package it.h3g.myphone.layout.backup_trasferimento;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import it.h3g.myphone.R;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.backup_trasferimento.adapters.BackupListAdapter;
import it.h3g.myphone.layout.spazio_dati.adapters.DettaglioSpazioDatiAdapter;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

/**
 * Lista che mostra gli elementi di backup. Mantiene anche la lista degli elementi da ripristinare
 * La lista permette di scegliere da quali elementi effettuare il ripristino
 * Dispone di un menu per selezionare o deselezionare tutto (controlla il menu con
 * il metodo onOptionsItemSelected)
 *
 * Assegnare al recyclerView il DataSource (Lista di elementi di tipo FileInfo) dal quale costruisce
 * la lista. Utilizzare un BackupListAdapter come adapter. Il fragment ne può cambiare il dataSource.
 *
 * E' responsabilità del fragment di mantenere in mDataSourceSelezionati la lista dei file selezionati
 *
 * Il fragment nella callback restituisce la lista degli elementi del DataSource che sono stati
 * selezionati, ottenuta da mDataSourceSelezionati
 *
 */
public class BackupListFragment extends GenericFragment implements DettaglioSpazioDatiAdapter.ItemListener {
    @BindView(R.id.recycler_view)
    public RecyclerView mRecyclerView;
    @BindView(R.id.buttonConfirm)
    Button mConfirm;

    public ArrayList<FileInfo> mDataSource = new ArrayList<>();
    public ArrayList<FileInfo> mDataSourceSelezionati = new ArrayList<>();

    private DettaglioBackupFragment targetFragment;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment is read only once, here. If none was set, notifyTargetFragment does
        // nothing for the whole life of this fragment.
        targetFragment = (DettaglioBackupFragment) getTargetFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpLayoutInflaterWithStyle(inflater, R.style.BackupTrasferimento);
        View rootView = mInflater.inflate(R.layout.backup_list_fragment, container, false);
        // Binding has to happen before onViewCreated, because impostaSchermata uses both
        // mRecyclerView and mConfirm.
        ButterKnife.bind(this, rootView);
        setUpToolBar(H3GFragment.BACKUP_TRASFERIMENTO);
        return rootView;
    }

    @Override
    public void onResume() {
        // The options menu is enabled on every resume, so onCreateOptionsMenu adds the select all
        // and deselect all entries.
        setHasOptionsMenu(true);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        impostaSchermata();
    }


    /**
     * Controlla l'utente che seleziona un elemento del menu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other id also reaches the return true below, so every menu item is reported as
        // handled here.
        switch (item.getItemId()) {
            case R.id.menuSelezionaTutto:
                selezionaTutto();
                break;
            case R.id.menuDeselezionaTutto:
                deselezionaTutto();
                break;
        }
        return true;
    }

    /**
     * Prepara il menu per selezionare o deselezionare tutti gli elementi
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.seleziona_deseleziona_tutto, menu);
    }


    /**
     * Imposta la scheremata
     */
    private void impostaSchermata() {
        configuraRecyclerView(mRecyclerView);

        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is sent before the pop, while this fragment is still on the back
                // stack.
                notifyTargetFragment();
                getActivity().getFragmentManager().popBackStackImmediate();
            }
        });
    }

    /**
     * Assegna al recyclerView un adapter con il DataSource e i file selezionati
     */
    public void configuraRecyclerView(RecyclerView recyclerView) {

        // The adapter receives the fragment's current list objects. If either field is reassigned
        // later, the adapter sees the new list only after setDataSource or aggiornaRecyclerView.
        BackupListAdapter adapter = new BackupListAdapter(mDataSource);
        adapter.setDataSourceSelezionati(mDataSourceSelezionati);
        adapter.setOnCheckedChangeListener(this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Imposta i file selezionati
     */
    public void setDataSourceSelezionati(ArrayList<FileInfo> selezionati) {
        // Only the field is replaced. Before the view exists, configuraRecyclerView picks it up.
        // After that, it reaches the adapter at the next setDataSource or aggiornaRecyclerView.
        mDataSourceSelezionati = selezionati;
    }

    /**
     * Assegna un nuovo DataSource al recyclerView
     */
    public void setDataSource(ArrayList<FileInfo> dataSource) {
        mDataSource = dataSource;

        //se il recyclerView è stato inizializzato allora tento di modificare il dataSource
        if (mRecyclerView != null) {
            BackupListAdapter adapter = (BackupListAdapter) mRecyclerView.getAdapter();
            adapter.setDataSource(mDataSource);
            adapter.setDataSourceSelezionati(mDataSourceSelezionati);
            adapter.notifyDataSetChanged();
        }
    }


    public void selezionaTutto() {
        // This is a new copy, so later changes to the selection never alter mDataSource.
        mDataSourceSelezionati = new ArrayList<>(mDataSource);
        aggiornaRecyclerView();
        notifyTargetFragment();
    }

    public void deselezionaTutto() {
        // A new empty list is used instead of clearing the old one, so a list already passed to
        // the target fragment keeps its contents.
        mDataSourceSelezionati = new ArrayList<>();
        aggiornaRecyclerView();
        notifyTargetFragment();
    }


    /**
     * Invia i dati agli adapter del recycler view
     */
    public void aggiornaRecyclerView() {
        // This requires the view to exist, because mRecyclerView is null before onCreateView binds
        // it.
        BackupListAdapter adapter = (BackupListAdapter) mRecyclerView.getAdapter();
        adapter.setDataSourceSelezionati(mDataSourceSelezionati);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(FileInfo file) {
        //Nulla
    }

    @Override
    public void onCheckedChanged(ArrayList<FileInfo> checkedDataSource) {
        // The adapter's checked list becomes the fragment's selection. It is then pushed back to
        // the adapter so the rows redraw.
        mDataSourceSelezionati = checkedDataSource;
        aggiornaRecyclerView();
        notifyTargetFragment();
    }

    private void notifyTargetFragment() {
        // This is null when the fragment was shown without a target fragment.
        if (targetFragment!=null) {
            targetFragment.backupGreedCallback(mDataSourceSelezionati);
        }
    }
}
