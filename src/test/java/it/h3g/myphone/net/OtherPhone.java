package it.h3g.myphone.net;

import static org.junit.Assert.fail;

import android.net.nsd.NsdServiceInfo;

import com.karumi.dexter.Dexter;

import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.start.Network;
import it.h3g.myphone.start.Phone;
import it.h3g.myphone.utils.BackupUtility;
import it.h3g.myphone.utils.FileUtility;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the backup tests: a new phone (the app's singletons and storage paths set again, as a new process of the app
 * has them: Robolectric keeps static state between tests), tiny APK files made with aapt, and waiting for the
 * other side. The other phone of a test is the project's own Client (sender) or Server, in the same process.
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

    /** The other phone (the project's Client) connects to the port this phone announces and sends its handshake; what it
     * hears is added to heard: "ok FREE_SPACE>0 SDK", "no", "disconnected ERROR", "sent". */
    public static Client sender(final List<String> heard) throws Exception {
        Client client = new Client();
        client.setClientSocketListener(new Client.ClientSocketListener() {
            @Override
            public void onHandshakeOk(Client c, long freeSpace, int sdk) {
                heard.add("ok " + (freeSpace > 0) + " " + sdk);
            }

            @Override
            public void onSocketDisconnected(boolean error) {
                heard.add("disconnected " + error);
            }

            @Override
            public void onHandshakeNo() {
                heard.add("no");
            }

            @Override
            public void onHandshakeSent(Client c) {
            }

            @Override
            public void onFileSendingComplete(String filename) {
                heard.add("sent");
            }

            @Override
            public void onFileProgressChanged(double progress) {
            }

            @Override
            public void onFileStartSending(String fileName) {
            }
        });
        NsdServiceInfo info = new NsdServiceInfo();
        info.setHost(InetAddress.getByName("127.0.0.1"));
        info.setPort(Network.port());
        client.startClientThread(info);
        return client;
    }
}
