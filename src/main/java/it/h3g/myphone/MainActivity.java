/*
 * Runs the app's single-activity shell: a navigation drawer whose choices swap fragments in one
 * container, and an overlay that follows device-to-device backup transfers. Drawer choices go
 * through selectItem. On the first choice after launch, selectItem may show a Presage or Google
 * interstitial and calls itself again once the ad is done, before calling replaceFragment.
 * Fragments sit on a back stack whose entries are tagged by their depth, and getCurrentFragment
 * and popCurrentFragment rely on those tags. Backup socket events come in through the listeners
 * set on BackupUtility in onResume; each moves to the UI thread, updates the overlay and the
 * shared BackupState, and passes the event to registered ClientInterface or ServerInterface
 * objects.
 */
package it.h3g.myphone;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixridor.adformtrackingsdk.AdformTrackingSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.pixplicity.easyprefs.library.Prefs;

import io.presage.Presage;
import io.presage.utils.IADHandler;

import it.h3g.myphone.layout.GenericFragment;
import it.h3g.myphone.layout.backup_trasferimento.BackupFragment;
import it.h3g.myphone.layout.backup_trasferimento.BackupWizardActivity;
import it.h3g.myphone.layout.backup_trasferimento.DettaglioBackupFragment;
import it.h3g.myphone.layout.contattaci.ContattaciDialog;
import it.h3g.myphone.layout.credits.CreditsFragment;
import it.h3g.myphone.layout.gestione_applicazioni.GestioneApplicazioniFragment;
import it.h3g.myphone.layout.gestione_multimedia.GestioneMultimediaFragment;
import it.h3g.myphone.layout.home.HomeFragment;
import it.h3g.myphone.layout.impostazioni.SettingsFragment;
import it.h3g.myphone.layout.qrcode.QRCodeScannerFragment;
import it.h3g.myphone.layout.spazio_dati.SpazioDatiFragment;
import it.h3g.myphone.layout.spazio_ram.SpazioRAMFragment;
import it.h3g.myphone.layout.stato_batteria.StatoBatteriaFragment;
import it.h3g.myphone.net.Client;
import it.h3g.myphone.net.Server;
import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.services.BatteryNotificationService;
import it.h3g.myphone.services.BatteryUsageService;
import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.valueobjects.Deffs;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements both listener interfaces on the activity itself: drawer clicks go to
 * onNavigationItemSelected, and the fade animations of the backup overlay report to
 * onAnimationStart and onAnimationEnd.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, Animation.AnimationListener {

    static final String TAG = "H3GPhone";
    /**
     * Request codes told apart in onActivityResult; the wizard code also feeds the drawer flow in
     * selectItem.
     */
    public static final int REQUEST_CODE_BACKUP_WIZARD = 10;
    public static final int REQUEST_CODE_RESTORE_APPLICATIONS = 20;
    /**
     * Static, so it outlives a single activity instance; onResume resets it to false. Once an ad
     * path sets it to true, later Presage callbacks in the same round neither show the Google
     * interstitial nor re-run selectItem a second time.
     */
    private static boolean oguryCheck = false;

    PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * The dialog for a pending incoming handshake; while it is showing, onHandshakeReceived
     * ignores further requests, and the server disconnect callback dismisses it.
     */
    AlertDialog backupAlert;
    /**
     * Set only in pushFragment, so it holds the fragment most recently pushed, which can differ
     * from getCurrentFragment after a back press.
     */
    GenericFragment mCurrentFragment;
    DrawerLayout mDrawerLayout;
    ActionBarDrawerToggle mToggle;
    /**
     * Static and first assigned in onResume; onBackPressed checks it for null, but the listeners
     * and onStop expect it to be set.
     */
    public static BackupUtility mBackup;
    /**
     * Holds the last drawer id that selectItem actually dispatched; onBackPressed sets it to -1.
     */
    int currentItemID;
    Animation fadein, fadeout;
    LinearLayout layoutBackupInCorso;
    TextView textNomeDispositivo;
    public TextView textMessaggioBackup;
    Toolbar mToolbar;
    NavigationView mNavigationView;
    BackupService mSocketService;
    boolean mBound = false;

    /**
     * Shared with hideBackupProgress: title is reapplied on both show and hide, and the two
     * colours are restored when the overlay hides.
     */
    public static int title;
    public static int toolbarColor;
    public static int statusBarColor;

    /**
     * Google API client for App Indexing, built in onCreate and connected from onStart to onStop.
     */
    GoogleApiClient client;

    /**
     * Handles events for the outgoing transfer, where this device sends its backup. Each callback
     * posts its work with runOnUiThread, so views and the listener list are touched on the UI
     * thread whatever thread the socket code calls from.
     */
    private class ClientListener implements Client.ClientSocketListener {
        @Override
        public void onHandshakeSent(final Client client) {
            Log.d(TAG, "onHandshakeSent: client");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ClientInterface cli : clientInterfaces)
                        cli.onHandshakeSent(client);
                }
            });
        }

        @Override
        public void onHandshakeOk(final Client client, final long freespace, final int sdkVersion) {
            Log.d(TAG, "onHandshakeOk: client, freeSpace: "+ freespace + " sdkVersion: "+sdkVersion);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shows the peer's name with the prefix "a " in the overlay before the
                    // registered listeners react to the accepted handshake.
                    String nomeDispositivo = BackupUtility.getInstance(MainActivity.this).getConnectedDeviceName();
                    String messaggioRicezione = "a "+nomeDispositivo;
                    textNomeDispositivo.setText(messaggioRicezione);
                    for (ClientInterface cli : clientInterfaces)
                        cli.onHandshakeOk(client, freespace, sdkVersion);
                }
            });
        }

        @Override
        public void onHandshakeNo() {
            Log.d(TAG, "onHandshakeNo: client");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ClientInterface cli : clientInterfaces)
                        cli.onHandshakeNo();
                }
            });
        }

        @Override
        public void onFileStartSending(final String fileName) {
            Log.d(TAG, "onFileStartSending: client");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (ClientInterface cli : clientInterfaces)
                        cli.onFileStartSending(fileName);
                    // The listeners run before the label changes, so progress updates from
                    // onFileProgressChanged later overwrite this text with a percentage.
                    textMessaggioBackup.setText(getString(R.string.backuptrasferimento_invio_file));
                }
            });
        }

        @Override
        public void onFileSendingComplete(final String fileName) {
            Log.d(TAG, "onFileSendingComplete: client");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the overlay before the confirmation dialog and the listeners, so they
                    // run with BackupState already set back to IDLE by hideBackupProgress.
                    hideBackupProgress();
                    Utility.quickAlertDialog(MainActivity.this, R.string.backup_file_sent);
                    for (ClientInterface cli : clientInterfaces)
                        cli.onFileSendingComplete(fileName);
                }
            });
        }

        @Override
        public void onSocketDisconnected(final boolean byError) {
            Log.d(TAG, "onSocketDisconnected: client");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "run: fragment: "+getCurrentFragment());
                    // Exact class match: if the backup detail screen is on top, it is popped
                    // instead of hiding the overlay. In every case the state is then forced to
                    // IDLE and the client thread is stopped.
                    if(fragmentClassCheck(getCurrentFragment(), DettaglioBackupFragment.class))
                        popCurrentFragment();
                    else {
                        hideBackupProgress();
                    }
                    mBackup.state = BackupUtility.BackupState.IDLE;
                    mBackup.getClient().stopClientThread();
                    // An error dialog appears only if the socket broke by error and the user did
                    // not cancel; a cancel from onBackPressed sets backupCanceled, which keeps the
                    // failure silent.
                    if(byError) {
                        if (!BackupUtility.backupCanceled) {
                            Utility.quickAlertDialog(MainActivity.this, R.string.backuptrasferimento_errore_trasferimento);
                        }
                    }
                }
            });
        }

        @Override
        public void onFileProgressChanged(final double progress) {
            Log.d(TAG, "onFileProgressChanged: client: "+progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String messaggio = getString(R.string.backuptrasferimento_invio_file);
                    // The double is cut to an int, not rounded: a progress of 57.9 shows as
                    // "(57%)".
                    messaggio += " ("+ String.valueOf((int)progress)+"%)";
                    textMessaggioBackup.setText(messaggio);
                }
            });
        }

    }

    /**
     * Handles events for the incoming side, where a peer sends a backup to this device and this
     * device asks whether to accept it.
     */
    private class ServerListener implements Server.ServerSocketListener {
        @Override
        public void onHandshakeReceived(final String message, final Server server) {
            Log.d(TAG, "onHandshakeReceived: "+message);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While a previous request dialog is still showing, a new handshake is dropped
                    // without any response sent to that peer.
                    if (backupAlert == null || !backupAlert.isShowing()) {
                         /* show dialog quando ricevo una richiesta di handshake */
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.backup_request_dialog, null);
                        TextView textNome = (TextView) v.findViewById(R.id.text_nome_dispositivo);
                        textNome.setText(message);
                        // The overlay label gets the sender's name with the prefix "da ", while
                        // the dialog view shows the bare name.
                        String messaggioRicezione = "da "+message;
                        textNomeDispositivo.setText(messaggioRicezione);
                        backupAlert = new AlertDialog.Builder(MainActivity.this)
                                .setView(v)
                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d(TAG, "onHandshakeClick: ok");
                                        // Declining answers "action_handshake_no" to the peer.
                                        server.handleClientRequest(BackupUtility.Action.SEND_RESPONSE, BackupUtility.CODE_HANDSHAKE_NO);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        textMessaggioBackup.setText(getResources().getString(R.string.backuptrasferimento_inizio));
                                        // The state is set here even though showBackupProgress
                                        // sets it too, because showBackupProgress does nothing
                                        // while the overlay is already visible. The peer is
                                        // answered only after the overlay is up, so progress
                                        // callbacks find it in place.
                                        mBackup.state = BackupUtility.BackupState.PERFORMING_BACKUP;
                                        showBackupProgress();
                                        Log.d(TAG, "onHandshakeClick: ok");
                                        server.handleClientRequest(BackupUtility.Action.SEND_RESPONSE, "action_handshake_ok");
                                    }
                                })
                                .create();
                        backupAlert.show();
                    }
                }
            });
        }

        @Override
        public void onFileStartReceiving(final String fileName) {
            Log.d(TAG, "onFileStartReceiving: server, fileName: "+fileName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textMessaggioBackup.setText(getString(R.string.backuptrasferimento_ricezione_file));
                }
            });
        }

        @Override
        public void onFileReceivingComplete(final String fileName) {
            Log.d(TAG, "onFileReceivingComplete: server, fileName: "+fileName);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideBackupProgress();
                    // A cancelled transfer only hides the overlay; only a transfer that was not
                    // cancelled notifies the server listeners and asks whether to restore the
                    // backup just received.
                    if (!BackupUtility.backupCanceled) {
                        for (ServerInterface srv : serverInterfaces)
                            srv.onFileReceivingComplete(fileName);
                        BackupUtility.askConfirmationToRestoreLastBackup(MainActivity.this);
                    }
                }
            });
        }

        @Override
        public void onBackupStart() {
            Log.d(TAG, "onBackupStart: server");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textMessaggioBackup.setText(getString(R.string.backuptrasferimento_inizio));
                }
            });
        }

        @Override
        public void onSocketDisconnected(final boolean byError) {
            Log.d(TAG, "onSocketDisconnected: server");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideBackupProgress();
                    // A dropped connection also closes any request dialog still open, so a request
                    // can't be accepted once its socket is gone.
                    if(backupAlert != null && backupAlert.isShowing()) {
                        backupAlert.dismiss();
                    }
                    if(byError && !BackupUtility.backupCanceled) {
                        Utility.quickAlertDialog(MainActivity.this, R.string.backuptrasferimento_errore_trasferimento);
                    }
                }
            });
        }

        @Override
        public void onFileProgressChanged(final double progress) {
            Log.d(TAG, "onFileProgressChanged: "+progress);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String messaggio = getString(R.string.backuptrasferimento_ricezione_file);
                    // Same truncation as on the sending side, with the receiving text: 99.6 shows
                    // as "(99%)".
                    messaggio += " ("+ String.valueOf((int)progress)+"%)";
                    textMessaggioBackup.setText(messaggio);
                }
            });
        }
    }

    /**
     * Implemented by screens that want to know when an incoming backup file has been fully
     * received and not cancelled.
     */
    public interface ServerInterface {
        void onFileReceivingComplete(String fileName);
    }

    /**
     * Implemented by screens driving an outgoing transfer; every method is called on the UI thread
     * from ClientListener.
     */
    public interface ClientInterface {
        void onHandshakeSent(Client client);
        void onHandshakeOk(Client client, long freespace, int sdkVersion);
        void onHandshakeNo();
        void onFileStartSending(String fileName);
        void onFileSendingComplete(String fileName);
    }

    /**
     * Iterated on the UI thread inside the listener callbacks; changing a list from within one of
     * those callbacks while the loop runs makes the ArrayList iterator throw
     * ConcurrentModificationException.
     */
    ArrayList<ClientInterface> clientInterfaces = new ArrayList<>();
    ArrayList<ServerInterface> serverInterfaces = new ArrayList<>();

    /**
     * Ignores an interface already registered (by equals), so one screen is never called twice for
     * the same event.
     */
    public void addClientInterface(ClientInterface clientInterface) {
        if (!clientInterfaces.contains(clientInterface))
            clientInterfaces.add(clientInterface);
    }

    /**
     * Removing one that isn't registered does nothing.
     */
    public void removeClientInterface(ClientInterface clientInterface) {
        if (clientInterfaces.contains(clientInterface))
            clientInterfaces.remove(clientInterface);
    }

    public void addServerInterface(ServerInterface serverInterface) {
        if (!serverInterfaces.contains(serverInterface))
            serverInterfaces.add(serverInterface);
    }

    public void removeServerInterface(ServerInterface serverInterface) {
        if (serverInterfaces.contains(serverInterface))
            serverInterfaces.remove(serverInterface);
    }

    /**
     * Taken once when the activity object is built and used by every fragment helper below.
     */
    FragmentManager fragmentManager = getFragmentManager();

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the whole result to the last pushed fragment; the activity itself acts on no
        // permission.
        mCurrentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Client keeps the activity in a static field, so the socket client has a context from
        // here on.
        Client.ctx = this;

        Presage.getInstance().setContext(getBaseContext());
        Presage.getInstance().start();

        // Initialised before setContentView, so any Fresco view inflated from the layout finds the
        // library ready.
        Fresco.initialize(this);

        setContentView(R.layout.activity_main);

        // Starts loading the Google interstitial early so that it may already be loaded when
        // selectItem falls back to it. Clearing the flag makes the first drawer choice of this
        // launch go through the ad path again.
        requestNewInterstitial();
        Prefs.putBoolean("btf_1st_click_ad_was_shown", false);

        AdformTrackingSdk.setAppName("myphone");
        AdformTrackingSdk.startTracking(this, Deffs.AD_FORM_TRACKING_ID);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        // Starts the usage service only if the user turned it on and it isn't already running. The
        // notification service depends only on its own preference.
        if(Prefs.getBoolean("batteria_toggled", false) && !BatteryUsageService.isRunning) {
            BatteryUsageService.startService(this);
        }

        if(Prefs.getBoolean("show_percentage_in_statusbar", false)) {
            BatteryNotificationService.startService(this);
        }

        // batteria
        String sharedPrefBatteria = getResources().getString(R.string.stato_batteria);
        // Both the preference file name and the key come from string resources; the flag is reset
        // to false on every creation.
        String state = getResources().getString(R.string.stato_batteria_attivo);
        SharedPreferences myPref = getSharedPreferences(sharedPrefBatteria, Context.MODE_PRIVATE);
        myPref.edit().putBoolean(state, false).apply();

        // naviation drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(mToggle);
        mToggle.syncState();
        mNavigationView = (NavigationView) findViewById(R.id.nav_view);
        // Passing null removes the tint, so menu icons keep their own colours.
        mNavigationView.setItemIconTintList(null);
        mNavigationView.setNavigationItemSelectedListener(this);

        // backup
        BackupUtility.deleteLastBackup();

        // The last local backup is deleted on every creation. With an empty back stack,
        // HomeFragment becomes the base entry named "BASE_STACK" that replaceFragment pops back
        // to.
        pushFragment(new HomeFragment());

        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

        // overlay del backup in corso
        fadein = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Both animations report to this activity: the overlay becomes visible when the fade-in
        // starts and gone when the fade-out ends.
        fadeout = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        fadein.setAnimationListener(this);
        fadeout.setAnimationListener(this);
        layoutBackupInCorso = (LinearLayout) findViewById(R.id.layout_backup_in_corso);
        textNomeDispositivo = (TextView) findViewById(R.id.text_nome_dispositivo);
        textMessaggioBackup = (TextView) findViewById(R.id.text_messaggio_backup);

        // When launched with the custom action "ask_to_clear_cache", the cache prompt opens on top
        // of the home screen.
        if (getIntent() != null && getIntent().getAction() != null && getIntent().getAction().equals("ask_to_clear_cache")) {
            AppUtility.askToClearCache(this);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Connecting, the Flurry session and the App Indexing view start here are undone in
        // reverse order in onStop.
        client.connect();

        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://it.h3g.myphone/http/host/path")
        );
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Presage is restarted on every resume and paused in onPause.
        Presage.getInstance().restart();

        // Each return to the foreground lets the ad flow in selectItem show one interstitial or
        // re-enter once again.
        oguryCheck = false;

        // Fresh client and server listeners are attached on every resume before listening starts,
        // so socket events always reach the current activity's views.
        mBackup = BackupUtility.getInstance(this);
        mBackup.setClientListener(new ClientListener());
        mBackup.setServerListener(new ServerListener());
        mBackup.startListening();

        AppUtility.onResume();

        AdformTrackingSdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Presage.getInstance().pause();

        AdformTrackingSdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the receiving server and unregisters the backup service when the activity leaves
        // the screen; onResume starts listening again.
        mBackup.getServer().interrupt();
        mBackup.unregisterService();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Main Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://it.h3g.myphone/http/host/path")
        );
        // The end call uses an Action built with the same values as in onStart, so it closes the
        // same indexed view.
        AppIndex.AppIndexApi.end(client, viewAction);

        FlurryAgent.onEndSession(this);

        client.disconnect();
    }


    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy: ");
        // Cleared again on destroy, so the next launch tries the first-click ad again.
        Prefs.putBoolean("btf_1st_click_ad_was_shown", false);
        super.onDestroy();
    }


    @Override
    public void onBackPressed() {

        // During a transfer, Back asks to cancel instead of navigating.
        if(mBackup!=null && mBackup.state == BackupUtility.BackupState.PERFORMING_BACKUP) {

            new AlertDialog.Builder(MainActivity.this)
                    .setMessage(R.string.backuptrasferimento_annulla_backup)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The cancel flag is set before the sockets are interrupted,
                                    // so the disconnect callbacks that follow skip their error
                                    // dialog.
                                    BackupUtility.backupCanceled = true;
                                    mBackup.state = BackupUtility.BackupState.IDLE;
                                    mBackup.getClient().interrupt();
                                    mBackup.getServer().interrupt();
                                    hideBackupProgress();
                                    dialog.dismiss();
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            })
                    .create()
                    .show();

        }
        else {

            // Otherwise Back first closes an open drawer; only with the drawer closed does it pop
            // a screen.
            currentItemID = -1;

            if(mDrawerLayout.isDrawerOpen(GravityCompat.START))
                mDrawerLayout.closeDrawer(GravityCompat.START);

            else {
                // instanceof also matches subclasses, unlike fragmentClassCheck. Leaving the
                // backup detail screen stops the client and marks the backup as cancelled.
                if (getCurrentFragment() instanceof DettaglioBackupFragment) {
                    mBackup.state = BackupUtility.BackupState.IDLE;
                    BackupUtility.backupCanceled = true;
                    mBackup.getClient().interrupt();
                }
                popCurrentFragment();
            }

        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Returning false leaves the item unmarked in the drawer; the drawer closes at once, even
        // if selectItem is still waiting for an ad.
        selectItem(id);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return false;
    }

    // replace corrente
    public void replaceFragment(final GenericFragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Flag 0 pops every entry above the "BASE_STACK" entry but keeps that entry, so
                // the new screen always sits one level above Home. For example, Home, Storage,
                // Detail becomes Home, Settings with tags "0" and "1". Choosing Home this way puts
                // a second HomeFragment above the base one.
                fragmentManager.popBackStackImmediate("BASE_STACK", 0);
                pushFragment(fragment);
            }
        });
    }

    // push
    public void pushFragment(GenericFragment fragment) {
        // The tag is the stack depth before this push: the first fragment gets "0", is added
        // rather than replaced, and gets the back stack name "BASE_STACK"; the next one gets "1"
        // and replaces it. getCurrentFragment looks a fragment up again by these tags.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        String tag = String.valueOf(backStackEntryCount);
        if (backStackEntryCount == 0) {
            fragmentTransaction.add(R.id.main_linearLayout, fragment, tag);
            fragmentTransaction.addToBackStack("BASE_STACK");
        } else {
            fragmentTransaction.replace(R.id.main_linearLayout, fragment, tag);
            fragmentTransaction.addToBackStack(null);
        }
        // The commit runs asynchronously and is allowed after the state has been saved, so the
        // back stack count changes only once the transaction has run.
        fragmentTransaction.commitAllowingStateLoss();

        mCurrentFragment = fragment;
    }

    public void popCurrentFragment() {

        // On a Home screen on top, Back sends the task to the background instead of popping, so
        // the container never ends up empty.
        if (fragmentClassCheck(getCurrentFragment(), HomeFragment.class))
            MainActivity.this.moveTaskToBack(true);
        else
            fragmentManager.popBackStack();

    }

    public GenericFragment getCurrentFragment() {
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        // The top entry is the one tagged depth minus one: with depth 2 it looks up "1". With an
        // empty stack it looks up "-1" and returns null.
        String tag = String.valueOf(backStackEntryCount - 1);
        GenericFragment currentFragment = (GenericFragment) fragmentManager.findFragmentByTag(tag);
        return currentFragment;
    }

    private void requestNewInterstitial() {

        mPublisherInterstitialAd = new PublisherInterstitialAd(this);

        mPublisherInterstitialAd.setAdUnitId("/YOUR_NETWORK_CODE/YOUR_INTERSTITIAL_AD_UNIT");

        // The listener is attached before loadAd, so a close of the ad shown by selectItem always
        // reaches it.
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Runs selectItem again on the main thread after a 100 ms delay with the id stored
                // in the field. By then the first-click flag is already true, so the call
                // navigates instead of asking for another ad.
                Timer aTimer = new Timer();
                aTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                selectItem(id);
                            }
                        });
                    }
                }, 100);

            }
        });
        PublisherAdRequest adRequest = Utility.makeAdRequest(MainActivity.this);

        mPublisherInterstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The wizard result is taken as shown whatever its result code, then the backup entry is
        // chosen again and now opens BackupFragment. The restore code is handed to BackupUtility.
        switch (requestCode) {
            case REQUEST_CODE_BACKUP_WIZARD:
                Prefs.putBoolean("backup_wizard_shown", true);
                selectItem(R.id.drawer_backup);
                break;
            case REQUEST_CODE_RESTORE_APPLICATIONS:
                BackupUtility.onActivityResult();
                break;
        }
    }

    public boolean fragmentClassCheck(GenericFragment fragment, Class klass) {
        // Exact class equality: subclasses don't match, and null gives false.
        return (fragment != null && fragment.getClass() == klass);
    }

    /**
     * Stores the drawer id for the Google interstitial's close callback, which has no access to
     * the parameter of selectItem.
     */
    int id;

    /**
     * Called from drawer clicks, onActivityResult and the ad callbacks. It either starts the ad
     * flow or dispatches the id. Example: first tap on Settings sets the flag; Presage finds no ad
     * and the Google ad is loaded, so it shows; after it is closed, selectItem runs again, sees
     * the flag and opens SettingsFragment. Later taps navigate directly.
     */
    public synchronized void selectItem(final int id) {

        // Any navigation first hides the backup overlay, which also sets BackupState to IDLE if
        // the overlay was visible.
        hideBackupProgress();

        // The ad path is taken only when PLAY_SERVICES_VERSION is at least 9080000 and no
        // first-click ad was tried yet. The flag is set before the request, so the re-entrant
        // calls from the callbacks go straight to the switch below.
        if (H3GApplication.PLAY_SERVICES_VERSION >= 9080000 && !Prefs.getBoolean("btf_1st_click_ad_was_shown", false)) {

            Prefs.putBoolean("btf_1st_click_ad_was_shown", true);
            Log.d("Presage", "adToServe");

            this.id = id;

            Presage.getInstance().adToServe("interstitial", new IADHandler() {
                @Override
                public void onAdFound() {
                    Log.d("Presage", "onAdFound");
                }

                @Override
                public void onAdNotFound() {
                    Log.d("Presage", "onAdNotFound");
                    // Shows the preloaded Google ad at most once per round; its close listener
                    // re-runs selectItem with the stored id. If that ad isn't loaded or was
                    // already used, the id is dispatched at once on the main thread.
                    if (mPublisherInterstitialAd.isLoaded() && !oguryCheck) {
                        oguryCheck = true;
                        mPublisherInterstitialAd.show();
                    } else
                        Utility.performBlockOnMainThread(new Utility.Block() {
                            @Override
                            public void block() {
                                selectItem(id);
                            }
                        });
                }

                @Override
                public void onAdClosed() {
                    // After a Presage ad closes, navigation resumes only if no other path has
                    // already taken the round; otherwise the close just logs.
                    if (!oguryCheck) {
                        oguryCheck = true;
                        Utility.performBlockOnMainThread(new Utility.Block() {
                            @Override
                            public void block() {
                                selectItem(id);
                            }
                        });
                    }
                    Log.d("Presage", "onAdClosed");
                }

                @Override
                public void onAdError(int i) {
                    Log.d("Presage", "onAdError");
                    // No ad: the selection goes on as when none is found.
                    onAdNotFound();
                }

                @Override
                public void onAdDisplayed() {
                    Log.d("Presage", "onAdDisplayed");
                }
            });

        } else {

            // An id not listed here changes nothing on screen but is still stored as
            // currentItemID.
            switch (id) {
                case R.id.drawer_home:
                    replaceFragment(new HomeFragment());
                    break;
                case R.id.drawer_spazio_dati:
                    replaceFragment(new SpazioDatiFragment());
                    break;
                case R.id.drawer_spazio_ram:
                    replaceFragment(new SpazioRAMFragment());
                    break;
                case R.id.drawer_batteria:
                    replaceFragment(new StatoBatteriaFragment());
                    break;
                case R.id.drawer_app:
                    replaceFragment(new GestioneApplicazioniFragment());
                    break;
                case R.id.drawer_multimedia:
                    replaceFragment(new GestioneMultimediaFragment());
                    break;
                case R.id.drawer_qr:
                    replaceFragment(new QRCodeScannerFragment());
                    break;
                case R.id.drawer_backup:
                    // The first time, the backup entry opens the wizard activity; its result comes
                    // back through onActivityResult, which sets the preference and lands on
                    // BackupFragment.
                    if (!Prefs.getBoolean("backup_wizard_shown", false)) {
                        Intent intent = new Intent(MainActivity.this, BackupWizardActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_BACKUP_WIZARD);
                    } else
                        replaceFragment(new BackupFragment());
                    break;
                case R.id.drawer_impostazioni:
                    replaceFragment(new SettingsFragment());
                    break;
                case R.id.drawer_valuta:
                    new AlertDialog.Builder(MainActivity.this)
                            .setMessage(getString(R.string.valuta_alert_message))
                            .setPositiveButton(R.string.title_si, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The Play Store page opens only after the user confirms; "no"
                                    // just closes the dialog.
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=it.h3g.myphone"));
                                    startActivity(browserIntent);
                                }
                            })
                            .setNegativeButton(R.string.title_no, null)
                            .show();
                    break;
                case R.id.drawer_info:
                    ContattaciDialog dialog = new ContattaciDialog(this);
                    dialog.show();
                    break;
                case R.id.drawer_credits:
                    replaceFragment(new CreditsFragment());
                    break;
            }

            currentItemID = id;

        }

    }

    public void showBackupProgress() {

        // Acts only while the overlay isn't visible, so repeated calls during a transfer do
        // nothing. Visibility turns VISIBLE only in onAnimationStart.
        if (layoutBackupInCorso.getVisibility() != View.VISIBLE) {

            layoutBackupInCorso.setKeepScreenOn(true);

            mBackup.state = BackupUtility.BackupState.PERFORMING_BACKUP;

            Utility myTool = new Utility(this);
            myTool.setToolBarAndStatusBarColor(R.color.celeste_myphone, R.color.backup_trasferimento_statusbar);
            // The toolbar switches to the backup colours, while the title is the shared static
            // title.
            myTool.setTitle(title);

            layoutBackupInCorso.startAnimation(fadein);

            // The drawer is hidden, its toggle disabled and locked shut, and every toolbar menu
            // item is hidden, so the user can only leave the transfer through Back.
            mNavigationView.setVisibility(View.GONE);
            mToggle.setDrawerIndicatorEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            int menuSize = mToolbar.getMenu().size();
            if (menuSize > 0) {
                for (int i = 0; i < menuSize; i++)
                    mToolbar.getMenu().getItem(i).setVisible(false);
            }
        }

    }


    public void hideBackupProgress() {

        // Visibility becomes GONE only in onAnimationEnd, so until the fade-out finishes this
        // guard still lets a second call through.
        if (layoutBackupInCorso.getVisibility() != View.GONE) {

            layoutBackupInCorso.setKeepScreenOn(false);

            mBackup.state = BackupUtility.BackupState.IDLE;

            Utility myTool = new Utility(this);
            // Puts back the colours saved in the static fields, undoing the backup colours set by
            // showBackupProgress.
            myTool.setToolBarAndStatusBarColor(toolbarColor, statusBarColor);
            myTool.setTitle(title);

            layoutBackupInCorso.startAnimation(fadeout);

            mNavigationView.setVisibility(View.VISIBLE);
            mToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            int menuSize = mToolbar.getMenu().size();
            if (menuSize > 0) {
                for (int i = 0; i < menuSize; i++)
                    mToolbar.getMenu().getItem(i).setVisible(true);
            }
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The overlay is made visible as the fade-in starts, so it is shown while it fades in.
        if (animation == fadein) {
            layoutBackupInCorso.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // It is removed from layout only when the fade-out finishes, so it stays on screen while
        // it fades.
        if (animation == fadeout) {
            layoutBackupInCorso.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
