/*
 * Shows the battery status screen: the charge level and icon from the system battery broadcast,
 * the remaining time reported by BatteryUsageService, and two tabs that list installed apps sorted
 * by consumption, plus two actions that offer to close killable apps. onCreateView binds the views
 * and calls aggiornaSchermata, which refreshes the menu, the overlay and the remaining time, then
 * reloads the app list asynchronously through AppUtility.getAllApplications. The load callback
 * stores mAppInfoList, rebuilds the pager pages and writes the two savings summaries. onResume
 * registers the receiver and the service delegate and onPause removes both, so live updates arrive
 * only while the screen is resumed. The monitoring switch is persisted under "batteria_toggled"
 * and mirrored in isBatteryMonitorEnabled, which drives the menu, overlay and texts.
 */
package it.h3g.myphone.layout.stato_batteria;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.WizardPagerAdapter;
import it.h3g.myphone.layout.stato_batteria.adapters.StatoBatteriaAdapter;
import it.h3g.myphone.services.BatteryNotificationService;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StatoBatteriaFragment extends GenericFragment implements View.OnClickListener, BatteryUsageService.BUInterface {

    public final static float HIGHER_CONSUMPTION_THRESHOLD = 5.0f;

    RelativeLayout layoutChiudiAppTutte;
    RelativeLayout layoutChiudiAppMaggiorConsumo;
    RelativeLayout layoutOscuraParteInferiore;
    /**
     * Whitelist-filtered app list from the last completed load. It stays null until the first
     * callback, and while it is null onClick does nothing for enabled monitoring.
     */
    ArrayList<AppInfo> mAppInfoList;
    AlertDialog.Builder alertBuilder;
    TextView batteryLevelTxt;
    TextView batteryRemainingTimeTxt;
    TextView totalConsumptionTxt;
    TextView higherConsumptionTxt;
    ImageView batteryLevelIv;
    ViewPager mViewPager;
    TabLayout mTabLayout;
    int batteryLevel;
    List<Pair<String, View>> mPagerViews;
    /**
     * Static, so its value is shared by every instance and keeps whatever the last received
     * broadcast set; didUpdateRemainingTime reads it to choose the charging message.
     */
    static boolean isCharging;
    boolean isBatteryMonitorEnabled;

    /**
     * Registered for ACTION_BATTERY_CHANGED, which is sticky, so registering delivers the current
     * state at once. A missing "level" extra reads as 0 and shows the empty icon; any status other
     * than CHARGING, including FULL, counts as not charging.
     */
    BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctx, Intent intent) {

            batteryLevel = intent.getIntExtra("level", 0);
            isCharging = (intent.getIntExtra("status", -1) == BatteryManager.BATTERY_STATUS_CHARGING);

            updateBatteryLevel();
        }
    };

    /**
     * Icon ranges: below 5 shows the empty icon, 5 to 25 the 25 icon, 26 to 50 the 50 icon, and so
     * on; for example 30 selects statobatteria50. A level above 100 leaves the previous icon in
     * place.
     */
    private synchronized void updateBatteryLevel(){

        batteryLevelTxt.setText(batteryLevel + "%");

        if (batteryLevel < 5) batteryLevelIv.setImageResource(R.mipmap.statobatteria0);
        else if (batteryLevel <= 25) batteryLevelIv.setImageResource(R.mipmap.statobatteria25);
        else if (batteryLevel <= 50) batteryLevelIv.setImageResource(R.mipmap.statobatteria50);
        else if (batteryLevel <= 75) batteryLevelIv.setImageResource(R.mipmap.statobatteria75);
        else if (batteryLevel <= 100) batteryLevelIv.setImageResource(R.mipmap.statobatteria100);

        // Runs after isCharging was set by the receiver, so the remaining-time text switches to
        // the charging message in the same broadcast.
        didUpdateRemainingTime(BatteryUsageService.batteryMinutesRemaining); //aggiorno la schermata in ogni caso senza aspettare il calcolo dell'uso app
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which swaps between the enabled
     * and disabled menu variants. Called from onCreateView and after every monitoring toggle.
     */
    private synchronized void aggiornaSchermata() {

        getActivity().invalidateOptionsMenu();
        aggiornaOscuraParteInferiore(isBatteryMonitorEnabled);
        didUpdateRemainingTime(BatteryUsageService.batteryMinutesRemaining); //aggiorno la schermata in ogni caso senza aspettare il calcolo dell'uso app

        updateAppList();
    }


    /**
     * Called from aggiornaSchermata, after closing apps and whenever the service reports new CPU
     * usage. isAdded is checked again in the callback because the fragment may have been detached
     * while the load ran, and getString would then fail.
     */
    private synchronized void updateAppList() {

        if (isAdded()) {
            totalConsumptionTxt.setText(getString(R.string.title_caricamento));
            higherConsumptionTxt.setText(getString(R.string.title_caricamento));

            AppUtility.getAllApplications(ctx, new AppUtility.GetListener() {
                @Override
                public void onComplete(ArrayList<AppInfo> applications) {
                    if (isAdded()) {

                        ArrayList<AppInfo> filteredApplications = AppUtility.filterWhiteListedApplications(applications);

                        // The killable filter below starts again from the unfiltered applications,
                        // so both savings figures are computed from that list rather than from
                        // mAppInfoList.
                        mAppInfoList = filteredApplications;

                        // Applicazioni chiudibili
                        filteredApplications = AppUtility.filterKillableApplications(applications);

                        // Applicazioni chiudibili con alto consumo di batteria
                        ArrayList<AppInfo> applicationsWithHighBatteryConsumption =
                                AppUtility.filterHighBatteryConsumingApplications(filteredApplications);

                        // Both pages are rebuilt on every load from sorted copies of mAppInfoList,
                        // and the new adapter replaces the previous one, so the tabs are set up
                        // again afterwards.
                        mPagerViews = new ArrayList<>();
                        mPagerViews.add(new Pair<>(
                                getString(R.string.consumo_ultima_ricarica),
                                createList(AppInfo.Comparators.CPU)));

                        mPagerViews.add(new Pair<>(
                                getString(R.string.consumo_24_ore),
                                createList(AppInfo.Comparators.CPU_24H)));

                        mViewPager.setAdapter(new WizardPagerAdapter(mPagerViews));
                        mTabLayout.setupWithViewPager(mViewPager);

                        // A rounded value of exactly 1.0 is not above 1.0, so it falls through to
                        // the low-saving message when the list is non-empty, or to the no-saving
                        // message when it is empty.
                        float totalConsumption = Utility.round(AppUtility.calculateBatteryConsumption(filteredApplications), 1);
                        float higherConsumption = Utility.round(AppUtility.calculateBatteryConsumption(applicationsWithHighBatteryConsumption), 1);

                        // Disabled monitoring takes priority over any computed figure; the same
                        // order of checks is repeated for the high-consumption summary.
                        if (!isBatteryMonitorEnabled){
                            totalConsumptionTxt.setText(getString(R.string.statobatteria_monitoraggio_disattivato));
                        } else if (totalConsumption > 1.0f) {
                            totalConsumptionTxt.setText(getString(R.string.statobatteria_risparmio, totalConsumption));
                        } else if (filteredApplications.size() > 0) {
                            totalConsumptionTxt.setText(getString(R.string.statobatteria_basso_risparmio));
                        } else {
                            totalConsumptionTxt.setText(getString(R.string.statobatteria_nessun_risparmio));
                        }

                        if (!isBatteryMonitorEnabled){
                            higherConsumptionTxt.setText(getString(R.string.statobatteria_monitoraggio_disattivato));
                        } else if (higherConsumption > 1.0f) {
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
    }

    /**
     * Public and null-checked because it can run before onCreateView has bound the overlay. The
     * overlay covers the lower part only while monitoring is off.
     */
    public void aggiornaOscuraParteInferiore(boolean isAttivato) {
        if (layoutOscuraParteInferiore != null) {
            if (isAttivato) {

                layoutOscuraParteInferiore.setVisibility(View.GONE);
            } else {

                layoutOscuraParteInferiore.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setUpToolBar(GenericFragment.H3GFragment.STATO_BATTERIA);

        setHasOptionsMenu(true);

        setUpLayoutInflaterWithStyle(inflater, R.style.StatoBatteria);

        View view = mInflater.inflate(R.layout.stato_batteria_fragment, container, false);

        batteryLevelTxt = (TextView) view.findViewById(R.id.battery_perentage_txt);
        batteryRemainingTimeTxt = (TextView) view.findViewById(R.id.autonomia_ore_txt);
        batteryLevelIv = (ImageView) view.findViewById(R.id.battery_percentage_iv);
        totalConsumptionTxt = (TextView) view.findViewById(R.id.text_dettaglio_chiudi_app_tutte);
        higherConsumptionTxt = (TextView) view.findViewById(R.id.text_dettaglio_chiudi_app_maggior_consumo);
        mTabLayout = (TabLayout) view.findViewById(R.id.tab_layout_stato_batteria);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        // Read before aggiornaSchermata and before the menu is built, since both depend on it.
        isBatteryMonitorEnabled = Prefs.getBoolean("batteria_toggled",false);
        layoutChiudiAppTutte = (RelativeLayout) view.findViewById(R.id.layout_chiudi_app_tutte);
        layoutChiudiAppMaggiorConsumo = (RelativeLayout) view.findViewById(R.id.layout_chiudi_app_maggior_consumo);
        layoutChiudiAppTutte.setOnClickListener(this);
        layoutChiudiAppMaggiorConsumo.setOnClickListener(this);
        layoutOscuraParteInferiore = (RelativeLayout) view.findViewById(R.id.hide_layout);

        // The flag is stored before the dialog is shown, so the prompt appears only once, even if
        // it is dismissed without a choice.
        if (!Prefs.getBoolean("battery_state_asked", false)){
            Prefs.putBoolean("battery_state_asked", true);
            mostraAlertMonitoraggio();
        }

        aggiornaSchermata();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a positive estimate replaces the text already set by aggiornaSchermata.
        if (BatteryUsageService.batteryMinutesRemaining > 0) {
            didUpdateRemainingTime(BatteryUsageService.batteryMinutesRemaining);
        }

        ctx.registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        BatteryUsageService.addDelegate(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // exception is only printed so onPause always goes on to remove the delegate.
        try{ctx.unregisterReceiver(mBatInfoReceiver);}catch(Exception e){e.printStackTrace();}

        BatteryUsageService.removeDelegate(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Diverso in base se e attivato o disattivato
        if (isBatteryMonitorEnabled){
            inflater.inflate(R.menu.stato_batteria_menu_attivato, menu);
        } else {
            inflater.inflate(R.menu.stato_batteria_menu_disattivato, menu);
        }

        // The title shows the action that the next tap performs, mirroring the toggle in
        // onOptionsItemSelected.
        if (Prefs.getBoolean("show_percentage_in_statusbar", false)){
            menu.findItem(R.id.spazio_batt_barra_stato).setTitle(R.string.disattiva_percentuale_batteria);
        } else {
            menu.findItem(R.id.spazio_batt_barra_stato).setTitle(R.string.attiva_percentuale_batteria);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean consumed = true;
        switch (id){
            case R.id.spazio_batt_barra_stato:
                // The preference is flipped and then read back, so the service start or stop and
                // the new title always match the stored value.
                Prefs.putBoolean("show_percentage_in_statusbar", ! Prefs.getBoolean("show_percentage_in_statusbar", false));
                if (Prefs.getBoolean("show_percentage_in_statusbar", false)){
                    BatteryNotificationService.startService(ctx);
                    item.setTitle(R.string.disattiva_percentuale_batteria);
                } else {
                    BatteryNotificationService.stopService(ctx);
                    item.setTitle(R.string.attiva_percentuale_batteria);
                }
                break;
            case R.id.spazio_batt_disattiva:
                disattivaMonitoraggio();
                break;
            case R.id.spazio_batt_attiva:
                attivaMonitoraggio();
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    private void mostraAlertMonitoraggio(){
        // The builder is created only once per fragment instance and shown on every call, such as
        // taps while monitoring is off.
        if (alertBuilder == null){
            alertBuilder = new AlertDialog.Builder(ctx)
                    .setTitle(getString(R.string.statobatteria_monitoraggio_disattivato))
                    .setMessage(getString(R.string.batteria_info))
                    .setPositiveButton(getString(R.string.title_attiva), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Choosing to activate starts the service and refreshes the screen;
                            // cancelling calls disattivaMonitoraggio, which stops the service and
                            // stores false even if monitoring was already off.
                            attivaMonitoraggio();
                        }
                    }).setNegativeButton(getString(R.string.title_annulla), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            disattivaMonitoraggio();
                        }
                    });
        }
        alertBuilder.show();
    }

    /**
     * Order matters: the field is updated before aggiornaSchermata, which rebuilds the menu and
     * summaries from it.
     */
    public void attivaMonitoraggio(){
        BatteryUsageService.startService(ctx);
        Prefs.putBoolean("batteria_toggled", true);
        isBatteryMonitorEnabled = true;
        aggiornaSchermata();
    }

    public void disattivaMonitoraggio(){
        BatteryUsageService.stopService(ctx);
        Prefs.putBoolean("batteria_toggled", false);
        isBatteryMonitorEnabled = false;
        aggiornaSchermata();
    }

    @Override
    public void onClick(View view) {
        // With monitoring off, tapping either action shows the activation prompt; with monitoring
        // on but no list loaded yet, the tap is ignored.
        if (! isBatteryMonitorEnabled){
            mostraAlertMonitoraggio();
        } else if (mAppInfoList != null) {
            // Copied so the filters below never change mAppInfoList, which the tabs also use.
            ArrayList<AppInfo> appInfoList = new ArrayList<>(mAppInfoList);
            // Skip recently killed applications and keep only the killable ones
            appInfoList = AppUtility.filterKilledRecentlyApplications(appInfoList);
            appInfoList = AppUtility.filterKillableApplications(appInfoList);

            // Only the high-consumption layout adds the extra filter; the close-all layout keeps
            // every killable app that was not closed recently.
            switch (view.getId()){
                case R.id.layout_chiudi_app_maggior_consumo:
                    appInfoList = AppUtility.filterHighBatteryConsumingApplications(appInfoList);
                    break;
                default:
            }

            // The progress dialog stays up until the close flow reports completion, then the list
            // is reloaded to show the new figures.
            final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
            dialog.show();
            AppUtility.askConfirmationToCloseApplications(ctx, appInfoList, new AppUtility.ActionListener() {
                @Override
                public void onComplete() {
                    dialog.dismiss();
                    updateAppList();
                }
            });
        }
    }

    /**
     * Each page is a RecyclerView over a sorted copy with ad rows inserted. It is inflated without
     * a parent because the pager adapter attaches it, and the adapter receives the monitoring flag
     * current at build time.
     */
    private View createList(Comparator<AppInfo> comparator) {
        ArrayList<AppInfo> appInfoList = getSortedList(comparator);
        appInfoList = Utility.addAdsRowsToTheList(appInfoList);
        RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.recycler_view_layout, null);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        StatoBatteriaAdapter adapter = new StatoBatteriaAdapter(ctx, appInfoList, isBatteryMonitorEnabled);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        return recyclerView;
    }

    /**
     * Sorting a copy keeps mAppInfoList in its loaded order for the other tab and for onClick.
     * Called only from the load callback, after mAppInfoList has been assigned.
     */
    private ArrayList<AppInfo> getSortedList(Comparator<AppInfo> comparator) {
        ArrayList<AppInfo> sortedList = new ArrayList<>(mAppInfoList);
        Collections.sort(sortedList, comparator);
        return sortedList;
    }

    @Override
    public void didUpdateRemainingTime(float remainingTime) {
        if (!isBatteryMonitorEnabled) {
            batteryRemainingTimeTxt.setText(getString(R.string.unknown_remaining_time_msg));
        } else if (isCharging) {
            batteryRemainingTimeTxt.setText(getString(R.string.statobatteria_in_carica));
        } else if (remainingTime > 0) {
            batteryRemainingTimeTxt.setText(Utility.stringWithRemainingMinutes((int)remainingTime));
        } else {
            batteryRemainingTimeTxt.setText(getString(R.string.unknown_remaining_time_msg));
        }
    }

    @Override
    public void cpuUsageUpdated() {
        updateAppList();
    }
}
