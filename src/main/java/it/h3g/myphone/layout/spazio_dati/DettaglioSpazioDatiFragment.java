/*
 * Lists the cached files of one category in four tabs, each showing the same files in a different
 * order, and lets the user select and delete them. The category must be set with setDettaglio
 * before the view is created, because onViewCreated reads it for the title and for the load.
 * Loading runs in the background and then, on the main thread, either builds the pager or leaves
 * the screen if no files are found. The selection list is shared by every tab's adapter: menu
 * items, check changes and reloads replace it, then push it to all adapters and show or hide the
 * delete button.
 */
package it.h3g.myphone.layout.spazio_dati;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arasthel.asyncjob.AsyncJob;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.WizardPagerAdapter;
import it.h3g.myphone.layout.spazio_dati.adapters.DettaglioSpazioDatiAdapter;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DettaglioSpazioDatiFragment extends GenericFragment implements View.OnClickListener,
        DettaglioSpazioDatiAdapter.ItemListener {
    /**
     * These three values are the categories mDettaglio handles; the default 0 matches none, so no
     * title is set and the load leaves mDataSource unchanged.
     */
    public static final int DETTAGLIO_MULTIMEDIA = 1;
    public static final int DETTAGLIO_AUDIO = 2;
    public static final int DETTAGLIO_DOCUMENTI = 3;
    private Dialog progressDialog;
    public int mDettaglio = 0;
    private ArrayList<FileInfo> mDataSource = new ArrayList<>();
    /**
     * Files currently checked, shared with all tab adapters; it is replaced by a new list on
     * select-all, deselect-all and every reload.
     */
    private ArrayList<FileInfo> mDataSourceSelezionati = new ArrayList<>();
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.buttonEliminaFile)
    FloatingActionButton mButtonEliminaFile;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;
    /**
     * Both lists are rebuilt on each load, and mRecyclerViews holds one RecyclerView per tab, in
     * tab order.
     */
    private ArrayList<Pair<String, View>> mPagerViews = new ArrayList<>();
    private ArrayList<RecyclerView> mRecyclerViews = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
        // The style is set up before the inflate call so that the inflated layout takes it.
        setUpLayoutInflaterWithStyle(aInflater, R.style.SpazioDatiUtilizzato);
        View v = mInflater.inflate(R.layout.dettaglio_spazio_dati_fragment, aContainer, false);
        // Binding must happen here, because onViewCreated uses the bound button at once.
        ButterKnife.bind(this, v);

        // Without this flag onCreateOptionsMenu would not be called and the select/deselect items
        // would not appear.
        this.setHasOptionsMenu(true);

        setUpToolBar(GenericFragment.H3GFragment.SPAZIO_DATI);

        return v;
    }

    @Override
    public void onViewCreated(View aView, Bundle aSavedInstanceState) {
        super.onViewCreated(aView, aSavedInstanceState);
        // The selection is empty at this point, so aggiornaSchermata hides the delete button until
        // the load finishes and something is checked.
        impostaSchermata();
        aggiornaSchermata();
        aggiornaDataSource();
    }

    @Override
    public void onDestroyView() {
        // Dismisses the loading dialog so that it does not stay on screen after the fragment's
        // view is gone.
        hideProgressDialog();

        super.onDestroyView();
    }

    /*
        Click events
     */
    @Override
    public void onClick(View view) {
        // Only the delete button registers this fragment as its click listener.
        switch (view.getId()) {
        /*
          Bottone elimina file
         */
            case R.id.buttonEliminaFile:
                buttonEliminaFile();
                break;
        }
    }

    /*
        Menu events
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.seleziona_deseleziona_tutto, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menuSelezionaTutto:
                selezionaTutto();
                break;
            case R.id.menuDeselezionaTutto:
                deselezionaTutto();
                break;
        }

        // Returns true for any item, so items not handled above are also reported as consumed.
        return true;
    }

    /*
        Privates
     */
    private void impostaSchermata() {
        impostaOnClickListeners();
        impostaTitoloSchermata();
    }

    private void aggiornaSchermata() {
        aggiornaButtonEliminaFile();
    }

    private void aggiornaDataSource() {
        // When the fragment is not attached, no dialog is shown and nothing is loaded.
        if (isAdded()) {
            showProgressDialog();

            AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                @Override
                public void doOnBackground() {
                    // Runs off the main thread, so it only fills fields and does not touch views.
                    switch (mDettaglio) {
                        case DETTAGLIO_MULTIMEDIA:
                            mDataSource = FileUtility.getAllCachedMultimediaFiles();
                            break;
                        case DETTAGLIO_AUDIO:
                            mDataSource = FileUtility.getAllCachedAudioFiles();
                            break;
                        case DETTAGLIO_DOCUMENTI:
                            mDataSource = FileUtility.getAllCachedDocumentFiles();
                            break;
                    }

                    // The selection is cleared because the reloaded list holds new FileInfo
                    // objects.
                    mDataSourceSelezionati = new ArrayList<>();

                    // View changes are posted back to the main thread.
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            // Checked again because the fragment may have been detached while the
                            // files were being read.
                            if (isAdded()) {
                                hideProgressDialog();

                                // An empty list closes the screen, for example after the last file
                                // was deleted; a null list skips this branch and goes on to build
                                // the pager.
                                if (mDataSource != null && mDataSource.size() == 0) {
                                    // Chiudiamo la Activity
                                    getActivity().onBackPressed();
                                } else {
                                    impostaViewPager();
                                    aggiornaButtonEliminaFile();
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    public void setDettaglio(int aDettaglio) {
        this.mDettaglio = aDettaglio;
    }

    private void impostaOnClickListeners() {
        mButtonEliminaFile.setOnClickListener(this);
    }

    /**
     * Starts from new lists so that repeated loads replace the tabs instead of adding four more
     * each time; tabs sort by name, size, last-modified date and extension, in that order.
     */
    private void impostaViewPager() {
        mRecyclerViews = new ArrayList<>();
        mPagerViews = new ArrayList<>();
        mPagerViews.add(new Pair<>(getString(R.string.dettagliospaziodati_nome), createRecyclerView(FileInfo.Comparators.NAME)));
        mPagerViews.add(new Pair<>(getString(R.string.dettagliospaziodati_peso), createRecyclerView(FileInfo.Comparators.SIZE)));
        mPagerViews.add(new Pair<>(getString(R.string.dettagliospaziodati_data), createRecyclerView(FileInfo.Comparators.LASTMODIFIED)));
        mPagerViews.add(new Pair<>(getString(R.string.dettagliospaziodati_tipo), createRecyclerView(FileInfo.Comparators.EXTENSION)));

        WizardPagerAdapter adapter = new WizardPagerAdapter(mPagerViews);
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    private View createRecyclerView(Comparator<FileInfo> aComparator) {
        // Inflated with no parent, because the pager adapter attaches the page later.
        View layout = mInflater.inflate(R.layout.recycler_view_layout2, null);
        TextView emptyMsgTxt = (TextView) layout.findViewById(R.id.text_nessun_elemento);
        // Every tab computes the same value, so the empty message shows on all four or on none.
        boolean isDataSourceEmpty = (mDataSource == null || mDataSource.size() == 0);
        emptyMsgTxt.setVisibility(isDataSourceEmpty ? View.VISIBLE : View.GONE);
        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Each tab gets its own sorted list, so sorting one tab does not reorder another; the
        // FileInfo objects themselves are shared.
        ArrayList<FileInfo> dataSource = getSortedList(aComparator);
        DettaglioSpazioDatiAdapter adapter = new DettaglioSpazioDatiAdapter(dataSource);
        // This fragment receives the check changes and row clicks from all four tabs.
        adapter.setOnCheckedChangeListener(this);
        recyclerView.setAdapter(adapter);
        mRecyclerViews.add(recyclerView);

        return layout;
    }

    private ArrayList<FileInfo> getSortedList(Comparator<FileInfo> aComparator) {
        // Sorts a copy, so mDataSource keeps the order in which it was loaded.
        ArrayList<FileInfo> result = new ArrayList<>(mDataSource);
        Collections.sort(result, aComparator);
        return result;
    }

    private void aggiornaRecyclerViews() {
        // The same selection list goes to every tab, so a row checked in one tab also shows as
        // checked in the others.
        for (RecyclerView recyclerView : mRecyclerViews) {
            DettaglioSpazioDatiAdapter adapter = (DettaglioSpazioDatiAdapter) recyclerView.getAdapter();
            adapter.setDataSourceSelezionati(mDataSourceSelezionati);
            adapter.notifyDataSetChanged();
        }
    }

    private void impostaTitoloSchermata() {
        switch (mDettaglio) {
            case DETTAGLIO_MULTIMEDIA:
                getActivity().setTitle(R.string.dettagliospaziodati_multimedia);
                break;
            case DETTAGLIO_AUDIO:
                getActivity().setTitle(R.string.dettagliospaziodati_audio);
                break;
            case DETTAGLIO_DOCUMENTI:
                getActivity().setTitle(R.string.dettagliospaziodati_documenti);
                break;
        }
    }

    private void showProgressDialog() {
        // Hiding first stops repeated calls from stacking several dialogs.
        hideProgressDialog();
        progressDialog = Utility.makeDialog(ctx, R.string.title_caricamento);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    public void selezionaTutto() {
        // A copy, so unchecking a row afterwards never removes the file from the cached list.
        mDataSourceSelezionati = new ArrayList<>(mDataSource);
        aggiornaRecyclerViews();
        aggiornaButtonEliminaFile();
    }

    public void deselezionaTutto() {
        // A new empty list, so adapters holding the old one no longer share it.
        mDataSourceSelezionati = new ArrayList<>();
        aggiornaRecyclerViews();
        aggiornaButtonEliminaFile();
    }

    private void aggiornaButtonEliminaFile() {
        // The button is visible only while at least one file is selected.
        if (mDataSourceSelezionati.size() == 0) {
            mButtonEliminaFile.setVisibility(View.GONE);
        } else {
            mButtonEliminaFile.setVisibility(View.VISIBLE);
        }
    }

    private void buttonEliminaFile() {
        // Files are deleted only when the positive button is pressed; the negative button has no
        // listener and just closes the dialog.
        new AlertDialog.Builder(ctx)
                .setMessage(R.string.spaziodati_alert_file_personali)
                .setPositiveButton(getString(R.string.title_si), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eliminaFileSelezionati();
                    }
                })
                .setNegativeButton(getString(R.string.title_no), null)
                .show();
    }

    private void eliminaFileSelezionati() {
        // Deletes run one by one on the calling thread, and each file leaves the cached list
        // (mDataSource), before the list is reloaded.
        for (FileInfo file : mDataSourceSelezionati) {
            FileUtility.deleteFile(file);
            mDataSource.remove(file);
        }

        // The reload reads the category from storage again, clears the selection and rebuilds the
        // tabs, or closes the screen if no files are left.
        aggiornaDataSource();
        // showProgressDialog first dismisses the dialog opened inside aggiornaDataSource and then
        // stores and shows a new one.
        showProgressDialog();
    }

    /*
        ItemListener interface
     */
    @Override
    public void onCheckedChanged(ArrayList<FileInfo> checkedDataSource) {
        // The adapter's list becomes the shared selection, and aggiornaRecyclerViews then hands
        // that same list to every tab.
        mDataSourceSelezionati = checkedDataSource;

        // The button is updated first, then all tabs are refreshed, including the one that
        // reported the change.
        aggiornaButtonEliminaFile();
        aggiornaRecyclerViews();
    }

    @Override
    public void onClick(FileInfo aClickedFile) {
        // A row click opens the file and does not change the selection.
        Utility.openFile(aClickedFile, ctx);
    }
}
