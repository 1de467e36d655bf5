package it.h3g.myphone.net;

import static org.junit.Assert.fail;

import com.karumi.dexter.Dexter;

import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.utils.FileUtility;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the backup tests: a new phone (the app's singletons and storage paths set again, as a new process of the app
 * has them: Robolectric keeps static state between tests), tiny APK files made with aapt, and waiting for the
 * other side. The other phone of a test is the project's own Client or Server, in the same process.
 */
public class OtherPhone {

    public static Phone fresh(File storage) {
        ReflectionHelpers.setStaticField(BackupUtility.class, "instance", null);
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Dexter.initialize(RuntimeEnvironment.getApplication());
        BackupService.BACKUP_PATH = storage + "/it.h3g.myphone/";
        BackupService.BACKUP_ZIP_PATH = BackupService.BACKUP_PATH + "last_backup.zip";
        BackupService.BACKUP_CREATION_PATH = BackupService.BACKUP_PATH + "backup/";
        BackupService.BACKUP_EXTRACTION_PATH = BackupService.BACKUP_PATH + "backup_extracted/";
        BackupUtility.backupCanceled = false;
        FileUtility.invalidateCache();
        return new Phone(storage);
    }

    /** An APK of a package with one activity in the MAIN action and the given category, made by aapt. */
    public static File apk(File dir, String pkg, String label, int minSdk, String category) throws Exception {
        File manifest = new File(Files.createTempDirectory("manifest").toFile(), "AndroidManifest.xml"), apk = new File(dir, label + ".apk");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\"><uses-sdk android:minSdkVersion=\"" + minSdk + "\"/><application android:label=\"" + label + "\">"
                + "<activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "<category android:name=\"android.intent.category." + category + "\"/></intent-filter></activity>"
                + "</application></manifest>").getBytes());
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        if (aapt.waitFor() != 0)
            throw new IOException("aapt failed for " + pkg);
        return apk;
    }

    /** Lets the phone (and the threads of both sides) run until the condition holds, at most 30 seconds. */
    public static String until(Phone phone, BooleanSupplier condition) {
        StringBuilder said = new StringBuilder();
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
            said.append(phone.run("wait 200")).append('\n');
        if (!condition.getAsBoolean())
            fail("still waiting; the phone showed:\n" + phone.screen() + "\nand said:\n" + said);
        return said.toString();
    }
}
