/*
 * Base fragment for the app's screens. It keeps the host activity as ctx from onCreate, can build
 * an inflater themed with a given style, and can filter installed apps down to those that have a
 * launch intent. It also sets the toolbar title and the toolbar and status bar colours for each
 * section, storing them in MainActivity's static fields, and checks runtime permissions.
 */
package it.h3g.myphone.layout;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;

import java.util.ArrayList;
import java.util.List;

public class GenericFragment extends Fragment {
    /**
     * Null until onCreate runs; isPermissionGranted depends on it.
     */
    protected Context ctx;
    /**
     * Null until setUpLayoutInflaterWithStyle is called.
     */
    protected LayoutInflater mInflater;

    /**
     * One constant per screen; HOME_GRIGLIA and HOME_LISTA share the home title and colours.
     */
    public enum H3GFragment{
        HOME_GRIGLIA,
        HOME_LISTA,
        SPAZIO_DATI,
        SPAZIO_RAM,
        STATO_BATTERIA,
        BACKUP_TRASFERIMENTO,
        GESTIONE_APPLICAZIONI,
        IMPOSTAZIONI,
        GESTIONE_MULTIMEDIA,
        LETTURA_QR
    }

    /**
     * Permission results are ignored unless a subclass overrides this.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Wraps the activity in theme aResId and clones the given inflater onto it, so views inflated
     * through mInflater take that style while aInflater itself stays unthemed.
     */
    protected void setUpLayoutInflaterWithStyle(LayoutInflater aInflater, int aResId) {
        Context themedContext = new ContextThemeWrapper(getActivity(), aResId);
        mInflater = aInflater.cloneInContext(themedContext);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //get context
        ctx = getActivity();
    }

    /**
     * Returns a new list holding only apps for which the package manager gives a launch intent,
     * that is, apps that can be opened. The input list is not changed. If the fragment has no
     * activity, every entry is skipped and the result is empty. If one entry throws, its stack
     * trace is printed, that app is dropped and the loop goes on.
     */
    protected List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list) {
        ArrayList<ApplicationInfo> applist = new ArrayList<>();
        for (ApplicationInfo info : list) {
            try {
                if (getActivity() != null && getActivity().getPackageManager().getLaunchIntentForPackage(info.packageName) != null) {
                    applist.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return applist;
    }

    /**
     * Picks three resource ids for the section. For example, STATO_BATTERIA gives
     * stato_batteria_title, stato_batteria and stato_batteria_statusbar.
     */
    protected void setUpToolBar(H3GFragment fragment) {
        int mTitle;
        int mColorToolBar;
        int mColorStatusBar;

        switch (fragment) {
            case HOME_GRIGLIA:
            case HOME_LISTA:
                mTitle= R.string.home_name;
                mColorToolBar= R.color.home;
                mColorStatusBar= R.color.home_statusbar;
                break;
            case SPAZIO_DATI:
                mTitle=R.string.spaziodati_title;
                mColorToolBar=R.color.spazio_dati;
                mColorStatusBar=R.color.spazio_dati_statusbar;
                break;
            case SPAZIO_RAM:
                mTitle=R.string.spazio_ram_title;
                mColorToolBar=R.color.spazio_ram;
                mColorStatusBar=R.color.spazio_ram_statusbar;
                break;
            case BACKUP_TRASFERIMENTO:
                mTitle=R.string.backuptrasferimento_title;
                mColorToolBar=R.color.backup_trasferimento;
                mColorStatusBar=R.color.backup_trasferimento_statusbar;
                break;
            case STATO_BATTERIA:
                mTitle=R.string.stato_batteria_title;
                mColorToolBar=R.color.stato_batteria;
                mColorStatusBar=R.color.stato_batteria_statusbar;
                break;
            case GESTIONE_APPLICAZIONI:
                mTitle=R.string.gestione_apps_title;
                mColorToolBar=R.color.gestione_app;
                mColorStatusBar=R.color.gestione_app_statusbar;
                break;
            case IMPOSTAZIONI:
                mTitle=R.string.action_settings;
                mColorToolBar=R.color.impostazioni;
                mColorStatusBar=R.color.impostazioni_statusbar;
                break;
            case GESTIONE_MULTIMEDIA:
                mTitle=R.string.gestione_multimedia_title;
                mColorToolBar=R.color.gestione_multimedia;
                mColorStatusBar=R.color.gestione_multimedia_statusbar;
                break;
            case LETTURA_QR:
                mTitle=R.string.drawer_qrcode;
                mColorToolBar=R.color.lettura_qr;
                mColorStatusBar=R.color.lettura_qr_statusbar;
                break;
            // Any constant without its own case falls back to the home title and colours.
            default:
                mTitle= R.string.home_name;
                mColorToolBar= R.color.home;
                mColorStatusBar= R.color.home_statusbar;
                break;
        }

        // These static fields are shared by every MainActivity instance, so the last fragment to
        // call this decides the stored values.
        MainActivity.toolbarColor = mColorToolBar;
        MainActivity.statusBarColor = mColorStatusBar;
        MainActivity.title = mTitle;

        // The cast requires the host activity to be an AppCompatActivity, otherwise a
        // ClassCastException is thrown.
        Utility myTool = new Utility((AppCompatActivity) getActivity());
        myTool.setToolBarAndStatusBarColor(mColorToolBar, mColorStatusBar);
        myTool.setTitle(mTitle);
    }

    /**
     * Changes only the title; the colours and MainActivity's static fields stay as they were.
     */
    protected void setTitle(int mTitle) {
        Utility myTool = new Utility((AppCompatActivity) getActivity());
        myTool.setTitle(mTitle);
    }


    /**
     * Uses ctx, so this is only meaningful after onCreate has stored the activity.
     */
    protected boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(ctx,
                permission) == PackageManager.PERMISSION_GRANTED;

    }


}
