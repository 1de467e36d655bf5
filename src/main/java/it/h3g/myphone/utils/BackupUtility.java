/*
 * Coordinates device-to-device backup transfer over the local network and restores the newest
 * local backup archive. A lazily created singleton owns a Server, whose socket port is advertised
 * through NSD/DNS-SD, and a Client that is started once a discovered peer's service is resolved;
 * discovery callbacks drop this device's own service and any non-backup service. Restore runs on a
 * background thread: it unzips the latest backup, replays contacts, calendar events, call logs and
 * media into the system, then installs applications one at a time through activity results while
 * the background thread polls backupCompleted until that chain ends. Static fields (activity,
 * applications, lastApplication, backupCompleted) carry state between these steps and are reset at
 * the start of each restore.
 */
package it.h3g.myphone.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.Settings;
import android.os.Environment;
import android.provider.CalendarContract.Events;
import android.provider.CallLog;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import au.com.bytecode.opencsv.CSVReader;

import com.jaredrummler.android.device.DeviceName;
import com.pixplicity.easyprefs.library.Prefs;

import it.h3g.myphone.MainActivity;
import it.h3g.myphone.R;
import it.h3g.myphone.Utility;
import it.h3g.myphone.net.Client;
import it.h3g.myphone.net.Server;
import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.valueobjects.DeviceInfo;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BackupUtility {
	/**
	 * Used both to register and to discover, and discovery callbacks compare found services
	 * against it, so both devices need the same value.
	 */
	public static final String SERVICE_TYPE = "_http._tcp.";
	/**
	 * The trailing space matters: getConnectedDeviceName cuts the name after its first space to
	 * drop this prefix, and discovery keeps only names starting with it.
	 */
	public static final String SERVICE_BACKUP = "NsdServiceBackup ";
	/**
	 * Full service name of the last resolved peer, set by ResolveListener; null until the first
	 * successful resolve.
	 */
	private String connectedDeviceName;
	public static final String TAG = "BackupUtility";
	public static final String APP_NAME = "MyPhone";
	/**
	 * Non-null while this device's service is registered. startListening uses it to avoid
	 * registering twice, and discovery compares peer names against it so the device never lists
	 * itself.
	 */
	private NsdServiceInfo mServiceInfo;
	private RegistrationListener mRegistrationListener;
	private DiscoveryListener mDiscoveryListener;
	private NsdManager mManager;
	private Client mClient;
	private Server mServer;
	private static BackupUtility instance;

	public static boolean backupCanceled = false;

	private BackupUtility(NsdManager manager) {
		mManager = manager;
		mServer = new Server();
		mClient = new Client();
	}

	/**
	 * Later calls ignore the context and return the instance built on the first call.
	 */
	public static BackupUtility getInstance(Context context) {
		if (instance == null) {
			NsdManager manager = (NsdManager) context
					.getSystemService(Context.NSD_SERVICE);
			instance = new BackupUtility(manager);
		}
		return instance;
	}

	public void setServerListener(Server.ServerSocketListener serverSocketListener) {
		if (mServer != null) {
			mServer.setServerSocketListener(serverSocketListener);
		}
	}

	public void setClientListener(Client.ClientSocketListener clientSocketListener) {
		if (mClient != null) {
			mClient.setClientSocketListener(clientSocketListener);
		}
	}

	public Client getClient() {
		return mClient;
	}

	public Server getServer() {
		return mServer;
	}

	/**
	 * The server socket is opened first because its port has to be advertised. The name is prefix
	 * + device name + "|" + ANDROID_ID, e.g. "NsdServiceBackup Pixel 3|abc123", so two phones of
	 * the same model still get distinct names. Client.ctx is dereferenced here and must already be
	 * set.
	 */
	public void startListening() {
		if (mServiceInfo == null) {
			int port = mServer.startServerSocket();
			mRegistrationListener = new RegistrationListener();
			String deviceName = DeviceName.getDeviceName();
			mServiceInfo = new NsdServiceInfo();
			mServiceInfo.setServiceName(SERVICE_BACKUP + deviceName + "|"+ Settings.Secure.getString(Client.ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
			mServiceInfo.setServiceType(SERVICE_TYPE);
			mServiceInfo.setPort(port);
			mManager.registerService(mServiceInfo,
					NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
		}
	}

	/**
	 * Clearing mServiceInfo is what lets startListening register again; any exception from
	 * NsdManager is printed and swallowed.
	 */
	public void unregisterService() {
		if(mRegistrationListener != null && mServiceInfo != null) {
			Log.d(TAG, "unregisterService: "+mRegistrationListener);
			try{
				mManager.unregisterService(mRegistrationListener);
			}catch(Exception e){
				e.printStackTrace();
			}
			mServiceInfo = null;
		}
	}

	/**
	 * Uses the listener built by setDiscoveryListener, so that has to be called first; any
	 * exception from NsdManager, such as for a missing or already active listener, is printed and
	 * swallowed.
	 */
	public void discoverServices() {
		try{
			mManager.discoverServices(SERVICE_TYPE,
					NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * NsdManager stops discovery by listener instance, so this only stops a discovery started with
	 * the listener currently held in mDiscoveryListener.
	 */
	public void stopServiceDiscovery() {
		try{
			mManager.stopServiceDiscovery(mDiscoveryListener);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setDiscoveryListener(OnServiceDiscoveredListener listener) {
		mDiscoveryListener = new DiscoveryListener(listener);
	}

	/**
	 * Resolution is asynchronous: on success ResolveListener records the peer name and starts the
	 * client thread; on failure it only logs.
	 */
	public void resolveServiceAndSend(DeviceInfo device) {
		Log.d(TAG, "resolveServiceAndSend: " + device.getInfo());
		ResolveListener resolveListener = new ResolveListener();
		mManager.resolveService(device.getInfo(), resolveListener);
	}

	public String getConnectedDeviceName() {
		if (connectedDeviceName == null){
			return "";
		}
		// Strip the service prefix and the ANDROID_ID suffix from the resolved service name
		String deviceName = connectedDeviceName;
		// Example: "NsdServiceBackup Pixel 3|abc" has its first space at index 16, so the cut
		// starts at 17 giving "Pixel 3|abc", then the split gives "Pixel 3". With no space,
		// indexOf returns -1 and the cut starts at 0, keeping the whole name.
		int indiceToRemove = deviceName.indexOf(" ") + 1;
		if (indiceToRemove < deviceName.length()) {
			deviceName = deviceName.substring(indiceToRemove);
			if(deviceName.contains("|")){
				deviceName = deviceName.split("\\|")[0];
			}
		}
		Log.d(TAG, "getConnectedDeviceName: " + deviceName);
		return deviceName;
	}

	/**
	 * Relays only peer backup services to the OnServiceDiscoveredListener; start and stop failures
	 * are logged and not reported further.
	 */
	private class DiscoveryListener implements NsdManager.DiscoveryListener {
		private OnServiceDiscoveredListener mListener;

		public DiscoveryListener(OnServiceDiscoveredListener listener) {
			mListener = listener;
		}

		@Override
		public void onStartDiscoveryFailed(String serviceType, int errorCode) {
			Log.d(TAG, "onStartDiscoveryFailed: " + serviceType
					+ ", errorCode: " + errorCode);
		}

		@Override
		public void onStopDiscoveryFailed(String serviceType, int errorCode) {
			Log.d(TAG, "onStopDiscoveryFailed: " + serviceType
					+ ", errorCode: " + errorCode);
		}

		@Override
		public void onDiscoveryStarted(String serviceType) {
			Log.d(TAG, "onDiscoveryStarted: " + serviceType);
		}

		@Override
		public void onDiscoveryStopped(String serviceType) {
			Log.d(TAG, "onDiscoveryStopped: " + serviceType);
			if (mListener != null) {
				mListener.onDiscoveryStopped();
			}
		}

		@Override
		public void onServiceFound(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "onServiceFound: " + serviceInfo
					+ ", this: " + mServiceInfo);
			// While this device is not registered (mServiceInfo null) every found service is
			// ignored, so startListening has to run before discovery can show peers.
			if (serviceInfo != null && mServiceInfo != null) {
				if (serviceInfo.getServiceType().equals(SERVICE_TYPE) && !serviceInfo
						.getServiceName().equals(mServiceInfo.getServiceName())) {
					// Other HTTP services on the network share SERVICE_TYPE, so the name prefix is
					// what separates backup peers.
					if(serviceInfo.getServiceName().startsWith(SERVICE_BACKUP)) {
						mListener.onServiceDiscovered(serviceInfo);
						Log.d(TAG, "onServiceFound: entrato");
					}
				}
			}
		}

		@Override
		public void onServiceLost(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "onServiceLost: " + serviceInfo);
			// Uses the same filters as onServiceFound, so only services that could have been
			// reported as found are reported as lost.
			if (mListener == null)
				return;
			if (serviceInfo != null) {
				if (mServiceInfo != null) {
					if (serviceInfo.getServiceType().equals(SERVICE_TYPE) && !serviceInfo
							.getServiceName().equals(mServiceInfo.getServiceName())) {
						if (serviceInfo.getServiceName().startsWith(SERVICE_BACKUP)) {
							mListener.onServiceLost(serviceInfo);
						}
					}
				}
			}
		}
	}

	public interface OnServiceDiscoveredListener {
		public void onServiceDiscovered(NsdServiceInfo serviceInfo);

		public void onServiceLost(NsdServiceInfo serviceInfo);

		public void onDiscoveryStopped();
	}

	/**
	 * Only logs: after a failed registration mServiceInfo stays set, so startListening will not
	 * retry until unregisterService clears it.
	 */
	private class RegistrationListener
			implements NsdManager.RegistrationListener {
		@Override
		public void onRegistrationFailed(NsdServiceInfo serviceInfo,
										 int errorCode) {
			Log.d(TAG, "onRegistrationFailed: " + serviceInfo);
		}

		@Override
		public void onUnregistrationFailed(NsdServiceInfo serviceInfo,
										   int errorCode) {
			Log.d(TAG, "onUnregistrationFailed: " + serviceInfo);
		}

		@Override
		public void onServiceRegistered(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "onServiceRegistered: " + serviceInfo);
		}

		@Override
		public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "onServiceUnregistered: " + serviceInfo);
		}
	}

	private class ResolveListener implements NsdManager.ResolveListener {
		@Override
		public void onResolveFailed(NsdServiceInfo serviceInfo,
									int errorCode) {
			Log.d(TAG, "onResolveFailed: " + serviceInfo + ", errorCode: "
					+ errorCode);
		}

		@Override
		public void onServiceResolved(NsdServiceInfo serviceInfo) {
			Log.d(TAG, "onServiceResolved: " + serviceInfo);
			// Stored before the client starts so getConnectedDeviceName already names this peer
			// when the connection is set up.
			connectedDeviceName = serviceInfo.getServiceName();
			mClient.startClientThread(serviceInfo);
		}
	}

	/**
	 * Plain-string message codes for the handshake, heartbeat and file-send exchange; both devices
	 * need the same literal values.
	 */
	public static final String CODE_HANDSHAKE = "action_handshake";

	public static final String CODE_HANDSHAKE_OK = "action_handshake_ok";

	public static final String CODE_HANDSHAKE_NO = "action_handshake_no";

	public static final String CODE_HEARTBEAT = "action_heartbeat";

	public static final String CODE_HEARTBEAT_OK = "action_heartbeat_ok";

	public static final String CODE_SEND_FILE = "action_send_file";

	public static final String CODE_SEND_FILE_READY = "action_send_file_ready";

	public enum Action {
		SEND_RESPONSE, READ, BREAK, SEND_HANDSHAKE, DO_NOTHING, SEND_FILE, READ_FILE,
		SEND_FREE_STORAGE, HEARTBEATOK
	}

	//########################################BACKUP#################################

	public static final String ZIP_PASSWORD = "ZIP_PASSWORD_PLACEHOLDER";

	/**
	 * Resolved once when the class loads; restored media goes into a "MyPhone" subfolder of each
	 * of these directories.
	 */
	public static final String PICTURES_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_PICTURES).getPath();
	public static final String VIDEOS_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_MOVIES).getPath();
	public static final String DOCUMENTS_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath()+"/Documents/";
	public static final String AUDIOS_DIRECTORY_PATH = Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_MUSIC).getPath();

	/**
	 * The dialog has only a positive button; restore starts only when OK is tapped.
	 */
	public static void askConfirmationToRestoreLastBackup(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.backuptrasferimento_conferma_ripristino)
				.setPositiveButton(activity.getString(R.string.title_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						restoreLastBackup(activity);
					}
				}).show();
	}

	/**
	 * isPerformingBackup reads this through the singleton and reports false when no instance
	 * exists yet.
	 */
	public BackupState state = BackupState.IDLE;

	public static boolean isPerformingBackup() {
		return instance != null && instance.state == BackupState.PERFORMING_BACKUP;
	}

	public static enum BackupState {
		IDLE,
		PERFORMING_BACKUP
	}

	/**
	 * Polled every 500 ms by the restore thread; only restoreCompleted sets it to true, and
	 * restoreLastBackup resets it.
	 */
	public static boolean backupCompleted = false;

	/******************* GESTIONE ULTIMA DATA BACKUP CORRETTO ************************/
	public static void updateLastBackupDate() {
		// Stores the current time in epoch milliseconds; getLastBackupDateString formats it back.
		Prefs.putLong("last_backup_timestamp", new Date().getTime());
	}

	public static String getLastBackupDateString() {
		// -1 marks "never recorded" and yields null; a formatting error yields an empty string, in
		// the device's default time zone and pattern day/month/year hour:minute.
		long timestamp = Prefs.getLong("last_backup_timestamp", -1);
		if (timestamp == -1) {
			return null;
		}
		String dateToReturn = "";
		try {
			Date lastBackupDate = new Date(timestamp);
			String desideredFormat = "dd/MM/yyyy HH:mm";
			DateFormat df = new SimpleDateFormat(desideredFormat);
			dateToReturn = df.format(lastBackupDate);
		} catch (Exception e) {
		}
		return dateToReturn;
	}

	@SuppressLint("SdCardPath")
	public static synchronized void deleteLastBackup() {
		// Removes the whole backup area plus a second fixed folder on external storage.
		FileUtility.deleteDirectory(BackupService.BACKUP_PATH);
		FileUtility.deleteDirectory("/sdcard/h3g/");
	}

	@SuppressLint("SdCardPath")
	public static synchronized void deleteLastBackupFilesExceptApplications() {
		FileUtility.deleteDirectory(BackupService.BACKUP_ZIP_PATH);
		FileUtility.deleteDirectory(BackupService.BACKUP_CREATION_PATH);
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "calendar");
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "call_logs");
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "photos");
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "videos");
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "audios");
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH + "documents");
	}

	public static synchronized void restoreLastBackup(final Activity activity) {
		// Clears any earlier extraction so files from an older backup are not imported again, then
		// resets the app-install chain.
		FileUtility.deleteDirectory(BackupService.BACKUP_EXTRACTION_PATH);
		backupCompleted = false;
		BackupUtility.activity = activity;
		applications=null;
		lastApplication=-1;
		final FileInfo lastBackup = FileUtility.getLastBackup();
		// With no backup archive nothing happens and no dialog is shown.
		if (lastBackup != null) {
			activity.findViewById(android.R.id.content).setKeepScreenOn(true);
			final ProgressDialog dialog = Utility.makeDialog(activity,R.string.loading_apps_info_alert);
			dialog.setCancelable(false);
			dialog.show();
			Utility.performBlockOnBackgroundThread(new Utility.Block() {
				@Override
				public void block() {
					// The unzip result only picks the final message; the restore still runs on
					// whatever was extracted.
					final boolean estratto = FileUtility.unzip(lastBackup.getPath(), BackupService.BACKUP_EXTRACTION_PATH);
					privateRestoreLastBackup(activity);
					// Waits until restoreCompleted runs: immediately when there is no applications
					// folder, otherwise after the app-install chain has gone through every APK.
					while (!backupCompleted) {
						Utility.sleep(500);
					}
					deleteLastBackupFilesExceptApplications();
					// The dialog is dismissed only after the file cache reloads, and the result
					// message follows one second later.
					FileUtility.invalidateAndReloadCache(new FileUtility.OnCacheFileAction() {
						@Override
						public void onComplete() {
							dialog.dismiss();
							activity.findViewById(android.R.id.content).setKeepScreenOn(false);
							Utility.performBlockAfterDelay(1000,new Utility.Block() {
								@Override
								public void block() {
									if (estratto) {
										alertDialogRestoreCompleted(activity);
									} else {
										Utility.quickAlertDialog(activity, R.string.backuptrasferimento_errore_trasferimento);
									}
								}
							});
						}
					});
				}
			});
		}
	}

	private static synchronized void privateRestoreLastBackup(final Activity activity) {
			File backupDir = new File(BackupService.BACKUP_EXTRACTION_PATH);
			// If extraction produced no directory, nothing is imported and, with applications
			// still null, the restore completes at once.
			if (backupDir.exists() && backupDir.isDirectory()) {
				ArrayList<File> backupFiles = new ArrayList<File>(
						Arrays.asList(backupDir.listFiles()));
				ContentResolver cr = activity.getContentResolver();
				// Each subfolder is handled by its name, compared without regard to case; names
				// not listed below are ignored.
				for (File subDir : backupFiles) {
					Log.d("subDir", subDir.getName());
					if (subDir.getName().equalsIgnoreCase("contacts")) {
						ArrayList<File> contacts = new ArrayList<File>(
								Arrays.asList(subDir.listFiles()));
						// One vCard viewer intent per file is posted to the main thread; the
						// import is left to the viewer and is not awaited.
						for (File f : contacts) {
							final Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.fromFile(f),
									"text/x-vcard");
							Utility.performBlockOnMainThread(new Utility.Block() {
								@Override
								public void block() {
									activity.startActivity(intent);
								}
							});
						}
					}
					if (subDir.getName().equalsIgnoreCase("calendar")) {
						try {
							File file = new File(
									BackupService.BACKUP_EXTRACTION_PATH
											+ "calendar" + "/" + "calendar.csv");
							// The header row maps each column name to its index, so column order
							// may vary, but every named column must exist: a missing one makes get
							// return null, unboxing throws, and the outer catch drops the
							// remaining rows.
							CSVReader csvReader = new CSVReader(
									new FileReader(file));
							String[] row = null;
							Map<String, Integer> indexFields = new HashMap<String, Integer>();
							boolean isFirstRow = true;
							while ((row = csvReader.readNext()) != null) {
								if (isFirstRow) {
									isFirstRow = false;
									for (int i = 0; i < row.length; i++) {
										indexFields.put(row[i], i);
									}
									continue;
								}
								ContentValues evento = new ContentValues();
								// Every event is inserted into the calendar with id 1.
								evento.put(Events.CALENDAR_ID, 1);
								evento.put(Events.TITLE, row[indexFields.get("title")]);
								evento.put(Events.ORGANIZER, row[indexFields.get("organizer")]);
								evento.put(Events.EVENT_LOCATION, row[indexFields.get("eventLocation")]);
								evento.put(Events.DESCRIPTION, row[indexFields.get("description")]);
								evento.put(Events.EVENT_COLOR, row[indexFields.get("eventColor")]);
								evento.put(Events.DTSTART, row[indexFields.get("dtstart")]);
								evento.put(Events.DTEND, row[indexFields.get("dtend")]);
								evento.put(Events.EVENT_TIMEZONE, row[indexFields.get("eventTimezone")]);
								evento.put(Events.EVENT_END_TIMEZONE, row[indexFields.get("eventEndTimezone")]);
								evento.put(Events.DURATION, row[indexFields.get("duration")]);
								evento.put(Events.ALL_DAY, row[indexFields.get("allDay")]);
								evento.put(Events.RRULE, row[indexFields.get("rrule")]);
								evento.put(Events.RDATE, row[indexFields.get("rdate")]);
								evento.put(Events.EXRULE, row[indexFields.get("exrule")]);
								evento.put(Events.EXDATE, row[indexFields.get("exdate")]);
								evento.put(Events.ORIGINAL_ID, row[indexFields.get("original_id")]);
								evento.put(Events.ORIGINAL_SYNC_ID,row[indexFields.get("original_sync_id")]);
								evento.put(Events.ORIGINAL_INSTANCE_TIME,row[indexFields.get("originalInstanceTime")]);
								evento.put(Events.ORIGINAL_ALL_DAY,row[indexFields.get("originalAllDay")]);
								evento.put(Events.ACCESS_LEVEL, row[indexFields.get("accessLevel")]);
								evento.put(Events.AVAILABILITY,row[indexFields.get("availability")]);
								evento.put(Events.GUESTS_CAN_MODIFY,row[indexFields.get("guestsCanModify")]);
								evento.put(Events.GUESTS_CAN_INVITE_OTHERS,row[indexFields.get("guestsCanInviteOthers")]);
								evento.put(Events.GUESTS_CAN_SEE_GUESTS,row[indexFields.get("guestsCanSeeGuests")]);
								evento.put(Events.CUSTOM_APP_PACKAGE,row[indexFields.get("customAppPackage")]);
								evento.put(Events.CUSTOM_APP_URI,row[indexFields.get("customAppUri")]);
								// A SecurityException only skips this row; any other exception
								// ends processing of the whole file.
								try{
									cr.insert(Events.CONTENT_URI, evento);
								}catch(SecurityException e){
									e.printStackTrace();
								}
							}
							csvReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (subDir.getName().equalsIgnoreCase("call_logs")) {
						try {
							File file = new File(
									BackupService.BACKUP_EXTRACTION_PATH
											+ "call_logs" + "/"
											+ "call_logs.csv");
							CSVReader csvReader = new CSVReader(
									new FileReader(file));
							String[] row = null;
							Map<String, Integer> indexFields = new HashMap<String, Integer>();
							boolean isFirstRow = true;
							while ((row = csvReader.readNext()) != null) {
								if (isFirstRow) {
									isFirstRow = false;
									for (int i = 0; i < row.length; i++) {
										indexFields.put(row[i], i);
									}
									continue;
								}
								// Same header-driven parsing as the calendar; the CSV "name"
								// column feeds the cached caller name.
								ContentValues chiamata = new ContentValues();
								chiamata.put(CallLog.Calls.DURATION,row[indexFields.get("duration")]);
								chiamata.put(CallLog.Calls.NUMBER,row[indexFields.get("number")]);
								chiamata.put(CallLog.Calls.TYPE,row[indexFields.get("type")]);
								chiamata.put(CallLog.Calls.IS_READ,row[indexFields.get("is_read")]);
								chiamata.put(CallLog.Calls.NEW,row[indexFields.get("new")]);
								chiamata.put(CallLog.Calls.DATE,row[indexFields.get("date")]);
								chiamata.put(CallLog.Calls.CACHED_NAME, row[indexFields.get("name")]);
								try {
									cr.insert(CallLog.Calls.CONTENT_URI, chiamata);
								}catch(SecurityException e){
									e.printStackTrace();
								}
							}
							csvReader.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (subDir.getName().equalsIgnoreCase("documents")
							|| subDir.getName().equalsIgnoreCase("audios")
							|| subDir.getName().equalsIgnoreCase("videos")
							|| subDir.getName().equalsIgnoreCase("photos")) {
						// Each file is copied into the category's "MyPhone" folder and then
						// announced to the media scanner so galleries pick it up; a failed copy is
						// still announced.
						ArrayList<File> files = new ArrayList<File>(
								Arrays.asList(subDir.listFiles()));

						File folderToSave;
						if (subDir.getName().equalsIgnoreCase("documents")) {
							folderToSave = new File(DOCUMENTS_DIRECTORY_PATH,"MyPhone");
						} else if (subDir.getName().equalsIgnoreCase("audios")) {
							folderToSave = new File(AUDIOS_DIRECTORY_PATH, "MyPhone");
						} else if (subDir.getName().equalsIgnoreCase("videos")) {
							folderToSave = new File(VIDEOS_DIRECTORY_PATH, "MyPhone");
						} else {
							folderToSave = new File(PICTURES_DIRECTORY_PATH, "MyPhone");
						}

						for (File f : files) {
							copyFile(f, folderToSave);
							String absolutePathToRefresh = folderToSave.getAbsolutePath()+"/"+f.getName();
							File file = new File(absolutePathToRefresh);
							linkMediaFileToGallery(file, activity);
						}
					}
					if (subDir.getName().equalsIgnoreCase("applications")) {
						// Completion is deferred: the install chain runs on the main thread and
						// calls restoreCompleted itself after the last APK.
						applications = new ArrayList<File>(Arrays.asList(subDir.listFiles()));
						Utility.performBlockOnMainThread(new Utility.Block() {
							@Override
							public void block() {
								onActivityResult();
							}
						});
					}
					// The file cache is reloaded after every subfolder, not once at the end.
					FileUtility.invalidateAndReloadCache(null);
				}
			}
			// Without an applications folder nothing else will signal completion, so the waiting
			// loop is released here.
			if (applications == null) {
				restoreCompleted();
			}
	}

	/**
	 * Any existing file with the same name is overwritten; the data is copied in 1 KB chunks.
	 * Errors are logged and return false, which the caller ignores.
	 */
	private static boolean copyFile(File source, File folderToSave) {
		try {
			if(!folderToSave.exists())
				folderToSave.mkdirs();
			String path = source.getParent();
			String fileName = source.getName();
			String saveAbsolutePath = folderToSave.getAbsolutePath();
			InputStream is = new FileInputStream(path + "/" + fileName);
			OutputStream os = new FileOutputStream(saveAbsolutePath + "/" + fileName);
			byte[] data = new byte[1024];
			int cnt = 0;
			while ((cnt = is.read(data)) != -1) {
				os.write(data, 0, cnt);
			}
			is.close();
			os.flush();
			os.close();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "copyFile: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Kept statically so each install step can call startActivityForResult after the restore
	 * method has returned.
	 */
	private static Activity activity;

	private static ArrayList<File> applications;

	/**
	 * Index into applications of the last APK handed to the installer; -1 before the first.
	 */
	private static int lastApplication = -1;

	/**
	 * Controllo se restano app da ripristinare
	 *
	 * @return la prossima app da ripristinare, oppure null se non resta più
	 *         nulla da ripristinare
	 */
	private static File nextApplicationToRestore() {
		// Example: with 3 APKs and lastApplication 2, next is 3, which is not below the size 3, so
		// null is returned.
		int next = lastApplication + 1;
		if (next >= applications.size()) {
			return null;
		}
		return applications.get(next);
	}

	/**
	 * Requires a next APK to exist, which onActivityResult checks first; the index is advanced
	 * before the installer launches.
	 */
	private static void askToRestoreNextApplication() {
		File readyImportApp = nextApplicationToRestore();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(readyImportApp),
				"application/vnd.android.package-archive");
		lastApplication++;
		activity.startActivityForResult(intent, MainActivity.REQUEST_CODE_RESTORE_APPLICATIONS);
	}

	/**
	 * Each call moves the chain one step: with two APKs the first call installs index 0, the
	 * second index 1, and the third marks the restore complete.
	 */
	public static void onActivityResult() {
		if (nextApplicationToRestore() == null) {
			restoreCompleted();
		}else{
			askToRestoreNextApplication();
		}
	}

	/**
	 * Releases the background thread waiting in restoreLastBackup.
	 */
	private static void restoreCompleted() {
		backupCompleted = true;
	}

	private static void alertDialogRestoreCompleted(Activity activity) {
		Utility.quickAlertDialog(activity, R.string.backuptrasferimento_ripristino_fine);
	}

	/**
	 * Asks the media scanner to index a single file through a broadcast, so it appears in media
	 * apps without waiting for a full scan.
	 */
	private static void linkMediaFileToGallery(File media, Activity activity) {
		Uri contentUri = Uri.fromFile(media);
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(contentUri);
		activity.sendBroadcast(mediaScanIntent);
	}
}
