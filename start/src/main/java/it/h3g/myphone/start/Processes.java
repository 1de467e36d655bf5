package it.h3g.myphone.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Parcel;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.services.WifiLocationService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The phone's side of the battery, RAM and app jobs: the installed apps (the package manager), the app processes
 * that run (a process table played by small real processes of this machine, see ShadowAndroidProcesses), the
 * battery broadcast, the free memory, the system's uninstaller, and a geofence transition sent by Play services.
 * Commands: app, battery, memory, uninstall, geofence.
 */
public class Processes {

    private static final long MB = 1024 * 1024;

    /** A running app process: its name, the uid of its app, and the process of this machine that stands for it. */
    private static class Proc {
        final String name;
        final int uid;
        final Process process;

        Proc(String name, int uid, Process process) {
            this.name = name;
            this.uid = uid;
            this.process = process;
        }
    }

    private static final List<Proc> running = new ArrayList<>();
    private static int installed;
    private static Activity uninstallCaller;
    private static Intent uninstallIntent;

    static {
        Runtime.getRuntime().addShutdownHook(new Thread(Processes::clear));
    }

    /**
     * A new phone: no other app process runs yet; the app's own process has this machine's pid (Robolectric says 0)
     * and its icon, as the phone's package manager gives them.
     */
    public static void boot() {
        clear();
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getApplicationInfo().loadIcon(app.getPackageManager()));
    }

    private static synchronized void clear() {
        for (Proc p : running)
            p.process.destroy();
        running.clear();
        uninstallCaller = null;
        uninstallIntent = null;
    }

    /**
     * The table the process library reads: the app's own process (this machine's JVM), then the named ones; a process
     * the app killed (or that ended) is gone from it.
     */
    static synchronized List<AndroidAppProcess> table() {
        List<AndroidAppProcess> list = new ArrayList<>();
        Application app = RuntimeEnvironment.getApplication();
        list.add(process(app.getPackageName(), android.os.Process.myPid(), app.getApplicationInfo().uid));
        for (Iterator<Proc> it = running.iterator(); it.hasNext(); ) {
            Proc p = it.next();
            int pid = (int) p.process.pid();
            if (ShadowProcess.wasKilled(pid) || !p.process.isAlive()) {
                p.process.destroy();
                it.remove();
                continue;
            }
            list.add(process(p.name, pid, p.uid));
        }
        return list;
    }

    /** An app process as the library makes it (name, pid, foreground, uid), through its public CREATOR. */
    private static AndroidAppProcess process(String name, int pid, int uid) {
        Parcel parcel = Parcel.obtain();
        parcel.writeString(name);
        parcel.writeInt(pid);
        parcel.writeByte((byte) 0);
        parcel.writeInt(uid);
        parcel.setDataPosition(0);
        AndroidAppProcess process = AndroidAppProcess.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return process;
    }

    /**
     * `app PACKAGE LABEL [size MB] [boot] [running [CPU_SECONDS]] [data MB]`: installs an app with a launcher activity;
     * `boot` gives it a receiver of BOOT_COMPLETED (so it can start at boot); `running` starts its process, which first
     * spends CPU_SECONDS of real CPU time (default 0) and then sleeps; `data`: the MB it received (TrafficStats).
     */
    public static String app(Application app, String pkg, String rest) {
        String[] w = rest.trim().isEmpty() ? new String[0] : rest.trim().split("\\s+");
        if (w.length == 0)
            throw new Phone.Mistake("usage: app PACKAGE LABEL [size MB] [boot] [running [CPU_SECONDS]] [data MB]");
        long size = 0, data = 0;
        int cpu = -1;
        boolean boot = false;
        for (int i = 1; i < w.length; i++) {
            if (w[i].equals("size") && i + 1 < w.length)
                size = number(w[++i]);
            else if (w[i].equals("data") && i + 1 < w.length)
                data = number(w[++i]);
            else if (w[i].equals("boot"))
                boot = true;
            else if (w[i].equals("running"))
                cpu = i + 1 < w.length && w[i + 1].matches("\\d+") ? number(w[++i]) : 0;
            else
                throw new Phone.Mistake("'" + w[i] + "': an app takes size MB, boot, running [CPU_SECONDS], data MB");
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = w[0];
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.uid = 10100 + installed++;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = size * MB;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        ShadowTrafficStats.received.put(info.applicationInfo.uid, data * MB);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, app.getDrawable(android.R.drawable.sym_def_app_icon));
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        if (boot) {
            ComponentName receiver = new ComponentName(pkg, pkg + ".BootReceiver");
            ActivityInfo r = shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
            r.taskAffinity = pkg;
            shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(Intent.ACTION_BOOT_COMPLETED));
        }
        String said = "installed " + pkg + " (" + w[0] + ")";
        if (cpu >= 0)
            said += ", running as pid " + start(pkg, info.applicationInfo.uid, cpu);
        return said;
    }

    /** Starts a process of this machine for the app; returns once it has spent its CPU time and sleeps. */
    private static long start(String name, int uid, int cpuSeconds) {
        Process process;
        try {
            // Busy until its own utime + stime (in /proc/PID/stat, 100 ticks a second) reach the figure, then sleeps;
            // as root, under the app's uid, as the app's process runs (its /proc/PID/status says so).
            String busy = "while read -r -a s < /proc/$$/stat; [ $((s[13] + s[14])) -lt " + cpuSeconds * 100
                    + " ]; do :; done; exec sleep 3600";
            process = new ProcessBuilder("root".equals(System.getProperty("user.name"))
                    ? new String[] {"setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups", "bash", "-c", busy}
                    : new String[] {"bash", "-c", busy}).start();
        } catch (IOException e) {
            throw new Phone.Mistake("cannot start a process: " + e.getMessage());
        }
        synchronized (Processes.class) {
            running.add(new Proc(name, uid, process));
        }
        long end = System.currentTimeMillis() + cpuSeconds * 3000L + 5000;
        while (System.currentTimeMillis() < end && !comm(process.pid()).equals("sleep"))
            pause(20);
        return process.pid();
    }

    private static String comm(long pid) {
        try {
            return new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/comm"))).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** `battery LEVEL [charging|full]`: the phone's sticky ACTION_BATTERY_CHANGED broadcast (else discharging). */
    public static String battery(Application app, String level, String state) {
        int l = number(level);
        if (l < 0 || l > 100 || !(state.isEmpty() || state.equals("charging") || state.equals("full")))
            throw new Phone.Mistake("usage: battery LEVEL(0-100) [charging|full]");
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_PRESENT, true);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, l);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, state.equals("charging") ? BatteryManager.BATTERY_STATUS_CHARGING
                : state.equals("full") ? BatteryManager.BATTERY_STATUS_FULL : BatteryManager.BATTERY_STATUS_DISCHARGING);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, state.isEmpty() ? 0 : BatteryManager.BATTERY_PLUGGED_AC);
        app.sendStickyBroadcast(intent);
        return "battery: " + l + "%" + (state.isEmpty() ? ", discharging" : ", " + state);
    }

    /** `memory FREE_MB`: the free memory the phone's ActivityManager reports (the total is /proc/meminfo's). */
    static String memory(Application app, String free) {
        long total;
        try {
            total = Long.parseLong(Files.readAllLines(Paths.get("/proc/meminfo")).get(0).split("\\s+")[1]) * 1024;
        } catch (IOException e) {
            throw new Phone.Mistake("cannot read /proc/meminfo");
        }
        long avail = number(free) * MB;
        if (avail > total)
            throw new Phone.Mistake("the phone has " + total / MB + " MB in all");
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = avail;
        info.totalMem = total;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        return "memory: " + avail / MB + " MB free of " + total / MB + " MB";
    }

    /** Phone: the app opened another app; the system's uninstaller waits for the person's answer. */
    static void otherApp(Activity caller, Intent intent) {
        if (Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction()) || Intent.ACTION_DELETE.equals(intent.getAction())) {
            uninstallCaller = caller;
            uninstallIntent = intent;
        }
    }

    /** `uninstall ok|cancel`: the answer in the system's uninstall dialog; the result goes back to the app. */
    static String uninstall(Application app, String answer) {
        if (uninstallIntent == null)
            throw new Phone.Mistake("the uninstaller is not open");
        if (!answer.equals("ok") && !answer.equals("cancel"))
            throw new Phone.Mistake("usage: uninstall ok|cancel");
        String pkg = uninstallIntent.getData().getSchemeSpecificPart();
        if (answer.equals("ok")) {
            shadowOf(app.getPackageManager()).removeActivity(new ComponentName(pkg, pkg + ".MainActivity"));
            shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(pkg, pkg + ".BootReceiver"));
            shadowOf(app.getPackageManager()).removePackage(pkg);
            synchronized (Processes.class) {
                for (Iterator<Proc> it = running.iterator(); it.hasNext(); ) {
                    Proc p = it.next();
                    if (p.name.split(":")[0].equals(pkg)) {
                        p.process.destroy();
                        it.remove();
                    }
                }
            }
        }
        // The uninstaller sets a result only when asked to (EXTRA_RETURN_RESULT); else the caller gets RESULT_CANCELED.
        boolean returns = uninstallIntent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false);
        shadowOf(uninstallCaller).receiveResult(uninstallIntent,
                returns && answer.equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        uninstallIntent = null;
        return answer.equals("ok") ? "uninstalled " + pkg : "uninstall of " + pkg + " cancelled";
    }

    /**
     * `geofence enter|exit|dwell|error`: Play services reports a transition of the Wi-Fi place's geofence through
     * the PendingIntent that SettingsFragment registers (WifiLocationService, ACTION_WIFI_LOCATION), filling in the
     * extras that GeofencingEvent.fromIntent reads; `error` is its report that geofencing is not available
     * (GEOFENCE_NOT_AVAILABLE, for instance when location is turned off).
     */
    static String geofence(Phone phone, String transition) {
        int t = transition.equals("enter") ? Geofence.GEOFENCE_TRANSITION_ENTER
                : transition.equals("exit") ? Geofence.GEOFENCE_TRANSITION_EXIT
                : transition.equals("dwell") ? Geofence.GEOFENCE_TRANSITION_DWELL
                : transition.equals("error") ? -1 : 0;
        if (t == 0)
            throw new Phone.Mistake("usage: geofence enter|exit|dwell|error");
        // A geofence around the place chosen in Settings (Prefs keeps a double as its long bits), with an id of its own.
        double lat = Double.longBitsToDouble(Prefs.getLong("wifi_location_lat", 0));
        double lng = Double.longBitsToDouble(Prefs.getLong("wifi_location_lng", 0));
        Geofence geofence = new Geofence.Builder().setRequestId("wifi_location").setCircularRegion(lat, lng, 500.0f)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).build();
        Parcel parcel = Parcel.obtain();
        ((android.os.Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());
        parcel.recycle();
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        Intent fillIn = new Intent();
        if (t == -1) {
            fillIn.putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        } else {
            fillIn.putExtra("com.google.android.location.intent.extra.transition", t);
            fillIn.putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
            fillIn.putExtra("com.google.android.location.intent.extra.triggering_location", location);
        }
        Intent registered = new Intent(phone.app, WifiLocationService.class).setAction("it.h3g.myphone.ACTION_WIFI_LOCATION");
        try {
            PendingIntent.getService(phone.app, 0, registered, PendingIntent.FLAG_UPDATE_CURRENT).send(phone.app, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            throw new Phone.Mistake("the geofence's PendingIntent was cancelled");
        }
        phone.settle();
        long end = System.currentTimeMillis() + 3000;
        while (phone.serviceRunning(WifiLocationService.class) && System.currentTimeMillis() < end) {
            pause(20);
            phone.settle();
        }
        WifiManager wifi = (WifiManager) phone.app.getSystemService(Context.WIFI_SERVICE);
        return "geofence " + transition + "; Wi-Fi is " + (wifi.isWifiEnabled() ? "on" : "off");
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw new Phone.Mistake("'" + s + "' is not a number");
        }
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
