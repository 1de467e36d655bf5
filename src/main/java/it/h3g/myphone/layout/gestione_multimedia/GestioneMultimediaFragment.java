/*
 * Shows cached photos, videos and audio files in three pager tabs, and lets the user select files
 * on the visible tab and then share or delete them. When the view is created, it wires the buttons
 * and the pager, and aggiornaDataSource reloads the three lists on a background thread before
 * building or resetting the pages on the main thread. The selected tab position indexes
 * mRecyclerViews and picks the matching file list and selection list. The adapters report
 * selections through onCheckedChanged, and the two buttons show only while the visible tab's
 * selection is non-empty.
 */
package it.h3g.myphone.layout.gestione_multimedia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import it.h3g.myphone.layout.gestione_multimedia.adapters.GestioneMultimediaAdapter;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;

public class GestioneMultimediaFragment extends GenericFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, GestioneMultimediaAdapter.ItemListener {

    /**
     * The tab constants double as page indexes, matching the photo, video, audio order in which
     * impostaViewPager adds pages and createRecyclerView appends to mRecyclerViews.
     */
    public static final int PHOTO_TAB = 0;
    public static final int VIDEO_TAB = 1;
    public static final int AUDIO_TAB = 2;
    /**
     * Argument key read by selectTab to choose the tab opened after the first load.
     */
    public static final String TAB_TO_OPEN_KEY = "tab_to_open_key";
    @BindView(R.id.tabLayout)
    TabLayout mTabLayout;
    @BindView(R.id.buttonCondividiFile)
    FloatingActionButton mButtonCondividiFile;
    @BindView(R.id.buttonEliminaFile)
    FloatingActionButton mButtonEliminaFile;
    @BindView(R.id.viewPager)
    ViewPager mViewPager;

    /*
     *  DATA SOURCE
     */
    private ArrayList<FileInfo> mImageDataSource = new ArrayList<FileInfo>();
    /**
     * The three file lists are replaced with new lists on each reload rather than changed in
     * place, so any reference kept across aggiornaDataSource points to the old data.
     */
    private ArrayList<FileInfo> mVideoDataSource = new ArrayList<FileInfo>();
    private ArrayList<FileInfo> mAudioDataSource = new ArrayList<FileInfo>();

    /*
     * DATA SOURCE CHECKED
     */
    private ArrayList<FileInfo> mImageDataSourceSelezionati = new ArrayList<FileInfo>();
    /**
     * The selection lists are reset to empty on each reload and replaced by onCheckedChanged,
     * which stores whatever list the adapter hands over.
     */
    private ArrayList<FileInfo> mVideoDataSourceSelezionati = new ArrayList<FileInfo>();
    private ArrayList<FileInfo> mAudioDataSourceSelezionati = new ArrayList<FileInfo>();
    /**
     * Pairs of tab title and page view, in tab order; the title is what setupWithViewPager shows
     * on each tab.
     */
    private ArrayList<Pair<String, View>> mPagerViews;
    /**
     * Filled by createRecyclerView in page order, so index i is the list shown on tab i.
     */
    private ArrayList<RecyclerView> mRecyclerViews;

    private Dialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUpLayoutInflaterWithStyle(inflater, R.style.GestioneMultimedia);
        // Inflates through mInflater after the styled setup, so the layout is built with the
        // GestioneMultimedia style.
        View rootView = mInflater.inflate(R.layout.gestione_multimedia_fragment, container, false);
        // Binding must happen before onViewCreated, which uses the bound buttons and pager at
        // once.
        ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        setUpToolBar(H3GFragment.GESTIONE_MULTIMEDIA);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners go on first, then the buttons are hidden because all selections start empty,
        // and only then does the load start.
        impostaSchermata();
        aggiornaSchermata();
        aggiornaDataSource();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes a loading dialog that is still showing if the view goes away before the
        // background load ends.
        hideProgressDialog();
    }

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
            default:
                break;
        }

        // Returns true for every item, so unknown menu ids are also reported as handled.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonEliminaFile:
                buttonEliminaFile();
                break;
            case R.id.buttonCondividiFile:
                buttonCondividiFile();
                break;
            default:
                break;
        }
    }

    private void impostaSchermata() {

        /*
         *  Setto listener sui button
         */
        mButtonCondividiFile.setOnClickListener(this);
        mButtonEliminaFile.setOnClickListener(this);

        /*
         *  Setto listener sul viewPager
         */

        mViewPager.addOnPageChangeListener(this);

    }

    private void aggiornaSchermata() {
        aggiornaFloatingButtons();
    }

    private void aggiornaDataSource() {
        // The dialog shows on the main thread before the job starts and is dismissed only in the
        // main-thread callback below.
        showProgressDialog();
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                /*
                 * Recupera i dati dalla directory dedicata.
                 */
                mImageDataSource = FileUtility.getAllCachedImageFiles();
                mVideoDataSource = FileUtility.getAllCachedVideoFiles();
                mAudioDataSource = FileUtility.getAllCachedAudioFiles();

                // New empty selections keep the buttons hidden after a reload, which matches the
                // adapters that impostaViewPager clears.
                mImageDataSourceSelezionati = new ArrayList<FileInfo>();
                mVideoDataSourceSelezionati = new ArrayList<FileInfo>();
                mAudioDataSourceSelezionati = new ArrayList<FileInfo>();

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // The fragment may have been removed while the scan ran; in that case the
                        // pages and buttons are left untouched.
                        if (isAdded()) {
                            hideProgressDialog();
                            impostaViewPager();
                            aggiornaFloatingButtons();
                        }
                    }
                });

            }
        });
    }

    private void impostaViewPager() {
        if (isAdded()) {
            // The first load on a view builds the three pages (a view made anew, as when coming
            // back from the back stack, has a pager without adapter). Later reloads keep the
            // existing adapters, clear their selection, end their select session, and reset the
            // empty message from each adapter's item count.
            if ((mRecyclerViews == null || mPagerViews == null || mViewPager.getAdapter() == null)) {
                mRecyclerViews = new ArrayList<>();
                mPagerViews = new ArrayList<>();
                mPagerViews.add(new Pair<String, View>(getString(R.string.gestionemultimedia_foto), createGridRecyclerView(mImageDataSource)));
                mPagerViews.add(new Pair<String, View>(getString(R.string.gestionemultimedia_video), createGridRecyclerView(mVideoDataSource)));
                mPagerViews.add(new Pair<String, View>(getString(R.string.gestionemultimedia_audio), createListRecyclerView(mAudioDataSource)));
                mViewPager.setAdapter(new WizardPagerAdapter(mPagerViews));      // momentaneamente perde lo stato precedente
                mTabLayout.setupWithViewPager(mViewPager);
                // Runs only when pages are built, so a tab chosen by the user survives later
                // reloads.
                selectTab();
            } else {    // update delle view presenti
                for (RecyclerView rv : mRecyclerViews) {
                    GestioneMultimediaAdapter adapter = ((GestioneMultimediaAdapter) rv.getAdapter());
                    adapter.setDataSourceSelezionati(new ArrayList<FileInfo>());
                    adapter.setSelectSessionActive(false);
                }
                for (Pair<String, View> viewItem : mPagerViews) {
                    RecyclerView recyclerView = (RecyclerView) viewItem.second.findViewById(R.id.recycler_view);
                    TextView empyMessageTxt = (TextView) viewItem.second.findViewById(R.id.text_nessun_elemento);
                    if (recyclerView.getAdapter().getItemCount() == 0) {
                        empyMessageTxt.setVisibility(View.VISIBLE);
                    } else {
                        empyMessageTxt.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    private void selectTab() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent, so a bundle without the key opens the photo
            // tab.
            int tabIndex = bundle.getInt(TAB_TO_OPEN_KEY);
            TabLayout.Tab t = mTabLayout.getTabAt(tabIndex);
            // A tab index outside zero to two yields no tab, and the current selection stays as it
            // is.
            if (t != null) {
                t.select();
            }
        }
    }

    private View createGridRecyclerView(ArrayList<FileInfo> dataSource) {
        return createRecyclerView(dataSource, false);
    }

    private View createListRecyclerView(ArrayList<FileInfo> dataSource) {
        return createRecyclerView(dataSource, true);
    }

    private View createRecyclerView(ArrayList<FileInfo> dataSource, boolean isList) {
        // Inflated with no parent because the page adapter, not this method, attaches the view to
        // the pager.
        View rootView = mInflater.inflate(R.layout.recycler_view_layout2, null);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        TextView empyMessageTxt = (TextView) rootView.findViewById(R.id.text_nessun_elemento);

        // A null or empty list shows the empty message; for example, a video cache with no files
        // shows it on tab 1.
        if (dataSource == null || dataSource.size() == 0) {
            empyMessageTxt.setVisibility(View.VISIBLE);
        } else {
            empyMessageTxt.setVisibility(View.GONE);
        }

        // Photos and videos use a three-column grid, while audio uses a single-column list, as
        // chosen by the callers.
        recyclerView.setLayoutManager(isList ? new LinearLayoutManager(ctx) : new GridLayoutManager(ctx, 3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        GestioneMultimediaAdapter gestioneMultimediaAdapter = new GestioneMultimediaAdapter(ctx, dataSource, isList);
        // The fragment receives every page's item clicks and selection changes through this
        // listener.
        gestioneMultimediaAdapter.setItemListener(this);
        recyclerView.setAdapter(gestioneMultimediaAdapter);

        // Appending here is what ties a list to its tab index, so the call order in
        // impostaViewPager must stay photo, video, audio.
        mRecyclerViews.add(recyclerView);
        return rootView;
    }

    private void showProgressDialog() {
        // Dismisses any dialog still referenced, so two overlapping loads never leave one showing.
        hideProgressDialog();
        progressDialog = Utility.makeDialog(ctx, R.string.title_caricamento);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void selezionaTutto() {
        // Indexes mRecyclerViews by the selected tab, so it relies on the pages being built, since
        // mRecyclerViews stays null until the first load finishes.
        RecyclerView recyclerView = mRecyclerViews.get(mTabLayout.getSelectedTabPosition());
        GestioneMultimediaAdapter adapter = (GestioneMultimediaAdapter) recyclerView.getAdapter();
        adapter.selezionaTutto();
        // The buttons are refreshed from the stored selection list, which the adapter updates
        // through onCheckedChanged.
        aggiornaFloatingButtons();
    }

    public void deselezionaTutto() {
        RecyclerView recyclerView = mRecyclerViews.get(mTabLayout.getSelectedTabPosition());
        GestioneMultimediaAdapter adapter = (GestioneMultimediaAdapter) recyclerView.getAdapter();
        adapter.deselezionaTutto();
        aggiornaFloatingButtons();
    }

    private ArrayList<FileInfo> getDataSourceVisualizzato() {

        ArrayList<FileInfo> dataSource = null;

        // With no tab selected the position is -1 and the default branch returns null; callers
        // must allow for that.
        switch (mTabLayout.getSelectedTabPosition()) {

            case PHOTO_TAB:
                dataSource = mImageDataSource;
                break;
            case VIDEO_TAB:
                dataSource = mVideoDataSource;
                break;
            case AUDIO_TAB:
                dataSource = mAudioDataSource;
                break;
            default:
                break;
        }
        return dataSource;

    }

    private ArrayList<FileInfo> getDataSourceSelezionatiVisualizzato() {

        ArrayList<FileInfo> dataSourceSelezionati = null;

        // The same position mapping as above; null for -1 or any position beyond the three tabs.
        switch (mTabLayout.getSelectedTabPosition()) {

            case PHOTO_TAB:
                dataSourceSelezionati = mImageDataSourceSelezionati;
                break;
            case VIDEO_TAB:
                dataSourceSelezionati = mVideoDataSourceSelezionati;
                break;
            case AUDIO_TAB:
                dataSourceSelezionati = mAudioDataSourceSelezionati;
                break;
            default:
                break;
        }
        return dataSourceSelezionati;

    }

    private void aggiornaFloatingButtons() {

        ArrayList<FileInfo> dataSourceSelezionati = getDataSourceSelezionatiVisualizzato();

        // A null list, when no tab is selected, is treated like an empty selection, and both
        // buttons are hidden.
        if (dataSourceSelezionati == null || dataSourceSelezionati.size() == 0) {
            mButtonCondividiFile.setVisibility(View.GONE);
            mButtonEliminaFile.setVisibility(View.GONE);
        } else {
            mButtonCondividiFile.setVisibility(View.VISIBLE);
            mButtonEliminaFile.setVisibility(View.VISIBLE);
        }
    }

    private void aggiornaRecyclerViews() {

        for (RecyclerView rv : mRecyclerViews) {
            switch (mRecyclerViews.indexOf(rv)) {
                case PHOTO_TAB:
                    aggiornaRecyclerView(rv, mImageDataSourceSelezionati);
                    break;
                case VIDEO_TAB:
                    aggiornaRecyclerView(rv, mVideoDataSourceSelezionati);
                    break;
                case AUDIO_TAB:
                    aggiornaRecyclerView(rv, mAudioDataSourceSelezionati);
                    break;
                default:
                    break;
            }
        }

    }

    private void aggiornaRecyclerView(RecyclerView recyclerView, ArrayList<FileInfo> dataSourceSelezionati) {

        GestioneMultimediaAdapter adapter = (GestioneMultimediaAdapter) recyclerView.getAdapter();
        adapter.setDataSourceSelezionati(dataSourceSelezionati);
        adapter.notifyDataSetChanged();

    }

    private void buttonCondividiFile() {
        // Shares only the visible tab's selection; selections on the other tabs are ignored.
        Utility.shareFiles(ctx, getDataSourceSelezionatiVisualizzato());
    }

    private void buttonEliminaFile() {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(ctx);
        alertBuilder.setMessage(R.string.gestionemultimedia_alert_cancellafile_multipli);
        // Deletion runs only after the user confirms; "no" just closes the dialog.
        alertBuilder.setPositiveButton(getString(R.string.title_si), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                eliminaFileSelezionati();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.title_no), null);
        alertBuilder.show();
    }

    private void eliminaFileSelezionati() {

        // Both lists come from the visible tab, so the deletion applies to the files shown there.
        ArrayList<FileInfo> dataSourceSelezionati = getDataSourceSelezionatiVisualizzato();
        ArrayList<FileInfo> dataSourceReale = getDataSourceVisualizzato();

        // Each selected file is removed from disk and from the shown list, and the list is matched
        // with FileInfo equality.
        for (FileInfo file : dataSourceSelezionati) {
            FileUtility.deleteFile(file);
            dataSourceReale.remove(file);
        }
        // A full reload then rescans the cache and clears every tab's selection, including the
        // selections on tabs that were not deleted from.
        aggiornaDataSource();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

        // Each tab keeps its own selection, so the buttons are recomputed once a swipe settles on
        // the new page.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Il viewPager ha terminato di fare lo swipe da una pagina all'altra, vado ad aggiornare lo stato dei bottoni
            aggiornaFloatingButtons();
        }

    }

    @Override
    public void onCheckedChanged(ArrayList<FileInfo> checkedDataSource) {

        // The list is stored under the tab selected at the time of the callback, which assumes the
        // change came from the visible page.
        switch (mTabLayout.getSelectedTabPosition()) {
            case PHOTO_TAB:
                mImageDataSourceSelezionati = checkedDataSource;
                break;
            case VIDEO_TAB:
                mVideoDataSourceSelezionati = checkedDataSource;
                break;
            case AUDIO_TAB:
                mAudioDataSourceSelezionati = checkedDataSource;
                break;
            default:
                break;
        }
        aggiornaFloatingButtons();
    }

    @Override
    public void onClick(FileInfo fileInfo) {

        // Se ho cliccato su un elemento vado ad aprirlo
        if (fileInfo.isImageFile()) {
            Intent intent = new Intent(getActivity(), DettaglioGestioneMultimediaActivity.class);
            intent.putExtra(DettaglioGestioneMultimediaActivity.KEY_TIPO, DettaglioGestioneMultimediaActivity.TIPO_IMMAGINI);
            // indexOf gives the item's place in the photo list, or -1 when it is absent; the
            // request code 100 is matched in onActivityResult.
            intent.putExtra("posizione", mImageDataSource.indexOf(fileInfo));
            startActivityForResult(intent, 100);
        } else if (fileInfo.isVideoFile()) {
            Intent intent = new Intent(getActivity(), DettaglioGestioneMultimediaActivity.class);
            intent.putExtra(DettaglioGestioneMultimediaActivity.KEY_TIPO, DettaglioGestioneMultimediaActivity.TIPO_VIDEO);
            // The same for videos, with request code 200.
            intent.putExtra("posizione", mVideoDataSource.indexOf(fileInfo));
            startActivityForResult(intent, 200);
        } else if (fileInfo.isAudioFile()) {
            // Audio items open directly with no result to handle.
            Utility.openFile(fileInfo, ctx);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful result that carries a position leads to a removal; any other result is
        // ignored.
        if (resultCode == Activity.RESULT_OK && data.hasExtra("posizioneDaEliminare")) {

            int posizioneDaEliminare = data.getIntExtra("posizioneDaEliminare", -1);

            // The -1 default and any negative value skip the removal.
            if (posizioneDaEliminare >= 0) {

                // Ho eliminato un'immagine
                if (requestCode == 100) {
                    // Request code 100 comes from an image opened in onClick; the reload
                    // afterwards rescans the cache.
                    FileUtility.getAllCachedImageFiles().remove(posizioneDaEliminare);
                    aggiornaDataSource();
                }
                // Ho eliminato un video
                else if (requestCode == 200) {
                    // Request code 200 comes from a video opened in onClick, and it is handled
                    // like the image case.
                    FileUtility.getAllCachedVideoFiles().remove(posizioneDaEliminare);
                    aggiornaDataSource();
                }
            }

        }

    }
}
