package it.h3g.myphone.start;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone's storage, as the start plays it: the disk figures that StatFs reports, and the cache of each app.
 */
class Storage {

    /**
     * The phone's internal storage (its data folder and the storage folder the user names, which is built in, not
     * removable) has the figures of the disk that holds the storage folder, as a phone reports its own.
     */
    static void boot(File storage) {
        int total = blocks(storage.getTotalSpace()), free = blocks(storage.getFreeSpace()), usable = blocks(storage.getUsableSpace());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), total, free, usable);
        ShadowStatFs.registerStats(storage, total, free, usable);
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }

    /** `cache PACKAGE KB`: the cache that the phone reports for an installed app (its other sizes stay). */
    static String cache(Application app, String pkg, String kb) {
        try {
            app.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new Phone.Mistake("no app '" + pkg + "' is installed (app PACKAGE LABEL installs one)");
        }
        long size;
        try {
            size = Long.parseLong(kb) * 1024;
        } catch (NumberFormatException e) {
            throw new Phone.Mistake("usage: cache PACKAGE KB");
        }
        stats().computeIfAbsent(pkg, PackageStats::new).cacheSize = size;
        return "the cache of " + pkg + " is " + kb + " kB";
    }

    /** The sizes that Robolectric's package manager hands to getPackageSizeInfo, by package. */
    @SuppressWarnings("unchecked")
    private static Map<String, PackageStats> stats() {
        try {
            Field f = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
            f.setAccessible(true);
            return (Map<String, PackageStats>) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
