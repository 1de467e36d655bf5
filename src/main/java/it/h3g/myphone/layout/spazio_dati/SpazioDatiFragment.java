/*
 * Shows how device storage splits among applications, images, video, audio, documents and the
 * remainder, and lists applications holding more than a small amount of cache so the user can
 * select them and clear caches. onCreateView inflates a themed layout and binds the views;
 * onViewCreated wires listeners and the recycler, sets the section titles, then calls
 * aggiornaDataSource. That loads the application list, builds the cached subset for the adapter,
 * and starts ricaricaDatiHeader. ricaricaDatiHeader sizes media files on a background thread and
 * redraws the header on the main thread. The mDimensione fields are shared between these steps and
 * read by the header and by the navigation methods, which skip empty sections.
 */
package it.h3g.myphone.layout.spazio_dati;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arasthel.asyncjob.AsyncJob;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragment;
import it.h3g.myphone.layout.gestione_multimedia.GestioneMultimediaFragment;
import it.h3g.myphone.layout.spazio_dati.adapters.SpazioDatiAdapter;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.StorageInfo;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as click listener for every tappable row and as the adapter's check listener, so both taps
 * and per-row selection changes funnel into the methods below.
 */
public class SpazioDatiFragment extends GenericFragment implements View.OnClickListener, SpazioDatiAdapter.OnCheckedChangeListener {

    /**
     * Set in onCreateView by casting the host; the navigation methods push new fragments through
     * it, so the host must be a MainActivity.
     */
    private MainActivity activity;

	@BindView(R.id.textTitolo) TextView mTextTitolo;
	@BindView(R.id.textDettaglio) TextView mTextDettaglio;
	@BindView(R.id.circleView) CircleProgressView mCircleView;

	@BindView(R.id.itemApplicazioni) View mItemApplicazioni;
	@BindView(R.id.itemImmagini) View mItemImmagini;
	@BindView(R.id.itemVideo) View mItemVideo;
	@BindView(R.id.itemAudio) View mItemAudio;
	@BindView(R.id.itemDocumenti) View mItemDocumenti;
	@BindView(R.id.itemAltro) View mItemAltro;

    @BindView(R.id.deleteFileInutiliIv) View deleteFileInutiliIv;

	@BindView(R.id.scrollView) NestedScrollView scrollView;

	@BindView(R.id.viewApplicazioni) View mViewApplicazioni;
	@BindView(R.id.textTitoloApplicazioni) TextView mTextTitoloApplicazioni;
	@BindView(R.id.textDettaglioApplicazioni) TextView mTextDettaglioApplicazioni;
	@BindView(R.id.textSuffissoDettaglioApplicazioni) TextView mTextSuffissoDettaglioApplicazioni;
	@BindView(R.id.checkBoxApplicazioni) CheckBox mCheckBoxApplicazioni;
	@BindView(R.id.recyclerApplicazioni) RecyclerView mRecyclerApplicazioni;

	@BindView(R.id.viewMultimedia) View mViewMultimedia;
	@BindView(R.id.textTitoloMultimedia) TextView mTextTitoloMultimedia;

	@BindView(R.id.viewAudio) View mViewAudio;
	@BindView(R.id.textTitoloAudio) TextView mTextTitoloAudio;

	@BindView(R.id.viewDocumenti) View mViewDocumenti;
	@BindView(R.id.textTitoloDocumenti) TextView mTextTitoloDocumenti;

	@BindView(R.id.buttonPulisciCache) FloatingActionButton mButtonPulisciCache;

	/**
	 * At most one loading dialog is tracked; showProgressDialog replaces it and hideProgressDialog
	 * dismisses it.
	 */
	private Dialog progressDialog;

	/**
	 * Whitelist-filtered list of installed applications, replaced wholesale on each load.
	 */
	private ArrayList<AppInfo> mApplicazioni = new ArrayList<AppInfo>();
	/**
	 * Starts empty and is handed to the adapter in impostaSchermata; each load builds a new list
	 * (cache above 20480 bytes, sorted, plus ad rows) and passes it to the adapter again.
	 */
	private ArrayList<AppInfo> mApplicazioniConCache = new ArrayList<AppInfo>();

	/**
	 * Sizes in bytes held as float; applications are summed in the load callback, the others on
	 * the background thread. All start at 0, so the first header draw counts all used space as the
	 * remainder.
	 */
	private float mDimensioneApplicazioni = 0;
	private float mDimensioneImmagini = 0;
	private float mDimensioneVideo = 0;
	private float mDimensioneAudio = 0;
	private float mDimensioneDocumenti = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Representing the UI elements of the page
        activity = (MainActivity) getActivity();
        // Inflating through a cloned inflater with this theme wrapper applies the
        // SpazioDatiUtilizzato style to every view in the layout.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SpazioDatiUtilizzato);
        inflater = inflater.cloneInContext(contextThemeWrapper);

        View view = inflater.inflate(R.layout.spazio_dati_fragment, container, false);
		ButterKnife.bind(this, view);
		setHasOptionsMenu(false);
		setUpToolBar(H3GFragment.SPAZIO_DATI);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Function to setup the page elements
		impostaSchermata();
		// Function to set the localized titles
		localizzaSchermata();
		// Runs last because it reads the adapter installed by impostaSchermata; calling it earlier
		// would find no adapter on the recycler.
		aggiornaDataSource();
	}

	@Override
	public void onDestroyView() {
		// Dismissed before the view goes away so the loading dialog does not stay on screen after
		// the fragment's views are gone.
		hideProgressDialog();
		super.onDestroyView();
	}

	// Button pushing methods
	//-----------------------
	@Override
	public void onClick(View sender) {
		// Several ids share a branch: for example both the summary row and the detail block for
		// audio open the audio tab. itemAltro has a listener but no case, so its taps do nothing.
		switch (sender.getId()) {

			case R.id.itemApplicazioni:
				apriGestioneApplicazioni();
				break;
			case R.id.itemImmagini:
			case R.id.viewMultimedia:
				apriMultimediaWithTab(GestioneMultimediaFragment.PHOTO_TAB);
				break;
			case R.id.itemVideo:
				apriMultimediaWithTab(GestioneMultimediaFragment.VIDEO_TAB);
				break;
			case R.id.itemAudio:
			case R.id.viewAudio:
				apriMultimediaWithTab(GestioneMultimediaFragment.AUDIO_TAB);
				break;
			case R.id.itemDocumenti:
			case R.id.viewDocumenti:
				apriDocumenti();
				break;
            case R.id.viewApplicazioni:
            case R.id.deleteFileInutiliIv:
                // SDK_INT greater than LOLLIPOP means API 22 and up; only API 21 and lower reach
                // the in-app confirmation in buttonPulisciCache.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Above API level 21 the user is sent to the system application settings instead
                    new AlertDialog.Builder(ctx).setMessage(R.string.spaziodati_alert_cant_clear_cache).setPositiveButton(getString(R.string.alert_btn_pulisci), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Settings open only after the user confirms; the negative button just
                            // closes the dialog.
                            startActivityForResult(new Intent("android.settings.APPLICATION_SETTINGS"), 0);
                        }
                    }).setNegativeButton(getString(android.R.string.cancel), null).show();
                } else
                    buttonPulisciCache();
                break;
			case R.id.checkBoxApplicazioni:
				checkBoxApplicazioni();
				break;
			case R.id.buttonPulisciCache:
				buttonPulisciCache();
				break;
		}
	}

	private void impostaSchermata() {

		//configuro click
		mItemApplicazioni.setOnClickListener(this);
		mItemImmagini.setOnClickListener(this);
		mItemVideo.setOnClickListener(this);
		mItemAudio.setOnClickListener(this);
		mItemDocumenti.setOnClickListener(this);
		mItemAltro.setOnClickListener(this);

		mViewApplicazioni.setOnClickListener(this);
		mViewMultimedia.setOnClickListener(this);
		mViewAudio.setOnClickListener(this);
		mViewDocumenti.setOnClickListener(this);

		mButtonPulisciCache.setOnClickListener(this);

		mCheckBoxApplicazioni.setOnClickListener(this);

		//configuro applicazioni table
		SpazioDatiAdapter applicazioniAdapter = new SpazioDatiAdapter(mApplicazioniConCache, ctx);
		applicazioniAdapter.setOnCheckedChangeListener(this);
		mRecyclerApplicazioni.setAdapter(applicazioniAdapter);
		mRecyclerApplicazioni.setItemAnimator(new DefaultItemAnimator());
		// Vertical scrolling is turned off here and auto-measure is enabled below, so the recycler
		// sizes itself to all rows and the outer NestedScrollView does the scrolling.
		mRecyclerApplicazioni.setLayoutManager(new LinearLayoutManager(ctx) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}
		});

		mRecyclerApplicazioni.getLayoutManager().setAutoMeasureEnabled(true);
	}

	// Localizing the page according to the device language
	//-----------------------------------------------------
	private void localizzaSchermata() {

		// Every summary row contains its own textTitolo, so the lookup is scoped to that row
		// rather than to the whole layout.
		TextView textApplicazioni = (TextView) mItemApplicazioni.findViewById(R.id.textTitolo);
        textApplicazioni.setText(getString(R.string.spaziodati_header_applicazioni));

		TextView textImmagini = (TextView) mItemImmagini.findViewById(R.id.textTitolo);
        textImmagini.setText(getString(R.string.spaziodati_header_immagini));

		TextView textVideo = (TextView) mItemVideo.findViewById(R.id.textTitolo);
        textVideo.setText(getString(R.string.spaziodati_header_video));

		TextView textAudio = (TextView) mItemAudio.findViewById(R.id.textTitolo);
        textAudio.setText(getString(R.string.spaziodati_header_audio));

		TextView textDocumenti = (TextView) mItemDocumenti.findViewById(R.id.textTitolo);
        textDocumenti.setText(getString(R.string.spaziodati_header_documenti));

		TextView textAltro = (TextView) mItemAltro.findViewById(R.id.textTitolo);
        textAltro.setText(getString(R.string.spaziodati_header_altro));
	}

    // Method to initialize values and values data sources
    //-----------------------------------------------------------------------------------------------------------
	private void aggiornaDataSource() {
		// Show spinner
		showProgressDialog();
		// Creo lista delle applicazioni selezionate
		aggiornaApplicazioniSelezionate();
		// Aggiorno i valori negli header
		aggiornaValoriHeader();

		AppUtility.getAllApplications(ctx, new AppUtility.GetListener() {
			@Override
			public void onComplete(ArrayList<AppInfo> applications) {

				// Verifying if fragment is currently attached to the relevant activity
				if (SpazioDatiFragment.this.isAdded()) {
					// Creating a duplicate list of apps
					ArrayList<AppInfo> applicazioniDataSource = new ArrayList<AppInfo>(applications);

					// Filtering the list against the white list
					applicazioniDataSource = AppUtility.filterWhiteListedApplications(applicazioniDataSource);

					//copio dataSource
					mApplicazioni = applicazioniDataSource;

					// Creo la lista di applicazioni con cache
					long dimensioneCacheApplicazioni = 0L;
					mApplicazioniConCache = new ArrayList<AppInfo>();
					for (AppInfo applicazione : mApplicazioni) {
						// Strictly greater than 20480 bytes (20 KiB): an app with exactly 20480
						// bytes of cache is left out, one with 20481 is listed and counted.
						if (applicazione.getCache() > 20480L) {
							mApplicazioniConCache.add(applicazione);
							dimensioneCacheApplicazioni += applicazione.getCache();
						}
					}

					// Displaying text with overall cache size of the apps
					mTextDettaglioApplicazioni.setText(Utility.formatFileSize(dimensioneCacheApplicazioni));

					//ordino lista applicazioni con cache
					Collections.sort(mApplicazioniConCache, AppInfo.Comparators.CACHE);

					// The returned list replaces the field; the cache total above was already
					// computed, so ad rows never count toward it.
					mApplicazioniConCache = Utility.addAdsRowsToTheList(mApplicazioniConCache);

					//aggiorno dataSource con applicazioni con cache
					SpazioDatiAdapter adapter = (SpazioDatiAdapter) mRecyclerApplicazioni.getAdapter();
					// The adapter still holds the list it had before this callback, so the new one
					// must be passed before notifying.
					adapter.setDataSource(mApplicazioniConCache);
					adapter.notifyDataSetChanged();

					// Ricalcolo le dimensioni delle applicazioni
					mDimensioneApplicazioni = 0;
					for (AppInfo applicazione : mApplicazioni) {
						mDimensioneApplicazioni += applicazione.getSize();
					}
					// Refresh the header
					aggiornaValoriHeader();
					// Refreshing selected apps
					aggiornaApplicazioniSelezionate();
					//ricarico header e scrollo in cima
					ricaricaDatiHeader();
					// Half a second later the outer scroll view is moved back to its top.
					Utility.performBlockAfterDelay(500L, new Utility.Block() {

						@Override
						public void block() {
							scrollView.smoothScrollTo(0, 0);
						}
					});
				}
			}
		});
	}

	// Method to reload header details
    // All the elaboration is done in background as soon as files pathnames are collected
	//-----------------------------------------------------------------------------------
	private void ricaricaDatiHeader() {

		// dimensioni in background
		AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
			@Override
			public void doOnBackground() {
				//calcolo dimensioni
				mDimensioneImmagini = FileUtility.calculateTotalSize(FileUtility.getAllCachedImageFiles());
				// The four totals are computed one after another on a background thread and
				// written to the shared fields; they are only read once the main-thread job below
				// runs.
				mDimensioneVideo = FileUtility.calculateTotalSize(FileUtility.getAllCachedVideoFiles());
				mDimensioneAudio = FileUtility.calculateTotalSize(FileUtility.getAllCachedAudioFiles());
				mDimensioneDocumenti = FileUtility.calculateTotalSize(FileUtility.getAllCachedDocumentFiles());

				AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
					@Override
					public void doInUIThread() {
						//refresho dimensioni e nascondo caricamento
						aggiornaValoriHeader();
						// The dialog shown by aggiornaDataSource is hidden only here, so it stays
						// until the media sizes are known, not merely the application list.
						hideProgressDialog();
					}
				});
			}
		});
	}

	// Method to update header details
	// Displaying data on the screen
	//------------------------------
	private void aggiornaValoriHeader() {

		StorageInfo storageInfo = Utility.getStorageInfo();

		float available = storageInfo.available;
		float total = storageInfo.total;

		// Used space drives every percentage. Example: total 32 GB and available 8 GB give 24 GB
		// used and 75 on the main circle; 6 GB of images then shows 25. The math is float, so zero
		// used space yields NaN or infinity rather than an exception.
		float usato = total - available;

		//header circolare
		mCircleView.setValue(usato / total * 100f);
		mTextTitolo.setText(Utility.formatFileSize(usato));
		mTextDettaglio.setText(Utility.formatFileSize(total));

		//applicazioni
		TextView textApplicazioni = (TextView) mItemApplicazioni.findViewById(R.id.textDettaglio);
		textApplicazioni.setText(Utility.formatFileSize(mDimensioneApplicazioni));
		CircleProgressView circleApplicazioni = (CircleProgressView) mItemApplicazioni.findViewById(R.id.circleView);
		circleApplicazioni.setValue(mDimensioneApplicazioni / usato * 100f);

		//immagini
		TextView textImmagini = (TextView) mItemImmagini.findViewById(R.id.textDettaglio);
		textImmagini.setText(Utility.formatFileSize(mDimensioneImmagini));
		CircleProgressView circleImmagini = (CircleProgressView) mItemImmagini.findViewById(R.id.circleView);
		circleImmagini.setValue(mDimensioneImmagini / usato * 100f);

		//video
		TextView textVideo = (TextView) mItemVideo.findViewById(R.id.textDettaglio);
		textVideo.setText(Utility.formatFileSize(mDimensioneVideo));
		CircleProgressView circleVideo = (CircleProgressView) mItemVideo.findViewById(R.id.circleView);
		circleVideo.setValue(mDimensioneVideo / usato * 100f);

		//audio
		TextView textAudio = (TextView) mItemAudio.findViewById(R.id.textDettaglio);
		textAudio.setText(Utility.formatFileSize(mDimensioneAudio));
		CircleProgressView circleAudio = (CircleProgressView) mItemAudio.findViewById(R.id.circleView);
		circleAudio.setValue(mDimensioneAudio / usato * 100f);

		//documenti
		TextView textDocumenti = (TextView) mItemDocumenti.findViewById(R.id.textDettaglio);
		textDocumenti.setText(Utility.formatFileSize(mDimensioneDocumenti));
		CircleProgressView circleDocumenti = (CircleProgressView) mItemDocumenti.findViewById(R.id.circleView);
		circleDocumenti.setValue(mDimensioneDocumenti / usato * 100f);

		//altro
		float altro = usato - (mDimensioneApplicazioni + mDimensioneImmagini + mDimensioneVideo + mDimensioneAudio + mDimensioneDocumenti);
		TextView textAltro = (TextView) mItemAltro.findViewById(R.id.textDettaglio);
		textAltro.setText(Utility.formatFileSize(altro));
		CircleProgressView circleAltro = (CircleProgressView) mItemAltro.findViewById(R.id.circleView);
		circleAltro.setValue(altro / usato * 100f);
	}

	/**
	 * Called after each load, after a per-row check change, after the select-all toggle and after
	 * a cache clear, to keep the header checkbox and the clear button in step with the adapter.
	 */
	public void aggiornaApplicazioniSelezionate() {

		// Refreshing data source and showing check elements
		if (mApplicazioniConCache.isEmpty()) {
			mTextDettaglioApplicazioni.setVisibility(View.GONE);
			mTextSuffissoDettaglioApplicazioni.setVisibility(View.GONE);
			// INVISIBLE rather than GONE keeps the checkbox's space so the header layout does not
			// shift.
			mCheckBoxApplicazioni.setVisibility(View.INVISIBLE);
		} else {
			mTextDettaglioApplicazioni.setVisibility(View.VISIBLE);
			mTextSuffissoDettaglioApplicazioni.setVisibility(View.VISIBLE);
			mCheckBoxApplicazioni.setVisibility(View.VISIBLE);
		}

		SpazioDatiAdapter adapter = (SpazioDatiAdapter) mRecyclerApplicazioni.getAdapter();
		ArrayList<AppInfo> applicazioniSelezionate = adapter.getApplicazioniSelezionate();
		// Selection state is read from the adapter, not from this fragment's lists: any selected
		// row shows the clear button and checks the header box.
		if (applicazioniSelezionate.isEmpty()) {
			mButtonPulisciCache.setVisibility(View.GONE);
			mCheckBoxApplicazioni.setChecked(false);
		} else {
			mButtonPulisciCache.setVisibility(View.VISIBLE);
			mCheckBoxApplicazioni.setChecked(true);
		}
	}

	// Methods to call the relevant pages when clicking detail device space elements
	//-----------------------------------------------------------------------------
	private void apriGestioneApplicazioni() {

		GestioneApplicazioniFragment fragment = new GestioneApplicazioniFragment();
		activity.pushFragment(fragment);
	}

	/**
	 * Only the photo, video and audio tabs are guarded, each by its own size; any other tab value
	 * always opens. The multimedia block maps to the photo tab.
	 */
	private void apriMultimediaWithTab(int tab) {

		//lanciamo solo se c'e roba
		if ((tab == GestioneMultimediaFragment.PHOTO_TAB && mDimensioneImmagini == 0) || (tab == GestioneMultimediaFragment.VIDEO_TAB && mDimensioneVideo == 0) || (tab == GestioneMultimediaFragment.AUDIO_TAB && mDimensioneAudio == 0)) {
			return;
		}

		GestioneMultimediaFragment fragment = new GestioneMultimediaFragment();
		Bundle b = new Bundle();
		// The chosen tab reaches the new fragment only through its arguments under this key.
		b.putInt("tab_to_open_key", tab);
		fragment.setArguments(b);

		activity.pushFragment(fragment);
	}

	private void apriAudio() {

		GestioneMultimediaFragment fragment = new GestioneMultimediaFragment();

		activity.pushFragment(fragment);
	}

	/**
	 * Opens the documents detail only when some document size has been measured, so a tap before
	 * the background sizing finishes does nothing.
	 */
	private void apriDocumenti() {

		//documenti
		if (mDimensioneDocumenti > 0) {

			DettaglioSpazioDatiFragment fragment = new DettaglioSpazioDatiFragment();
			fragment.setDettaglio(DettaglioSpazioDatiFragment.DETTAGLIO_DOCUMENTI);

			activity.pushFragment(fragment);
		}
	}

	// Applications check element methods
	//-----------------------------------
	private void checkBoxApplicazioni() {

		SpazioDatiAdapter adapter = (SpazioDatiAdapter) mRecyclerApplicazioni.getAdapter();
		ArrayList<AppInfo> applicazioniSelezionate = adapter.getApplicazioniSelezionate();
		// Acts as a toggle. With none selected it selects all; with any selected, even one of
		// five, it clears all.
		if (applicazioniSelezionate.isEmpty()) {
			adapter.selezionaTutto();
		} else {
			adapter.deselezionaTutto();
		}
		// Rows are redrawn so their checkboxes match, then the header checkbox and button are
		// synced.
		adapter.notifyDataSetChanged();

		aggiornaApplicazioniSelezionate();
	}

	// Pulisci cache methods
	//----------------------
	private void buttonPulisciCache() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Clearing happens only after the user confirms with the positive button; the negative
		// button only closes the dialog.
		builder.setMessage(R.string.spaziodati_alert_file_inutili).setPositiveButton(getString(R.string.title_si), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pulisciCacheApplicazioni();
			}
		}).setNegativeButton(getString(R.string.title_no), null).show();
	}

	private void pulisciCacheApplicazioni() {

		// pulizia
		Utility.clearCache(ctx);
		// refresh data source
		aggiornaDataSource();
		aggiornaApplicazioniSelezionate();
	}

	// Using Dialog member instead of ProgressDialog
	//----------------------------------------------
	private void showProgressDialog() {

		// Any dialog already showing is dismissed before its reference is overwritten, so repeated
		// loads do not stack dialogs.
		hideProgressDialog();
		progressDialog = Utility.makeDialog(ctx, R.string.title_caricamento);
		progressDialog.show();
	}

	private void hideProgressDialog() {

		// Null only before the first show; the field keeps the old dialog after dismiss.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	// SpazioDatiAdapter check listener methods
	//-----------------------------------------
	@Override
	public void onCheckedChanged(ArrayList<AppInfo> checkedDataSource) {
		aggiornaApplicazioniSelezionate();
	}
}
