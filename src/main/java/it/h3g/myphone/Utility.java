/*
 * Static helpers for the app's screens and services: storage and RAM figures, byte conversion and
 * formatting, alert dialogs and view animations, string lists stored as JSON in default
 * preferences, notifications, ad views, and opening or sharing files. An instance binds to one
 * activity and its toolbar, found once in the constructor and reused by the toolbar methods.
 * Static state is shared across callers: one string-message dialog held so that only one shows at
 * a time, and an app-manifest cache plus a request stamp used by the backup app listing. That
 * listing does its work on a background thread and sends results to the main thread through the
 * AsyncJob wrappers at the end, which print and swallow any exception a block throws.
 */
package it.h3g.myphone;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.arasthel.asyncjob.AsyncJob;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.h3g.myphone.utils.AppUtility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.AppInfo;
import it.h3g.myphone.valueobjects.FileInfo;
import it.h3g.myphone.valueobjects.ItemType;
import it.h3g.myphone.valueobjects.StorageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

public class Utility {

    /**
     * Extra and preference keys shared with other components; the string value is what gets stored
     * or sent, so changing one orphans data already saved under the old key.
     */
    public static final String EXTRA_ENABLE_BATTERY_SERVICE = "enable_battery_service";
    public static final String PREF_BACKUP_WIZARD_SHOWN = "backup_wizard_shown";

    public static final String EXTRA_ENABLE_MANUTENZIONE_SERVICE = "enable_manutenzione_service";
    /**
     * Intent action strings; a sender and its receiver only match while both use the same value.
     */
    public static final String INTENT_ACTION_MANUTENZIONE = "it.h3g.myphone.ACTION_MANUTENZIONE";
    public static final String EXTRA_ASK_TO_CLEAR_CACHE = "ask_to_clear_cache";

    public static final String INTENT_ACTION_WIFI_LOCATION = "it.h3g.myphone.ACTION_WIFI_LOCATION";
    public static final String INTENT_ACTION_TURN_OFF_WIFI = "it.h3g.myphone.ACTION_TURN_OFF_WIFI";
    public static final String INTENT_ACTION_TURN_ON_WIFI = "it.h3g.myphone.ACTION_TURN_ON_WIFI";
    public static final String INTENT_ACTION_BATTERIA_OFF = "it.h3g.myphone.ACTION_BATTERY_OFF";
    public static final String INTENT_ACTION_BATTERIA_ON = "it.h3g.myphone.ACTION_BATTERY_ON";

    public static final String PREF_BATTERY_MINUTS_REMAINING = "battery_minutes_remaining";

    public static final String PREF_AD_WAS_SHOWN = "btf_1st_click_ad_was_shown";

	public static final String PREF_BATTERY_STATE_ASKED = "battery_state_asked";
	public static final String PREF_SHOW_BATTERY_PERCENTAGE = "show_percentage_in_statusbar";

	public static final String PREF_LAST_KILL_TIMESTAMPS = "last_kill_timestamps";
	public static final String PREF_UNKILLABLE_APPS = "unkillable_apps";

	public static final String PREF_WIFI_TIME_ENABLED = "wifi_time_enabled";
	public static final String PREF_WIFI_LOCATION_ENABLED = "wifi_location_enabled";
	public static final String PREF_WIFI_START_DATE = "wifi_start_date";
	public static final String PREF_WIFI_END_DATE = "wifi_end_date";
	public static final String PREF_WIFI_WEEK_DAYS = "wifi_week_days";
	public static final String PREF_WIFI_LOCATION_LAT = "wifi_location_lat";
	public static final String PREF_WIFI_LOCATION_LNG = "wifi_location_lng";
	public static final String PREF_WIFI_LOCATION_ADDRESS = "wifi_location_address";

    public static final String PREF_MANUTENZIONE_ENABLED = "manutenzione_enabled";
    public static final String PREF_MANUTENZIONE_WEEK_DAYS = "manutenzione_week_days";
    public static final String PREF_MANUTENZIONE_TIME = "manutenzione_time";

	public static final String PREF_BATTERIA_TOGGLED = "batteria_toggled";

    public static final String PREF_LAST_BACKUP_TIMESTAMP = "last_backup_timestamp";
    public static final String PREF_RESUME_TIMESTAMP = "resume_timestamp";

	/**
	 * Each constant is mapped to a storage key by the switches in saveSharedPreferences and
	 * readSharedPreferences; a constant missing from either switch falls back to the key "TAG".
	 */
	public static enum SharedPrefTAG {BANNED_APP_LIST};

	/**
	 * Picks the Gson Type returned by fastType.
	 */
	public enum H3G_Type {STRING_ARRAY_LIST}

    /**
     * Holds only a package name and two manifest values per app, filled by the background pass of
     * getInstalledApplicationsForBackup. The list object is also the lock both phases synchronize
     * on, so it must not be replaced once created.
     */
    private static ArrayList<AppInfo> mCachedBackuppableApplications;

    /**
     * Binary multiples: 1 KB is 1024 bytes, 1 MB is 1024² bytes and 1 GB is 1024³ bytes.
     */
    public static final float BYTES_TO_KB_NORMALIZER = (float) 1024.0;
    public static final float BYTES_TO_MB_NORMALIZER = (float) (1024.0 * 1024.0);
    public static final float BYTES_TO_GB_NORMALIZER = (float) (1024.0 * 1024.0 * 1024.0);

    public static enum Unit {BYTE, KB, MB, GB};

    /**
     * The last dialog built by the string-message overload, kept so a second call does not stack
     * another dialog on top while one is showing.
     */
    private static AlertDialog quickAlertDialog;

	/**
	 * The activity's content view must already contain R.id.toolbar when this runs, because the
	 * toolbar is looked up only here and hideToolbar, showToolbar and the color setter dereference
	 * it later.
	 */
	public Utility(AppCompatActivity activity) {
		myContext = activity;

		myBar = (Toolbar) myContext.findViewById(R.id.toolbar);

	}

	private AppCompatActivity myContext;
	private Toolbar myBar;

	public void hideToolbar() {
		myBar.setVisibility(View.GONE);
	}

	public void showToolbar() {
		myBar.setVisibility(View.VISIBLE);
	}


    /**
     * Both arguments are color resource ids, not color values; they are resolved through the
     * activity's resources, so a raw ARGB int would not name a resource.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setToolBarAndStatusBarColor(int toolBarColor, int statuBarColor) {

        int toolBarColorValue, statusBarColorValue;

        toolBarColorValue = myContext.getResources().getColor(toolBarColor);
        statusBarColorValue = myContext.getResources().getColor(statuBarColor);

        myBar.setBackgroundColor(toolBarColorValue);

        // Window.setStatusBarColor exists only from Lollipop on, so older devices get the toolbar
        // color only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myContext.getWindow().setStatusBarColor(statusBarColorValue);
        }

	}

	public void setTitle(int resource) {
		myContext.setTitle(resource);
	}
	
	/**
	 * The dialog is returned unshown and spins indefinitely; the caller must show and dismiss it.
	 */
	public static ProgressDialog makeDialog(Context ctx, int string_id) {
		ProgressDialog dialog = new ProgressDialog(ctx);
		dialog.setIndeterminate(true);
		dialog.setMessage(ctx.getString(string_id));
		return dialog;
	}

    /**
     * Sizes are in bytes. Internal figures come from the data partition, and external figures are
     * filled only when primary external storage is removable; otherwise isExternalAvailable is
     * false and the external fields are left unset.
     */
    public static StorageInfo getStorageInfo(){

        StatFs stat;
        long available, total;

        StorageInfo storageInfo = new StorageInfo();

        // Internal Memory

        stat = new StatFs(Environment.getDataDirectory().getPath());
        // The casts to long come before multiplying: 4096-byte blocks times 1,000,000 blocks is
        // 4,096,000,000, past the int limit of about 2.1 billion.
        available = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
        total = (long) stat.getBlockSize() * (long) stat.getBlockCount();

        storageInfo.setInternalStorage(total, available);

        // Non-removable or emulated primary storage counts as part of the device, so it is
        // reported as not available here.
        if (Environment.isExternalStorageRemovable()) {

            // External Memory
            stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            available = (long) stat.getFreeBlocks() * (long) stat.getBlockSize();
            total = (long) stat.getBlockSize() * (long) stat.getBlockCount();

            storageInfo.setExternalStorage(total, available);
            storageInfo.isExternalAvailable = true;

        }else{
            storageInfo.isExternalAvailable = false;
        }

        return storageInfo;

    }

    /**
     * Reads the system's current available-memory figure and converts it to the requested unit,
     * rounded to two decimals by convertBytes.
     */
    public static float getAvailableRAM(Context ctx, Unit unit){

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return convertBytes(mi.availMem, unit);

    }

    /**
     * Returns -1 when /proc/meminfo cannot be opened or read.
     */
    public static float getTotalRAM(Unit unit) {

        float totalRAM = -1;

        try {

            BufferedReader bufReader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);

            // First line of /proc/meminfo holds the total memory in kB
            long initial_memory = Integer.valueOf(bufReader.readLine().split("\\s+")[1]).longValue() * 1024L;

            bufReader.close();

            totalRAM = convertBytes(initial_memory, unit);

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return(totalRAM);

    }

    /**
     * Divides by the power of 1024 for the unit, then rounds to two decimals. For 5,000,000 bytes
     * in MB this is 5,000,000 / 1,048,576 = 4.768…, returned as 4.77. An unhandled unit only logs
     * and yields 0.
     */
    public static float convertBytes(long bytes, Unit unit){

        float ret = 0f;
        
        switch (unit){
            case BYTE:
                ret = (float) bytes;
                break;
            case KB:
                ret = (float) bytes / BYTES_TO_KB_NORMALIZER;
                break;
            case MB:
                ret = (float) bytes / BYTES_TO_MB_NORMALIZER;
                break;
            case GB:
                ret = (float) bytes / BYTES_TO_GB_NORMALIZER;
                break;
            default:
                Log.d("convertBytes", "ERROR: Unknown unit was passed");
                break;
        }
        
        ret = round(ret, 2);
        
        return ret;

    }

    /**
     * Both take the same total and available values, in any one unit. For total 64 and available
     * 16, percentageAvailable is 25 and percentageUsed is 75; a total of 0 gives Infinity or NaN,
     * since this is float division.
     */
    public static float percentageAvailable(float total, float available){
        return( available / total * 100 );
    }

    public static float percentageUsed(float total, float available){
        return( (total - available) / (total) * 100 );
    }

    /**
     * The value goes through Float.toString so that the decimal form people see is what gets
     * rounded: 2.675f is stored as 2.67499995…, but its string "2.675" rounds half up to 2.68. The
     * result is a float again, so it may not print with exactly two decimals.
     */
    public static float round(float value, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public static void slideDown(Context context, View v) {

        // The animation is loaded fresh on each call, so two views sliding at once do not share
        // one Animation object.
        Animation slideDown = AnimationUtils.loadAnimation(context, R.anim.slide_down);

        if (slideDown != null) {
            slideDown.reset();
            if (v != null) {
                // Clearing first cancels an animation still running on the view, so the new slide
                // starts from its own first frame.
                v.clearAnimation();
                v.startAnimation(slideDown);
            }
        }

    }

    public static void slideUp(Context context, View v) {

        Animation slideUp = AnimationUtils.loadAnimation(context, R.anim.slide_up);

        if (slideUp != null) {
            slideUp.reset();
            if (v != null) {
                v.clearAnimation();
                v.startAnimation(slideUp);
            }
        }

    }

    /**
     * Not cancelable: only the OK button closes it.
     */
    public static void quickAlertDialog(Context context, int titleRes){

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();

    }

    /**
     * Uses the builder's default of cancelable, so back or an outside touch also closes it.
     */
    public static void quickAlertDialog(Context context, String title){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    public static void quickAlertDialog(Context context, int titleRes, int messageRes){

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    public static void quickAlertDialog(Context context, int titleRes, String message){

        // While an earlier dialog from this overload is still showing, the call does nothing, so a
        // later message is dropped rather than queued.
        if(quickAlertDialog == null || !quickAlertDialog.isShowing()) {
            quickAlertDialog = new AlertDialog.Builder(context)
                    .setTitle(titleRes)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The dialog stays cancelable: one dismissed by back or an outside
                            // touch is no longer showing, so the next call shows its own.
                            quickAlertDialog = null;
                            dialog.dismiss();
                        }
                    })
                    .create();
            quickAlertDialog.show();
        }

    }

    /**
     * The caller's listener runs on OK and may be null; there is no cancel button.
     */
    public static void quickAlertDialog(Context context, int titleRes, int messageRes, DialogInterface.OnClickListener onPositiveButtonClickListener){

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(messageRes)
                .setPositiveButton(android.R.string.ok, onPositiveButtonClickListener)
                .create()
                .show();

    }

    /**
     * OK and Cancel each run the caller's listener, and either may be null.
     */
    public static void quickAlertDialog(Context context, int titleRes, String message, DialogInterface.OnClickListener onPositiveButtonClickListener, DialogInterface.OnClickListener onNegativeButtonClickListener){

        new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onPositiveButtonClickListener)
                .setNegativeButton(android.R.string.cancel, onNegativeButtonClickListener)
                .create()
                .show();

    }

    public static void rotateImage(final ImageView view, final float fromDegree, final float toDegree, final int duration) {

        // Pivot at half the view's own width and height, so the image turns about its center.
        RotateAnimation rotateAnim = new RotateAnimation(
                fromDegree, toDegree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(duration);
        // The view keeps the end angle after the animation finishes. Rotating 0→180 leaves it
        // upside down, and a later call from 180 back to 0 restores it.
        rotateAnim.setFillAfter(true);
        view.startAnimation(rotateAnim);

    }

	/**
	 * The whole list is written as one JSON string, for example ["a","b"], under the key chosen by
	 * TAG, replacing what was there. commit writes synchronously, so the call blocks until the
	 * write ends.
	 */
	public static void saveSharedPreferences(Context ctx, ArrayList<String> list, SharedPrefTAG TAG) {

		SharedPreferences sharedPrefs;
		SharedPreferences.Editor editor;
		String STR_TAG = "TAG";


		switch (TAG) {
			case BANNED_APP_LIST:
				STR_TAG = "H3G_BANNED_APP_LIST";
				break;
			default:
				break;
		}

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		editor = sharedPrefs.edit();

		Gson gson = new Gson();
		String json = gson.toJson(list);
		editor.putString(STR_TAG, json);

		editor.commit();

	}

	/**
	 * type must describe the stored JSON, normally fastType(H3G_Type.STRING_ARRAY_LIST). With no
	 * stored value Gson gets null and returns null; an empty list is then saved as "[]" and
	 * returned, so callers never get null and later reads find a stored value.
	 */
	public static ArrayList readSharedPreferences(Context ctx, SharedPrefTAG TAG, Type type) {

		SharedPreferences sharedPrefs;
		String STR_TAG = "TAG";

		switch (TAG) {
			case BANNED_APP_LIST:
				STR_TAG = "H3G_BANNED_APP_LIST";
				break;
			default:
				break;
		}

		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		Gson gson = new Gson();
		String json = sharedPrefs.getString(STR_TAG, null);

		ArrayList<String> list = gson.fromJson(json, type);

		if (list == null) {

			list = new ArrayList<>();
			saveSharedPreferences(ctx, list, TAG);

		}

		return (list);

	}

    public static Type fastType(H3G_Type TYPE) {

        switch (TYPE) {

            case STRING_ARRAY_LIST:
                // The anonymous TypeToken subclass keeps the generic argument String, which
                // erasure would otherwise drop, so Gson builds String elements.
                return (new TypeToken<ArrayList<String>>() {
                }).getType();

        }
        // Reached for any constant without a case above.
        return (null);

    }

	/**
	 * Receives the result of freeStorageAndNotify; the empty body means success or failure is
	 * ignored.
	 */
	public static class CachePackageDataObserver extends android.content.pm.IPackageDataObserver.Stub {
		public void onRemoveCompleted (String packageName, boolean succeeded){

		}
	}

	/**
	 * Any failure along the way, such as a missing method or a refused call, is caught and
	 * printed, so the caller gets no indication of whether caches were cleared.
	 */
	public static void clearCache(Context context) {
		PackageManager mPM = context.getPackageManager();
		// The parameter types must match the hidden method's signature (long,
		// IPackageDataObserver) exactly, or getMethod throws.
		Class[] classes = new Class[]{long.class, IPackageDataObserver.class};
		Long cacheSize = Long.MAX_VALUE;
		CachePackageDataObserver pDataObserver = new CachePackageDataObserver();
		try {
			// Hidden API: asking for more free space than available clears the app caches
			Method clearCache = mPM.getClass().getMethod("freeStorageAndNotify", classes);
			clearCache.invoke(mPM, cacheSize, pDataObserver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when pid is 0 or negative; for any positive pid it returns true, even if
	 * nothing was actually stopped, since Process.killProcess reports no result.
	 */
	public static boolean killProcess(Context context, int pid, String pkg) {

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		boolean killed = false;

		if (pid > 0) {
			// Killing this app's own pid ends the current process.
			if (pid == android.os.Process.myPid()) {
				System.out.println("Killing own process");
				android.os.Process.killProcess(pid);
				killed = true;
			} else {
				Method method = null;

                try {
                    // killBackgroundProcesses is tried first, and restartPackage is looked up only
                    // when it is absent; if neither exists the pid is still killed below.
                    method = manager.getClass().getMethod("killBackgroundProcesses", String.class);
                } catch (NoSuchMethodException e) {
                    try {
                        method = manager.getClass().getMethod("restartPackage", String.class);
                    } catch (NoSuchMethodException ee) {
                        ee.printStackTrace();
                    }
                }

				if (method != null) {
					try {
						method.invoke(manager, pkg);
						System.out.println("kill method  " + method.getName() + " invoked " + pkg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not the package-level call succeeded.
				android.os.Process.killProcess(pid);
                killed = true;
			}
		}

		return killed;

	}

	/**
	 * Uses powers of 1024 with one optional decimal and locale-dependent separators. For 1536 the
	 * group count is (int)(log10 1536 / log10 1024) = (int)1.058 = 1, giving 1536/1024 = "1.5 kB";
	 * for 1 it is 0, giving "1 byte".
	 */
	public static String formatFileSize(float size) {

		String hrSize;

		if (size <= 0)
			hrSize = "0 byte";
		else {

			final String[] units = new String[] { "byte", "kB", "MB", "GB", "TB" };
			int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
			hrSize = new DecimalFormat("#,##0.#").format( size / Math.pow(1024, digitGroups) ) + " " + units[digitGroups];

		}

		return hrSize;

	}

	/**
	 * Walks every address of every network interface and appends "Server running at : " plus the
	 * address for each site-local one (for IPv4 the 10.x, 172.16–31.x and 192.168.x ranges), with
	 * no separator between several matches. Returns "" when none match, or an error text when
	 * enumeration fails.
	 */
	public static String getIpAddress() {

		String ip = "";

		try {
			Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
			while (enumNetworkInterfaces.hasMoreElements()) {
				NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
				Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
				while (enumInetAddress.hasMoreElements()) {
					InetAddress inetAddress = enumInetAddress.nextElement();

					if (inetAddress.isSiteLocalAddress()) {
						ip += "Server running at : " + inetAddress.getHostAddress();
					}

				}

			}

		} catch (SocketException e) {
			e.printStackTrace();
			ip += "Something Wrong! " + e.toString() + "\n";
		}

		return ip;

	}

    /**
     * A null file does nothing. Any exception while reading the file or building the intent also
     * returns silently.
     */
    public static void openFile(FileInfo file, Context context) {

        if (file != null) {

            Intent fileIntent = new Intent(Intent.ACTION_VIEW);

            try {

                FileInputStream fileInputStream = new FileInputStream(file.getPath());
                // Content sniffing from the file's first bytes is tried first; a null result falls
                // back to guessing from the file name's extension.
                String mimeType = URLConnection.guessContentTypeFromStream(fileInputStream);
                fileInputStream.close();

                if (mimeType == null) {
                    mimeType = URLConnection.guessContentTypeFromName(file.getFullName());
                }

                File myFile = new File(file.getPath());
                fileIntent.setDataAndType(Uri.fromFile(myFile), mimeType);

            } catch (Exception ee) {
                return;
            }

            String title = context.getResources().getString(R.string.title_apri_file);

            Intent chooser = Intent.createChooser(fileIntent, title);

            // The check uses the plain intent because the chooser itself always resolves; when no
            // app handles the type nothing is launched and nothing is shown to the user.
            if (fileIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooser);
            }

        }

    }

    /**
     * Returns a new list with an ad placeholder before the items at positions 0, 9, 18 and so on.
     * For 20 apps, ads go before the 1st, 10th and 19th, giving 23 rows. An empty input gives an
     * empty list with no ad.
     */
    public static ArrayList<AppInfo> addAdsRowsToTheList(ArrayList<AppInfo> appInfos) {

        ArrayList<AppInfo> list = new ArrayList<>();
        AppInfo appInfo;

        int counter = 0;

        for (AppInfo temp : appInfos) {

            // An ad row before every 9 entries
            if (counter % 9 == 0) {

                appInfo = new AppInfo();
                // Item type AD_MOB marks the row as an ad placeholder with no app data.
                appInfo.setItemType(ItemType.AD_MOB);

                list.add(appInfo);

            }

            list.add(temp);
            counter++;

        }

        return (list);

    }

    // ADS ++++++++++++++++++++++++++

    public static PublisherAdRequest makeAdRequest(final Context ctx) {

        // A request with no targeting or test-device options.
        return new PublisherAdRequest.Builder()
                .build();
    }

    /**
     * Fills every slot of the passed array in place and returns the same array. Each banner starts
     * loading at once with one shared request, and all get the id R.id.ad, which is what
     * manageAdInLayout looks for.
     */
    public static PublisherAdView[] fillInAdsList(final Context ctx, PublisherAdView[] mAdViews, int stringRes){

        PublisherAdRequest adRequest = makeAdRequest(ctx);

        for(int i=0; i<mAdViews.length; i++) {

            mAdViews[i] = new PublisherAdView(ctx);
            mAdViews[i].setAdUnitId(ctx.getString(stringRes));
            mAdViews[i].setAdSizes(AdSize.BANNER);
            // RecyclerView layout params, full width and as tall as the banner.
            mAdViews[i].setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            mAdViews[i].loadAd(adRequest);
            mAdViews[i].setId(R.id.ad);

        }

        return (mAdViews);

    }

    public static void manageAdInLayout(final LinearLayout layout, PublisherAdView[] adViews) {

        // A view with id R.id.ad already inside the layout means an ad was placed there before, so
        // nothing is added.
        if(layout.findViewById(R.id.ad) == null) {

            for(PublisherAdView av : adViews){

                // A view can have only one parent, so banners already placed elsewhere are
                // skipped. Only the first free one is added, and when every banner has a parent
                // the layout stays without an ad.
                if(av.getParent() == null) {

                    layout.addView(av);
                    av.setAdListener(new AdListener() {

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToLoad(int i) {
                            super.onAdFailedToLoad(i);
                        }

                        @Override
                        public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            ViewGroup.LayoutParams params;

                            try {
                                // Once a banner loads, the container is switched to wrap-content
                                // height so it resizes to fit it; any error here is swallowed.
                                params = layout.getLayoutParams();
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                layout.setLayoutParams(params);
                            } catch (Exception e) {
                                e.getMessage();
                                Log.d("", "");
                            }

                        }

                    });
                    break;

                }
            }

        }

    }

    /**
     * Returns 32 lowercase hex characters, or "" when MD5 is unavailable. The string's bytes use
     * the platform default charset, so the same text can hash differently where that default
     * differs.
     */
    public static final String md5(final String s) {

        final String MD5 = "MD5";

        try {

            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {

                // Masking with 0xFF stops sign extension: byte -1 becomes "ff", not "ffffffff". A
                // one-digit result such as "a" is padded to "0a" below.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;

                hexString.append(h);

            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return ("");

    }

    /**
     * The value is cached in a static field on the application class. A length of 32 means it was
     * already computed, since md5 output is 32 hex characters; otherwise the uppercase md5 of the
     * device's ANDROID_ID is computed and stored.
     */
    public static String getAdMobDeviceIdForTesting(Context ctx) {

        String ret = "";

        if( H3GApplication.AD_MOB_TEST_DEVICE_ID.length() == 32 ){

            ret = H3GApplication.AD_MOB_TEST_DEVICE_ID;

        }else {

            String android_id = Settings.Secure.getString(ctx.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            H3GApplication.AD_MOB_TEST_DEVICE_ID = md5( android_id ).toUpperCase();

            ret = H3GApplication.AD_MOB_TEST_DEVICE_ID;

        }

        return (ret);

    }

    /**
     * Builds the notification but does not post it; the caller does that.
     */
    public static Notification makeBattaryNotification(Context ctx, Class<?> cls, int batteryLevel) {

        Notification notification;
        // The small icon is found by name: level 57 looks up mipmap "batteria_57". getIdentifier
        // returns 0 when no such resource exists.
        int mipmap_id = ctx.getResources().getIdentifier("batteria_" + batteryLevel, "mipmap", "it.h3g.myphone");

        PendingIntent pi = PendingIntent.getActivity(ctx, 0, new Intent(ctx, cls), 0);

        notification = new NotificationCompat.Builder(ctx)
                .setSmallIcon( mipmap_id )
                .setLargeIcon(BitmapFactory.decodeResource( ctx.getResources(), R.mipmap.battery_ntf_img_50))
                .setColor( ctx.getResources().getColor(R.color.stato_batteria) )
                .setContentTitle( String.valueOf(batteryLevel) + "%")
                .setContentIntent(pi)
                .setAutoCancel( false )
                .build();

        Intent in = new Intent();
        in.putExtra("sd",true);
        in.setClass(ctx,MainActivity.class);
        // This replaces the content intent set on the builder, so a tap opens MainActivity with
        // extra "sd" set to true, not cls. FLAG_ONE_SHOT lets this pending intent be used only
        // once.
        PendingIntent pIntent = PendingIntent.getActivity(ctx, 0, in, PendingIntent.FLAG_ONE_SHOT);

        notification.contentIntent = pIntent;

        return( notification );

    }

	public static void shareFiles(Context context, ArrayList<FileInfo> files) {

		ArrayList<Uri> uris = new ArrayList<>();
		File file;

		for(FileInfo f : files){

			file = new File(f.getPath());
			uris.add( Uri.fromFile( file ) );

		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		sendIntent.setType("*/*");
		context.startActivity(Intent.createChooser( sendIntent, context.getString( R.string.title_condividi )));

	}

	/**
	 * Delegates to FileUtility.
	 */
	public static void deleteFiles(ArrayList<FileInfo> files) {

        FileUtility.deleteFiles(files);

    }


    /**
     * Both Wi-Fi messages go through sendNotification, so each replaces whatever notification is
     * currently shown under the same id.
     */
    public static void sendNotificationWifiEnabled(Context context){

        sendNotification(context, R.string.nome_app, R.string.wifi_enabled);

    }

    public static void sendNotificationWifiDisabled(Context context){

        sendNotification(context, R.string.nome_app, R.string.wifi_disabled);

    }

    /**
     * Tapping opens MainActivity. The notification is not auto-cancel, so it stays after the tap.
     */
    public static void sendNotification(Context context, int titleRes, int messageRes){

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(titleRes))
                        .setContentText(context.getResources().getString(messageRes));

        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(context, MainActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context,
                0,
                resultIntent,
                0);
        builder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Both sendNotification overloads post under id 0, so a new one replaces the previous one
        // instead of adding another.
        mNotificationManager.notify(0, builder.build());

    }

    /**
     * Same as the overload above, but the tap runs the caller's pending intent.
     */
    public static void sendNotification(Context context, int titleRes, int messageRes, PendingIntent pendingIntent){

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(context.getResources().getString(titleRes))
                        .setContentText(context.getResources().getString(messageRes));

        builder.setContentIntent(pendingIntent);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, builder.build());

    }

    // BATTERY ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    public static int[] splitToComponentTimes(BigDecimal totalSeconds) {

        // Splits a count of seconds into {hours, minutes, seconds}. 3725 gives 1 hour (125 left),
        // 2 minutes (5 left) and 5 seconds, so {1, 2, 5}. longValue drops any fractional seconds.
        int remaining, hours, mins, secs;

        remaining = (int) totalSeconds.longValue();

        hours = remaining / 3600;
        remaining -= hours * 3600;

        mins = remaining / 60;
        remaining -= mins * 60;

        secs = remaining;

        int[] ints = {hours, mins, secs};

        return ints;

    }

    public static String stringWithRemainingMinutes(int minutes){

        String ret = "-";

        int hours, remainingMinutes;

        try {

            // Integer division already truncates, so the floor has no further effect. For 135
            // minutes, hours is 2 and remainingMinutes is 15.
            hours = (int) Math.floor(minutes / 60);
            remainingMinutes = minutes - (hours * 60);

            // Italian plural "ore" is used for more than one hour and singular "ora" for exactly
            // one: 135 gives "02 ore 15 min", 75 gives "01 ora 15 min", and 45 gives "45 min". Any
            // exception leaves the "-" placeholder.
            if (hours > 1) {
                ret = String.format(Locale.ITALY, "%02d ore %02d min", hours, remainingMinutes);
            } else if (hours == 1) {
                ret = String.format(Locale.ITALY, "%02d ora %02d min", hours, remainingMinutes);
            } else {
                ret = String.format(Locale.ITALY, "%02d min", remainingMinutes);
            }

        }
        catch (Exception e){}

        return(ret);

    }

    public static boolean isMailValid(String mail) {

        // The whole string must match the platform's email pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();

    }

    // UTILITY ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++

    private static long mLastGetBackuppableApplications = 0;

    /**
     * Zeroing the stamp makes any running background pass see a mismatch at its next app and stop
     * before calling completionBlock; the cached manifest values are kept.
     */
    public static void invalidateGetBackuppableApplications(){

        mLastGetBackuppableApplications = 0;

    }

    /**
     * The current time becomes this request's stamp, and a later call overwrites it, which stops
     * older passes. Installed apps are fetched and filtered, cached values are applied, and
     * cachedBlock receives the whole list. Only when applicationBlock is non-null does a
     * background pass run: it checks each remaining app, hands it to applicationBlock on the main
     * thread, then calls completionBlock from the background thread.
     */
    public static void getInstalledApplicationsForBackup(final Context context,
                                                         final Utility.ObjectListBlock cachedBlock,
                                                         final Utility.ObjectBlock applicationBlock,
                                                         final Utility.ObjectListBlock completionBlock) {

        final long currentGetBackuppableApplications = System.currentTimeMillis();

        mLastGetBackuppableApplications = currentGetBackuppableApplications;

        // Created only once, since it also serves as the lock.
        if (mCachedBackuppableApplications == null) {
            mCachedBackuppableApplications = new ArrayList<>();
        }

        AppUtility.getInstalledApplications(context, new AppUtility.GetListener(){

            @Override
            public void onComplete(ArrayList<AppInfo> applications) {

                final ArrayList<AppInfo> filteredApplications = AppUtility.filterSystemApplications(applications);

                // Apps already in the cache are marked as checked here, before cachedBlock runs.
                // The background pass below then skips them, so only unseen packages are parsed
                // and added to the cache. A pass of an earlier request may still be adding to the
                // cache, so both hold its lock.
                synchronized (mCachedBackuppableApplications) {
                    for(AppInfo application : filteredApplications){
                        for(AppInfo cachedApplication : mCachedBackuppableApplications){
                            if(application.getPackageName().equals(cachedApplication.getPackageName())){

                                boolean allowsBackup = cachedApplication.allowsBackup();
                                int minSdkVersion = cachedApplication.minSdkVersion();

                                application.forceManifestCheck(allowsBackup, minSdkVersion);
                                break;
                            }
                        }
                    }
                }

                // At this point apps found in the cache already carry their manifest values; the
                // others are filled in by the background pass.
                if(cachedBlock != null){
                    cachedBlock.block(filteredApplications);
                }

                // Without applicationBlock there is no background pass, so completionBlock is
                // never called either.
                if(applicationBlock != null) {
                    performBlockOnBackgroundThread(new Utility.Block() {

                        @Override
                        public void block() {
                            for (final AppInfo application : filteredApplications) {
                                // A newer request has started: abandon this one
                                if (currentGetBackuppableApplications != mLastGetBackuppableApplications) {
                                    // Returning here also skips completionBlock for the abandoned
                                    // request.
                                    return;
                                }
                                if (!application.manifestChecked()) {

                                    // This runs on the background thread; the values read right
                                    // after it are the ones that get cached.
                                    application.checkManifestIfNeeded();

                                    boolean allowsBackup = application.allowsBackup();
                                    int minSdkVersion = application.minSdkVersion();

                                    // The cache holds a slim copy with only the package name and
                                    // the two values that the matching step reads, not the object
                                    // handed to callers.
                                    AppInfo cachedApplication = new AppInfo();
                                    cachedApplication.setPackageName(application.getPackageName());
                                    cachedApplication.forceManifestCheck(allowsBackup, minSdkVersion);
                                    synchronized (mCachedBackuppableApplications) {
                                        mCachedBackuppableApplications.add(cachedApplication);
                                    }

                                    // Per-app callbacks are posted to the main thread, while
                                    // completionBlock below is called directly on the background
                                    // thread, so it may run before some of these posted callbacks
                                    // have run.
                                    performBlockOnMainThread(new Block() {

                                        @Override
                                        public void block() {
                                            applicationBlock.block(application);
                                        }

                                    });
                                }
                            }

                            if (completionBlock != null) {
                                completionBlock.block(filteredApplications);
                            }

                        }

                    });
                }
            }
        });
    }

    /**
     * In the backup listing this receives one AppInfo at a time.
     */
    public interface ObjectBlock {
        public void block(Object object);
    }

    /**
     * In the backup listing this receives the filtered AppInfo list.
     */
    public interface ObjectListBlock {
        public void block(ArrayList<?> objects);
    }

    public interface Block {
        public void block();
    }

    /**
     * A null block is ignored, and an exception from the block is printed rather than passed on.
     */
    public static void performBlockOnMainThread(final Block block){
        AsyncJob.OnMainThreadJob mainThreadJob = new AsyncJob.OnMainThreadJob() {

            @Override
            public void doInUIThread() {
                if(block != null) {
                    try {
                        block.block();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        AsyncJob.doOnMainThread(mainThreadJob);
    }

    /**
     * Same handling as the main-thread version, but on an AsyncJob background thread.
     */
    public static void performBlockOnBackgroundThread(final Block block){
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {

            @Override
            public void doOnBackground() {
                if(block != null) {
                    try {
                        block.block();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Holds a background thread for delay milliseconds, then posts block to the main thread. An
     * interrupted sleep, or a negative delay that makes Thread.sleep throw, is caught by sleep and
     * the block runs early.
     */
    public static void performBlockAfterDelay(final long delay, final Block block){
        performBlockOnBackgroundThread(new Block() {

            @Override
            public void block() {
                sleep(delay);
                performBlockOnMainThread(block);
            }
        });
    }

    /**
     * Exceptions are printed and swallowed; an interruption ends the wait early and returns
     * normally.
     */
    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
