/*
 * Lists the installed non-system applications in tabs, each a RecyclerView sorted a different way,
 * and lets the user uninstall an app, expand a row or toggle its auto-start flag. Loading runs
 * through AppUtility.getAllApplications, whose callback filters the result into mApplications and
 * calls setupViewPager. That method builds the tabs on the first call after onCreateView and
 * afterwards only refreshes each tab's adapter. Each tab holds its own AppInfo objects, so a
 * toggle is copied to the other tabs by package name. Packages with auto-start turned off are kept
 * in bannedApps and saved to shared preferences after each change.
 */
package it.h3g.myphone.layout.gestione_applicazioni;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.util.Pair;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.interfaces.ManageAppsInterface;
import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.WizardPagerAdapter;
import it.h3g.myphone.layout.gestione_applicazioni.adapters.ManageAppsRecyclerAdapter;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.ResizeAnimation;
import it.h3g.myphone.valueobjects.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GestioneApplicazioniFragment extends GenericFragment implements ManageAppsInterface {

    private static final int APPS_LOADER_REQUEST_CODE = 35;
    /**
     * Marks the uninstall request so onActivityResult reloads the list only for that result.
     */
    private static final int DELETE_APP_REQUEST_CODE = 345;

    private LayoutInflater mInflater;
    /**
     * One (tab title, RecyclerView) pair per tab, in tab order; reset to null in each onCreateView
     * so setupViewPager knows whether to build or to refresh.
     */
    private List<Pair<String, View>> mPagerViews;
    private ArrayList<AppInfo> mApplications;
    /**
     * Package names whose auto-start is off; read in onCreate and written back whole on every
     * toggle.
     */
    private ArrayList<String> bannedApps;

    /*************GUI*************/
    private TabLayout mTabLayout;
    private ViewPager viewPager;
    private ManageAppsRecyclerAdapter listadapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        /*Read banned apps from SharedPreferences*/
        bannedApps = Utility.readSharedPreferences(
                ctx,
                Utility.SharedPrefTAG.BANNED_APP_LIST,
                Utility.fastType(Utility.H3G_Type.STRING_ARRAY_LIST));

        mApplications = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cloning the inflater with this themed context makes the layout here, and the lists that
        // createList inflates later, use GestioneAppsTheme.
        final Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.GestioneAppsTheme);
        mInflater = inflater.cloneInContext(contextThemeWrapper);

        View v = mInflater.inflate(R.layout.gestione_apps_layout, container, false);

        /*TabSelector*/
        mTabLayout = (TabLayout) v.findViewById(R.id.tab_layout);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        /*Pager*/
        viewPager = (ViewPager) v.findViewById(R.id.pager);

        // Loading runs each time the view is created, and the tabs of this view are built in the
        // callback.
        mPagerViews = null;
        updateManagableApps();

        return v;
    }

    private void updateManagableApps() {
        // The dialog stays up until the load callback below dismisses it.
        final ProgressDialog dialog = Utility.makeDialog(ctx, R.string.dialog_msg_loading);
        dialog.show();

        AppUtility.getAllApplications(ctx, new AppUtility.GetListener() {

            @Override
            public void onComplete(ArrayList<AppInfo> applications) {
                // Only the filtered list is kept; each tab later sorts its own copy of it.
                mApplications = AppUtility.filterSystemApplications(applications);
                // setupViewPager returns at once if the fragment is no longer added, and the
                // dialog is still dismissed after it.
                setupViewPager();

                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setUpToolBar(GenericFragment.H3GFragment.GESTIONE_APPLICAZIONI);
    }

    @Override
    public void onDeleteApplicationClicked(AppInfo applicationInfo) {
        // For a package com.example.app this gives the URI package:com.example.app, which tells
        // the uninstall screen which app to remove.
        Uri packageUri = Uri.parse("package:" + applicationInfo.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        startActivityForResult(uninstallIntent, DELETE_APP_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so the list reloads whether the user uninstalled the app
        // or cancelled.
        if (requestCode == DELETE_APP_REQUEST_CODE) {
            updateManagableApps();
        }
    }

    @Override
    public void onListItemClicked(final AppInfo item, final ManageAppsRecyclerAdapter.H3GAppInfoViewHolder viewHolder) {
        // The flag is flipped first, so every isExpanded call below reads the new state.
        item.setExpanded(!item.isExpanded());

        // Making a custom Animation to zoom in/zoom out the expandable layout
        final ViewGroup.LayoutParams params = viewHolder.expandableLayout.getLayoutParams();
        // Only the height changes: from the current layout height to the expanded or collapsed
        // pixel height.
        ResizeAnimation anim = new ResizeAnimation(
                viewHolder.expandableLayout,
                params.width,               // from width
                params.height,              // from height
                params.width,               // to width
                item.isExpanded() ? ManageAppsRecyclerAdapter.EXPANDED_HEIGHT_PX : ManageAppsRecyclerAdapter.COLLAPSED_HEIGHT_PX   // to height
        );

        // Expanded rows get a light grey background; collapsed rows a fully transparent one (alpha
        // 00).
        viewHolder.expandableLayout.setBackgroundColor(Color.parseColor(item.isExpanded() ? "#EEEEEE" : "#00FFFFFF"));

        anim.setDuration(300);
        viewHolder.expandableLayout.startAnimation(anim);

        // The arrow turns to -180 degrees when expanding and back to 0 when collapsing, over the
        // same 300 ms as the resize; wasArrowRotated records which way it points.
        if (item.isExpanded()) {
            Utility.rotateImage(viewHolder.arrow, 0f, -180f, 300);
            item.setWasArrowRotated(true);
        } else {
            Utility.rotateImage(viewHolder.arrow, -180f, 0f, 300);
            item.setWasArrowRotated(false);
        }
    }

    @Override
    public void onAutoStartupCheckChanged(AppInfo h3GAppInfo, boolean isCkecked) {
        String packageName = h3GAppInfo.getPackageName();

        // The tapped item is changed directly; its own tab is skipped below when its list contains
        // this object.
        h3GAppInfo.setAutostartupEnabled(isCkecked);

        for (Pair<String, View> pair : mPagerViews) {
            RecyclerView recyclerView = (RecyclerView) pair.second;
            ManageAppsRecyclerAdapter adapter = (ManageAppsRecyclerAdapter) recyclerView.getAdapter();
            List<AppInfo> list = adapter.getItemList();

            // Tabs whose list does not contain the item, by AppInfo's equals, get the new value by
            // package name and are redrawn.
            if (!list.contains(h3GAppInfo)) {
                for (AppInfo item : list) {
                    if (h3GAppInfo.getPackageName().equals(item.getPackageName())) {
                        item.setAutostartupEnabled(isCkecked);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }

        // Unchecking adds the package and checking removes it; the contains tests keep each
        // package in the list at most once.
        if (!isCkecked) {
            if (!bannedApps.contains(packageName)) {
                //Aggiungila alla lista
                bannedApps.add(packageName);
            }
        } else {
            if (bannedApps.contains(packageName)) {
                //Rimuovila dalla lista
                bannedApps.remove(packageName);
            }
        }

        // The whole list is saved on every toggle, even when it did not change.
        Utility.saveSharedPreferences(ctx, bannedApps, Utility.SharedPrefTAG.BANNED_APP_LIST);
    }

    private void setupViewPager() {
        // The load callback can arrive after the fragment is detached, and getString needs an
        // attached fragment.
        if (!isAdded()) return;

        // The first call after onCreateView builds the tabs. Later calls keep the views and only
        // swap each adapter's data.
        if (mPagerViews == null) {
            mPagerViews = new ArrayList<>();

            mPagerViews.add(new Pair<>(getString(R.string.name_tab_item), createList(AppInfo.Comparators.NAME, ManageAppsRecyclerAdapter.ViewData.SIZE)));
            mPagerViews.add(new Pair<>(getString(R.string.peso_tab_item), createList(AppInfo.Comparators.SIZE, ManageAppsRecyclerAdapter.ViewData.SIZE)));
            mPagerViews.add(new Pair<>(getString(R.string.consumo_dati_tab_item), createList(AppInfo.Comparators.DATA, ManageAppsRecyclerAdapter.ViewData.DATA)));
            // The energy tab is added only when the batteria_toggled preference is true, so there
            // are three or four tabs.
            if (Prefs.getBoolean("batteria_toggled", false)) {
                mPagerViews.add(new Pair<>(getString(R.string.consumo_energia_tab_item), createList(AppInfo.Comparators.CPU, ManageAppsRecyclerAdapter.ViewData.ENERGY)));
            }

            viewPager.setAdapter(new WizardPagerAdapter(mPagerViews));
            mTabLayout.setupWithViewPager(viewPager);
        } else {
            for (Pair<String, View> pair : mPagerViews) {
                RecyclerView recyclerView = (RecyclerView) pair.second;
                ManageAppsRecyclerAdapter adapter = (ManageAppsRecyclerAdapter) recyclerView.getAdapter();
                // This unsorted copy survives only for a position above 3, which the four possible
                // tabs never reach.
                ArrayList<AppInfo> list = new ArrayList<>(mApplications);

                // Each position gets the same comparator that createList used for that tab in the
                // first build.
                switch (mPagerViews.indexOf(pair)) {
                    case 0:
                        list = getSortedList(AppInfo.Comparators.NAME);
                        break;
                    case 1:
                        list = getSortedList(AppInfo.Comparators.SIZE);
                        break;
                    case 2:
                        list = getSortedList(AppInfo.Comparators.DATA);
                        break;
                    case 3:
                        list = getSortedList(AppInfo.Comparators.CPU);
                        break;
                    default:
                        break;
                }

                // Ad rows are inserted after sorting, so the comparator never moves them.
                list = Utility.addAdsRowsToTheList(list);
                adapter.setItemList(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Builds one tab from a sorted copy plus ad rows, in a new RecyclerView with a vertical linear
     * layout. listadapter is overwritten on each call, so it ends up holding the adapter of the
     * last tab built.
     */
    private View createList(Comparator<AppInfo> comparator, ManageAppsRecyclerAdapter.ViewData viewData) {
        ArrayList<AppInfo> list = getSortedList(comparator);
        list = Utility.addAdsRowsToTheList(list);

        RecyclerView recyclerView = (RecyclerView) mInflater.inflate(R.layout.recycler_view_layout, null);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        listadapter = new ManageAppsRecyclerAdapter(list, ctx, this, viewData);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(listadapter);
        return recyclerView;
    }

    private ArrayList<AppInfo> getSortedList(Comparator<AppInfo> comparator) {
        ArrayList<AppInfo> list = new ArrayList<>();
        for (AppInfo item : mApplications) {
            // A new AppInfo is made from each item, so the tabs do not share the objects held in
            // mApplications, and the sort below orders only this new list.
            list.add(new AppInfo(item));
        }
        Collections.sort(list, comparator);
        return list;
    }

}
