/*
 * Shows the device's RAM usage and a list of running apps that the user can close, either all at
 * once or by ticking rows. Each view creation shows the RAM figures and then asks AppUtility for
 * the running apps. The callback filters them, adds ad rows, fills or refreshes the adapter and
 * shows an estimated saving. Both closing actions show a dialog and reload the list when
 * AppUtility reports completion, so the figures are recomputed. The adapter reports selection
 * changes through didChangeSelectedApps, which shows or hides the floating button.
 */
package it.h3g.myphone.layout.spazio_ram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.spazio_ram.adapters.SpazioRAMAdapter;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class SpazioRAMFragment extends GenericFragment implements View.OnClickListener, SpazioRAMAdapter.AdapterInterface {
    private static final int RAM_USED_TXT_INDEX = 0;
    private static final int RAM_TOTAL_TXT_INDEX = 1;
    private static final int TEXT_VIEWS_Q = 5;
    private Timer updateTimer;
    private RecyclerView myRecyclerView;
    private TextView[] textViews = new TextView[TEXT_VIEWS_Q];
    private CircleProgressView ramCircleView;
    TextView mTextDettaglioChiudiAppTutte, mTextTitoloChiudiAppTutte;
    private SpazioRAMAdapter mAdapter;
    private View floater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        updateTimer = new Timer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflating through a clone of the inflater bound to a themed context applies
        // SpaceRAMTheme to this layout only, without changing the activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.SpaceRAMTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.spazio_ram_fragment, container, false);
        textViews[RAM_USED_TXT_INDEX] = (TextView) v.findViewById(R.id.ramUsedTxt);
        textViews[RAM_TOTAL_TXT_INDEX] = (TextView) v.findViewById(R.id.ramTotalTxt);
        mTextTitoloChiudiAppTutte = (TextView) v.findViewById(R.id.text_titolo_chiudi_app_tutte);
        mTextDettaglioChiudiAppTutte = (TextView) v.findViewById(R.id.text_dettaglio_chiudi_app_tutte);
        ramCircleView = (CircleProgressView) v.findViewById(R.id.ramCircleView);
        myRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_spazio_ram);
        floater = v.findViewById(R.id.kill_selected_processes);
        floater.setOnClickListener(this);
        // The floating button stays hidden until the adapter reports at least one checked app.
        floater.setVisibility(View.GONE);

        View clickButton = v.findViewById(R.id.layout_chiudi_app_tutte);
        clickButton.setOnClickListener(this);
        updateRamUsage();
        // The new list view gets its own adapter when the list has loaded.
        mAdapter = null;
        // This must run after floater is assigned, because it starts by calling
        // didChangeSelectedApps(0), which sets the floater's visibility.
        updateProcessesList();

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpToolBar(H3GFragment.SPAZIO_RAM);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateTimer.cancel();
    }

    /**
     * Reloads the running apps asynchronously behind a loading dialog, then refreshes the list,
     * the saving text and the RAM figures when they arrive.
     */
    private void updateProcessesList() {
        // Initialization
        didChangeSelectedApps(0);
        // Load the running applications and filter them
        final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.loading_apps_info_alert);
        dialog.show();
        AppUtility.getRunningApplications(ctx, new AppUtility.GetListener() {
            @Override
            public void onComplete(ArrayList<AppInfo> filteredApplications) {
                // The callback can arrive after the fragment was detached, so getString and the
                // views are used only while it is still added.
                if (isAdded()) {
                    filteredApplications = AppUtility.filterSystemApplications(filteredApplications);
                    filteredApplications = Utility.addAdsRowsToTheList(AppUtility.filterKilledRecentlyApplications(filteredApplications));
                    // The adapter is built once per view. Later refreshes swap in the new list on the
                    // same adapter, so its checked package names and ad views survive.
                    if (mAdapter == null) {
                        mAdapter = new SpazioRAMAdapter(filteredApplications, ctx, SpazioRAMFragment.this);
                        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(ctx);
                        myRecyclerView.setLayoutManager(layoutManager);
                        myRecyclerView.setItemAnimator(new DefaultItemAnimator());
                        myRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setAndroidAppProcessList(filteredApplications);
                        mAdapter.notifyDataSetChanged();
                    }

                    // Thresholds: above 1,048,576 bytes the formatted amount is shown, so
                    // 5,242,880 bytes gives the saving text with the formatted size. From 1 up to
                    // exactly 1,048,576 bytes the low-saving message is shown, and zero or less
                    // shows the no-saving message.
                    long calculatedPackageMemory = AppUtility.calculateRAMConsumption(filteredApplications);
                    if (calculatedPackageMemory > 1024 * 1024) {
                        mTextDettaglioChiudiAppTutte.setText(getString(R.string.spazioram_risparmio, Utility.formatFileSize(calculatedPackageMemory)));
                    } else if (calculatedPackageMemory > 0) {
                        mTextDettaglioChiudiAppTutte.setText(getString(R.string.spazioram_basso_risparmio));
                    } else {
                        mTextDettaglioChiudiAppTutte.setText(getString(R.string.spazioram_nessun_risparmio));
                    }

                    // RAM usage is read again after loading, so the circle and totals reflect the
                    // state after any closing action.
                    updateRamUsage();
                    dialog.dismiss();
                }
            }
        });
    }

    // Update RAM statistics
    private void updateRamUsage() {
        // Used RAM is total minus available, in bytes. For example, 4,000,000,000 total and
        // 1,000,000,000 available give 3,000,000,000 used and 75 on the circle.
        float disponibile = Utility.getAvailableRAM(getActivity(), Utility.Unit.BYTE);
        // Calculate used RAM in percentage
        float totale = Utility.getTotalRAM(Utility.Unit.BYTE);
        float occupata = totale - disponibile;
        float percentageRAMUsed = (occupata / totale) * 100;

        ramCircleView.setValue(percentageRAMUsed);
        textViews[RAM_USED_TXT_INDEX].setText(Utility.formatFileSize(occupata));
        textViews[RAM_TOTAL_TXT_INDEX].setText(getString(R.string.ram_total) + " " + Utility.formatFileSize(totale));
    }

    /**
     * Collects the rows whose AppInfo is checked from the adapter's current list and hands them to
     * AppUtility for a confirmation step. mAdapter is non-null here, because the button that calls
     * this only becomes visible after the adapter reports a selection.
     */
    private void closeSelectedApplications() {
        // Take list of app which have check activated
        List<AppInfo> appList = mAdapter.getAndroidAppProcessList();
        ArrayList<AppInfo> appListSelected = new ArrayList<>();
        for (AppInfo appProcess :
                appList) {
            // The adapter sets the checked flag when a row is bound, from its package-name list,
            // and again on every checkbox toggle.
            if (appProcess.isChecked()) {
                appListSelected.add(appProcess);
            }
        }
        final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
        dialog.show();
        AppUtility.askConfirmationToCloseApplications(ctx, appListSelected, new AppUtility.ActionListener() {
            @Override
            public void onComplete() {
                // The first dialog is dismissed before updateProcessesList opens its own, so only
                // one loading dialog is up at a time.
                dialog.dismiss();
                updateProcessesList();
            }
        });
    }

    /**
     * Closes every running app through AppUtility without a selection step, then reloads the list
     * the same way as the selective close.
     */
    private void closeAllApplications() {
        final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
        dialog.show();
        // Close all running applications
        AppUtility.closeRunningApplications(ctx, new AppUtility.ActionListener() {
            @Override
            public void onComplete() {
                dialog.dismiss();
                updateProcessesList();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The two click targets are the close-all row and the floating button; other ids are
        // ignored.
        switch (view.getId()) {
            case R.id.layout_chiudi_app_tutte: {
                closeAllApplications();
                break;
            }
            case R.id.kill_selected_processes:
                closeSelectedApplications();
                break;
        }
    }

    @Override
    public void didChangeSelectedApps(int count) {
        // The adapter calls this with the number of checked package names, and updateProcessesList
        // calls it directly with 0 at the start of each reload.
        if (count > 0) {
            floater.setVisibility(View.VISIBLE);
        } else {
            floater.setVisibility(View.GONE);
        }
    }
}
