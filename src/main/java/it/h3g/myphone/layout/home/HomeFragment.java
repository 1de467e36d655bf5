/*
 * Shows the home screen in one of two modes. Grid mode has circle gauges and counters for storage,
 * RAM, battery, signal, Wi-Fi, phone number, media and apps. List mode, chosen from the menu
 * toggle, shows the same sections with subtitles filled from those readings. onCreateView gathers
 * the views into indexed arrays, onActivityCreated wires the click targets and asks for
 * permissions, and onResume registers the Wi-Fi, battery and signal listeners that onPause
 * removes. aggiornaSchermata is the shared refresh: it redraws the gauges or the list according to
 * isListView, then reloads the app count and consumption texts. Most click targets pass a drawer
 * id to MainActivity.selectItem.
 */
package it.h3g.myphone.layout.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.home.adapters.HomeRecyclerAdapter;
import it.h3g.myphone.layout.home.adapters.HomeRecyclerItem;
import it.h3g.myphone.layout.stato_batteria.dialogs.StatoBatteriaDialogFragment;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.Deffs;
import it.h3g.myphone.valueobjects.FileInfo;
import it.h3g.myphone.valueobjects.PRQ;
import it.h3g.myphone.valueobjects.StorageInfo;

import java.util.ArrayList;

public class HomeFragment extends GenericFragment {

    /**
     * Positions in textViews; each index must stay below TEXT_VIEWS_Q, so index 8 needs an array
     * of 9.
     */
    private static final int APPS_NUM_TXT_INDEX = 0;
    private static final int VIDEOS_NUMB_TXT_INDEX = 1;
    private static final int PICS_NUMB_TXT_INDEX = 2;

    private static final int SIGNAL_STRGTH_TXT_INDEX = 3;
    private static final int OS_VERSION_TXT_INDEX = 4;
    private static final int WIFI_STATE_TXT_INDEX = 5;
    private static final int PHONE_NUMB_TXT_INDEX = 6;
    private static final int CACHE_TXT_INDEX = 7;
    private static final int LAST_BACKUP_DATE_TXT_INDEX = 8;

    /**
     * Array sizes for circleProgressViews, imageViews and textViews; each must exceed the largest
     * index used with its array.
     */
    private static final int CIRCLE_VIEWS_Q = 3;
    private static final int IMAGE_VIEWS_Q = 1;
    private static final int TEXT_VIEWS_Q = 9;

    private static final int SPACE_CIRCLE_INDEX = 0;
    private static final int RAM_CIRCLE_INDEX = 1;
    private static final int BATTERY_CIRCLE_INDEX = 2;

    private static final int SIGNAL_STRENGTH_IV_INDEX = 0;
    private static final int CACHE_REQUEST_CODE = 24;

    /**
     * True while the list is shown instead of the grid; switchViewMode toggles it and onResume
     * resets it to false.
     */
    private boolean isListView = false;
    private LinearLayout gridSection;
    private RecyclerView recyclerView;
    private HomeRecyclerAdapter recyclerAdapter;
    private Activity activity;
    private ArrayList<HomeRecyclerItem> recyclerArrayList;

    @BindView(R.id.text_dettaglio_chiudi_app_tutte)
    TextView totalConsumptionTxt;
    @BindView(R.id.text_dettaglio_chiudi_app_maggior_consumo)
    TextView higherConsumptionTxt;

    /**
     * Latest storage, RAM and battery readings, shared by the grid gauges and the list subtitles.
     */
    private StorageInfo storageInfo;
    private float availableRAM_GB;
    private float totalRAM_GB;
    private float percentageRAMUsed;
    private int batteryLevel;
    private IntentFilter wifiFilter;
    private WIFIReceiver wifiReceiver = new WIFIReceiver();
    private TelephonyManager telephonyManager;
    private MyPhoneStateListener phoneStateListener = new MyPhoneStateListener();

    /**
     * Filled once in onCreateView; every later update reaches the widgets through these arrays and
     * the index constants above.
     */
    private CircleProgressView[] circleProgressViews = new CircleProgressView[CIRCLE_VIEWS_Q];
    private ImageView[] imageViews = new ImageView[IMAGE_VIEWS_Q];
    private TextView[] textViews = new TextView[TEXT_VIEWS_Q];

    /**
     * These start empty, so list subtitles print zero counts until the asynchronous loads replace
     * them.
     */
    private ArrayList<AppInfo> mListaApplicazioni = new ArrayList<>();
    private ArrayList<FileInfo> mListaFoto = new ArrayList<>();
    private ArrayList<FileInfo> mListaVideo = new ArrayList<>();

    private StatoBatteriaDialogFragment statoBatteriaDialog;

    /**
     * Stores the level from each battery broadcast so that updateCircleViews and the list subtitle
     * can reuse it, and moves the battery gauge at once; a missing extra gives 0.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            circleProgressViews[BATTERY_CIRCLE_INDEX].setValue(batteryLevel);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the grid/list toggle never appears.
        setHasOptionsMenu(true);

        activity = getActivity();

        // Connectivity broadcasts drive WIFIReceiver; the filter is built once here and registered
        // on each onResume.
        wifiFilter = new IntentFilter();
        wifiFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Intercepts nothing: returning false leaves every touch to the rows' own click handling, and
     * the other callbacks do nothing.
     */
    RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerView.OnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    };

    /**
     * Rebuilds the list model, a new adapter and the layout manager each time list mode is
     * entered. Subtitles start empty and are filled by updateRecyclerData, which switchViewMode
     * runs right after this.
     */
    private void prepareRecyclerArrayList() {
        recyclerArrayList = new ArrayList<>();

        // The ids are matched by the switch in updateRecyclerData and must stay in
        // step with it.
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.STORAGE_USED_ID, getString(R.string.storage_used_list_item_title), "",
                R.mipmap.spaziodati, R.id.drawer_spazio_dati));
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.RAM_USED_ID, getString(R.string.ram_used_list_item_title), "",
                R.mipmap.spazioram, R.id.drawer_spazio_ram));
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.BATTERY_STATE_ID, getString(R.string.battery_used_list_item_title), "",
                R.mipmap.statobatteria, R.id.drawer_batteria));
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.BACKUP_TRANSFER_ID, getString(R.string.backup_used_list_item_title), "",
                R.mipmap.backup, R.id.drawer_backup));
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.MANAGE_APPS_ID, getString(R.string.manage_apps_used_list_item_title), "",
                R.mipmap.applicaizoni, R.id.drawer_app));
        recyclerArrayList.add(new HomeRecyclerItem(Deffs.MANAGE_MEDIA_ID, getString(R.string.manage_media_used_list_item_title), "",
                R.mipmap.media, R.id.drawer_multimedia));

        // Looked up through the activity rather than the fragment view, replacing the reference
        // stored in onCreateView.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_1);

        // A tapped row passes its drawer id to MainActivity.selectItem, the same navigation the
        // grid tiles use.
        recyclerAdapter = new HomeRecyclerAdapter(recyclerArrayList, new HomeRecyclerAdapter.OnClickListener() {
            @Override
            public void onClick(HomeRecyclerItem item) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(item.getResId());
            }
        });

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity()
                .getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerAdapter);
        // Removing the listener first keeps it attached only once, even though this method runs on
        // every switch to list mode.
        recyclerView.removeOnItemTouchListener(onItemTouchListener);
        recyclerView.addOnItemTouchListener(onItemTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating through a clone of the inflater wrapped in R.style.Home applies that theme to
        // this layout only, not to the whole activity.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.Home);
        LayoutInflater localInflater = inflater.cloneInContext(ctw);
        View view = localInflater.inflate(R.layout.home_fragment, container, false);

        // Fills totalConsumptionTxt and higherConsumptionTxt; they must be bound before
        // aggiornaConsumoEnergetico writes to them.
        ButterKnife.bind(this, view);

        // Kept so that onResume and switchViewMode can toggle visibility; gridSection is the grid
        // counterpart.
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_1);

        gridSection = (LinearLayout) view.findViewById(R.id.middle_home_1);

        circleProgressViews[SPACE_CIRCLE_INDEX] = (CircleProgressView) view.findViewById(R.id.spaceCircleView);
        circleProgressViews[RAM_CIRCLE_INDEX] = (CircleProgressView) view.findViewById(R.id.ramCircleView);
        circleProgressViews[BATTERY_CIRCLE_INDEX] = (CircleProgressView) view.findViewById(R.id.batteryCircleView);

        textViews[APPS_NUM_TXT_INDEX] = (TextView) view.findViewById(R.id.txtNumOfApps);
        textViews[VIDEOS_NUMB_TXT_INDEX] = (TextView) view.findViewById(R.id.txtNumVideos);
        textViews[PICS_NUMB_TXT_INDEX] = (TextView) view.findViewById(R.id.txtNumPics);

        textViews[SIGNAL_STRGTH_TXT_INDEX] = (TextView) view.findViewById(R.id.signalStrengthTxt);
        textViews[OS_VERSION_TXT_INDEX] = (TextView) view.findViewById(R.id.osVersionTxt);
        textViews[WIFI_STATE_TXT_INDEX] = (TextView) view.findViewById(R.id.wifiStateTxt);
        textViews[PHONE_NUMB_TXT_INDEX] = (TextView) view.findViewById(R.id.phoneNumberTxt);
        textViews[LAST_BACKUP_DATE_TXT_INDEX] = (TextView) view.findViewById(R.id.lastBackupTxt);

        // A null or empty date string means no backup was found, so a placeholder message is
        // shown; updateRecyclerData later copies whatever this view holds.
        String lastBackupString = BackupUtility.getLastBackupDateString();
        if (lastBackupString == null || lastBackupString.length() < 1) {
            textViews[LAST_BACKUP_DATE_TXT_INDEX].setText(getString(R.string.backuptrasferimento_nessun_backup_home));
        } else {
            textViews[LAST_BACKUP_DATE_TXT_INDEX].setText(lastBackupString);

        }

        imageViews[SIGNAL_STRENGTH_IV_INDEX] = (ImageView) view.findViewById(R.id.signalStrengthImage);

        // Set once, since the OS release does not change while the app runs.
        textViews[OS_VERSION_TXT_INDEX].setText("Android " + Build.VERSION.RELEASE);

        return view;
    }

    /**
     * Asks only for permissions not yet granted, but reads the data straight away in any case.
     * Each read below checks for or catches its own missing permission, and
     * onRequestPermissionsResult reads again after the user answers.
     */
    private void getInfoWithPermissionsRequest() {

        ArrayList<String> permissionsToAsk = new ArrayList<>();


        if (!isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionsToAsk.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (!isPermissionGranted(Manifest.permission.READ_SMS)) {
            permissionsToAsk.add(Manifest.permission.READ_SMS);
        }

        if (!isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            permissionsToAsk.add(Manifest.permission.READ_PHONE_STATE);
        }


        // When nothing is missing, no request is made.
        if (permissionsToAsk.size() > 0) {

            // The request code must match the case handled in onRequestPermissionsResult, which
            // reads the data again once the user answers.
            ActivityCompat.requestPermissions(getActivity(), permissionsToAsk.toArray(new String[permissionsToAsk.size()]),
                    PRQ.HOME_FRAGMENT_PERMISSIONS);
        }

        tryToGetInfoWithPermissionRequired();
    }

    /**
     * Each read has its own try, so a failure in the media scan still lets the phone number be
     * read; exceptions are only printed.
     */
    private void tryToGetInfoWithPermissionRequired() {
        try {
            retrieveMediaStorageLists();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            retrievePhoneNumber();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the placeholder labels first. Only with storage permission does it wait for
     * FileUtility to cache files and then replace the labels with counts; without the permission
     * the placeholders stay.
     */
    private void retrieveMediaStorageLists() {

        textViews[PICS_NUMB_TXT_INDEX].setText(getString(R.string.pics_number));
        textViews[VIDEOS_NUMB_TXT_INDEX].setText(getString(R.string.video_number));

        if (isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {

            FileUtility.cacheFiles(new FileUtility.OnCacheFileAction() {
                @Override
                public void onComplete() {
                    // The callback can arrive after the fragment is detached, when getString and
                    // the views are no longer usable, so it acts only while the fragment is added.
                    if (isAdded()) {
                        ArrayList<FileInfo> foto = FileUtility.getAllCachedImageFiles();
                        ArrayList<FileInfo> video = FileUtility.getAllCachedVideoFiles();

                        // Kept for the MANAGE_MEDIA_ID subtitle in updateRecyclerData.
                        mListaFoto = foto;
                        mListaVideo = video;

                        String pics = foto.size() + " " + getString(R.string.photo);
                        String vids = video.size() + " " + getString(R.string.video);

                        final int spanSize = 25;

                        // The span runs from 0 to the first space, which enlarges just the number.
                        // For "12 <photo>" it covers indices 0 to 2, the digits "12", at 25 dip,
                        // since the second argument marks the size as dip.
                        Spannable wordToSpan = new SpannableString(pics);
                        wordToSpan.setSpan(new AbsoluteSizeSpan(spanSize, true), 0, pics.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViews[PICS_NUMB_TXT_INDEX].setText(wordToSpan);

                        wordToSpan = new SpannableString(vids);
                        wordToSpan.setSpan(new AbsoluteSizeSpan(spanSize, true), 0, vids.indexOf(" "), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textViews[VIDEOS_NUMB_TXT_INDEX].setText(wordToSpan);
                    }
                }
            });
        }

    }

    /**
     * getLine1Number needs phone-state permission and can return null or an empty string; in
     * either case the text view keeps its previous content.
     */
    private void retrievePhoneNumber() throws SecurityException {

        String phoneNumber = telephonyManager.getLine1Number();

        if (phoneNumber != null) {
            // Formatting characters are stripped first, then every "+39" is removed: "+39 (012)
            // 345" becomes "+39012345" and then "012345".
            phoneNumber = phoneNumber.replace("\"", "").replace("(", "").replace(")", "").replace(" ", "");
            phoneNumber = phoneNumber.replace("+39", "");
        }

        if (phoneNumber != null && phoneNumber.length() > 0) {
            textViews[PHONE_NUMB_TXT_INDEX].setText(phoneNumber);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Reads again whatever the grant results are; the reads themselves skip or catch
            // whatever is still denied.
            case PRQ.HOME_FRAGMENT_PERMISSIONS: {

                tryToGetInfoWithPermissionRequired();

                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions,
                        grantResults);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The set* methods look up views through the activity, so they run here, after
        // onCreateView has produced the layout.
        getInfoWithPermissionsRequest();
        setQRCode();
        setSpazioDati();
        setSpazioRam();
        setStatoBatteria();
        setBackupTrasferimento();
        setGestioneApplicazioni();
        setGestioneMultimedia();
        setActionChiudiBackground();
        setActionChiudiBackgroundConMaggiorConsumo();
        setActionBackupTrasferimento();
        setUpToolBar(H3GFragment.HOME_GRIGLIA);

        // Built as non-cancelable, so touching outside the dialog or pressing back does not
        // dismiss it once shown.
        this.statoBatteriaDialog = new StatoBatteriaDialogFragment();
        statoBatteriaDialog.setCancelable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Receivers and the signal listener live only between onResume and onPause.
        // ACTION_BATTERY_CHANGED is sticky, so its last broadcast is delivered on registration and
        // the battery gauge updates right away.
        ctx.registerReceiver(wifiReceiver, wifiFilter);
        ctx.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        isListView = false;
        // The views and the toolbar icon follow the flag back to grid mode.
        recyclerView.setVisibility(View.GONE);
        gridSection.setVisibility(View.VISIBLE);
        getActivity().invalidateOptionsMenu();

        // Refreshes in grid mode, which is also where storageInfo and the RAM values used by list
        // mode are first read.
        aggiornaSchermata();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregistering can throw, for example when a receiver is not registered; the error is
        // printed so that the signal listener below is still stopped.
        try {
            ctx.unregisterReceiver(wifiReceiver);
            ctx.unregisterReceiver(mBatInfoReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // LISTEN_NONE stops signal callbacks while the screen is not visible.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Tapping the top area opens the drawer_qr item through MainActivity.selectItem; the tile
     * methods below follow the same pattern with their own drawer ids.
     */
    public void setQRCode() {

        RelativeLayout view = (RelativeLayout) getActivity().findViewById(R.id.top_layout1_clickable);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_qr);
            }
        });

    }

    public void setSpazioRam() {

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.mid_layout1_2);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_spazio_ram);
            }
        });
    }

    public void setSpazioDati() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.mid_layout1_1);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_spazio_dati);
            }
        });
    }

    public void setStatoBatteria() {

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.mid_layout1_3);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_batteria);
            }
        });
    }

    public void setBackupTrasferimento() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.backup_and_trans_ll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_backup);
            }
        });
    }

    public void setGestioneApplicazioni() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.manage_apps_ll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_app);
            }
        });
    }

    public void setGestioneMultimedia() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.manage_multimedia_ll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_multimedia);
            }
        });
    }

    public void setActionChiudiBackground() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.layout_chiudi_app_tutte);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closing apps is allowed only while the "batteria_toggled" preference is true;
                // otherwise the user is offered the choice to turn monitoring on.
                boolean isBatteryMonitorEnabled = Prefs.getBoolean("batteria_toggled", false);
                if (!isBatteryMonitorEnabled) {
                    mostraAlertMonitoraggio();
                } else {

                    // The loading dialog is dismissed in the completion callback, which then
                    // refreshes the screen to show the new consumption.
                    final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
                    dialog.show();

                    AppUtility.closeRunningApplications(ctx, new AppUtility.ActionListener() {
                        @Override
                        public void onComplete() {
                            dialog.dismiss();
                            aggiornaSchermata();
                        }
                    });
                }

            }
        });
    }

    /**
     * Same flow as setActionChiudiBackground, but it closes only the apps that AppUtility selects
     * for high battery consumption.
     */
    public void setActionChiudiBackgroundConMaggiorConsumo() {

        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.layout_chiudi_app_maggior_consumo);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isBatteryMonitorEnabled = Prefs.getBoolean("batteria_toggled", false);
                if (!isBatteryMonitorEnabled) {
                    mostraAlertMonitoraggio();
                } else {

                    final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
                    dialog.show();

                    AppUtility.closeRunningApplicationsWithHighBatteryConsumption(ctx, new AppUtility.ActionListener() {
                        @Override
                        public void onComplete() {
                            dialog.dismiss();
                            aggiornaSchermata();
                        }
                    });
                }
            }
        });
    }

    public void setActionBackupTrasferimento() {
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(R.id.actionBackupTrasferimento);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity) getActivity();
                mainActivity.selectItem(R.id.drawer_backup);
            }
        });
    }

    /**
     * Records that the user was asked, then offers two choices. Activate starts the monitoring
     * service and sets the preference; cancel stops it and clears the preference. Both refresh the
     * screen.
     */
    private void mostraAlertMonitoraggio() {

        Prefs.putBoolean("battery_state_asked", true);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
        alertDialogBuilder.setTitle(getString(R.string.statobatteria_monitoraggio_disattivato));
        alertDialogBuilder
                .setMessage(getString(R.string.batteria_info))
                .setPositiveButton(getString(R.string.title_attiva),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                attivaMonitoraggio();
                            }
                        })
                .setNegativeButton(getString(R.string.title_annulla),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                disattivaMonitoraggio();
                            }
                        })
                .show();

    }

    /**
     * Starts the service and stores the flag read by the close-app actions and by
     * aggiornaConsumoEnergetico, then refreshes so the consumption texts drop the disabled
     * message.
     */
    public void attivaMonitoraggio() {
        BatteryUsageService.startService(ctx);
        Prefs.putBoolean("batteria_toggled", true);

        aggiornaSchermata();
    }

    /**
     * Stops the service and clears the flag, so both consumption texts switch to the disabled
     * message on refresh.
     */
    public void disattivaMonitoraggio() {
        BatteryUsageService.stopService(ctx);
        Prefs.putBoolean("batteria_toggled", false);

        aggiornaSchermata();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Only action_settings is handled here, as the grid/list toggle; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean return_value;
        if (item.getItemId() == R.id.action_settings) {
            switchViewMode(item);

            return_value = true;
        } else
            return_value = super.onOptionsItemSelected(item);
        return return_value;
    }

    private void updateCacheValue(long cache) {
        float cache_mb = Utility.convertBytes(cache, Utility.Unit.MB);

        textViews[CACHE_TXT_INDEX].setText(" (" + cache_mb + " MB)");
    }

    /**
     * Counts installed apps after filterSystemApplications; the filtered list is also kept for the
     * MANAGE_APPS_ID subtitle.
     */
    private synchronized void aggiornaListaApplicazioni() {

        AppUtility.getInstalledApplications(ctx, new AppUtility.GetListener() {
            @Override
            public void onComplete(ArrayList<AppInfo> applications) {

                if (isAdded()) {
                    mListaApplicazioni = AppUtility.filterSystemApplications(applications);
                    textViews[APPS_NUM_TXT_INDEX].setText(Integer.toString(mListaApplicazioni.size()));
                }
            }
        });
    }

    /**
     * Fills both consumption texts from the running apps. The total uses the whole running list;
     * the higher value uses the high-consumption subset of the apps left after filtering.
     */
    private synchronized void aggiornaConsumoEnergetico() {

        AppUtility.getRunningApplications(ctx, new AppUtility.GetListener() {
            @Override
            public void onComplete(ArrayList<AppInfo> applications) {

                if (isAdded()) {

                    // Filters run in order: recently killed apps are dropped, then apps that
                    // cannot be killed, and the high-consumption filter works on what remains.
                    ArrayList<AppInfo> filteredApplications = applications;
                    filteredApplications = AppUtility.filterKilledRecentlyApplications(
                            filteredApplications);
                    filteredApplications = AppUtility.filterKillableApplications(
                            filteredApplications);

                    ArrayList<AppInfo> applicationsWithHighBatteryConsumption =
                            AppUtility.filterHighBatteryConsumingApplications(filteredApplications);

                    boolean isBatteryMonitorEnabled = Prefs.getBoolean("batteria_toggled", false);

                    float totalConsumption = Utility.round(
                            AppUtility.calculateBatteryConsumption(applications), 1);
                    float higherConsumption = Utility.round(
                            AppUtility.calculateBatteryConsumption(applicationsWithHighBatteryConsumption), 1);

                    // Branches are checked in order: monitoring off wins, then a consumption above
                    // 1 shows the amount, then any remaining filtered app shows the low-saving
                    // text, otherwise no saving. With monitoring on, a total of 3.5 shows the
                    // saving text with 3.5, while 0.5 with two filtered apps shows the low-saving
                    // text.
                    if (!isBatteryMonitorEnabled) {
                        totalConsumptionTxt.setText(getString(R.string.statobatteria_monitoraggio_disattivato));
                    } else if (totalConsumption > 1) {
                        totalConsumptionTxt.setText(getString(R.string.statobatteria_risparmio, totalConsumption));
                    } else if (filteredApplications.size() > 0) {
                        totalConsumptionTxt.setText(getString(R.string.statobatteria_basso_risparmio));
                    } else {
                        totalConsumptionTxt.setText(getString(R.string.statobatteria_nessun_risparmio));
                    }

                    // Same order for the higher-consumption text, with the high-consumption list
                    // used for the count check.
                    if (!isBatteryMonitorEnabled) {
                        higherConsumptionTxt.setText(getString(R.string.statobatteria_monitoraggio_disattivato));
                    } else if (higherConsumption > 1) {
                        higherConsumptionTxt.setText(getString(R.string.statobatteria_risparmio, higherConsumption));
                    } else if (applicationsWithHighBatteryConsumption.size() > 0) {
                        higherConsumptionTxt.setText(getString(R.string.statobatteria_basso_risparmio));
                    } else {
                        higherConsumptionTxt.setText(getString(R.string.statobatteria_nessun_risparmio));
                    }

                }
            }
        });
    }

    /**
     * Flips the mode, swaps which container is visible and sets the icon of the other mode, so the
     * menu item always shows the mode a tap switches to. The list model is rebuilt only when
     * entering list mode.
     */
    private void switchViewMode(MenuItem item) {
        isListView = !isListView;

        if (isListView) {
            recyclerView.setVisibility(View.VISIBLE);
            gridSection.setVisibility(View.GONE);
            item.setIcon(R.mipmap.griglia);

            prepareRecyclerArrayList();

        } else {
            recyclerView.setVisibility(View.GONE);
            gridSection.setVisibility(View.VISIBLE);
            item.setIcon(R.mipmap.lista);
        }

        aggiornaSchermata();
    }

    /**
     * Does nothing when the fragment is not added. Otherwise it refreshes only the visible mode's
     * readings, then always reloads the app count and consumption texts, whose results arrive
     * through callbacks.
     */
    private synchronized void aggiornaSchermata() {

        if (isAdded()) {
            if (isListView) {
                updateRecyclerData();
            } else {
                updateCircleViews();
            }

            aggiornaListaApplicazioni();
            aggiornaConsumoEnergetico();
        }
    }

    private void updateCircleViews() {

        // Storage and RAM are read fresh on each call; these fields also feed the list subtitles.
        storageInfo = Utility.getStorageInfo();
        availableRAM_GB = Utility.getAvailableRAM(getActivity(), Utility.Unit.GB);
        totalRAM_GB = Utility.getTotalRAM(Utility.Unit.GB);

        percentageRAMUsed = Utility.percentageUsed(totalRAM_GB, availableRAM_GB);

        circleProgressViews[SPACE_CIRCLE_INDEX].setValue(storageInfo.total_percentage_used);

        // A RAM percentage outside 0 to 100 is treated as unavailable, so the gauge shows "N.D."
        // text instead of a value.
        if (percentageRAMUsed < 0 || percentageRAMUsed > 100) {
            circleProgressViews[RAM_CIRCLE_INDEX].setText("N.D.");
        } else {
            circleProgressViews[RAM_CIRCLE_INDEX].setValue(percentageRAMUsed);
        }

        circleProgressViews[BATTERY_CIRCLE_INDEX].setValue(batteryLevel);
    }

    /**
     * Rewrites each row's subtitle from values already held: fields last filled by
     * updateCircleViews, the media and app loads, and the backup text view. Storage and RAM are
     * not read again here.
     */
    private void updateRecyclerData() {
        String subtitle;
        float gb_total;
        float gb_available;
        float rounded_used;

        for (HomeRecyclerItem item : recyclerArrayList) {
            switch (item.getId()) {
                case Deffs.STORAGE_USED_ID:
                    // Bytes become GB and only the used amount is rounded: a total of 32.0 with
                    // 20.5 available gives "11.5 GB <of> 32.0".
                    gb_total = Utility.convertBytes(storageInfo.total, Utility.Unit.GB);
                    gb_available = Utility.convertBytes(storageInfo.available, Utility.Unit.GB);

                    rounded_used = Utility.round(gb_total - gb_available, 2);
                    subtitle = rounded_used + " GB " + getString(R.string.of) + " " + gb_total;
                    item.setSubTitle(subtitle);
                    break;
                case Deffs.RAM_USED_ID:
                    rounded_used = Utility.round(totalRAM_GB - availableRAM_GB, 2);
                    subtitle = rounded_used + " GB " + getString(R.string.of) + " " + totalRAM_GB;

                    item.setSubTitle(subtitle);
                    break;
                case Deffs.BATTERY_STATE_ID:
                    item.setSubTitle(getString(R.string.remaining_charge) + " " + batteryLevel + "%");
                    break;
                case Deffs.MANAGE_MEDIA_ID:
                    subtitle = mListaFoto.size() + " " + getString(R.string.photo_lower) + " " + getString(R.string.and) +
                            " " + mListaVideo.size() + " " + getString(R.string.video_lower);

                    item.setSubTitle(subtitle);
                    break;
                case Deffs.MANAGE_APPS_ID:
                    subtitle = getString(R.string.installed_apps) + " " + mListaApplicazioni.size();
                    item.setSubTitle(subtitle);
                    break;
                case Deffs.BACKUP_TRANSFER_ID:
                    // Copies the text set in onCreateView, so the row shows the backup date or the
                    // no-backup message.
                    subtitle = textViews[LAST_BACKUP_DATE_TXT_INDEX].getText().toString();
                    item.setSubTitle(subtitle);
                    break;
            }
        }

        // The adapter is notified through runOnUiThread so that the redraw happens on the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                recyclerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Shows the current Wi-Fi name on each connectivity broadcast.
     */
    public class WIFIReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            textViews[WIFI_STATE_TXT_INDEX].setText(getWifiName(c, intent));
        }

        /**
         * Starts from the not-connected text and takes the SSID only when the broadcast reports a
         * connected network and Wi-Fi association has completed. Android wraps named SSIDs in
         * quotes and reports "<unknown ssid>" when the name is unavailable, so the quotes are
         * stripped and that value falls back to the not-connected text.
         */
        public String getWifiName(Context context, Intent intent) {

            String wifiName = getString(R.string.not_connected);
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

            if (networkInfo != null && networkInfo.isConnected()) {

                WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = manager.getConnectionInfo();
                if (wifiInfo != null && wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
                    if (wifiInfo.getSSID() != null)
                        wifiName = wifiInfo.getSSID();
                }
            }
            wifiName = wifiName.replace("\"", "");
            if (wifiName.equals("<unknown ssid>"))
                wifiName = getString(R.string.not_connected);

            return wifiName;
        }
    }

    /**
     * Maps the GSM signal value, 0 to 31 when known, to one of four icons and messages; the
     * isAdded check avoids touching views or resources after the fragment is detached.
     */
    private class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            if (HomeFragment.this.isAdded()) {

                // Buckets are tested from the weakest: 2 or below, or unknown, gives level 1; then
                // 12 and up gives level 4, 8 to 11 level 3, and 5 to 7 level 2. A value of 6, for
                // instance, reaches the last branch and shows campo2.
                int sigStrength = signalStrength.getGsmSignalStrength();

                // 99 means the signal strength is unknown
                if (sigStrength <= 2 || sigStrength == 99) {

                    imageViews[SIGNAL_STRENGTH_IV_INDEX].setImageResource(R.mipmap.campo1);
                    textViews[SIGNAL_STRGTH_TXT_INDEX].setText(getString(R.string.gsm_signal_message_1));

                } else if (sigStrength >= 12) {

                    imageViews[SIGNAL_STRENGTH_IV_INDEX].setImageResource(R.mipmap.campo4);
                    textViews[SIGNAL_STRGTH_TXT_INDEX].setText(getString(R.string.gsm_signal_message_4));

                } else if (sigStrength >= 8) {

                    imageViews[SIGNAL_STRENGTH_IV_INDEX].setImageResource(R.mipmap.campo3);
                    textViews[SIGNAL_STRGTH_TXT_INDEX].setText(getString(R.string.gsm_signal_message_3));
                } else if (sigStrength >= 5) {

                    imageViews[SIGNAL_STRENGTH_IV_INDEX].setImageResource(R.mipmap.campo2);
                    textViews[SIGNAL_STRGTH_TXT_INDEX].setText(getString(R.string.gsm_signal_message_2));
                }
            }
        }
    }
}
