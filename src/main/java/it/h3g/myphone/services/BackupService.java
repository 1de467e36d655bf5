/*
 * Builds a device backup in a working folder on external storage, zips it to a fixed path and
 * reports progress through broadcasts. Callers first fill the static selections (contact items,
 * calendar and call-log flags, and lists of photos, videos, audios, documents and applications),
 * then call startActionBackup; the service reads that shared state only when its intent arrives.
 * If contacts, calendar or call log are selected, it first asks for the matching permissions
 * through Dexter. performBackup then runs each selected step in a fixed order on a background job,
 * each step writing into its own subfolder, and then zips the folder, deletes it and broadcasts
 * the zip path.
 */
package it.h3g.myphone.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import au.com.bytecode.opencsv.CSVWriter;

import com.arasthel.asyncjob.AsyncJob;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import it.h3g.myphone.Utility;
import it.h3g.myphone.layout.backup_trasferimento.BackupItem;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.utils.FileUtility;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The selections live in static fields, so every instance shares them and they persist between
 * runs until a setter replaces them.
 */
public class BackupService extends IntentService {

    public final static String TAG = "BackupService";
    public final static String EXTRA_ZIPFILE_PATH_KEY = "extra_zipfile_path_key";
    /**
     * Read once when the class loads, and the three paths below are concatenated from it at that
     * moment, so assigning BACKUP_PATH later does not move them. For example, with a storage root
     * of /storage/emulated/0 the zip goes to /storage/emulated/0/it.h3g.myphone/last_backup.zip.
     */
    public static String BACKUP_PATH = Environment.getExternalStorageDirectory().getPath() + "/it.h3g.myphone/";
    public static String BACKUP_ZIP_PATH = BACKUP_PATH + "last_backup.zip";
    /**
     * Working folder that every step writes into, with one subfolder per category, such as
     * backup/photos/ or backup/contacts/contacts.vcf. The whole folder is zipped and then deleted
     * once the job finishes.
     */
    public static String BACKUP_CREATION_PATH = BACKUP_PATH + "backup/";
    public static String BACKUP_EXTRACTION_PATH = BACKUP_PATH + "backup_extracted/";
    /**
     * Progress actions, sent through the delayed ordered-broadcast helper in the order the steps
     * run; BROADCAST_ZIPFILE_CREATED is sent directly instead and carries the zip path under
     * EXTRA_ZIPFILE_PATH_KEY.
     */
    public static final String BROADCAST_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_BACKUP_START";
    public static final String BROADCAST_PHOTOS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_PHOTOS_BACKUP_START";
    public static final String BROADCAST_VIDEOS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_VIDEOS_BACKUP_START";
    public static final String BROADCAST_AUDIOS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_AUDIOS_BACKUP_START";
    public static final String BROADCAST_DOCUMENTS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_DOCUMENTS_BACKUP_START";
    public static final String BROADCAST_APPLICATIONS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_APPLICATIONS_BACKUP_START";
    public static final String BROADCAST_CALL_LOG_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_CALL_LOG_BACKUP_START";
    public static final String BROADCAST_CALENDAR_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_CALENDAR_BACKUP_START";
    public static final String BROADCAST_CONTACTS_BACKUP_START = "it.h3g.myphone.services.action.BROADCAST_CONTACTS_BACKUP_START";
    public static final String BROADCAST_BACKUP_FINISH = "it.h3g.myphone.services.action.BROADCAST_BACKUP_FINISH";
    public static final String BROADCAST_ZIPFILE_CREATED = "it.h3g.myphone.services.action.BROADCAST_ZIPFILE_CREATED";
    /**
     * Private, so startActionBackup is the way to build an intent that onHandleIntent acts on;
     * intents with any other action are ignored.
     */
    private static final String ACTION_START_BACKUP = "it.h3g.myphone.services.action.START_BACKUP";
    public static final String PHOTOS_BACKUP_SUB_FOLDER = "photos";
    public static final String VIDEOS_BACKUP_SUB_FOLDER = "videos";
    public static final String AUDIOS_BACKUP_SUB_FOLDER = "audios";
    public static final String DOCUMENTS_BACKUP_SUB_FOLDER = "documents";
    public static final String APPLICATION_BACKUP_SUB_FOLDER = "applications";
    public static final String CONTACTS_BACKUP_SUB_FOLDER = "contacts";
    public static final String CALL_LOGS_BACKUP_SUB_FOLDER = "call_logs";
    public static final String CALENDAR_BACKUP_SUB_FOLDER = "calendar";
    public static final String CONTACTS_BACKUP_FILE_NAME = "contacts.vcf";
    public static final String CALL_LOGS_BACKUP_FILE_NAME = "call_logs.csv";
    public static final String CALENDAR_BACKUP_FILE_NAME = "calendar.csv";

    /**
     * Contact items whose URIs are read as text streams into one vCard file; a null or empty list
     * means the contacts step is skipped.
     */
    private static ArrayList<BackupItem> mContacts;
    /**
     * Calendar and call log are plain flags, not lists: their data is queried from the system
     * providers at run time rather than passed in by the caller.
     */
    private static boolean mHasToBackupCalendar;
    private static boolean mHasToBackupCallLog;
    /**
     * Files to copy for each category; the getters below treat a null list like an empty one.
     */
    private static ArrayList<FileInfo> mPhotos;
    private static ArrayList<FileInfo> mVideos;
    private static ArrayList<FileInfo> mAudios;
    private static ArrayList<FileInfo> mDocuments;
    private static ArrayList<FileInfo> mApplications;

    public BackupService() {
        super("BackupService");
    }

    /**
     * Avvia il servizio che crea il backup sullo storage del dispositivo
     */
    public static void startActionBackup(Context context) {
        // Set the selections with the static setters before calling this, because the service
        // reads them only when it handles the intent on its worker thread.
        Intent intent = new Intent(context, BackupService.class);
        intent.setAction(ACTION_START_BACKUP);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Null intents and unknown actions are ignored, so nothing is backed up and no broadcast
        // is sent for them.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_START_BACKUP.equals(action)) {
                handleActionStartBackup(intent);
            }
        }
    }

    private void handleActionStartBackup(Intent intent) {
        // The intent carries no options; the target folder is always the fixed creation path.
        final String directoryName = BACKUP_CREATION_PATH;
        // Read and write permissions are requested together for each category, so selecting
        // contacts, calendar and call log asks for six permissions in one request. With none of
        // the three selected, the backup starts at once without any prompt.
        List<String> permissions = new ArrayList<>();

        if (hasToBackupContacts()) {
            permissions.add(Manifest.permission.READ_CONTACTS);
            permissions.add(Manifest.permission.WRITE_CONTACTS);
        }

        if (hasToBackupCalendar()) {
            permissions.add(Manifest.permission.READ_CALENDAR);
            permissions.add(Manifest.permission.WRITE_CALENDAR);
        }

        if (hasToBackupCallLog()) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.WRITE_CALL_LOG);
        }

        if (permissions.size() > 0) {
            checkPermissionsAndPerformBackup(permissions, directoryName);
        } else {
            performBackup(directoryName);
        }

    }

    private void checkPermissionsAndPerformBackup(List<String> permissions, final String directoryName) {
        // Dexter calls back once the user has answered, and the backup starts whatever the report
        // says. The calendar and call-log steps therefore check their own grant and skip
        // themselves when it is missing.
        Dexter.checkPermissions(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                performBackup(directoryName);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                Log.d(BackupService.TAG, "onPermissionRationaleShouldBeShown: ");
                // Continuing the request without showing a rationale lets the system dialog appear
                // straight away, so the flow does not wait on UI from this service.
                token.continuePermissionRequest();
            }
        }, permissions);
    }

    private void performBackup(final String directoryName) {
        // Clears the previous backup before the new one is built; the steps below then create
        // their subfolders under directoryName.
        BackupUtility.deleteLastBackup();

        new AsyncJob.AsyncJobBuilder<String>()
                .doInBackground(new AsyncJob.AsyncAction<String>() {
                    @Override
                    public String doAsync() {
                        // Steps run one after another on the background thread in a fixed order:
                        // contacts, calendar, call log, photos, videos, audios, documents,
                        // applications. Each one runs only when its list is non-empty or its flag
                        // is set, and each is followed by a Utility.sleep(500) pause.
                        sendBroadcast(BROADCAST_BACKUP_START);
                        Log.d(TAG, "doOnBackground: BROADCAST_BACKUP_START");

                        if (hasToBackupContacts()) {
                            sendBroadcast(BackupService.BROADCAST_CONTACTS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_CONTACTS_BACKUP_START");
                            backupContacts(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupCalendar()) {
                            sendBroadcast(BackupService.BROADCAST_CALENDAR_BACKUP_START);
                            backupCalendar(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupCallLog()) {
                            sendBroadcast(BackupService.BROADCAST_CALL_LOG_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_CALL_LOG_BACKUP_START");
                            backupCallLogs(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupPhotos()) {
                            sendBroadcast(BackupService.BROADCAST_PHOTOS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_PHOTOS_BACKUP_START");
                            backupPhotos(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupVideos()) {
                            sendBroadcast(BackupService.BROADCAST_VIDEOS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_VIDEOS_BACKUP_START");
                            backupVideos(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupAudios()) {
                            sendBroadcast(BackupService.BROADCAST_AUDIOS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_AUDIOS_BACKUP_START");
                            backupAudios(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupDocuments()) {
                            sendBroadcast(BackupService.BROADCAST_DOCUMENTS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_DOCUMENTS_BACKUP_START");
                            backupDocuments(directoryName);
                            Utility.sleep(500);
                        }

                        if (hasToBackupApplications()) {
                            sendBroadcast(BackupService.BROADCAST_APPLICATIONS_BACKUP_START);
                            Log.d(TAG, "doOnBackground: BROADCAST_APPLICATIONS_BACKUP_START");
                            backupApplications(directoryName);
                            Utility.sleep(500);
                        }

                        // The zip is built only while BackupUtility.isPerformingBackup() returns
                        // true. Otherwise no zip is made here, but the finish broadcast is still
                        // sent and the same zip path is returned.
                        if (BackupUtility.isPerformingBackup()) {
                            FileUtility.zip(directoryName, BACKUP_ZIP_PATH);
                        }

                        sendBroadcast(BROADCAST_BACKUP_FINISH);
                        Log.d(TAG, "doOnBackground: BROADCAST_BACKUP_FINISH");
                        // This return value reaches doWhenFinished as its result object, which is
                        // why onResult casts it back to String.
                        return BACKUP_ZIP_PATH;
                    }
                })
                .doWhenFinished(new AsyncJob.AsyncResultAction() {
                    @Override
                    public void onResult(Object object) {
                        String zipfilePath = (String) object;
                        Log.d("onResult", "onZipFileCreated BackupService: " + zipfilePath);

                        // The working folder is deleted whether or not a zip was created, so
                        // afterwards only the zip file can remain.
                        FileUtility.deleteDirectory(directoryName);

                        Intent i = new Intent();
                        i.setAction(BackupService.BROADCAST_ZIPFILE_CREATED);
                        i.putExtra(BackupService.EXTRA_ZIPFILE_PATH_KEY, zipfilePath);
                        // Sent directly rather than through the delayed helper, so it can reach
                        // receivers before the BROADCAST_BACKUP_FINISH that was posted just before
                        // it with a one-second delay.
                        sendBroadcast(i);
                        // The service stops from the job's callback, after the zip broadcast has
                        // been sent.
                        stopSelf();
                    }
                })
                .create().start();
    }

	private void sendBroadcast(final String action) {

		// Each progress broadcast is posted to the main looper and sent one second later, so a
		// step's start notice can arrive after that step has finished. Because every post uses the
		// same delay, the broadcasts still go out in the order they were posted.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
                Intent i = new Intent();
				i.setAction(action);
				i.addCategory(Intent.CATEGORY_DEFAULT);
                // Ordered broadcast with the default category and no required receiver permission,
                // so receivers get it one at a time by priority.
                sendOrderedBroadcast(i, null);
			}
		}, 1000);
	}

    private void backupContacts(String directoryName) {
        ArrayList<BackupItem> contacts = getContacts();
        // With no contacts selected nothing is created, not even the contacts subfolder.
        if (contacts.size() > 0) {
            final String contactDirectory = directoryName + CONTACTS_BACKUP_SUB_FOLDER + "/";
            File dir = new File(contactDirectory);
            dir.mkdirs();
            File file = new File(contactDirectory + CONTACTS_BACKUP_FILE_NAME);
            try {
                // createNewFile returns false when contacts.vcf already exists; in that case
                // nothing is written and the existing file is left as it is.
                if (file.createNewFile()) {
                    FileWriter output = new FileWriter(file, false);
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each contact's URI is opened as an asset stream and copied line by line with
                    // "\n" endings, and all contacts are joined into one file; two contacts of 5
                    // lines each give a 10-line contacts.vcf. A contact that fails to open or read
                    // is skipped, and the others are still written.
                    for (BackupItem contact : contacts) {
                        try {
                            AssetFileDescriptor fd = this.getContentResolver()
                                    .openAssetFileDescriptor(contact.getUri()
                                            , "r");
                            // openAssetFileDescriptor can return null, and such a contact is
                            // skipped without a log entry.
                            if (fd != null) {
                                FileInputStream fis = fd.createInputStream();
                                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                                String line;
                                while ((line = reader.readLine()) != null) {
                                    stringBuilder.append(line).append("\n");
                                }

                                reader.close();
                                fis.close();
                            }
                        } catch (Exception fe) {
                            fe.printStackTrace();
                        }
                    }

                    String vcard = stringBuilder.toString();
                    if (vcard != null)
                        output.write(vcard);

                    output.flush();
                    output.close();
                }
            } catch (Exception exc) {
                // A failure while creating or writing the file ends only the contacts step; the
                // backup carries on with the next category.
                exc.printStackTrace();
            }
        }
    }

    private void backupCalendar(String directoryName) {
        // The user may deny the permission that the backup asks for: then this part is left out.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // With a null projection, selection and sort order, every column of every event is
        // exported in the provider's column order.
        Cursor cursor = this.getContentResolver().query(CalendarContract.Events.CONTENT_URI
                , null
                , null
                , null
                , null);

        // A null cursor or zero rows means the calendar subfolder is never created, so the zip
        // then has no calendar entry.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    final String calendarDirectory = directoryName + CALENDAR_BACKUP_SUB_FOLDER + "/";
                    File dir = new File(calendarDirectory);
                    dir.mkdirs();
                    File file = new File(calendarDirectory + CALENDAR_BACKUP_FILE_NAME);

                    CSVWriter writer = new CSVWriter(new FileWriter(file));

                    boolean first = true;
                    int size = cursor.getColumnCount();

                    // The header is written inside the loop on the first row only, and getCount()
                    // > 0 guarantees that first row exists. With 3 columns and 2 events, the file
                    // gets 3 lines: the column names, then event 1, then event 2.
                    while (cursor.moveToNext()) {
                        String[] arrStr = new String[size];
                        if (first) {
                            // header row with the column names
                            for (int ii = 0; ii < size; ++ii) {
                                arrStr[ii] = cursor.getColumnName(ii);
                            }
                            writer.writeNext(arrStr);
                            // A fresh array is allocated after the header, so the first data row
                            // does not reuse the header's array.
                            arrStr = new String[size];
                            first = false;
                        }
                        for (int ii = 0; ii < size; ++ii) {
                            // Every column is read with getString, so numeric values such as
                            // timestamps are written in their text form.
                            arrStr[ii] = cursor.getString(ii);
                        }

                        writer.writeNext(arrStr);
                    }

                    writer.close();
                }
            } catch (IOException ioExc) {
                ioExc.printStackTrace();
            } finally {
                // The cursor is closed on every path, including when an IOException occurred.
                cursor.close();
            }
        }
    }

    private void backupCallLogs(String directoryName) {
        // The user may deny the permission that the backup asks for: then this part is left out.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Same export as the calendar, over the call-log provider: all columns, a header taken
        // from the first row, then one CSV line per call, written to call_logs/call_logs.csv.
        Cursor cursor = this.getContentResolver().query(CallLog.Calls.CONTENT_URI
                , null
                , null
                , null
                , null);

        if (cursor != null) {
            try {
                // An empty call log creates neither the subfolder nor the file.
                if (cursor.getCount() > 0) {
                    final String callDirectory = directoryName + CALL_LOGS_BACKUP_SUB_FOLDER + "/";
                    File dir = new File(callDirectory);
                    dir.mkdirs();
                    File file = new File(callDirectory + CALL_LOGS_BACKUP_FILE_NAME);

                    CSVWriter writer = new CSVWriter(new FileWriter(file));

                    boolean first = true;
                    int size = cursor.getColumnCount();

                    while (cursor.moveToNext()) {
                        String[] arrStr = new String[size];
                        if (first) {
                            // header row with the column names
                            for (int ii = 0; ii < size; ++ii) {
                                arrStr[ii] = cursor.getColumnName(ii);
                            }
                            writer.writeNext(arrStr);
                            arrStr = new String[size];
                            first = false;
                        }
                        for (int ii = 0; ii < size; ++ii) {
                            arrStr[ii] = cursor.getString(ii);
                        }

                        writer.writeNext(arrStr);
                    }

                    writer.close();
                }
            } catch (IOException ioExc) {
                ioExc.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The five file categories differ only in their source list and subfolder name; all of them
     * copy through copyMediaFilesIntoDir.
     */
    private void backupPhotos(String directoryName) {
        ArrayList<FileInfo> photos = getPhotos();
        copyMediaFilesIntoDir(directoryName, PHOTOS_BACKUP_SUB_FOLDER, photos);
    }

    private void backupVideos(String directoryName) {
        ArrayList<FileInfo> videos = getVideos();
        copyMediaFilesIntoDir(directoryName, VIDEOS_BACKUP_SUB_FOLDER, videos);
    }

    private void backupAudios(String directoryName) {
        ArrayList<FileInfo> audios = getAudios();
        copyMediaFilesIntoDir(directoryName, AUDIOS_BACKUP_SUB_FOLDER, audios);
    }

    private void backupDocuments(String directoryName) {
        ArrayList<FileInfo> documents = getDocuments();
        copyMediaFilesIntoDir(directoryName, DOCUMENTS_BACKUP_SUB_FOLDER, documents);
    }

    private void backupApplications(String directoryName) {
        ArrayList<FileInfo> apps = getApplications();
        copyMediaFilesIntoDir(directoryName, APPLICATION_BACKUP_SUB_FOLDER, apps);
    }

    private void copyMediaFilesIntoDir(String baseDir, String finalDir, ArrayList<FileInfo> files) {
        // isPerformingBackup is checked before starting and again before each file, so once it
        // turns false the remaining files are skipped; the subfolder may already exist by then.
        if (!BackupUtility.isPerformingBackup()) return;

        // The getters never return null, so this guard matters only for a list passed in directly.
        if (files == null) {
            return;
        }

        try {
            if (files.size() > 0) {
                // For example, a baseDir of backup/ and a finalDir of photos give backup/photos/.
                // Each FileInfo is passed to copyFile together with the File built from its path.
                final String targetDir = baseDir + finalDir + "/";
                File dir = new File(targetDir);
                dir.mkdirs();
                for (FileInfo file : files) {
                    if (BackupUtility.isPerformingBackup()) {
                        FileUtility.copyFile(new File(file.getPath()), file, targetDir);
                    }
                }
            }
        } catch (Exception exc) {
            // The try wraps the whole loop, so one failed copy stops the rest of this category,
            // while later categories still run.
            exc.printStackTrace();
        }
    }

    public static boolean hasToBackupContacts() {
        // A non-empty list is what selects contacts, so setContacts(null) and an empty list both
        // turn the step off, including its permission request.
        return getContacts().size() > 0;
    }

    public static ArrayList<BackupItem> getContacts() {
        // When the field is set, this returns the stored list itself, so changes made to it alter
        // the selection. When it is unset, a new empty list is returned, and adding to that list
        // changes nothing.
        return mContacts != null ? mContacts : new ArrayList<BackupItem>();
    }

    public static void setContacts(ArrayList<BackupItem> mContacts) {
        // Stores the caller's list itself, not a copy, so changing it afterwards changes what the
        // next run backs up.
        BackupService.mContacts = mContacts;
    }

    public static boolean hasToBackupCalendar() {
        return mHasToBackupCalendar;
    }

    public static void setHasToBackupCalendar(boolean mHasToBackupCalendar) {
        // When true, a run requests the calendar permissions and exports every event it can read.
        BackupService.mHasToBackupCalendar = mHasToBackupCalendar;
    }

    public static boolean hasToBackupCallLog() {
        return mHasToBackupCallLog;
    }

    public static void setHasToBackupCallLog(boolean mHasToBackupCallLog) {
        // When true, a run requests the call-log permissions and exports every call the provider
        // returns.
        BackupService.mHasToBackupCallLog = mHasToBackupCallLog;
    }

    public static boolean hasToBackupPhotos() {
        // Same rule as contacts: photos are selected only when the list has at least one entry.
        return getPhotos().size() > 0;
    }

    public static ArrayList<FileInfo> getPhotos() {
        return mPhotos != null ? mPhotos : new ArrayList<FileInfo>();
    }

    public static void setPhotos(ArrayList<FileInfo> mPhotos) {
        // Stores the caller's list without copying it; later edits to that list affect the next
        // run.
        BackupService.mPhotos = mPhotos;
    }

    public static boolean hasToBackupVideos() {
        return getVideos().size() > 0;
    }

    public static ArrayList<FileInfo> getVideos() {
        return mVideos != null ? mVideos : new ArrayList<FileInfo>();
    }

    public static void setVideos(ArrayList<FileInfo> mVideos) {
        BackupService.mVideos = mVideos;
    }

    public static boolean hasToBackupAudios() {
        return getAudios().size() > 0;
    }

    public static ArrayList<FileInfo> getAudios() {
        return mAudios != null ? mAudios : new ArrayList<FileInfo>();
    }

    public static void setAudios(ArrayList<FileInfo> mAudios) {
        BackupService.mAudios = mAudios;
    }

    public static boolean hasToBackupDocuments() {
        return getDocuments().size() > 0;
    }

    public static ArrayList<FileInfo> getDocuments() {
        return mDocuments != null ? mDocuments : new ArrayList<FileInfo>();
    }

    public static void setDocuments(ArrayList<FileInfo> mDocuments) {
        BackupService.mDocuments = mDocuments;
    }

    public static boolean hasToBackupApplications() {
        return getApplications().size() > 0;
    }

    public static ArrayList<FileInfo> getApplications() {
        return mApplications != null ? mApplications : new ArrayList<FileInfo>();
    }

    public static void setApplications(ArrayList<FileInfo> mApplications) {
        BackupService.mApplications = mApplications;
    }

}
