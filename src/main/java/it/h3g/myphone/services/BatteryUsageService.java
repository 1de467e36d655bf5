package it.h3g.myphone.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import it.h3g.myphone.realm.OfflineStat;
import it.h3g.myphone.realm.RealmAndroidProcess;
import it.h3g.myphone.realm.RealmBattery;
import it.h3g.myphone.realm.RealmBatteryStat;
import it.h3g.myphone.realm.RealmProcessStats;
import it.h3g.myphone.utils.AndroidAppProcessLoader;
import it.h3g.myphone.utils.AppProcessUtils;
import com.jaredrummler.android.processes.models.AndroidAppProcess;
import com.jaredrummler.android.processes.models.Stat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stores the process list with cpu utilisation from /proc/stat, once every PERIOD milliseconds, after DELAY
 * milliseconds, into an object with cpu stats including the average since it was first recorded
 *
 * A second stat, cpu_p_avg_24h, is provided for 24h average; records older than 24h are removed
 * whenever the battery reports 100% while charging
 *
 * While discharging, the remaining battery time is estimated at every battery level drop and saved
 * into Realm; once charging starts, the battery stats are reset after PERIOD milliseconds
 */
public class BatteryUsageService extends Service implements AndroidAppProcessLoader.Listener {

	/**********************************************************************************************
	 * BUInterface
	 **********************************************************************************************/
	/**
	 * BUInterface is the interface used to provide to the delegate requesting the usage information that
	 * are available from the battery usage service, either remaining time or cpu usage updates
	 */
	public interface BUInterface {
		public void cpuUsageUpdated();
		public void didUpdateRemainingTime(float minutesLeft);
	}
	/**********************************************************************************************
	 * FIELDS
	 **********************************************************************************************/
	/** delegates notified about cpu usage and remaining battery time updates */
	private static List<BUInterface> delegates = new ArrayList<>();
	/** state to determine if the service is running */
	public static boolean isRunning = false;
	/** the remaining minutes, so we have a global truth for anyone requiring this information */
	public static int batteryMinutesRemaining = -1;

	/** initial delay before the first launch of the task retrieving cpu usage information */
	private static final int DELAY = 1000;
	/** time interval at which to launch the task for retrieving cpu usage information */
	private static final int PERIOD = 300000;
	private static final int MILLISECONDS_IN_MINUTE = 60000;
	private static final int MILLISECONDS_IN_24H = 86400000;

	private Timer timer = new Timer();
	private BatteryRemainingTimeTask batteryRemainingTimeTask;
	private CPUUsageTask cpuUsageTask;
	/**
	 * Sentinel above any level on a 0–100 scale, so the first discharging broadcast always counts
	 * as a drop and starts an estimate. The stats reset puts it back to this value.
	 */
	private int lastBatteryLevel = 111;
	private Timer resetBatteryStatsTimer;
	private static final int PROCESS_LOADER_REQUEST_CODE = 3;
	
	/**********************************************************************************************
	 * STATIC UTILITY METHODS
	 **********************************************************************************************/
	/**
	 * @param ctx context from where you would like to start this service
	 */
	public static void startService(Context ctx) {
		if (!isRunning) {
			ctx.startService(new Intent(ctx, BatteryUsageService.class));
		}
	}

	/**
	 * @param ctx context from where you would like to stop this service
	 */
	public static void stopService(Context ctx) {
		if (isRunning) {
			ctx.stopService(new Intent(ctx, BatteryUsageService.class));
		}
	}

	/**
	 * @param delegate the delegate that should receive the periodic updates
	 */
	public static void addDelegate(BUInterface delegate) {
		// A delegate is stored at most once, so it gets each update once. Registering twice needs
		// only one removeDelegate.
		if (delegates.indexOf(delegate) == -1) delegates.add(delegate);
	}

	/**
	 * @param delegate the delegate that should no longer receive the periodic updates
	 */
	public static void removeDelegate(BUInterface delegate) {
		if (delegates.indexOf(delegate) != -1) delegates.remove(delegate);
	}

	/**********************************************************************************************
	 * METHODS
	 **********************************************************************************************/

	/**
	 * Intentionally empty: no Realm initialisation is done by this service
	 */
	private void initRealm() {
	}

	/**********************************************************************************************
	 * SERVICE INTERFACE
	 **********************************************************************************************/

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Set before anything else so that startService and stopService see the running state and
		// do not start a second instance.
		isRunning = true;
		super.onCreate();

		initRealm();

		// register battery changed broadcast receiver
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// The first process load runs after DELAY (1 s), then every PERIOD (300000 ms, 5 minutes).
		// Each run starts a loader whose result arrives in onComplete.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				new AndroidAppProcessLoader(BatteryUsageService.this, BatteryUsageService.this, PROCESS_LOADER_REQUEST_CODE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}, DELAY, PERIOD);
	}

	@Override
	public void onDestroy() {
		// Cancelled so no loader starts after the service is gone. A cancelled Timer cannot be
		// scheduled again, so it is dropped.
		timer.cancel();
		timer = null;

		isRunning = false;

		// unregisterReceiver throws if the receiver is not registered. Any failure is only logged,
		// so destruction still completes.
		try {
			// unregister battery changed broadcast receiver
			unregisterReceiver(mBatInfoReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

	/**********************************************************************************************
	 * BROADCAST RECEIVER
	 **********************************************************************************************/

	/**
	 * Starts the battery time remaining task once the battery level drops
	 * and schedules a reset of the battery stats once charging has started
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// A missing status extra gives -1 and is treated as not charging. A missing level
			// gives 0.
			final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// FULL counts as charging, so a full device that is still plugged in also schedules
			// the reset.
			final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
					status == BatteryManager.BATTERY_STATUS_FULL;
			final int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

			if (!isCharging) {
				// Unplugging cancels a pending reset. A plug-in shorter than PERIOD therefore
				// keeps the collected stats.
				cancelTimer(resetBatteryStatsTimer);
				resetBatteryStatsTimer = null;
				// Only one estimate runs at a time, and only on a drop below the level the last
				// task recorded. Repeated broadcasts at the same level do nothing.
				if (lastBatteryLevel > batteryLevel && batteryRemainingTimeTask == null) {
					batteryRemainingTimeTask = new BatteryRemainingTimeTask(batteryLevel);
					batteryRemainingTimeTask.execute();
				}
			} else {
				// The reset is scheduled only if none is pending. Further charging broadcasts do
				// not push it later.
				scheduleResetBatteryTimer(PERIOD); // now we schedule a reset battery stats in 5 mins
				if (batteryLevel == 100) {
					// Records older than 24h are removed only while charging at exactly 100%.
					removeOldCPUStats();		// background task in any case, no need to care
				}
			}

		}
	};

	private void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
		}
	}
	
	/**
	 * Clears the battery stats once, after delay milliseconds.
	 */
	private void scheduleResetBatteryTimer(int delay) {
		if (resetBatteryStatsTimer == null) {
			resetBatteryStatsTimer = new Timer();
			resetBatteryStatsTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// -1 tells readers that the remaining time is unknown. Clearing the stats
					// makes the next discharge start a new series.
					BatteryUsageService.batteryMinutesRemaining = -1;
					final RealmConfiguration realmConfig = new RealmConfiguration.Builder(BatteryUsageService.this).build();
					final Realm realm = Realm.getInstance(realmConfig);
					realm.beginTransaction();
					final RealmBattery realmBattery = realm.where(RealmBattery.class).findFirst();
					if (realmBattery != null) {
						realmBattery.setAvgMinutes(-1);
						realmBattery.getRealmBatteryStats().clear();
					}
					realm.commitTransaction();
					lastBatteryLevel = 111;
					// The field keeps the cancelled timer. No new reset is scheduled until a
					// discharging broadcast sets it to null.
					cancelTimer(resetBatteryStatsTimer);
					realm.close();
				}
			}, delay);
		}
	}

	/**********************************************************************************************
	 * AndroidAppProcessLoader.Listener
	 **********************************************************************************************/

	@Override
	public void onComplete(List<AndroidAppProcess> processes, int requestCode) {
		// Results for other request codes are ignored. A result that arrives while a CPU task is
		// still running is dropped rather than queued.
		if (PROCESS_LOADER_REQUEST_CODE == requestCode && cpuUsageTask == null) {
			cpuUsageTask = new CPUUsageTask();
			cpuUsageTask.execute(processes);
		}
	}

	private void retrieveCPUUsage(List<AndroidAppProcess> processes) {
		File proc = new File("/proc/stat");

		RealmConfiguration realmConfig = new RealmConfiguration.Builder(this).build();
		Realm realm = Realm.getInstance(realmConfig);

		for (final AndroidAppProcess p : processes) {
			try {
				// The first line of /proc/stat is the aggregate cpu line. It is read again for
				// each process, so each sample uses current totals.
				BufferedReader reader = new BufferedReader(new FileReader(proc));
				String[] cpu = reader.readLine().split(" ");
				reader.close();

				// CPU information will be found here
				final Stat proc_stat = p.stat();
				// Because of the double space after "cpu", the single-space split leaves an empty
				// token at index 1, so index 5 holds the idle ticks. The idle ticks are shared
				// evenly across processes with integer division. Example: utime+stime = 50, idle =
				// 9000, 30 processes gives 100*50/(50+300) ≈ 14.3%.
				final float cpu_percentage = (100.0f * (proc_stat.utime() + proc_stat.stime())) / (proc_stat.utime() + proc_stat.stime() + Integer.parseInt(cpu[5]) / processes.size());
				final long rx_bytes = TrafficStats.getUidRxBytes(p.status().getUid());
				// The flag is true only when the uid's received bytes are supported.
				final boolean is_rx_bytes_supported = rx_bytes != TrafficStats.UNSUPPORTED;

				long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
				// starttime is in clock ticks since boot. The factor 10 assumes 100 ticks per
				// second. Example: 5000 ticks is 50000 ms after boot.
				final long startTime = bootTime + 10 * proc_stat.starttime();

				// Each process is written in its own transaction. An exception for one process is
				// caught below, so the loop goes on with the rest.
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm r) {
						RealmAndroidProcess realmAndroidProcess = r.where(RealmAndroidProcess.class)
								.equalTo("packageName", p.name)
								.findFirst();
						RealmProcessStats realmProcessStats = new RealmProcessStats();
						realmProcessStats.setStartTime(startTime);
						realmProcessStats.setSavedAt(System.currentTimeMillis());
						realmProcessStats.setCpu_percentage(cpu_percentage);
						realmProcessStats.setRx_bytes( rx_bytes );

						if (realmAndroidProcess != null) {
							final RealmList<RealmProcessStats> stats = realmAndroidProcess.getRealmProcessStates();
							// keep only the most recent stat before adding the new one
							if (stats.size() > 1) {
								// After the append in updateProcess the list holds at most two
								// entries. Example: [10, 20, 30] becomes [30], then adding 40
								// gives a total average of 35.
								final RealmProcessStats lastStat = stats.get(stats.size() - 1);
                                stats.clear();
                                stats.add(lastStat);
							}
							updateProcess(realmAndroidProcess, AppProcessUtils.getName(BatteryUsageService.this, p), p.name, is_rx_bytes_supported, realmProcessStats);
						// if the process is not there add it
						} else {
							// The list must exist before updateProcess appends to it. copyToRealm
							// then stores the new process together with its first stat.
							realmAndroidProcess = new RealmAndroidProcess();
							realmAndroidProcess.setRealmProcessStates(new RealmList<RealmProcessStats>());
							updateProcess(realmAndroidProcess, AppProcessUtils.getName(BatteryUsageService.this, p), p.name, is_rx_bytes_supported, realmProcessStats);
							r.copyToRealm(realmAndroidProcess);
						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		realm.close();
	}

	/**
	 * Mean over every stored stat. An empty list gives 0 instead of dividing by zero.
	 */
	private float cpuAvg(RealmList<RealmProcessStats> realmProcessStates) {
		float cpu_p_sum = 0;
		for (RealmProcessStats stats : realmProcessStates) {
			cpu_p_sum += stats.getCpu_percentage();
		}
		return realmProcessStates.size() > 0 ? cpu_p_sum/realmProcessStates.size() : 0.0f;
	}

	/**
	 * Mean over the stats saved within 24h. Example: 20 (recent) and 40 (30h old) gives 20/1 = 20.
	 */
	private float cpuAvg24h(RealmList<RealmProcessStats> realmProcessStates) {
		float cpu_p_sum = 0;
		int recent = 0;
		long now = System.currentTimeMillis();

		for (RealmProcessStats stats : realmProcessStates) {
			if (now - stats.getSavedAt() < MILLISECONDS_IN_24H) {
				cpu_p_sum += stats.getCpu_percentage();
				recent++;
			}
		}
		return recent > 0 ? cpu_p_sum/recent : 0.0f;
	}

	/**
	 * Deletes every process stat saved more than 24h ago, in an asynchronous transaction.
	 */
	private void removeOldCPUStats() {

		RealmConfiguration realmConfig = new RealmConfiguration.Builder(this).build();
		Realm realm = Realm.getInstance(realmConfig);
		realm.executeTransactionAsync(new Realm.Transaction() {
										  @Override
										  public void execute(Realm realm) {
											  long now = System.currentTimeMillis();
											  RealmQuery<RealmProcessStats> query = realm.where(RealmProcessStats.class)
													  .lessThan("savedAt", now - MILLISECONDS_IN_24H);

											  RealmResults<RealmProcessStats> results = query.findAll();
											  results.deleteAllFromRealm();
										  }
									  });
		realm.close();
	}

	/**
	 * Appends the new stat first, so both averages include it. The process must already have a
	 * stats list.
	 */
	private void updateProcess(RealmAndroidProcess realmProcess, String name, String packageName, boolean is_rx_bytes_supported, RealmProcessStats stats) {
		realmProcess.setName(name);
		realmProcess.setPackageName(packageName);
		realmProcess.setIs_rx_bytes_supported(is_rx_bytes_supported);
		realmProcess.getRealmProcessStates().add(stats);
		realmProcess.setCpu_p_avg_total(cpuAvg(realmProcess.getRealmProcessStates()));
		realmProcess.setCpu_p_avg_24h(cpuAvg24h(realmProcess.getRealmProcessStates()));
	}

	/**********************************************************************************************
	 * THREADS
	 **********************************************************************************************/
	/**
	 * The task storing the cpu usage of the given processes into Realm
	 *
	 * Once it finishes it will notify delegates with cpuUsageUpdated
	 */
	private class CPUUsageTask extends AsyncTask<List<AndroidAppProcess>, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(List<AndroidAppProcess>... params) {
			if (params != null && params.length > 0) {
				retrieveCPUUsage(params[0]);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Cleared on the main thread so the next loader result can start a new task. Delegates
			// are also called on the main thread.
			cpuUsageTask = null;

			for(BUInterface d : delegates) {
				d.cpuUsageUpdated();
			}
			super.onPostExecute(aVoid);
		}
	}

	/**
	 * The task looking for remaining battery time
	 * It calculates the remaining time by comparing the current timestamp with the timestamp of the
	 * last battery record.
	 *
	 * Once it finishes it will notify delegates with didUpdateRemainingTime
	 */
	private class BatteryRemainingTimeTask extends AsyncTask<Void, Void, Integer> {
		private int batteryLevel;

		public BatteryRemainingTimeTask(int batteryLevel) {
			this.batteryLevel = batteryLevel;
		}

		@Override
		protected Integer doInBackground(Void... params) {
			final RealmConfiguration realmConfig = new RealmConfiguration.Builder(BatteryUsageService.this).build();
			final Realm realm = Realm.getInstance(realmConfig);
			realm.beginTransaction();
			RealmBattery realmBattery = realm.where(RealmBattery.class).findFirst();
			RealmBatteryStat batteryStat = realm.createObject(RealmBatteryStat.class);
			// Recording the level here means the receiver starts another task only after a further
			// drop.
			lastBatteryLevel = batteryLevel;
			batteryStat.setBatteryLevel(batteryLevel);
			batteryStat.setMinutesLeft(-1);		// immediately assume for unknown time for now, even we probably know it
			batteryStat.setAtTimeMilliseconds(System.currentTimeMillis());
			// Only the first RealmBattery is ever read, so one is created just when none exists.
			if (realmBattery == null) {
				realmBattery = realm.createObject(RealmBattery.class);
				realm.copyToRealm(realmBattery);
			}
			// Counted before the new stat is appended. The last entry is therefore the previous
			// reading, and the new stat sits at index statsSize.
			int statsSize = realmBattery.getRealmBatteryStats().size();
			if (statsSize > 0) {
				RealmBatteryStat lastStat = realmBattery.getRealmBatteryStats().get(statsSize - 1);
				int minutes = (int)getRemainingTime(lastStat.getAtTimeMilliseconds(), lastStat.getBatteryLevel(), batteryStat.getBatteryLevel());
				batteryStat.setMinutesLeft(minutes);
			}
			realmBattery.getRealmBatteryStats().add(batteryStat);

			// average over the last stats with a known remaining time
			long totalMinutes = 0;
			int discarded = 0;
			// Walks from the new stat back over at most 11 entries and never below index 0.
			// Example: statsSize = 3 visits indices 3, 2, 1, 0.
			for (int i = statsSize; i >= 0 && i >= (statsSize - 10); i--) {
				int minutes = realmBattery.getRealmBatteryStats().get(i).getMinutesLeft();
				if (minutes == -1) {
					discarded++;
				} else {
					totalMinutes += minutes;
				}
			}
			// The divisor is the number of known readings summed in the window, or 1 if there are
			// none. Example: [-1, 60] plus a new 80 gives 140/2 = 70.
			statsSize = Math.min(statsSize, 10) + 1 - discarded;
			int avg_minutes = (int)(totalMinutes / (statsSize > 0 ? statsSize : 1));
			// A fallback per battery level is stored only for a positive average over a divisor
			// above 2.
			if (avg_minutes > 0 && (statsSize > 2)) {
				realmBattery.getOfflineStats().add(new OfflineStat(batteryLevel, avg_minutes));
			}
			realmBattery.setAvgMinutes(avg_minutes);
			realm.commitTransaction();
			batteryMinutesRemaining = avg_minutes;
			realm.close();
			// Returns the adjusted count, not the list size. onPostExecute uses it to decide
			// between the estimate and the fallback.
			return statsSize;
		}

		@Override
		protected void onPostExecute(Integer statsSize) {
			// With no positive estimate or too few stats, the stored fallback for this level is
			// used. At level 100 only the entry for 99 is looked up. If none is found, the
			// computed value stays.
			if (batteryMinutesRemaining < 1 || (statsSize < 2)) {
				RealmConfiguration realmConfig = new RealmConfiguration.Builder(BatteryUsageService.this).build();
				Realm realm = Realm.getInstance(realmConfig);
				OfflineStat offlineStat = realm.where(OfflineStat.class).equalTo("batteryLevel", batteryLevel).findFirst();
				if (batteryLevel == 100) {
					offlineStat = realm.where(OfflineStat.class).equalTo("batteryLevel", 99).findFirst();
				}
				if (offlineStat != null) batteryMinutesRemaining = offlineStat.getMinutesLeft();
				realm.close();
			}

			// Delegates hear nothing when there are too few stats and no positive value.
			if (statsSize > 1 || (batteryMinutesRemaining > 0)) {
				for(BUInterface d : delegates) {
					d.didUpdateRemainingTime(batteryMinutesRemaining);
				}
			}
			// Cleared last so that the receiver can start the next estimate.
			batteryRemainingTimeTask = null;
			super.onPostExecute(statsSize);
		}
	}

	/**********************************************************************************************
	 * UTILITY METHODS
	 **********************************************************************************************/
	/**
	 *  Estimates the remaining minutes from the time taken by the last battery level drop,
	 *  or -1 if no battery was consumed.
	 */
	private long getRemainingTime(long lastTimeBatteryChanged, int batteryLastPercentage,
								  int batteryCurrentPercentage) {
		long currentTime = System.currentTimeMillis();
		long time_rate = currentTime - lastTimeBatteryChanged;
		int consumed = batteryLastPercentage - batteryCurrentPercentage;
		// No drop, or a rise, gives -1, which the averaging treats as unknown.
		if (consumed < 1) return -1;
		// Integer division. Example: 80% to 78% in 10 minutes gives 78/2 = 39, and 39 * 600000 /
		// 60000 = 390 minutes.
		int battery_rate = batteryCurrentPercentage / consumed;
		return (battery_rate * time_rate) / MILLISECONDS_IN_MINUTE;
	}

}
