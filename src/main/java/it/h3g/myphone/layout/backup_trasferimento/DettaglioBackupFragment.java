/*
 * Shows a selectable list of data to back up: contacts, calendar events, call log, installed
 * applications, and cached photos, videos, audio and documents. It keeps a running byte estimate
 * of the selection and, on confirm, passes the selection to BackupService. onViewCreated first
 * loads the installed applications behind dialogs. It then calls createBackupList, which requests
 * contact, calendar and call-log permissions through Dexter and fills backupItems with header and
 * child rows in a background job before binding the adapter. Checkbox, tap and menu events each
 * adjust totalBackupSizeBytes by deltas and then call updateEstimatedSpace and updateCounters to
 * refresh the header counters and the size text. BackupReceiver turns the service's broadcasts
 * into a progress dialog.
 */
package it.h3g.myphone.layout.backup_trasferimento;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.arasthel.asyncjob.AsyncJob;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.backup_trasferimento.adapters.BackupSelezionaDatiAdapter;
import it.h3g.myphone.layout.backup_trasferimento.adapters.ExpandableRecyclerAdapter;
import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.FileInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DettaglioBackupFragment extends GenericFragment implements View.OnClickListener,
        BackupSelezionaDatiAdapter.ItemListener  {

    /**
     * Argument keys read in onViewCreated. They carry the backup type, the free space of the other
     * device (shown for CONNECTED_DEVICE), and the SDK version used to filter applications.
     */
    public static final String BACKUP_TYPE_BUNDLE_KEY = "backup_type_bundle_key";
    public static final String BACKUP_FREE_SPACE = "backup_free_space";
    public static final String BACKUP_SDK_VERSION = "backup_sdk_version";

    /**
     * Values of mBackupType checked by setupView. CONNECTED_DEVICE shows the free space received
     * in the arguments; CURRENT_DEVICE shows the storage available on this device.
     */
    public static final int CONNECTED_DEVICE = 1;
    public static final int CURRENT_DEVICE = 2;

    /**
     * Set in onViewCreated. Used to show the backup progress overlay and to push or replace
     * fragments.
     */
    private MainActivity activity;

    /**
     * Any other mBackupType, including the default 0 when no arguments were given, leaves the
     * free-space text untouched.
     */
    private void setupView(){

        switch (mBackupType) {
            case CONNECTED_DEVICE:
                mSpazioDisponibile.setText(Utility.formatFileSize(mDeviceFreeSpace));
                break;
            case CURRENT_DEVICE:
                mSpazioDisponibile.setText(Utility.formatFileSize(Utility.getStorageInfo().available));
                break;
        }
    }

    /**
     * Stays 0 when there are no arguments, which matches neither constant. It is also forwarded to
     * BackupFragment when the backup starts.
     */
    private int mBackupType;
    /**
     * Set to -1 when the argument is absent.
     */
    private long mDeviceFreeSpace;

    /**
     * Created only in createBackupList's finish step. The check handlers call notifyDataSetChanged
     * on it, so they depend on the list having been built first.
     */
    private BackupSelezionaDatiAdapter expAdapter;
    @BindView(R.id.recyclerView) RecyclerView mRecyclerView;

    /**
     * textDimensioneBackupTxt shows totalBackupSizeBytes. mSpazioDisponibile shows the free space
     * set by setupView.
     */
    @BindView(R.id.textDimensioneBackup) TextView textDimensioneBackupTxt;
    @BindView(R.id.textSpazioDisponibile) TextView mSpazioDisponibile;
    @BindView(R.id.textUnitaMisuraSpazioDisponibile) TextView textUnitaMisuraSpazioDisponibileTxt;
    @BindView(R.id.textUnitaMisuraDimensioneBackup) TextView textUnitaMisuraDimensioneBackupTxt;

    @BindView(R.id.buttonConfirm) Button mButtonConfirm;

    /**
     * Record counts filled by the gather methods. Each is multiplied by its per-record byte
     * constant to estimate the contacts, calendar and call-log share of the backup.
     */
    private int contactsSize = 0;
    private int calendarSize = 0;
    private int callsSize = 0;

    //per salvare gli indici degli header della lista
    private ArrayList<BackupItem> expHeaderIndexes = new ArrayList<>();

    /**
     * Running estimate shown in textDimensioneBackupTxt. It is changed by deltas, never recomputed
     * from scratch, so a category's old contribution must be subtracted before its new one is
     * added.
     */
    private long totalBackupSizeBytes = 0;

    /**
     * Last contribution of each file category to totalBackupSizeBytes, kept so the next update can
     * subtract it first. Example: photos first selected at 3000 bytes and then reselected at 5000
     * move the total by -3000 and then +5000, a net change of +2000.
     */
    private long appsTotalSizeBytes = 0;
    private long fotoTotalSizeBytes = 0;
    private long videoTotalSizeBytes = 0;
    private long audioTotalSizeBytes = 0;
    private long docsTotalSizeBytes = 0;


    //per salvare i nostri dati
    private ArrayList<BackupItem> backupItems = new ArrayList<>();

    //applicazioni
    private List<AppInfo> mApplications = new ArrayList<>();

    //contatti
    private ArrayList<BackupItem> mContacts = new ArrayList<>();

    //applicazioni
    private ArrayList<BackupItem> mApplicazioni = new ArrayList<>();

    //altri costanti
    private final static int CONTACT_SIZE_BYTE = 1775;
    /**
     * Fixed per-record byte estimates; contacts use CONTACT_SIZE_BYTE above. Example: 10 calls
     * estimate 10 * 95 = 950 bytes, and 20 events estimate 20 * 84 = 1680 bytes.
     */
    private final static int CALENDAR_SIZE_BYTE = 84;
    private final static int CALL_SIZE_BYTE = 95;

    //altri dati
    private boolean mHasToBackupCalendar = false;
    /**
     * Calendar and call log are chosen as a whole through their header, not per row. These two
     * flags are what BackupService receives for them.
     */
    private boolean mHasToBackupCallLog = false;
    /**
     * Selected files per category. backupGreedCallback replaces the media lists wholesale, and all
     * five lists go to BackupService on confirm. appsToBackup holds the APK FileInfo of each
     * chosen application.
     */
    private ArrayList<FileInfo> fotoToBackup = new ArrayList<>();
    private ArrayList<FileInfo> videoToBackup = new ArrayList<>();
    private ArrayList<FileInfo> audioToBackup = new ArrayList<>();
    private ArrayList<FileInfo> docsToBackup = new ArrayList<>();
    private ArrayList<FileInfo> appsToBackup = new ArrayList<>();

    /**
     * Media header id (8, 16, 32 or 64) whose file selection is being delivered, or -1.
     * backupGreedCallback picks the list to replace from this value, not from an argument, so
     * manageMediaHeaderChecked and pushFileFragment set it beforehand. With -1,
     * backupGreedCallback changes no list but still refreshes the views.
     */
    private int currentMediaTypeBackup = -1;

    /**
     * Built once by showProcessingApplicationsDialog. The view is kept so each reported
     * application can update the icon and title shown in it.
     */
    private AlertDialog mProcessingApplicationsDialog;
    private View mProcessingApplicationsDialogView;

    private static final int APPINFO_REQUEST_CODE = 232;

    /**
     * Stays -1 until read from the arguments. It is passed to filterBackupCompatibleApplications
     * when the application list arrives.
     */
    private int mDeviceSdkVersion = -1;

    /**
     * Builds and shows the dialog only while mProcessingApplicationsDialog is null.
     * hideProcessingApplicationsDialog dismisses it without clearing the reference, so later calls
     * do nothing.
     */
    public void showProcessingApplicationsDialog() {

        if (mProcessingApplicationsDialog == null) {

            final Context context = ctx;
            View view = LayoutInflater.from(context).inflate(R.layout.processing_applications_dialog_layout, null);
            mProcessingApplicationsDialogView = view;

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(view)
                    .setTitle(context.getString(R.string.alert_backup_raccolta_applicazioni_title))
                    .setMessage(context.getString(R.string.alert_backup_raccolta_applicazioni_message))
                    .setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining calls Utility.invalidateGetBackuppableApplications, closes
                            // the dialog and then leaves the screen with a back press.
                            // setCancelable(false) makes this button the only way out of the
                            // dialog.
                            Utility.invalidateGetBackuppableApplications();
                            dialog.dismiss();
                            getActivity().onBackPressed();
                        }
                    })
                    .setCancelable(false)
                    .create();

            mProcessingApplicationsDialog = dialog;
            dialog.show();
        }
    }

    /**
     * Does nothing before the dialog exists or for a null application. Otherwise it replaces the
     * dialog's image and title with this application's icon and name, so the dialog shows the most
     * recently reported application.
     */
    public void updateProcessingApplicationsDialogWithApplication(AppInfo application) {

        if (mProcessingApplicationsDialog != null && application != null) {
            View view = mProcessingApplicationsDialogView;
            ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
            TextView textView = (TextView) view.findViewById(R.id.text_titolo);

            imageView.setImageDrawable(application.getIcon());
            textView.setText(application.getName());
        }
    }

    /**
     * Dismisses but keeps the reference, so the dialog is never rebuilt afterwards.
     */
    public void hideProcessingApplicationsDialog() {

        if (mProcessingApplicationsDialog != null) {
            mProcessingApplicationsDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cloning the inflater onto a context wrapped with the BackupTrasferimento theme makes
        // this layout use that theme, independent of the activity's own theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BackupTrasferimento);

        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.dettaglio_backup_fragment, container, false);
        // Must follow inflation. It fills the @BindView fields that setupView, the confirm
        // listener and the size updates rely on.
        ButterKnife.bind(this, v);
        setHasOptionsMenu(true);

        setUpToolBar(H3GFragment.BACKUP_TRASFERIMENTO);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activity = (MainActivity) getActivity();

        // The loading dialog stays up until the first callback below reports that collection has
        // started.
        final ProgressDialog loadingDialog = Utility.makeDialog(ctx, R.string.loading_apps_info_alert);
        loadingDialog.show();

        // Three callbacks run in sequence. The first swaps the loading dialog for the processing
        // dialog, the second shows each application as it is reported, and the last filters the
        // final list, closes the dialog and builds the backup list.
        Utility.getInstalledApplicationsForBackup(ctx,
                new Utility.ObjectListBlock() {

                    @Override
                    public void block(ArrayList<?> objectList) {
                        loadingDialog.dismiss();
                        showProcessingApplicationsDialog();
                    }
                },
                new Utility.ObjectBlock() {

                    @Override
                    public void block(Object object) {

                        // getClass() equality accepts only exact AppInfo instances, rejecting
                        // subclasses as well as other objects.
                        if (object != null && object.getClass() == AppInfo.class) {

                            AppInfo application = (AppInfo) object;
                            updateProcessingApplicationsDialogWithApplication(application);
                        }
                    }
                },
                new Utility.ObjectListBlock() {
                    @Override
                    public void block(ArrayList<?> objectList) {

                        // A null list keeps the previous mApplications (empty at first), so the
                        // backup list is still built, just without application rows.
                        if (objectList != null) {

                            ArrayList<AppInfo> applications = (ArrayList<AppInfo>) objectList;
                            // Keeps only the applications that AppUtility accepts for the target
                            // device's SDK version.
                            mApplications = AppUtility.filterBackupCompatibleApplications(applications, mDeviceSdkVersion);
                        }

                        hideProcessingApplicationsDialog();

                        // Must come after mApplications is assigned, because
                        // gatherInstalledApplications adds one row per entry in it.
                        createBackupList();
                    }
                });

        // Without arguments, mBackupType stays 0, the SDK version stays -1, and setupView is
        // skipped.
        Bundle args = getArguments();

        if (args != null) {

            mBackupType = args.getInt(BACKUP_TYPE_BUNDLE_KEY);
            mDeviceFreeSpace = args.getLong(BACKUP_FREE_SPACE, -1);
            mDeviceSdkVersion = args.getInt(BACKUP_SDK_VERSION, -1);

            setupView();
        }

        // The confirm button gets its own listener; the fragment-level onClick is not used for it.
        mButtonConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonEffettuaBackup();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.seleziona_deseleziona_tutto, menu);
    }

    /**
     * Returns true for every item, so the menu event counts as consumed even for ids not handled
     * here.
     */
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

        return true;
    }

    public void selezionaTutto() {

        toggleSelection(true);
    }

    public void deselezionaTutto() {

        toggleSelection(false);
    }

    /**
     * Sets every row in backupItems to checked or unchecked, then rebuilds the data the checkboxes
     * only describe: the APK list, the calendar and call-log flags, and each media list with its
     * byte total. The contact selection needs no extra step, because getSelectedContacts reads the
     * checked rows directly.
     */
    private void toggleSelection(boolean checked) {

        for (BackupItem backupItem : backupItems) {

            // A contacts, calendar or call-log header that changes state moves the estimate by
            // its records, as checking that header does.
            if (backupItem.ItemType == ExpandableRecyclerAdapter.TYPE_HEADER && backupItem.isChecked() != checked) {
                // Example: with 3 contacts, checking all adds 3 * 1775 = 5325 bytes. Other header
                // ids, such as 128 or the media ids, add 0 here because their sizes are handled
                // further down.
                long recordsSizeBytes = backupItem.getId() == 1 ? contactsSize * CONTACT_SIZE_BYTE
                        : backupItem.getId() == 2 ? calendarSize * CALENDAR_SIZE_BYTE
                        : backupItem.getId() == 4 ? callsSize * CALL_SIZE_BYTE : 0;
                totalBackupSizeBytes += checked ? recordsSizeBytes : -recordsSizeBytes;
            }

            // The comparison above must see the old state, so setChecked has to come after it.
            backupItem.setChecked(checked);
        }

        //applicazioni trattate differentemente
        appsToBackup = new ArrayList<>();

        // Unchecking leaves appsToBackup empty. updateEstimatedSpace later replaces the old apps
        // total with this list's size.
        if (checked) {

            for (AppInfo appInfo : mApplications) {

                // Applications without an APK are skipped, and contains prevents an equal APK
                // FileInfo from being added twice.
                if (appInfo.getApkFileInfo() != null && appsToBackup.contains(appInfo.getApkFileInfo()) == false) {
                    appsToBackup.add(appInfo.getApkFileInfo());
                }
            }
        }

        //calendario trattato differentemente
        mHasToBackupCalendar = checked;

        //call log trattato differentemente
        mHasToBackupCallLog = checked;

        //tipi media: 8 foto, 16 video, 32 audio, 64 documenti
        manageMediaHeaderChecked(8, checked);
        // Each call replaces one media list and moves the total by the difference between its old
        // and new byte totals.
        manageMediaHeaderChecked(16, checked);
        manageMediaHeaderChecked(32, checked);
        manageMediaHeaderChecked(64, checked);

        // backupGreedCallback already refreshed the views after each media list. This final pass
        // covers the app list and the calendar and call-log headers changed above.
        updateCounters();

        //aggiorno la dimensione del backup
        updateEstimatedSpace();

        //aggiorno tutto
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Selects every cached file of one media type, or none, by passing that list to
     * backupGreedCallback. currentMediaTypeBackup is set only for the duration of the call, so the
     * callback and updateEstimatedSpace act on this type's header. Resetting it to -1 afterwards
     * means a later callback touches no list. Types other than the four listed do nothing.
     */
    private void manageMediaHeaderChecked(int mediaType, boolean checked) {
        currentMediaTypeBackup = mediaType;

        switch (mediaType) {

            case 8:
                backupGreedCallback(checked ? FileUtility.getAllCachedImageFiles() : new ArrayList<FileInfo>());
                break;
            case 16:
                backupGreedCallback(checked ? FileUtility.getAllCachedVideoFiles() : new ArrayList<FileInfo>());
                break;
            case 32:
                backupGreedCallback(checked ? FileUtility.getAllCachedAudioFiles() : new ArrayList<FileInfo>());
                break;
            case 64:
                backupGreedCallback(checked ? FileUtility.getAllCachedDocumentFiles() : new ArrayList<FileInfo>());
                break;
        }

        currentMediaTypeBackup = -1;
    }

    /**
     * Unregistering is wrapped because unregisterReceiver throws if the receiver was never
     * registered. Any exception is only printed.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            getActivity().unregisterReceiver(mBackupReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registering on each resume, paired with unregistering in onPause, means the dialog follows
     * the service only while this fragment is in front.
     */
    @Override
    public void onResume() {
        super.onResume();

        //possiamo registrare il nostro broadcast receiver
        activateBroadcastReceiver(true);
    }

    //registrazione del broadcast
    private BackupReceiver mBackupReceiver;

    /**
     * Turns BackupService progress broadcasts into a progress dialog message. One indeterminate
     * dialog shows the messages of a backup, and the finish broadcast closes it.
     */
    private class BackupReceiver extends BroadcastReceiver {

        /**
         * Created on the first broadcast and cleared on finish, so each backup gets a new dialog.
         */
        private ProgressDialog mDialog;

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mDialog == null) {
                mDialog = new ProgressDialog(getActivity());
            }
            // Every broadcast, including unhandled actions, makes sure the dialog exists and is
            // indeterminate. Only the listed actions show or dismiss it.
            mDialog.setIndeterminate(true);

            Log.d("App", "onReceiveAction: " + intent.getAction());
            String action = intent.getAction();

            // Each start action sets a step-specific message on the same dialog and shows it.
            // Calling show again while the dialog is visible just keeps it open with the new text.
            if ("it.h3g.myphone.services.action.BROADCAST_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_CONTACTS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_contacts));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_CALENDAR_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_calendar));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_CALL_LOG_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_call_log));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_PHOTOS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_photos));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_VIDEOS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_videos));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_AUDIOS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_audios));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_DOCUMENTS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_documents));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_APPLICATIONS_BACKUP_START".equals(action)) {

                mDialog.setMessage(getResources().getString(R.string.backup_start_applications));
                mDialog.show();

            } else if ("it.h3g.myphone.services.action.BROADCAST_BACKUP_FINISH".equals(action)) {

                // Closes and drops the progress dialog, then shows a completion alert whose button
                // only closes it.
                mDialog.dismiss();
                mDialog = null;

                Utility.quickAlertDialog(getActivity(), R.string.backup_request_title, R.string.backup_finish, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Used by the backup button. Both variants end with the receiver registered.
     */
    private void activateBroadcastReceiver() {

        activateBroadcastReceiver(false);
    }

    private void activateBroadcastReceiver(boolean fromResume) {

        // Lists every action BackupReceiver handles. Adding CATEGORY_DEFAULT lets intents that
        // carry that category match as well.
        IntentFilter backupFilter = new IntentFilter();
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_CONTACTS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_CALENDAR_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_CALL_LOG_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_PHOTOS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_VIDEOS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_AUDIOS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_DOCUMENTS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_APPLICATIONS_BACKUP_START");
        backupFilter.addAction("it.h3g.myphone.services.action.BROADCAST_BACKUP_FINISH");
        backupFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // In both branches the receiver gets registered. The else branch also creates the receiver
        // when it is still null, as on the first resume.
        if (fromResume && mBackupReceiver != null) {
            getActivity().registerReceiver(mBackupReceiver, backupFilter);
        } else {

            if (mBackupReceiver == null) {
                mBackupReceiver = new BackupReceiver();
            }
            getActivity().registerReceiver(mBackupReceiver, backupFilter);
        }
    }

    // header: tipo 1000; id 1 contatti, 2 calendario, 4 chiamate, 8 foto, 16 video, 32 audio, 64 documenti, 128 applicazioni
    private void createBackupList() {

        // Does nothing while a Dexter request is already running, so calls made during one are
        // dropped, not queued.
        if (Dexter.isRequestOngoing() == false) {

            final List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
            permissions.add(Manifest.permission.READ_CALENDAR);
            permissions.add(Manifest.permission.WRITE_CALENDAR);
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.WRITE_CALL_LOG);

            // The list is built in onPermissionsChecked whatever the outcome. Each section then
            // checks its own permission and stays a bare header when that permission was refused.
            Dexter.checkPermissions(new MultiplePermissionsListener() {
                @Override
                public void onPermissionsChecked(MultiplePermissionsReport multiplePermissionsReport) {

                    new AsyncJob.AsyncJobBuilder<String>().doInBackground(new AsyncJob.AsyncAction<String>() {

                        @Override
                        public String doAsync() {

                            // Built only once. While backupItems has rows, a later call skips the
                            // rebuild and only rebinds the adapter and refreshes the size.
                            if(backupItems.size() <= 0) {

                                // expHeaderIndexes keeps the headers in insertion order.
                                // onItemClick uses their positions in this list.
                                expHeaderIndexes = new ArrayList<>();
                                backupItems = new ArrayList<>();

                                BackupItem dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                dataHeader.setId(1);
                                dataHeader.setTitle(getResources().getString(R.string.backup_contatti));
                                dataHeader.setChecked(false);
                                dataHeader.setIconRes(R.drawable.contacts);
                                backupItems.add(dataHeader);
                                expHeaderIndexes.add(dataHeader);

                                // The contacts header is added before gathering, so
                                // indexAfterHeaderWithId(1) finds it and the contact rows go right
                                // after it.
                                if (isPermissionGranted(Manifest.permission.READ_CONTACTS) && isPermissionGranted(Manifest.permission.WRITE_CONTACTS)) {

                                    gatherContacts();
                                }

                                dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                dataHeader.setId(2);
                                dataHeader.setTitle(getResources().getString(R.string.backup_calendario));
                                dataHeader.setChecked(false);
                                dataHeader.setIconRes(R.drawable.calendar);

                                // The total is set from a row count before the rows are gathered.
                                // Without READ_CALENDAR the count is 0.
                                dataHeader.setTotalSubItems(getEventsNumber());
                                backupItems.add(dataHeader);
                                expHeaderIndexes.add(dataHeader);

                                if (isPermissionGranted(Manifest.permission.READ_CALENDAR) && isPermissionGranted(Manifest.permission.WRITE_CALENDAR)) {

                                    gatherCalendarEvents();
                                }

                                dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                dataHeader.setId(4);
                                dataHeader.setTitle(getResources().getString(R.string.backup_chiamate));
                                dataHeader.setChecked(false);
                                dataHeader.setIconRes(R.drawable.phone);

                                dataHeader.setTotalSubItems(getCallsNumber());
                                backupItems.add(dataHeader);
                                expHeaderIndexes.add(dataHeader);

                                // Listing calls needs only READ_CALL_LOG here, while contacts and
                                // calendar need both read and write.
                                if (isPermissionGranted(Manifest.permission.READ_CALL_LOG)) {

                                    gatherCalls();
                                }

                                dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                dataHeader.setId(128);
                                dataHeader.setTitle(getResources().getString(R.string.backup_applicazioni));
                                dataHeader.setChecked(false);
                                dataHeader.setIconRes(R.drawable.backup_app);
                                backupItems.add(dataHeader);
                                expHeaderIndexes.add(dataHeader);

                                // The apps header is the last row at this point, so the appended
                                // application rows follow it directly.
                                gatherInstalledApplications();

                                // A media header appears only when its cached list has at least
                                // one file. The cached list is fetched twice per type, once for
                                // the check and once for the total.
                                if (FileUtility.getAllCachedImageFiles().size() > 0) {

                                    dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                    dataHeader.setId(8);
                                    dataHeader.setTitle(getResources().getString(R.string.backup_foto));
                                    dataHeader.setChecked(false);
                                    dataHeader.setIconRes(R.drawable.backup_foto);

                                    dataHeader.setTotalSubItems(FileUtility.getAllCachedImageFiles().size());

                                    backupItems.add(dataHeader);
                                    expHeaderIndexes.add(dataHeader);
                                }

                                if (FileUtility.getAllCachedVideoFiles().size() > 0) {

                                    dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                    dataHeader.setId(16);
                                    dataHeader.setTitle(getResources().getString(R.string.backup_video));
                                    dataHeader.setChecked(false);
                                    dataHeader.setIconRes(R.drawable.backup_video);

                                    dataHeader.setTotalSubItems(FileUtility.getAllCachedVideoFiles().size());

                                    backupItems.add(dataHeader);
                                    expHeaderIndexes.add(dataHeader);
                                }

                                if (FileUtility.getAllCachedAudioFiles().size() > 0) {

                                    dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                    dataHeader.setId(32);
                                    dataHeader.setTitle(getResources().getString(R.string.backup_audio));
                                    dataHeader.setChecked(false);
                                    dataHeader.setIconRes(R.drawable.backup_audio);

                                    dataHeader.setTotalSubItems(FileUtility.getAllCachedAudioFiles().size());
                                    backupItems.add(dataHeader);
                                    expHeaderIndexes.add(dataHeader);
                                }

                                if (FileUtility.getAllCachedDocumentFiles().size() > 0) {

                                    dataHeader = new BackupItem(ExpandableRecyclerAdapter.TYPE_HEADER);
                                    dataHeader.setId(64);
                                    dataHeader.setTitle(getResources().getString(R.string.backup_documenti));
                                    dataHeader.setChecked(false);
                                    dataHeader.setIconRes(R.drawable.backup_documenti);

                                    dataHeader.setTotalSubItems(FileUtility.getAllCachedDocumentFiles().size());
                                    backupItems.add(dataHeader);
                                    expHeaderIndexes.add(dataHeader);
                                }
                            }

                            // The result value is unused; the job only fills the lists.
                            return null;
                        }
                    }).doWhenFinished(new AsyncJob.AsyncResultAction<String>() {

                        @Override
                        public void onResult(String o) {

                            // The adapter and layout manager are set on every call, so a repeated
                            // createBackupList rebinds the same backupItems.
                            expAdapter = new BackupSelezionaDatiAdapter(ctx, backupItems, DettaglioBackupFragment.this);
                            mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
                            mRecyclerView.setAdapter(expAdapter);

                            // With currentMediaTypeBackup at -1 no header changes, and this only
                            // reapplies the apps total and sets the size text.
                            updateEstimatedSpace();
                        }
                    }).create().start();
                }

                @Override
                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken permissionToken) {
                    // Continues to the system request without showing any rationale.
                    permissionToken.continuePermissionRequest();
                }

            }, permissions);
        }
    }

    /*costruisco il ContentProvider per avere informazioni su nome e cognome di ogni contatto*/
    private void gatherContacts() {

        // Adds one child row (type 1001, id 1) per contact, holding its display name, its vCard
        // URI built from the lookup key, and its row id. contactsSize counts the rows, and
        // mContacts keeps the same rows for selection checks.
        final ContentResolver cr = ctx.getContentResolver();
        final Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        contactsSize = 0;

        mContacts = new ArrayList<>();
        // The index is computed once and every row is inserted there, so rows appear in reverse
        // cursor order. With -1 the rows are appended instead.
        int dataIndex = indexAfterHeaderWithId(1);

        if (cur != null && cur.getCount() > 0) {

            while (cur.moveToNext()) {

                contactsSize++;

                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                String lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                String displayName = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

                BackupItem dataChild = new BackupItem(1001);
                dataChild.setTitle(displayName);
                dataChild.setId(1);
                dataChild.setUri(uri);
                dataChild.setDbId(id);
                addBackupItemAtIndex(dataIndex, dataChild);

                mContacts.add(dataChild);
            }

            // The header's total and selected counter are set only when at least one contact was
            // read.
            for (BackupItem h : expHeaderIndexes) {

                if (h.getId() == 1) {

                    h.setTotalSubItems(mContacts.size());
                    h.setSelectedItemsCounter(getSelectedContacts().size());
                    break;
                }
            }
        }

        if (cur != null) {
            cur.close();
        }
    }

    /**
     * An index of -1 means no header was found, and the item is appended.
     */
    private void addBackupItemAtIndex(int index, BackupItem item) {

        if (index == -1) {
            backupItems.add(item);
        } else {
            backupItems.add(index, item);
        }
    }

    /*ottenieni il numero delle chiamate*/
    private int getCallsNumber() {

        // Number of call log rows, or 0 when the query returns null or the call log may not be read.
        int totalEvents = 0;

        final ContentResolver cr = ctx.getContentResolver();
        final Cursor cur = isPermissionGranted(Manifest.permission.READ_CALL_LOG) ? cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null) : null;

        if (cur != null) {

            totalEvents = cur.getCount();
            cur.close();
        }

        return totalEvents;
    }

    /*ottenieni il numero degli eventi*/
    private int getEventsNumber() {

        // Counts Events rows without reading them. Returns 0 without READ_CALENDAR or when the
        // query returns null.
        int totalEvents = 0;

        final ContentResolver cr = ctx.getContentResolver();
        final Cursor cur = isPermissionGranted(Manifest.permission.READ_CALENDAR) ? cr.query(CalendarContract.Events.CONTENT_URI, null, null, null, null) : null;

        if (cur != null) {

            totalEvents = cur.getCount();
            cur.close();
        }

        return totalEvents;
    }

    /*leggo il registro chiamate e aggiungo un elemento con il numero per ogni chiamata*/
    private void gatherCalls() {

        // Adds one child row (type 1001, id 4) per call after the call-log header, titled from the
        // NUMBER column. callsSize counts the rows; the header total comes from getCallsNumber.
        final ContentResolver cr = ctx.getContentResolver();
        final Cursor cur = cr.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
        int dataIndex = indexAfterHeaderWithId(4);
        callsSize = 0;

        // Closes the cursor on both branches, including a query that returns no rows.
        if (cur != null && cur.getCount() > 0) {

            while (cur.moveToNext()) {

                callsSize++;

                String id = cur.getString(cur.getColumnIndex(CallLog.Calls._ID));
                String number = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
                String callerName = cur.getString(cur.getColumnIndex(CallLog.Calls.NUMBER));
                Uri singleUri = Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, number);

                BackupItem dataChild = new BackupItem(1001);
                dataChild.setTitle(callerName);
                dataChild.setId(4);
                addBackupItemAtIndex(dataIndex, dataChild);
            }

            cur.close();
        } else if (cur != null) {
            cur.close();
        }
    }

    private void gatherCalendarEvents() {

        // Adds one child row (type 1001, id 2) per event, titled with the event title, after the
        // calendar header, and counts the rows in calendarSize. Because the insert index is fixed,
        // rows appear in reverse cursor order.
        final ContentResolver cr = ctx.getContentResolver();
        final Cursor cur = cr.query(CalendarContract.Events.CONTENT_URI, null, null, null, null);
        int dataIndex = indexAfterHeaderWithId(2);
        calendarSize = 0;

        if (cur != null && cur.getCount() > 0) {

            while (cur.moveToNext()) {

                calendarSize++;

                String id = cur.getString(cur.getColumnIndex(CalendarContract.Events._ID));
                String eventTitle = cur.getString(cur.getColumnIndex(CalendarContract.Events.TITLE));

                BackupItem dataChild = new BackupItem(1001);
                dataChild.setTitle(eventTitle);
                dataChild.setId(2);
                addBackupItemAtIndex(dataIndex, dataChild);
            }

            cur.close();
        } else if (cur != null) {
            cur.close();
        }
    }

    /**
     * Returns the position just after the header with this id, or -1 when there is none. Child
     * rows share their header's id, so the type check is what picks out the header. Example: a
     * header at position 3 gives 4. When the header is the last row, the result equals the size,
     * and inserting there appends.
     */
    private int indexAfterHeaderWithId(int header_id) {

        int theIndex = -1;

        if (backupItems != null){

            for (BackupItem item : backupItems) {

                if (item.getId() == header_id && item.ItemType == ExpandableRecyclerAdapter.TYPE_HEADER) {

                    theIndex = backupItems.indexOf(item);
                    theIndex+= 1;
                    theIndex = (theIndex <= backupItems.size()) ? theIndex : -1;

                    break;
                }
            }
        }

        return theIndex;
    }

    /**
     * For the header whose id equals currentMediaTypeBackup, sets its selected counter from the
     * matching list and marks it checked only when every item is selected. It then swaps the
     * previous apps total for the current APK sizes and shows the estimate. Example: if APKs
     * totalled 2000 bytes and now total 3500, the estimate moves by -2000 and then +3500, so the
     * app share is never counted twice.
     */
    private synchronized void updateEstimatedSpace() {

        boolean setChecked;
        for (BackupItem item : backupItems) {

            setChecked = false;
            if (item.getId() == currentMediaTypeBackup && item.ItemType == ExpandableRecyclerAdapter.TYPE_HEADER) {

                int selectedItems = 0;
                boolean breakFor = false;

                switch (currentMediaTypeBackup) {

                    case 1:
                        selectedItems = getSelectedContacts().size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;

                    case 8:
                        selectedItems = fotoToBackup.size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;

                    case 16:
                        selectedItems = videoToBackup.size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;

                    case 32:
                        selectedItems = audioToBackup.size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;

                    case 64:
                        selectedItems = docsToBackup.size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;

                    case 128:
                        selectedItems = appsToBackup.size();
                        item.setSelectedItemsCounter(selectedItems);

                        breakFor = true;
                        break;
                }

                // Requiring selectedItems > 0 keeps an empty category unchecked. Example: 10 of 10
                // photos checks the header, 9 of 10 unchecks it, and 0 of 0 stays unchecked.
                setChecked = selectedItems > 0 && selectedItems == item.getTotalSubItems();
                item.setChecked(setChecked);

                if (breakFor) {
                    break;
                }
            }
        }

        //distacco il totale delle applicazioni della versione precedente dalla stima precedente
        totalBackupSizeBytes -= appsTotalSizeBytes;

        //setto anche la nuova stima con le nuove dimensioni
        appsTotalSizeBytes = getAppsToBackupSize();

        //setto anche la stima finale complessiva
        totalBackupSizeBytes += appsTotalSizeBytes;

        //setto la stima del backup
        textDimensioneBackupTxt.setText(Utility.formatFileSize(totalBackupSizeBytes));
    }

    /**
     * Sets each header's selected counter from current state. Contacts come from the checked
     * contact rows, and files and apps from their list sizes. Calendar and call log get their full
     * record count when the header is checked and 0 otherwise. Unlike updateEstimatedSpace, it
     * changes no checked state.
     */
    private void updateCounters() {

        int tot_subItems;

        for (BackupItem item : expHeaderIndexes) {

            tot_subItems = 0;

            switch (item.getId()) {

                case 1:

                    tot_subItems = getSelectedContacts().size();
                    item.setSelectedItemsCounter(tot_subItems);

                    break;
                case 2:

                    if (item.isChecked()) {

                        item.setSelectedItemsCounter(calendarSize);

                    } else {

                        item.setSelectedItemsCounter(0);
                    }

                    break;
                case 4:

                    if (item.isChecked()) {
                    item.setSelectedItemsCounter(callsSize);

                    } else {

                        item.setSelectedItemsCounter(0);
                    }

                    break;
                case 8:

                    tot_subItems = fotoToBackup.size();
                    item.setSelectedItemsCounter(tot_subItems);
                    break;
                case 16:

                    tot_subItems = videoToBackup.size();
                    item.setSelectedItemsCounter(tot_subItems);
                    break;
                case 32:

                    tot_subItems = audioToBackup.size();
                    item.setSelectedItemsCounter(tot_subItems);
                    break;

                case 64:

                    tot_subItems = docsToBackup.size();
                    item.setSelectedItemsCounter(tot_subItems);
                    break;

                case 128:

                    tot_subItems = appsToBackup.size();
                    item.setSelectedItemsCounter(tot_subItems);
                    break;

                default:
                    break;
            }
        }
    }

    //gestione del click su un checkbox
    private void manageOnCheckedItemEvent(BackupItem backupItem, boolean checked) {

        // Handles a header checkbox. Contacts, calendar and call log move the estimate by record
        // count times per-record size. Media headers go to manageMediaHeaderChecked and return
        // early. The apps header (id 128) is not in the switch, so it needs no permission, and its
        // APK list is rebuilt below.
        List<String> permissions = new ArrayList<>();

        long estimatedItemSize = 0;
        int itemsCount = 0;

        switch (backupItem.getId()) {

            case 1:

                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);

                backupItem.setChecked(checked);

                estimatedItemSize = CONTACT_SIZE_BYTE;
                itemsCount = contactsSize;

                break;
            case 2:

                permissions.add(Manifest.permission.READ_CALENDAR);
                permissions.add(Manifest.permission.WRITE_CALENDAR);

                estimatedItemSize = CALENDAR_SIZE_BYTE;
                itemsCount = calendarSize;

                mHasToBackupCalendar = checked;

                break;
            case 4:

                permissions.add(Manifest.permission.READ_CALL_LOG);

                estimatedItemSize = CALL_SIZE_BYTE;
                itemsCount = callsSize;

                mHasToBackupCallLog = checked;

                break;

            case 8:
            case 16:
            case 32:
            case 64:
                manageMediaHeaderChecked(backupItem.getId(), checked);
                return;
        }

        // Every listed permission must be granted. An empty list, as for the apps header, passes.
        boolean isPermissionsGranted = true;
        for (String permission : permissions) {

            if (isPermissionGranted(permission) == false) {
                isPermissionsGranted = false;
            }
        }

        if (isPermissionsGranted) {

            // Checks or unchecks the header and every child row with the same id. For contacts,
            // these are the rows that getSelectedContacts reads.
            for (BackupItem item : backupItems) {

                if (item.getId() == backupItem.getId()) {

                    item.setChecked(checked);
                }
            }

            if (backupItem.getId() == 128) {

                appsToBackup = new ArrayList<>();

                if (checked) {

                    for (AppInfo appInfo : mApplications) {

                        if (appInfo.getApkFileInfo() != null && appsToBackup.contains(appInfo.getApkFileInfo()) == false) {
                            appsToBackup.add(appInfo.getApkFileInfo());
                        }
                    }
                }

            } else {

                // Example: checking a calendar header with 20 events adds 20 * 84 = 1680 bytes,
                // and unchecking it subtracts the same amount.
                totalBackupSizeBytes = checked ? totalBackupSizeBytes + itemsCount * estimatedItemSize : totalBackupSizeBytes - itemsCount * estimatedItemSize;
            }

            // Subtracting can take the estimate below zero, so it is clamped to 0.
            if (totalBackupSizeBytes < 0) {
                totalBackupSizeBytes = 0;
            }

            //aggiorno la dimensione del backup
            updateEstimatedSpace();

            //aggiorno il counter sull'item
            updateCounters();

            //aggiorno la recyclerview
            expAdapter.notifyDataSetChanged();

        } else {

            // The estimate is reset to 0. createBackupList then asks for the permissions again.
            // Because backupItems already has rows, it only rebinds the adapter and refreshes the
            // size.
            totalBackupSizeBytes = 0;

            //permessi mancanti: ricostruisco la lista richiedendoli di nuovo
            createBackupList();
        }
    }

    /**
     * Sums the sizes of the chosen APKs, skipping null entries. Returns 0 for an empty list.
     */
    private long getAppsToBackupSize() {

        long toReturn = 0;

        for (FileInfo fileInfo : appsToBackup) {

            if (fileInfo != null) {
                toReturn += fileInfo.getSize();
            }
        }

        return toReturn;
    }

    /**
     * Performs the same sum for any file list. backupGreedCallback uses it to compute each media
     * category's byte total.
     */
    private long getBackupSize(ArrayList<FileInfo> fileInfoToBackup) {

        long toReturn = 0;

        for (FileInfo fileInfo : fileInfoToBackup) {

            if (fileInfo != null) {
                toReturn += fileInfo.getSize();
            }
        }

        return toReturn;
    }

    /**
     * Builds a new list on each call from the checked rows in mContacts. The list is empty before
     * gatherContacts runs or when contact permission was refused.
     */
    private ArrayList<BackupItem> getSelectedContacts() {

        ArrayList<BackupItem> toReturn = new ArrayList<>();

        for (BackupItem item : mContacts) {

            if (item.isChecked()) {
                toReturn.add(item);
            }
        }

        return toReturn;
    }

    /**
     * With nothing selected, only shows an alert. Otherwise it shows the progress overlay and,
     * after 600 ms, passes every selection to BackupService's static setters. It registers the
     * receiver before starting the service, so the first broadcasts are not missed, then replaces
     * this screen with a BackupFragment that carries the backup type.
     */
    private void buttonEffettuaBackup() {

        boolean selectedData = checkSelezioneBackup();
        if (selectedData == false) {
            Utility.quickAlertDialog(ctx, R.string.backup_request_title, R.string.backup_none_selected);
        } else {

            activity.showBackupProgress();
            activity.textMessaggioBackup.setText(getString(R.string.backuptrasferimento_creazione_file));

            Utility.performBlockAfterDelay(600, new Utility.Block() {
                @Override
                public void block() {

                    BackupFragment backupFragment = new BackupFragment();
                    Bundle args = new Bundle();
                    args.putInt(BACKUP_TYPE_BUNDLE_KEY, mBackupType);
                    backupFragment.setArguments(args);

                    BackupService.setContacts(getSelectedContacts());
                    BackupService.setHasToBackupCalendar(mHasToBackupCalendar);
                    BackupService.setHasToBackupCallLog(mHasToBackupCallLog);
                    BackupService.setApplications(appsToBackup);
                    BackupService.setPhotos(fotoToBackup);
                    BackupService.setVideos(videoToBackup);
                    BackupService.setAudios(audioToBackup);
                    BackupService.setDocuments(docsToBackup);

                    activateBroadcastReceiver();
                    BackupService.startActionBackup(ctx);
                    activity.replaceFragment(backupFragment);
                }
            });
        }
    }

    /**
     * Returns false when the list was never built. Otherwise returns true if any category has
     * something chosen: a checked contact row, the calendar or call-log flag, or a non-empty file
     * or app list.
     */
    private boolean checkSelezioneBackup() {

        if (backupItems == null || backupItems.size() == 0) {
            return false;
        }

        //se almeno qualcosa è stato selezionato allora restituisco true
        return ((getSelectedContacts().size() > 0)
                || (mHasToBackupCalendar == true)
                || (mHasToBackupCallLog == true)
                || (fotoToBackup != null && fotoToBackup.size() > 0)
                || (videoToBackup != null && videoToBackup.size() > 0)
                || (audioToBackup != null && audioToBackup.size() > 0)
                || (docsToBackup != null && docsToBackup.size() > 0)
                || (appsToBackup != null && appsToBackup.size() > 0));

    }

    /**
     * Replaces the list for currentMediaTypeBackup with a new list holding checkedDataSource's
     * entries, and swaps that category's old byte total for the new one; any other value changes
     * no list. checkedDataSource must not be null, since its size is logged first. Example: videos
     * totalled 4000 bytes and the new selection totals 2500, so the estimate drops by 1500.
     */
    public void backupGreedCallback(ArrayList<FileInfo> checkedDataSource) {

        Log.d("backupGreedCallback", "checkedDataSource.size() = " + checkedDataSource.size());

        switch (currentMediaTypeBackup) {

            case 8:

                fotoToBackup = new ArrayList<>();
                fotoToBackup.addAll(checkedDataSource);

                //distacco il totale delle foto della versione precedente dalla stima precedente
                totalBackupSizeBytes -= fotoTotalSizeBytes;
                //setto anche la nuova stima con le nuove dimensioni
                fotoTotalSizeBytes = getBackupSize(fotoToBackup);
                //setto anche la stima finale complessiva
                totalBackupSizeBytes += fotoTotalSizeBytes;

                break;

            case 16:

                videoToBackup = new ArrayList<>();
                videoToBackup.addAll(checkedDataSource);

                //distacco il totale dei video della versione precedente dalla stima precedente
                totalBackupSizeBytes -= videoTotalSizeBytes;
                //setto anche la nuova stima con le nuove dimensioni
                videoTotalSizeBytes = getBackupSize(videoToBackup);
                //setto anche la stima finale complessiva
                totalBackupSizeBytes += videoTotalSizeBytes;

                break;

            case 32:

                audioToBackup = new ArrayList<>();
                audioToBackup.addAll(checkedDataSource);

                //distacco il totale degli audio della versione precedente dalla stima precedente
                totalBackupSizeBytes -= audioTotalSizeBytes;
                //setto anche la nuova stima con le nuove dimensioni
                audioTotalSizeBytes = getBackupSize(audioToBackup);
                //setto anche la stima finale complessiva
                totalBackupSizeBytes += audioTotalSizeBytes;

                break;

            case 64:

                docsToBackup = new ArrayList<>();
                docsToBackup.addAll(checkedDataSource);

                //distacco il totale dei docs della versione precedente dalla stima precedente
                totalBackupSizeBytes -= docsTotalSizeBytes;
                //setto anche la nuova stima con le nuove dimensioni
                docsTotalSizeBytes = getBackupSize(docsToBackup);
                //setto anche la stima finale complessiva
                totalBackupSizeBytes += docsTotalSizeBytes;

                break;
        }

        //aggiorno la dimensione del backup
        updateEstimatedSpace();

        //aggiorno il counter sull'item
        updateCounters();

        //aggiorno la recyclerview
        expAdapter.notifyDataSetChanged();
    }

    /**
     * A header goes to manageOnCheckedItemEvent. A contact, calendar or call row moves the
     * estimate by one record's size. An app row adds or removes its APK in appsToBackup instead.
     * Other item types only trigger the refresh below.
     */
    @Override
    public void onItemCheckedChange(BackupItem item, boolean isChecked) {

        //1000 header, 1001 elemento, 1002 applicazione
        switch (item.ItemType) {

            case ExpandableRecyclerAdapter.TYPE_HEADER:

                manageOnCheckedItemEvent(item, isChecked);
                break;

            case 1001:
            case 1002:

                if (item.getId() == 1) {
                    totalBackupSizeBytes = isChecked ? totalBackupSizeBytes + CONTACT_SIZE_BYTE : totalBackupSizeBytes - CONTACT_SIZE_BYTE;
                }

                if (item.getId() == 2) {
                    totalBackupSizeBytes = isChecked ? totalBackupSizeBytes + CALENDAR_SIZE_BYTE : totalBackupSizeBytes - CALENDAR_SIZE_BYTE;
                }

                if (item.getId() == 4) {
                    totalBackupSizeBytes = isChecked ? totalBackupSizeBytes + CALL_SIZE_BYTE : totalBackupSizeBytes - CALL_SIZE_BYTE;
                }

                if (item.getId() == 128) {

                    // An app without an APK returns here, before the row is marked and before any
                    // refresh.
                    FileInfo apkFileInfo = item.getAppInfo().getApkFileInfo();
                    if (apkFileInfo == null) {
                        return;
                    }

                    if (isChecked) {
                        // add performs no duplicate check here, unlike the bulk paths that use
                        // contains. remove drops only the first equal entry.
                        appsToBackup.add(apkFileInfo);

                    } else {
                        appsToBackup.remove(apkFileInfo);
                    }
                }

                item.setChecked(isChecked);
                break;

            default:
                break;
        }

        // Removing a row's size can take the estimate below zero, so it is clamped to 0.
        if (totalBackupSizeBytes < 0) {
            totalBackupSizeBytes = 0;
        }

        //aggiorno la dimensione del backup
        updateEstimatedSpace();

        //aggiorno il counter sull'item
        updateCounters();

        //aggiorno la recyclerview
        expAdapter.notifyDataSetChanged();
    }

    /**
     * A tap on a header acts by its id. Contacts and apps expand their rows and scroll, calendar
     * and call log flip the header's checkbox, and media headers open a picker with all cached
     * files and the current selection. Taps on child rows are ignored.
     */
    @Override
    public void onItemClick(ExpandableRecyclerAdapter.ViewHolder header, BackupItem item) {

        if (item.ItemType == ExpandableRecyclerAdapter.TYPE_HEADER) {

            int itemId = item.getId();

            switch (itemId) {

                case 1:
                case 128:

                    ExpandableRecyclerAdapter adapter = (ExpandableRecyclerAdapter) mRecyclerView.getAdapter();
                    // Passes the header's position in expHeaderIndexes, which is its order among
                    // headers, not its row in backupItems.
                    adapter.toggleExpandedItems(expHeaderIndexes.indexOf(item), false);

                    int scrollToPosition = expHeaderIndexes.indexOf(item);

                    scrollToPosition+=5;

                    // Example: the contacts header is at index 0, so the list scrolls to row 5, or
                    // to the last row when backupItems has 5 rows or fewer.
                    scrollToPosition = (scrollToPosition >= backupItems.size()) ? backupItems.size()-1 : scrollToPosition;
                    mRecyclerView.scrollToPosition(scrollToPosition);
                    break;
                case 2:
                case 4:
                    ((BackupSelezionaDatiAdapter.HeaderViewHolder) header).checkBox.setChecked(!item.isChecked());
                    break;

                case 8: {

                    ArrayList<FileInfo> checkedDataSourceUris = FileUtility.getAllCachedImageFiles();
                    Class<BackupGridFragment> backupFragmentClass = BackupGridFragment.class;
                    ArrayList<FileInfo> checkedDataSourceSelected = fotoToBackup;

                    pushFileFragment(backupFragmentClass, checkedDataSourceUris, checkedDataSourceSelected, itemId);
                }

                break;
                case 16: {

                    ArrayList<FileInfo> checkedDataSourceUris = FileUtility.getAllCachedVideoFiles();
                    Class<BackupGridFragment> backupFragmentClass = BackupGridFragment.class;
                    ArrayList<FileInfo> checkedDataSourceSelected = videoToBackup;

                    pushFileFragment(backupFragmentClass, checkedDataSourceUris, checkedDataSourceSelected, itemId);
                }

                break;
                case 32: {

                    ArrayList<FileInfo> checkedDataSourceUris = FileUtility.getAllCachedAudioFiles();
                    Class<BackupListFragment> backupFragmentClass = BackupListFragment.class;
                    ArrayList<FileInfo> checkedDataSourceSelected = audioToBackup;

                    pushFileFragment(backupFragmentClass, checkedDataSourceUris, checkedDataSourceSelected, itemId);
                }

                break;
                case 64: {

                    ArrayList<FileInfo> checkedDataSourceUris = FileUtility.getAllCachedDocumentFiles();
                    Class<BackupListFragment> backupFragmentClass = BackupListFragment.class;
                    ArrayList<FileInfo> checkedDataSourceSelected = docsToBackup;

                    pushFileFragment(backupFragmentClass, checkedDataSourceUris, checkedDataSourceSelected, itemId);
                }

                break;

                default:
                    break;
            }
        }
    }

    /**
     * Does nothing when there are no files to show. Otherwise it creates a BackupGridFragment for
     * the grid class and a BackupListFragment for any other, gives it the full list and the
     * current selection, and sets this fragment as its target with request code -1.
     * currentMediaTypeBackup stays at mediaType afterwards, so a later backupGreedCallback
     * replaces that category's list.
     */
    private void pushFileFragment(Class backupFragmentClass, ArrayList<FileInfo> checkedDataSourceUris, ArrayList<FileInfo> checkedDataSourceSelected, int mediaType) {
        //nessun file da mostrare
        if (checkedDataSourceUris == null || checkedDataSourceUris.size() == 0) {
            return;
        }

        currentMediaTypeBackup = mediaType;
        BackupListFragment backupListFragment;

        if (backupFragmentClass == BackupGridFragment.class) {
            backupListFragment = new BackupGridFragment();
        } else {
            backupListFragment = new BackupListFragment();
        }

        backupListFragment.setDataSourceSelezionati(checkedDataSourceSelected);
        backupListFragment.setDataSource(checkedDataSourceUris);
        backupListFragment.setTargetFragment(this, -1);

        activity.pushFragment(backupListFragment);
    }

    /**
     * Appends one row (type 1002, id 128) per application, holding its name, icon and AppInfo. The
     * rows are appended, so this must run while the apps header is the last row. The header total
     * becomes the number of applications, and its selected counter becomes appsToBackup's size.
     */
    private void gatherInstalledApplications() {

        mApplicazioni = new ArrayList<>();

        for (AppInfo appInfo : mApplications) {

            BackupItem dataChild = new BackupItem(1002);
            dataChild.setId(128);
            dataChild.setTitle(appInfo.getName());
            dataChild.setIcon(appInfo.getIcon());
            dataChild.setAppInfo(appInfo);
            backupItems.add(dataChild);
            mApplicazioni.add(dataChild);
        }

        for (BackupItem h : expHeaderIndexes) {

            if (h.getId() == 128) {

                h.setTotalSubItems(mApplicazioni.size());
                h.setSelectedItemsCounter(appsToBackup.size());
                break;
            }
        }
    }
}
