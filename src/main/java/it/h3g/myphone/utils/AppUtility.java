/*
 * Collects per-app details into AppInfo objects keyed by package name, running a chain of steps
 * picked by flags, and offers static helpers that filter, total and close running apps.
 * getAppInfoList records the requested flags in checkMap. On a background thread,
 * manageAppsListRequest then runs the first pending step in a fixed order: INSTALLED,
 * RAM_PROCESSES, AUTOLAUNCH, SIZE_CACHE, BATTERY_USAGE, APK_FILE. Each step, often through an
 * async task, a binder callback or a timer, ends in finishedStepForFlag, which drops its flag and
 * re-enters manageAppsListRequest. When no flag is left, the sorted values reach the listener on
 * the main thread. Closing apps kills the killable ones and saves kill times in preferences; a
 * second later it reloads running apps and adds the survivors to a stored unkillable list.
 */
package it.h3g.myphone.utils;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.arasthel.asyncjob.AsyncJob;
import com.pixplicity.easyprefs.library.Prefs;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.stato_batteria.adapters.AppsDialogAdapter;
import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.FileInfo;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the process loader's listener so the process list started in getProcesses comes back
 * through onComplete.
 */
public class AppUtility implements AndroidAppProcessLoader.Listener {

    /**
     * Request codes are passed to each loader and checked when its result returns, so only a
     * result carrying the matching code is merged.
     */
    private static final int APPINFO_LOADER_REQUEST_CODE = 1;
    private static final int PROCESS_LOADER_REQUEST_CODE = 2;
    /**
     * Milliseconds the SIZE_CACHE step waits for package size callbacks before it is closed
     * anyway.
     */
    private static final int WAITING_TIME_FOR_PACKAGE_STATS = 1500;

    private int requestCode;

    private Context context;
    /**
     * Set directly by the static entry points, because the constructor takes no arguments; it
     * receives the final sorted list.
     */
    private GetListener getListener;
    /**
     * Non-null only while the SIZE_CACHE step is waiting; finishedPackageStates reads null as
     * "step already closed".
     */
    private Timer timer;
    /**
     * The three task fields keep a step from starting a second loader while one is running; each
     * is cleared when its step finishes.
     */
    private LoadApplicationInfoTask applicationInfoTask;
    private AndroidAppProcessLoader androidAppProcessLoader;
    /**
     * Number of package size callbacks received in the current SIZE_CACHE step, compared against
     * the map size.
     */
    private int counter;
    /**
     * Results keyed by package name. INSTALLED and RAM_PROCESSES add entries; AUTOLAUNCH,
     * SIZE_CACHE, BATTERY_USAGE and APK_FILE only fill entries that already exist, so their output
     * depends on what earlier steps put here.
     */
    private HashMap<String, AppInfo> appInfoHashMap;
    /**
     * Pending steps: a flag present with true still has to run, and finishedStepForFlag removes it
     * when done.
     */
    private HashMap<Flag, Boolean> checkMap;
    private BatteryUsageLoader batteryUsageLoader;

    /**
     * Each constant selects one collection step; the order in which steps run is fixed by
     * manageAppsListRequest, not by this declaration order.
     */
    public enum Flag {
        RAM_PROCESSES,
        AUTOLAUNCH,
        SIZE_CACHE,
        INSTALLED,
        BATTERY_USAGE,
        APK_FILE;

        public static final EnumSet<Flag> ALL_OPTS = EnumSet.allOf(Flag.class);
    }

    public interface GetListener {
        void onComplete(ArrayList<AppInfo> appInfos);
    }

    /**
     * Signals that a close flow has ended, whether apps were closed, none qualified, or the user
     * declined.
     */
    public static interface ActionListener {
        void onComplete();
    }

    /**
     * Each call starts with new maps, and the static entry points create a new instance per
     * request, so results from separate requests are not mixed.
     */
    public void getAppInfoList(EnumSet<Flag> flags, int req) {
        appInfoHashMap = new HashMap<>();
        checkMap = new HashMap<>();
        requestCode = req;
        // Only the requested flags enter checkMap. With an empty set no step runs and the listener
        // receives an empty list.
        if (flags.contains(Flag.RAM_PROCESSES)) {
            checkMap.put(Flag.RAM_PROCESSES, true);
        }
        if (flags.contains(Flag.AUTOLAUNCH)) {
            checkMap.put(Flag.AUTOLAUNCH, true);
        }
        if (flags.contains(Flag.SIZE_CACHE)) {
            checkMap.put(Flag.SIZE_CACHE, true);
        }
        if (flags.contains(Flag.INSTALLED)) {
            checkMap.put(Flag.INSTALLED, true);
        }
        if (flags.contains(Flag.BATTERY_USAGE)) {
            checkMap.put(Flag.BATTERY_USAGE, true);
        }
        if (flags.contains(Flag.APK_FILE)) {
            checkMap.put(Flag.APK_FILE, true);
        }

        // The chain starts off the main thread because steps such as AUTOLAUNCH and APK_FILE query
        // the PackageManager synchronously.
        Utility.performBlockOnBackgroundThread(new Utility.Block() {
            @Override
            public void block() {
                manageAppsListRequest();
            }
        });
    }

    /**
     * Each flag is tested for null before its value, because a missing key returns null and
     * unboxing it would throw. INSTALLED runs first so later steps have entries to fill. For
     * getRunningApplications, RAM_PROCESSES fills the map from running processes, then
     * BATTERY_USAGE looks up those same package names.
     */
    private void manageAppsListRequest() {
        if (checkMap.get(Flag.INSTALLED) != null && checkMap.get(Flag.INSTALLED)) {
            getApplicationInfos();
        } else if (checkMap.get(Flag.RAM_PROCESSES) != null && checkMap.get(Flag.RAM_PROCESSES)) {
            getProcesses();
        } else if (checkMap.get(Flag.AUTOLAUNCH) != null && checkMap.get(Flag.AUTOLAUNCH)) {
            checkForAutoStartup();
        } else if (checkMap.get(Flag.SIZE_CACHE) != null && checkMap.get(Flag.SIZE_CACHE)) {
            getPackageStates();
        } else if (checkMap.get(Flag.BATTERY_USAGE) != null && checkMap.get(Flag.BATTERY_USAGE)) {
            getBatteryUsage();
        } else if (checkMap.get(Flag.APK_FILE) != null && checkMap.get(Flag.APK_FILE)) {
            addApkFile();
        } else {
            // The values are copied into a new list and sorted by name; the list holds the same
            // AppInfo objects the map holds.
            final ArrayList<AppInfo> applications = new ArrayList<>(appInfoHashMap.values());
            Collections.sort(applications, AppInfo.Comparators.NAME);

            // The listener is invoked on the main thread, whichever thread finished the last step.
            Utility.performBlockOnMainThread(new Utility.Block() {

                @Override
                public void block() {
                    // non so se modificando i valori di appInfoHashMap gli appInfos cambiano
                    // due richieste in parallelo vado incontro a chissà quali disgrazie
                    if (getListener != null) {
                        getListener.onComplete(applications);
                    }
                }
            });
        }
    }

    /**
     * The next step runs on whichever thread calls this: the first background block, an
     * AsyncTask's onPostExecute on the main thread, the timer thread or a package-size callback.
     */
    private void finishedStepForFlag(Flag flag) {
        checkMap.remove(flag);
        manageAppsListRequest();
    }

    /**
     * Instances come only from the static entry points, which set context and getListener on the
     * new object.
     */
    protected AppUtility() {
    }

    /**
     * Above LOLLIPOP (API 21) only an informational dialog is shown. At API 21 or below, the
     * dialog's button runs Utility.clearCache. For example, SDK 22 returns after the first dialog,
     * while SDK 21 offers to clear.
     */
    public static void askToClearCache(final Context context) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Utility.quickAlertDialog(context, R.string.nome_app, R.string.spaziodati_alert_cant_clear_cache);
            return;
        }

        Utility.quickAlertDialog(context, R.string.nome_app, R.string.spaziodati_alert_file_inutili, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utility.clearCache(context);
            }
        });
    }

    /**
     * The loader starts only if none is running; its result returns through onComplete with
     * PROCESS_LOADER_REQUEST_CODE.
     */
    private void getProcesses() {
        if (androidAppProcessLoader == null) {
            androidAppProcessLoader = new AndroidAppProcessLoader(context, this, PROCESS_LOADER_REQUEST_CODE);
            androidAppProcessLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Starts the installed-apps task only if none is running; its result arrives in
     * applicationInfosAreReady on the main thread.
     */
    private void getApplicationInfos() {
        if (applicationInfoTask == null) {
            applicationInfoTask = new LoadApplicationInfoTask(context, APPINFO_LOADER_REQUEST_CODE);
            applicationInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * One size request is issued for every package now in the map. If a request throws, it is
     * printed and skipped; that package then never calls back, the counter cannot reach the map
     * size, and the timer ends the step.
     */
    private void getPackageStates() {
        counter = 0;
        List<String> allPackageNames = new ArrayList<String>(appInfoHashMap.keySet());
        for (String packageName : allPackageNames) {
            try {
                sizeForPackage(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Unless every callback has arrived first, the step is closed after
        // WAITING_TIME_FOR_PACKAGE_STATS (1500 ms), so a package that never reports does not stall
        // the request.
        timer = new Timer(true);
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                finishedPackageStates();
            }
        }, WAITING_TIME_FOR_PACKAGE_STATS);
    }

    /**
     * The last package size callback (on a binder thread) and the timer both end here, so the
     * SIZE_CACHE step is closed once, by whichever comes first.
     */
    private synchronized void finishedPackageStates() {
        if (timer != null) {
            // Cancelling here stops the pending timer task when the last callback arrives first.
            timer.cancel();
            timer = null;
            finishedStepForFlag(Flag.SIZE_CACHE);
        }
    }

    /**
     * The package name comes from the map's keys in getPackageStates, so the entry is looked up by
     * the same key it was requested with.
     */
    private void setPackageStatsForPackageName(PackageStats pStats, String packageName) {
        AppInfo appInfo = appInfoHashMap.get(packageName);
        appInfo.populateWithPackageStats(pStats);
    }

    /**
     * Merges installed apps into the map, reusing an existing entry or creating one, then
     * populating and storing it. A result with another request code is ignored, but the INSTALLED
     * step is still closed so the chain goes on.
     */
    private void applicationInfosAreReady(List<ApplicationInfo> applications, int requestCode) {
        if (requestCode == APPINFO_LOADER_REQUEST_CODE) {
            for (ApplicationInfo applicationInfo : applications) {
                String packageName = applicationInfo.packageName;
                AppInfo info = appInfoHashMap.get(packageName);
                if (info == null) {
                    info = new AppInfo();
                }
                info.populateWithApplicationInfo(context, applicationInfo);
                appInfoHashMap.put(packageName, info);
            }
        }
        finishedStepForFlag(Flag.INSTALLED);
        applicationInfoTask = null;
    }

    /**
     * Looks for apps with a BOOT_COMPLETED receiver. The lookup key is the receiver's
     * taskAffinity, so only receivers whose affinity equals a package name already in the map are
     * marked.
     */
    private void checkForAutoStartup() {
        final Intent intent = new Intent(Intent.ACTION_BOOT_COMPLETED);
        List<ResolveInfo> broadcastActivities = context.getPackageManager().queryBroadcastReceivers(intent, 0);

        ArrayList<String> prefSelectedAppsList = Utility.readSharedPreferences(context, Utility.SharedPrefTAG.BANNED_APP_LIST, Utility.fastType(Utility.H3G_Type.STRING_ARRAY_LIST));

        for (ResolveInfo rInfo : broadcastActivities) {
            String packageName = rInfo.activityInfo.taskAffinity;
            AppInfo appInfo = appInfoHashMap.get(packageName);
            if (appInfo != null) {
                // Such an app can autostart and is shown as enabled, unless it appears in the
                // stored banned list. For example, a listed package ends with canAutostartup true
                // and autostartupEnabled false.
                appInfo.setCanAutostartup(true);
                appInfo.setAutostartupEnabled(true);
                if (prefSelectedAppsList.size() > 0 && prefSelectedAppsList.contains(packageName)) {
                    appInfo.setAutostartupEnabled(false);
                }
            }

        }
        finishedStepForFlag(Flag.AUTOLAUNCH);
    }

    /**
     * Unlike the other loaders, this task is started with execute() rather than on the thread-pool
     * executor; it runs only if no battery load is in progress.
     */
    private void getBatteryUsage() {
        if (batteryUsageLoader == null) {
            batteryUsageLoader = new BatteryUsageLoader();
            batteryUsageLoader.execute();
        }
    }

    /**
     * Runs the per-process work on an AsyncJob background thread, because getProcessMemoryInfo is
     * called once per process.
     */
    private void androidAppProcessesAreReady(final List<AndroidAppProcess> processes) {

        AsyncJob.AsyncJobBuilder<Boolean> asyncJobBuilder = new AsyncJob.AsyncJobBuilder<>();
        asyncJobBuilder.doInBackground(new AsyncJob.AsyncAction<Boolean>() {

            @Override
            public Boolean doAsync() {

                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                for (AndroidAppProcess androidAppProcess : processes) {
                    // Processes are keyed by process name; a process with no matching entry gets a
                    // new AppInfo.
                    String packageName = androidAppProcess.name;
                    AppInfo appInfo = appInfoHashMap.get(packageName);
                    if (appInfo == null) {
                        appInfo = new AppInfo();
                    }
                    appInfo.populateWithAndroidAppProcess(context, androidAppProcess);

                    // getProcessMemoryInfo takes an array of pids and answers in the same order,
                    // so element 0 belongs to this process.
                    int pid[] = {appInfo.getPid()};
                    Debug.MemoryInfo procsMemInfo[] = activityManager.getProcessMemoryInfo(pid);
                    if (procsMemInfo != null && procsMemInfo.length > 0) {
                        long investedPrivateProcsMemMemory = 0;

                        // Private clean memory is added only above JELLY_BEAN_MR2 (API 18). The KB
                        // figures are multiplied by 1000. For example, dirty 20,000 and clean
                        // 5,000 give 25,000,000; on API 18 only the dirty part, 20,000,000, is
                        // stored.
                        int sdkVersion = Integer.valueOf(Build.VERSION.SDK);

                        if (sdkVersion > Build.VERSION_CODES.JELLY_BEAN_MR2)
                            investedPrivateProcsMemMemory = procsMemInfo[0].getTotalPrivateClean() * 1000;

                        investedPrivateProcsMemMemory += procsMemInfo[0].getTotalPrivateDirty() * 1000;

                        appInfo.setRamUsage(investedPrivateProcsMemMemory);
                    }

                    // Stores the entry so processes not yet in the map are added.
                    appInfoHashMap.put(packageName, appInfo);
                }

                return true;
            }
        });

        // The step is closed only after the whole loop has run, and the loader field is cleared so
        // a later request can start a new one.
        asyncJobBuilder.doWhenFinished(new AsyncJob.AsyncResultAction<Boolean>() {

            @Override
            public void onResult(Boolean result) {
                finishedStepForFlag(Flag.RAM_PROCESSES);
                androidAppProcessLoader = null;
            }
        }).create().start();
    }

    @Override
    public void onComplete(List<AndroidAppProcess> processes, int requestCode) {
        if (requestCode == PROCESS_LOADER_REQUEST_CODE)
            androidAppProcessesAreReady(processes);
    }

    /**
     * Attaches the APK path of every launcher activity's app to its existing entry. A package not
     * already in the map is skipped.
     */
    private void addApkFile() {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);

        for (ResolveInfo resolveInfo : pkgAppsList) {
            String packageName = resolveInfo.activityInfo.packageName;
            AppInfo appInfo = appInfoHashMap.get(packageName);
            File apkFile = new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir);
            if (appInfo != null && apkFile != null) {
                appInfo.setApkFile(apkFile);
                // The FileInfo is built after setApkFile so that populateWithAppInfo sees the APK
                // file just attached.
                FileInfo apkFileInfo = new FileInfo();
                apkFileInfo.populateWithAppInfo(appInfo);
                appInfo.setApkFileInfo(apkFileInfo);
            }
        }
        finishedStepForFlag(Flag.APK_FILE);
    }

    /**
     * Keeps, in input order, only apps that the PackageManager can give a launch intent for. An
     * app whose lookup throws is left out.
     */
    protected List<ApplicationInfo> checkForLaunchIntent(List<ApplicationInfo> list, PackageManager packageManager) {
        ArrayList<ApplicationInfo> appList = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo info : list) {
            try {
                if (null != packageManager.getLaunchIntentForPackage(info.packageName)) {
                    appList.add(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appList;
    }

    /**
     * getPackageSizeInfo is looked up on the PackageManager's runtime class. If the method is
     * absent, NoSuchMethodException reaches getPackageStates, which skips the package.
     */
    private void sizeForPackage(final String packageName) throws NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        final PackageManager packageManager = context.getPackageManager();

        // getPackageSizeInfo non è un'API pubblica, quindi viene invocata via reflection
        Method getPackageSizeInfoMethod = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

        IPackageStatsObserver.Stub packageStatsObserver = new IPackageStatsObserver.Stub() {

            @Override
            public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                setPackageStatsForPackageName(pStats, packageName);
                counter++;
                if (counter == appInfoHashMap.size()) {
                    finishedPackageStates();
                }
            }
        };

        getPackageSizeInfoMethod.invoke(packageManager, packageName, packageStatsObserver);

    }

    /**
     * Saves the resume time that wasApplicationKilledRecently compares kill times against.
     */
    public static void onResume() {
        long current_timestamp = System.currentTimeMillis();
        Prefs.putLong("resume_timestamp", current_timestamp);
    }

    /**
     * Requests all six steps. The wrapper lets a null listener be passed without a check in the
     * chain.
     */
    public static void getAllApplications(Context context, final GetListener listener) {

        AppUtility appUtility = new AppUtility();
        appUtility.context = context;
        appUtility.getListener = new GetListener() {
            public void onComplete(ArrayList<AppInfo> applications) {
                if (listener != null) {
                    listener.onComplete(applications);
                }
            }
        };

        EnumSet<Flag> flags = Flag.ALL_OPTS;
        int requestCode = 0;
        appUtility.getAppInfoList(flags, requestCode);

    }

    /**
     * Installed apps that have a launch intent, with their APK file info attached.
     */
    public static void getInstalledApplications(Context context, final GetListener listener) {

        AppUtility appUtility = new AppUtility();
        appUtility.context = context;
        appUtility.getListener = new GetListener() {
            public void onComplete(ArrayList<AppInfo> applications) {
                // included flags : INSTALLED, APK_FILE
                if (listener != null) {
                    listener.onComplete(applications);
                }
            }
        };

        EnumSet<Flag> flags = EnumSet.of(Flag.INSTALLED, Flag.APK_FILE);
        int requestCode = 0;
        appUtility.getAppInfoList(flags, requestCode);

    }

    /**
     * Running processes with RAM and battery figures. Whitelisted packages are removed before the
     * caller's listener sees the list.
     */
    public static void getRunningApplications(Context context, final GetListener listener) {

        AppUtility appUtility = new AppUtility();
        appUtility.context = context;
        appUtility.getListener = new GetListener() {
            public void onComplete(ArrayList<AppInfo> applications) {
                // included flags : RAM_PROCESSES, BATTERY_USAGE
                applications = filterWhiteListedApplications(applications);

                if (listener != null) {
                    listener.onComplete(applications);
                }
            }
        };

        EnumSet<Flag> flags = EnumSet.of(Flag.RAM_PROCESSES, Flag.BATTERY_USAGE);
        int requestCode = 0;
        appUtility.getAppInfoList(flags, requestCode);

    }

    /**
     * Drops apps killed since the last resume and apps that are not killable, then asks the user
     * before closing the rest.
     */
    public static void closeRunningApplications(final Context context, final ActionListener listener) {

        getRunningApplications(context, new GetListener() {

            public void onComplete(ArrayList<AppInfo> applications) {
                applications = filterKilledRecentlyApplications(applications);
                applications = filterKillableApplications(applications);

                askConfirmationToCloseApplications(context, applications, listener);
            }
        });

    }

    /**
     * Same as closeRunningApplications, but keeps only apps whose battery usage is at least 5.0.
     */
    public static void closeRunningApplicationsWithHighBatteryConsumption(final Context context, final ActionListener listener) {

        getRunningApplications(context, new GetListener() {

            public void onComplete(ArrayList<AppInfo> applications) {
                applications = filterKilledRecentlyApplications(applications);
                applications = filterKillableApplications(applications);
                applications = filterHighBatteryConsumingApplications(applications);

                askConfirmationToCloseApplications(context, applications, listener);
            }
        });

    }

    /**
     * A null list is treated as empty; the result is always a new list.
     */
    public static ArrayList<AppInfo> filterKillableApplications(ArrayList<AppInfo> applications) {

        ArrayList<AppInfo> filteredApplications = new ArrayList<>();

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {
            if (AppUtility.isApplicationKillable(application)) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    /**
     * Keeps the apps that isApplicationWhiteListed rejects; a null list yields an empty one.
     */
    public static ArrayList<AppInfo> filterWhiteListedApplications(ArrayList<AppInfo> applications) {

        ArrayList<AppInfo> filteredApplications = new ArrayList<>();

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {
            if (!AppUtility.isApplicationWhiteListed(application)) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    /**
     * Keeps the apps not matched by isSystemApplication's name fragments.
     */
    public static ArrayList<AppInfo> filterSystemApplications(ArrayList<AppInfo> applications) {

        ArrayList<AppInfo> filteredApplications = new ArrayList<>();

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {

            if (!AppUtility.isSystemApplication(application)) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    /**
     * Keeps apps not killed since the last resume, as judged by wasApplicationKilledRecently.
     */
    public static ArrayList<AppInfo> filterKilledRecentlyApplications(ArrayList<AppInfo> applications) {

        ArrayList<AppInfo> filteredApplications = new ArrayList<>();

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {

            if (!AppUtility.wasApplicationKilledRecently(application)) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    public static ArrayList<AppInfo> filterHighBatteryConsumingApplications(ArrayList<AppInfo> applications) {

        ArrayList<AppInfo> filteredApplications = new ArrayList<>();

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {

            // The threshold is inclusive: a usage of 5.0 is kept, while 4.9 is dropped.
            if (application.getBatteryUsage() >= 5.0F) {
                filteredApplications.add(application);
            }
        }

        return filteredApplications;
    }

    /**
     * A target level of -1 means unknown. The input list itself is then returned unfiltered, null
     * included. Otherwise an app with unknown minSdkVersion (-1) is kept. For example, with target
     * 21 an app needing 19 is kept and one needing 23 is dropped.
     */
    public static ArrayList<AppInfo> filterBackupCompatibleApplications(ArrayList<AppInfo> applications, int targetDeviceAPILevel) {
        final String TAG = "filterBackupCompatibleApplications";

        ArrayList<AppInfo> filteredApplications;

        if (targetDeviceAPILevel == -1) {
            Log.d(TAG, "Versione di Android del device di destinazione non disponibile");
            filteredApplications = applications;
        } else {
            filteredApplications = new ArrayList<>();

            if (applications != null) {
                Log.d(TAG, "Check app compatibili con il device di destinazione (sdkVersion " + targetDeviceAPILevel + ")");

                for (AppInfo application : applications) {
                    if (application.minSdkVersion() == -1) {
                        Log.d(TAG, "Requisiti minimi dell'app non disponibili, la considero lo stesso: " + application.getName());
                        filteredApplications.add(application);
                    } else if (application.minSdkVersion() <= targetDeviceAPILevel) {
                        filteredApplications.add(application);
                    } else {
                        Log.d(TAG, "App non compatibile con il device di destinazione: " + application.getName() + " (minSdkVersion " + application.minSdkVersion() + ")");
                    }
                }
            }

            Log.d(TAG, "Fine check app compatibili con il device di destinazione");
        }

        return filteredApplications;
    }

    /**
     * Sums battery usage over killable apps only, so whitelisted, own-process and unkillable apps
     * add nothing.
     */
    public static float calculateBatteryConsumption(ArrayList<AppInfo> applications) {
        float batteryConsumption = 0;

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {
            if (AppUtility.isApplicationKillable(application)) {
                batteryConsumption += application.getBatteryUsage();
            }
        }

        return batteryConsumption;
    }

    /**
     * Sums RAM over killable apps only; the values are as stored by androidAppProcessesAreReady,
     * KB times 1000.
     */
    public static long calculateRAMConsumption(ArrayList<AppInfo> applications) {
        long ramConsumption = 0;

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {
            if (AppUtility.isApplicationKillable(application)) {
                ramConsumption += application.getRamUsage();
            }
        }

        return ramConsumption;
    }

    /**
     * Filters to killable apps again, so the dialog lists only apps that closeApplication will act
     * on.
     */
    public static void askConfirmationToCloseApplications(final Context context, ArrayList<AppInfo> runningApplications, final ActionListener listener) {

        final ArrayList<AppInfo> askedApplications = new ArrayList<>();

        if (runningApplications == null) {
            runningApplications = new ArrayList<>();
        }

        for (AppInfo application : runningApplications) {
            if (AppUtility.isApplicationKillable(application)) {
                askedApplications.add(application);
            }
        }

        // With nothing to close, an information dialog is shown and the listener is called at
        // once.
        if (askedApplications.isEmpty()) {
            Utility.quickAlertDialog(context, R.string.alert_chiudi_applicazioni_nessuna_applicazione);
            if (listener != null)
                listener.onComplete();
            return;
        }

        View rootView = LayoutInflater.from(context).inflate(R.layout.recycler_dialog_layout, null);
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(new AppsDialogAdapter(askedApplications));

        AlertDialog.Builder alert = new AlertDialog.Builder(context);

        // The dialog is not cancelable, so it ends only through Yes or No; both paths lead to the
        // listener, Yes after the close and recheck finish.
        alert.setView(rootView)
                .setTitle(context.getString(R.string.alert_chiudi_applicazioni_titolo))
                .setMessage(context.getString(R.string.alert_chiudi_applicazioni))
                .setPositiveButton(context.getString(android.R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeApplications(context, askedApplications, listener);
                    }
                })
                .setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null)
                            listener.onComplete();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * Kills each app, saves the kill times, then after about a second reloads the running apps; a
     * closed app still running then is recorded as unkillable.
     */
    public static void closeApplications(final Context context, ArrayList<AppInfo> applications, final ActionListener listener) {

        if (applications == null) {
            applications = new ArrayList<>();
        }

        for (AppInfo application : applications) {
            closeApplication(context, application);
        }

        // Saves the timestamp of every app in the list. closeApplication updates it only for
        // killable ones, so the others keep the value they already had.
        updateLastKillTimestamps(applications);

        // A final copy is needed for the inner classes, because the parameter is reassigned above
        // and cannot be captured.
        final ArrayList<AppInfo> closedApplications = new ArrayList<>(applications);

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {

            @Override
            public void doOnBackground() {

                try {
                    // The one-second pause gives killed processes time to exit before the running
                    // list is read again; an interruption only shortens the wait.
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {

                    @Override
                    public void doInUIThread() {

                        getRunningApplications(context, new GetListener() {

                            @Override
                            public void onComplete(ArrayList<AppInfo> applications) {
                                // Apps found in both the closed list and the new running list are
                                // recorded as unkillable.
                                updateUnkillableApplications(closedApplications, applications);

                                if (listener != null)
                                    listener.onComplete();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Only killable apps are killed; the kill time is set on the object and saved later by
     * updateLastKillTimestamps.
     */
    public static void closeApplication(Context context, AppInfo application) {
        if (isApplicationKillable(application)) {
            Utility.killProcess(context, application.getPid(), application.getPackageName());
            updateLastKillTimestamp(application);
        }
    }

    public static boolean isApplicationCurrentApplication(AppInfo application) {
        // Matches only the AppInfo whose pid equals this process's pid.
        return application.getPid() == android.os.Process.myPid();
    }

    public static boolean isApplicationKillable(AppInfo application) {
        // A pid below 1 marks an entry with no process to kill; for example, pid 0 is never
        // killable.
        return application.getPid() >= 1 &&
                !isApplicationCurrentApplication(application) &&
                !isApplicationWhiteListed(application) &&
                !application.isUnkillable();
    }

    /**
     * Matches fragments anywhere in the package name, not only as a prefix, so any name containing
     * one of the three entries counts.
     */
    public static boolean isApplicationWhiteListed(AppInfo application) {
        ArrayList<String> whiteList = new ArrayList<String>();

        whiteList.add("it.h3g");
        whiteList.add("com.phonegap.demo");
        whiteList.add("com.accenture.ddc");

        for (String packageName : whiteList) {
            if (application.getPackageName().contains(packageName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Substring match on fragments: for example, a package named com.android.systemui contains
     * "system" and counts.
     */
    public static boolean isSystemApplication(AppInfo application) {
        ArrayList<String> systemPackageParts = new ArrayList<String>();

        systemPackageParts.add("system");
        systemPackageParts.add("google.android.");
        systemPackageParts.add(".process.");

        for (String packagePart : systemPackageParts) {
            if (application.getPackageName().contains(packagePart)) {
                return true;
            }
        }

        return false;
    }

    public static boolean wasApplicationKilledRecently(AppInfo application) {
        // Whitelisted apps never count as recently killed.
        if (isApplicationWhiteListed(application)) return false;

        long kill_timestamp = application.getLastKillTimestamp();
        // With no stored resume time the default is 0, so any recorded kill counts. For example, a
        // kill at 1000 with a resume at 900 is recent, but with a resume at 1100 it is not.
        long resume_timestamp = Prefs.getLong("resume_timestamp", 0);

        // se il processo non è stato mai killato (kill timestamp == 0) ritorna false,
        // altrimenti controlla se l'uccisione è avvenuta dopo l'ultimo resume
        return (kill_timestamp > 0) && (kill_timestamp > resume_timestamp);
    }

    public static void updateLastKillTimestamp(AppInfo application) {
        long kill_timestamp = System.currentTimeMillis();
        application.setLastKillTimestamp(kill_timestamp);
    }

    /**
     * Does nothing if either list is null. Presence is tested as a substring of the array's JSON
     * text, refreshed after each addition so a package matched twice is added once.
     */
    public static void updateUnkillableApplications(ArrayList<AppInfo> closedApplications, ArrayList<AppInfo> runningApplications) {

        if ((closedApplications == null) || (runningApplications == null)) {
            return;
        }

        JSONArray unkillableApps = getUnkillableApplications();
        String unkillableAppsAsString = unkillableApps.toString();

        for (AppInfo closedApplication : closedApplications) {
            for (AppInfo runningApplication : runningApplications) {
                if (closedApplication.getPackageName().equals(runningApplication.getPackageName())) {
                    String packageName = closedApplication.getPackageName();
                    if (!unkillableAppsAsString.contains(packageName)) {
                        unkillableApps.put(packageName);
                        unkillableAppsAsString = unkillableApps.toString();
                    }
                }
            }
        }

        setUnkillableApplications(unkillableApps);
    }

    /**
     * A missing preference defaults to "[]"; text that does not parse yields an empty array.
     */
    public static JSONArray getUnkillableApplications() {
        String unkillableAppsAsString = Prefs.getString("unkillable_apps", "[]");

        JSONArray unkillableApps = new JSONArray();
        try {
            unkillableApps = new JSONArray(unkillableAppsAsString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return unkillableApps;
    }

    /**
     * Passing null removes the stored list instead of storing text.
     */
    public static void setUnkillableApplications(JSONArray applications) {
        if (applications != null) {
            Prefs.putString("unkillable_apps", applications.toString());
        } else {
            Prefs.remove("unkillable_apps");
        }
    }

    /**
     * Checks the package name as a substring of the stored JSON text; a null app is reported as
     * not unkillable.
     */
    public static boolean isApplicationUnkillable(AppInfo application) {
        boolean isApplicationUnkillable = false;

        if (application != null) {
            String packageName = application.getPackageName();
            JSONArray unkillableApps = getUnkillableApplications();
            String unkillableAppsAsString = unkillableApps.toString();
            isApplicationUnkillable = unkillableAppsAsString.contains(packageName);
        }

        return isApplicationUnkillable;
    }

    /**
     * Merges into the stored object, overwriting each package's previous time; a null list leaves
     * storage untouched.
     */
    public static void updateLastKillTimestamps(ArrayList<AppInfo> applications) {

        if (applications == null) {
            return;
        }

        JSONObject lastKillTimestamps = getLastKillTimestamps();

        for (AppInfo application : applications) {
            String packageName = application.getPackageName();
            long last_kill_timestamp = application.getLastKillTimestamp();
            try {
                lastKillTimestamps.put(packageName, last_kill_timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        setLastKillTimestamps(lastKillTimestamps);
    }

    /**
     * A missing preference defaults to "{}"; text that does not parse yields an empty object.
     */
    public static JSONObject getLastKillTimestamps() {
        String lastKillTimestampsAsString = Prefs.getString("last_kill_timestamps", "{}");

        JSONObject lastKillTimestamps = new JSONObject();
        try {
            lastKillTimestamps = new JSONObject(lastKillTimestampsAsString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lastKillTimestamps;
    }

    /**
     * Passing null removes the stored object.
     */
    public static void setLastKillTimestamps(JSONObject applications) {
        if (applications != null) {
            Prefs.putString("last_kill_timestamps", applications.toString());
        } else {
            Prefs.remove("last_kill_timestamps");
        }
    }

    public static long getApplicationLastKillTimestamp(AppInfo application) {
        long last_kill_timestamp = 0;

        if (application == null) {
            return last_kill_timestamp;
        }

        String packageName = application.getPackageName();
        JSONObject lastKillTimestamps = getLastKillTimestamps();
        // optLong gives 0 for a package with no stored time, the same value returned for a null
        // app.
        last_kill_timestamp = lastKillTimestamps.optLong(packageName);

        return last_kill_timestamp;
    }

    /**
     * Lists installed apps with metadata and keeps launchable ones, on a worker thread.
     * onPostExecute hands the result back on the main thread together with the request code given
     * at creation.
     */
    private class LoadApplicationInfoTask extends AsyncTask<Void, Void, List<ApplicationInfo>> {

        private int requestCode;
        private Context localCtx;
        private PackageManager packageManager;

        public LoadApplicationInfoTask(Context ctx, int req) {
            requestCode = req;
            localCtx = ctx;
            packageManager = localCtx.getPackageManager();
        }

        @Override
        protected List<ApplicationInfo> doInBackground(Void... params) {
            return checkForLaunchIntent(packageManager.getInstalledApplications(PackageManager.GET_META_DATA), packageManager);
        }

        @Override
        protected void onPostExecute(List<ApplicationInfo> applications) {
            applicationInfosAreReady(applications, requestCode);
            super.onPostExecute(applications);
        }

    }

    /**
     * Reads stored CPU averages for every package in the map and copies them into the AppInfo
     * entries as battery usage. The Realm instance is opened and closed within doInBackground, on
     * the same worker thread.
     */
    private class BatteryUsageLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            RealmConfiguration config = new RealmConfiguration.Builder(context).build();
            Realm realm = Realm.getInstance(config);

            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {
                    List<String> allPackageNames = new ArrayList<String>(appInfoHashMap.keySet());
                    for (String packageName : allPackageNames) {
                        RealmAndroidProcess realmAndroidProcess;
                        realmAndroidProcess = realm.where(RealmAndroidProcess.class)
                                .equalTo("packageName", packageName)
                                .findFirst();
                        // Packages with no stored record keep their current battery values.
                        if (realmAndroidProcess != null) {
                            AppInfo appInfo = appInfoHashMap.get(packageName);
                            appInfo.setBatteryUsage(realmAndroidProcess.getCpu_p_avg_total());
                            appInfo.setBatteryUsageLast24H(realmAndroidProcess.getCpu_p_avg_24h());
                        }
                    }
                }
            });
            realm.close();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the Realm work; it closes the step and clears the
            // field so a later request can start a new loader.
            finishedStepForFlag(Flag.BATTERY_USAGE);
            batteryUsageLoader = null;
            super.onPostExecute(aVoid);
        }

    }

}
