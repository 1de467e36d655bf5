// Stand-in for Utils of the Adform tracking SDK (com.ixridor.adformtrackingsdk.utils), written for
// this project: no registry here serves it. The app facts that the kept files read, taken from the
// PackageManager; a debug log.
package com.ixridor.adformtrackingsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class Utils {

    private static final String TAG = "AdformTrackingSdk";

    private Utils() {
    }

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static String getApplicationName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /** No attribution provider is asked: null. */
    public static String getAttributionId(Context context) {
        return null;
    }

    public static String getActivityName(Context context) {
        return context.getClass().getSimpleName();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** Null when the package cannot be read. */
    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** 0 when the package cannot be read. */
    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
