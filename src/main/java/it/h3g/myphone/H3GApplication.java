package it.h3g.myphone;

import android.app.Application;
import android.content.pm.PackageManager;

import com.karumi.dexter.Dexter;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * The application: sets up what every screen, service and receiver expects to be ready, the
 * settings (Prefs) and the permission helper (Dexter), and records the installed Play services
 * version.
 */
public class H3GApplication extends Application {

    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    /**
     * Version code of the Google Play services installed on the phone, 0 when there are none.
     */
    public static int PLAY_SERVICES_VERSION = 0;

    /**
     * Filled by Utility.getAdMobDeviceIdForTesting; empty until then.
     */
    public static String AD_MOB_TEST_DEVICE_ID = "";

    @Override
    public void onCreate() {
        super.onCreate();

        // Settings are read in field initialisers and in receivers, so they are set up first.
        new Prefs.Builder()
                .setContext(this)
                .build();

        Dexter.initialize(this);

        try {
            PLAY_SERVICES_VERSION = getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            PLAY_SERVICES_VERSION = 0;
        }
    }
}
