package it.h3g.myphone.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

/**
 * Names for running app processes.
 */
public class AppProcessUtils {

    /**
     * The label of the app that owns the process, looked up by its package name so that a
     * ":service" process gets its app's label too. When the app is not found, the process name
     * itself. Never null.
     */
    public static String getName(Context context, AndroidAppProcess process) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getApplicationInfo(process.getPackageName(), 0).loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return process.name;
        }
    }
}
