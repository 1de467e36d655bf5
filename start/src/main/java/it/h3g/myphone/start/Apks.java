package it.h3g.myphone.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.TypedArray;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import net.dongliu.apk.parser.ApkParser;
import net.dongliu.apk.parser.bean.ApkMeta;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Installed apps, which come with APK files that the user gives: {@code apk FILE} installs the app that FILE holds
 * (package, label, version and activities with their intent filters, read from its manifest by apk-parser) with FILE
 * as its APK, as the phone's package manager would. The phone's package installer, opened by the app on an APK file, installs it.
 */
public class Apks {

    private static final List<String> news = Collections.synchronizedList(new ArrayList<String>());

    static List<String> news() {
        synchronized (news) {
            List<String> said = new ArrayList<>(news);
            news.clear();
            return said;
        }
    }

    /** {@code apk FILE}: the app in FILE is installed. */
    static void install(Application app, File apk) {
        ApkMeta meta;
        String manifest;
        try (ApkParser parser = new ApkParser(apk)) {
            meta = parser.getApkMeta();
            manifest = parser.getManifestXml();
        } catch (IOException | RuntimeException e) {
            throw new Phone.Mistake("'" + apk + "' is not an APK file: " + e.getMessage());
        }
        try {
            app.getPackageManager().getPackageInfo(meta.getPackageName(), 0);
            news.add("apps: " + meta.getPackageName() + " is already installed");
            return;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // not installed yet
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = meta.getPackageName();
        ai.sourceDir = ai.publicSourceDir = apk.getAbsolutePath();
        ai.nonLocalizedLabel = meta.getLabel() != null ? meta.getLabel() : meta.getPackageName();
        ai.enabled = true;
        PackageInfo pi = new PackageInfo();
        pi.packageName = ai.packageName;
        pi.versionName = meta.getVersionName();
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        for (Map.Entry<String, List<IntentFilter>> activity : activities(manifest, ai.packageName).entrySet()) {
            ComponentName c = new ComponentName(ai.packageName, activity.getKey());
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
            for (IntentFilter filter : activity.getValue())
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
        }
        news.add("apps: installed " + ai.nonLocalizedLabel + " (" + ai.packageName + " " + meta.getVersionName()
                + ", minSdkVersion " + meta.getMinSdkVersion() + ")");
    }

    /** The activities that the manifest declares, with their intent filters (actions and categories). */
    private static Map<String, List<IntentFilter>> activities(String manifest, String pkg) {
        Map<String, List<IntentFilter>> found = new LinkedHashMap<>();
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(manifest)));
            NodeList list = doc.getElementsByTagName("activity");
            for (int i = 0; i < list.getLength(); i++) {
                Element a = (Element) list.item(i);
                String name = a.getAttribute("android:name");
                List<IntentFilter> filters = new ArrayList<>();
                NodeList fl = a.getElementsByTagName("intent-filter");
                for (int j = 0; j < fl.getLength(); j++) {
                    IntentFilter filter = new IntentFilter();
                    NodeList items = ((Element) fl.item(j)).getElementsByTagName("*");
                    for (int k = 0; k < items.getLength(); k++) {
                        Element e = (Element) items.item(k);
                        if (e.getTagName().equals("action"))
                            filter.addAction(e.getAttribute("android:name"));
                        else if (e.getTagName().equals("category"))
                            filter.addCategory(e.getAttribute("android:name"));
                    }
                    filters.add(filter);
                }
                found.put(name.startsWith(".") ? pkg + name : name, filters);
            }
        } catch (Exception e) {
            throw new Phone.Mistake("cannot read the manifest of the APK: " + e.getMessage());
        }
        return found;
    }

    /**
     * The app opened another app, which covers it until {@code back} (returned as the screen to show). The phone's
     * contacts app imports a vCard; its package installer installs an APK. An app opened for a result in a new task
     * gives none: Android answers the caller at once with RESULT_CANCELED. The uninstall dialog and the place picker,
     * which the start's own commands answer, and the share sheet leave the app on screen.
     */
    static ActivityController<? extends Activity> otherApp(Application app, Activity caller, Intent intent, int requestCode, String asked) {
        Providers.viewed(intent);
        boolean installer = Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null
                && "application/vnd.android.package-archive".equals(intent.getType());
        if (installer) {
            news.add("package installer: " + intent.getData().getLastPathSegment());
            install(app, new File(intent.getData().getPath()));
        }
        if (requestCode >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0)
            shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
        if (Arrays.asList(Intent.ACTION_UNINSTALL_PACKAGE, Intent.ACTION_DELETE, Intent.ACTION_CHOOSER,
                "com.google.android.gms.location.places.ui.AUTOCOMPLETE").contains(intent.getAction()))
            return null;
        return Robolectric.buildActivity(OtherApp.class, new Intent(intent).putExtra("start.asked", asked).putExtra("start.request", intent)).setup();
    }

    /** An activity with a translucent window (Dexter's, for instance) leaves the one below it visible. */
    static boolean translucent(Activity a) {
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        return translucent;
    }
}
