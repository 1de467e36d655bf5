package it.h3g.myphone.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import it.h3g.myphone.Utility;
import it.h3g.myphone.utils.AndroidAppProcessLoader;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Once, TIMER_DELAY milliseconds after creation, this service loads the running processes,
 * kills those belonging to banned apps and then stops itself
 */
public class ManageAppsStartupService extends Service implements AndroidAppProcessLoader.Listener {
	/** package names of the banned apps */
	private ArrayList<String> bunnedApps;
	private static final int PROCESS_LOADER_REQUEST_CODE = 123;
	private static final int TIMER_DELAY = 40000;
	private Timer timer;
	private KillerTask killerTask;

	public ManageAppsStartupService() {
		super();
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Read the list of banned apps only once
		bunnedApps = Utility.readSharedPreferences(this, Utility.SharedPrefTAG.BANNED_APP_LIST, Utility.fastType(Utility.H3G_Type.STRING_ARRAY_LIST));
		timer = new Timer();
		// One-shot: a single process load 40 s after creation, not repeated.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new AndroidAppProcessLoader(ManageAppsStartupService.this, ManageAppsStartupService.this, PROCESS_LOADER_REQUEST_CODE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}, TIMER_DELAY);
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public void onComplete(List<AndroidAppProcess> processes, int requestCode) {
        if (killerTask != null) return;     // only one killer task at a time
        killerTask = new KillerTask();
        killerTask.execute(processes);
	}

	/**
     * Kills the running processes of the banned apps, then stops the service
     */
    private class KillerTask extends AsyncTask<List<AndroidAppProcess>, Void, Void> {
        @Override
        protected Void doInBackground(List<AndroidAppProcess>... params) {
            if (params != null && params.length > 0) {
                for (AndroidAppProcess process : params[0]) {
                    // Exact package-name match. Each process of a banned package is killed
                    // separately.
                    int index = bunnedApps.indexOf(process.getPackageName());
                    if (index != -1) {
                        String packageName = bunnedApps.get(index);
                        Utility.killProcess(ManageAppsStartupService.this, process.pid, packageName);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            killerTask = null;
            // The service ends after one pass and must be started again for another.
            stopSelf();
        }
    }
}
