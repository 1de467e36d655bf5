/*
 * Finds image, video, audio and document files on external storage by walking the directory tree
 * and matching each file's extension against four enum tables, chosen with bit flags. Each search
 * builds a throwaway instance whose file filter recurses through checkFile and fills mFilesFound,
 * which is then turned into FileInfo objects and sorted with FileInfo's LASTMODIFIED comparator. A
 * shared singleton keeps one result list per category: cacheFiles fills them in a background job,
 * invalidateCache clears them, and the getAllCached methods poll until a list exists. The rest
 * deletes and copies files, reports the last backup, and packs or unpacks an AES-encrypted zip
 * with one fixed password used by both zip and unzip.
 */
package it.h3g.myphone.utils;

import android.os.Environment;
import android.support.annotation.Nullable;

import com.arasthel.asyncjob.AsyncJob;

import it.h3g.myphone.services.BackupService;
import it.h3g.myphone.valueobjects.FileInfo;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class FileUtility {

    /**
     * Each flag is a distinct bit (1, 2, 4, 8), so categories combine with OR: IMAGE | VIDEO is 3,
     * and checkFile tests each bit on its own.
     */
    public static final int SEARCH_FOR_IMAGE_FILES = 1 << 0;
    public static final int SEARCH_FOR_VIDEO_FILES = 1 << 1;
    public static final int SEARCH_FOR_AUDIO_FILES = 1 << 2;
    public static final int SEARCH_FOR_DOCUMENT_FILES = 1 << 3;

    /**
     * Constant names are the upper-cased extensions, so checkFile and the isXxxFile methods find a
     * match with valueOf(extension.toUpperCase()); the stored extension string is not used for the
     * lookup.
     */
    public enum SupportedImageFiles {

        PNG("png"),
        TIFF("tiff"),
        JPG("jpg"),
        JPEG("jpeg"),
        BMP("bmp"),
        GIF("gif");

        private String extension;

        SupportedImageFiles(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    public enum SupportedVideoFiles {

        /**
         * A Java identifier cannot start with a digit, so "3gp" is looked up as "_3GP": the video
         * checks add "_" when the extension's first character is a digit.
         */
        _3GP("3gp"),
        MKV("mkv"),
        MP4("mp4");

        private String extension;

        SupportedVideoFiles(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    public enum SupportedAudioFiles {

        AAC("aac"),
        FLAC("flac"),
        M4A("m4a"),
        MP3("mp3"),
        MID("mid"),
        OGG("ogg"),
        WAV("wav");

        private String extension;

        SupportedAudioFiles(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    public enum SupportedDocumentFiles {

        PDF("pdf"),
        DOC("doc"),
        DOCX("docx"),
        XLS("xls"),
        XLSX("xlsx"),
        PPT("ppt"),
        PPTX("pptx"),
        RTF("rtf"),
        TXT("txt");

        private String extension;

        SupportedDocumentFiles(String extension) {
            this.extension = extension;
        }

        public String getExtension() {
            return this.extension;
        }
    }

    public interface OnGetFileAction {
        void onComplete(ArrayList<FileInfo> files);
    }

    public interface OnCacheFileAction {
        void onComplete();
    }

    protected FileUtility() {
    }

    /**
     * Holds the cache state; created lazily under the class lock in getSharedInstance. Searches do
     * not use this instance, they build their own.
     */
    private static FileUtility sharedInstance = null;

    public static synchronized FileUtility getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new FileUtility();
        }
        return sharedInstance;
    }

    /**
     * isCacheReady gates cacheFiles (a ready cache is not rescanned) and is what isCacheReady()
     * reports; both flags are volatile so readers outside the lock see the latest value.
     */
    private volatile boolean isCacheLoading = false;
    private volatile boolean isCacheReady = false;

    /**
     * Null until a load assigns it and again after invalidateCache; the getAllCached methods wait
     * on exactly this null check.
     */
    private volatile ArrayList<FileInfo> cachedMultimediaFiles;
    private volatile ArrayList<FileInfo> cachedImageFiles;
    private volatile ArrayList<FileInfo> cachedVideoFiles;
    private volatile ArrayList<FileInfo> cachedAudioFiles;
    private volatile ArrayList<FileInfo> cachedDocumentFiles;

    public static synchronized void cacheFiles(final OnCacheFileAction action) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                FileUtility fileUtility = FileUtility.getSharedInstance();

                // The class lock on cacheFiles covers only queuing this job. The instance lock runs
                // one load at a time and makes invalidateCache wait for a running load, so a reload
                // queued meanwhile scans again after it.
                synchronized (fileUtility) {
                    if (!fileUtility.isCacheReady && !fileUtility.isCacheLoading) {
                        fileUtility.isCacheLoading = true;

                        fileUtility.cachedImageFiles = syncGetAllImageFiles();
                        fileUtility.cachedVideoFiles = syncGetAllVideoFiles();

                        // The combined list is the image list followed by the video list, each
                        // already sorted on its own; the joined list is not sorted again as a
                        // whole.
                        fileUtility.cachedMultimediaFiles = new ArrayList<>(fileUtility.cachedImageFiles);
                        fileUtility.cachedMultimediaFiles.addAll(fileUtility.cachedVideoFiles);

                        fileUtility.cachedAudioFiles = syncGetAllAudioFiles();
                        fileUtility.cachedDocumentFiles = syncGetAllDocumentFiles();

                        // The ready flag is set only after all five lists are assigned, though
                        // pollers of a single list may return as soon as that list is set.
                        fileUtility.isCacheReady = true;
                        fileUtility.isCacheLoading = false;
                    }
                }

                // This is posted whether or not this job performed the load, including when the
                // cache was already ready or another job loaded it meanwhile.
                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        if (action != null) {
                            action.onComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Only the ready flag and the lists are reset. isCacheLoading is left as it is. A running load
     * ends first.
     */
    public static void invalidateCache() {
        FileUtility fileUtility = FileUtility.getSharedInstance();
        synchronized (fileUtility) {
            fileUtility.isCacheReady = false;
            fileUtility.cachedMultimediaFiles = null;
            fileUtility.cachedImageFiles = null;
            fileUtility.cachedVideoFiles = null;
            fileUtility.cachedAudioFiles = null;
            fileUtility.cachedDocumentFiles = null;
        }
    }

    /**
     * Invalidating first matters: with the ready flag still true, cacheFiles would skip the scan
     * and only post the callback.
     */
    public static void invalidateAndReloadCache(final OnCacheFileAction action) {
        invalidateCache();
        cacheFiles(action);
    }

    public static boolean isCacheReady() {
        FileUtility fileUtility = FileUtility.getSharedInstance();
        return fileUtility.isCacheReady;
    }

    /**
     * Polls every 100 ms until a load has assigned the list, so it blocks the calling thread
     * (including the main thread) and, after invalidateCache, waits for the next cacheFiles load.
     * Interrupts are swallowed and polling continues. The shared list itself is returned, not a
     * copy.
     */
    public static ArrayList<FileInfo> getAllCachedMultimediaFiles() {

        FileUtility fileUtility = FileUtility.getSharedInstance();

        while(fileUtility.cachedMultimediaFiles == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }

        return fileUtility.cachedMultimediaFiles;
    }

    public static ArrayList<FileInfo> getAllCachedImageFiles() {

        FileUtility fileUtility = FileUtility.getSharedInstance();

        while(fileUtility.cachedImageFiles == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }

        return fileUtility.cachedImageFiles;
    }

    public static ArrayList<FileInfo> getAllCachedVideoFiles() {

        FileUtility fileUtility = FileUtility.getSharedInstance();

        while(fileUtility.cachedVideoFiles == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }

        return fileUtility.cachedVideoFiles;
    }

    public static ArrayList<FileInfo> getAllCachedAudioFiles() {

        FileUtility fileUtility = FileUtility.getSharedInstance();

        while(fileUtility.cachedAudioFiles == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }

        return fileUtility.cachedAudioFiles;
    }

    public static ArrayList<FileInfo> getAllCachedDocumentFiles() {

        FileUtility fileUtility = FileUtility.getSharedInstance();

        while(fileUtility.cachedDocumentFiles == null) {
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
            }
        }

        return fileUtility.cachedDocumentFiles;
    }

    //******************************************************************************************************************************
    // Async methods
    //

    public static void asyncGetAllMultimediaFiles(OnGetFileAction action) {

        asyncSearchForFilesWithFormatFlags(SEARCH_FOR_IMAGE_FILES | SEARCH_FOR_VIDEO_FILES, action);
    }

    public static void asyncGetAllImageFiles(OnGetFileAction action) {

        asyncSearchForFilesWithFormatFlags(SEARCH_FOR_IMAGE_FILES, action);
    }

    public static void asyncGetAllVideoFiles(OnGetFileAction action) {

        asyncSearchForFilesWithFormatFlags(SEARCH_FOR_VIDEO_FILES, action);
    }

    public static void asyncGetAllAudioFiles(OnGetFileAction action) {

        asyncSearchForFilesWithFormatFlags(SEARCH_FOR_AUDIO_FILES, action);
    }

    public static void asyncGetAllDocumentFiles(OnGetFileAction action) {

        asyncSearchForFilesWithFormatFlags(SEARCH_FOR_DOCUMENT_FILES, action);
    }

    //
    // Async methods
    //******************************************************************************************************************************


    //******************************************************************************************************************************
    // Sync methods
    //

    public static ArrayList<FileInfo> syncGetAllMultimediaFiles() {

        return syncSearchForFilesWithFormatFlags(SEARCH_FOR_IMAGE_FILES | SEARCH_FOR_VIDEO_FILES);
    }

    public static ArrayList<FileInfo> syncGetAllImageFiles() {

        return syncSearchForFilesWithFormatFlags(SEARCH_FOR_IMAGE_FILES);
    }

    public static ArrayList<FileInfo> syncGetAllVideoFiles() {

        return syncSearchForFilesWithFormatFlags(SEARCH_FOR_VIDEO_FILES);
    }

    public static ArrayList<FileInfo> syncGetAllAudioFiles() {

        return syncSearchForFilesWithFormatFlags(SEARCH_FOR_AUDIO_FILES);
    }

    public static ArrayList<FileInfo> syncGetAllDocumentFiles() {

        return syncSearchForFilesWithFormatFlags(SEARCH_FOR_DOCUMENT_FILES);
    }

    //
    // Sync methods
    //******************************************************************************************************************************



    public static long calculateTotalSize(ArrayList<FileInfo> files) {
        long totalSize = 0;
        for (FileInfo file : files) {
            totalSize += file.getSize();
        }
        return totalSize;
    }

    private static void asyncSearchForFilesWithFormatFlags(final int searchFormatFlags, final OnGetFileAction action) {

        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {

                final ArrayList<FileInfo> files = syncSearchForFilesWithFormatFlags(searchFormatFlags);

                AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                    @Override
                    public void doInUIThread() {
                        // A null callback is allowed; the scan still runs and its result is
                        // dropped.
                        if (action != null) {
                            action.onComplete(files);
                        }
                    }
                });
            }
        });
    }

    private static ArrayList<FileInfo> syncSearchForFilesWithFormatFlags(int searchFormatFlags) {

        // A fresh instance per search gives each call its own mFilesFound and flags, so searches
        // running at the same time do not mix results.
        FileUtility fileUtility = new FileUtility();
        fileUtility.mSearchFormatFlags = searchFormatFlags;
        fileUtility.searchForFilesInDirectory(Environment.getExternalStorageDirectory());

        ArrayList<FileInfo> files = parseFileList(fileUtility.mFilesFound);

        Collections.sort(files, FileInfo.Comparators.LASTMODIFIED);

        return files;
    }

    private static ArrayList<FileInfo> parseFileList(ArrayList<File> fileList) {

        ArrayList<FileInfo> files = new ArrayList<>();

        for (File file : fileList) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.populateWithFile(file);
            files.add(fileInfo);
        }

        return files;
    }

    /**
     * Per-search state: the filter appends matches here as the recursion goes, in directory
     * traversal order, before sorting.
     */
    private ArrayList<File> mFilesFound = new ArrayList<>();
    private int mSearchFormatFlags;

    private void searchForFilesInDirectory(File dirRoot) {

        // The filter collects matching files and recurses into subdirectories through checkFile
        FileFilter filter = new FileFilter() {
            public boolean accept(File file)
            {
                if (checkFile(file)) {
                    mFilesFound.add(file);
                    return true;
                } else {
                    return false;
                }
            }
        };

        // The array listFiles returns is ignored; results come only from the side effect of the
        // filter adding to mFilesFound.
        dirRoot.listFiles(filter);
    }

    private boolean checkFile(File file) {

        // Hidden entries (on this platform, names starting with a dot) and unreadable ones are
        // skipped, and so is everything below a skipped directory.
        if (file.isHidden() || !file.canRead()) {
            return false;
        }

        // Directories are recursed into here and then rejected, so only files reach mFilesFound;
        // any path containing "android/data" (case-insensitive) is not descended into.
        if (file.isDirectory()) {
            if (file.getPath().toLowerCase().contains("android/data")) {
                return false;
            }
            searchForFilesInDirectory(file);
            return false;
        }

        String extension = getFileExtension(file);

        if (extension == null) {
            return false;
        }

        // Image files
        if ((mSearchFormatFlags & SEARCH_FOR_IMAGE_FILES) == SEARCH_FOR_IMAGE_FILES) {
            try {
                // valueOf throws IllegalArgumentException for an unknown name, and the catch turns
                // that into "no match", falling through to the next enabled category. Matching is
                // case-insensitive: "JPG" and "jpg" both hit JPG.
                if (SupportedImageFiles.valueOf(extension.toUpperCase()) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        // Video files
        if ((mSearchFormatFlags & SEARCH_FOR_VIDEO_FILES) == SEARCH_FOR_VIDEO_FILES) {
            try {
                // For a name ending in a dot the extension is empty, charAt(0) throws, and the
                // catch treats it as no match; for "clip.3GP" the lookup name is "_3GP".
                if (SupportedVideoFiles.valueOf((Character.isDigit(extension.charAt(0)) ? "_" : "") + extension.toUpperCase()) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        // Audio files
        if ((mSearchFormatFlags & SEARCH_FOR_AUDIO_FILES) == SEARCH_FOR_AUDIO_FILES) {
            try {
                if (SupportedAudioFiles.valueOf(extension.toUpperCase()) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        // Document files
        if ((mSearchFormatFlags & SEARCH_FOR_DOCUMENT_FILES) == SEARCH_FOR_DOCUMENT_FILES) {
            try {
                if (SupportedDocumentFiles.valueOf(extension.toUpperCase()) != null) {
                    return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static boolean isImageFile(FileInfo fileInfo) {

        // Checks only the extension FileInfo reports, not the file contents or whether it exists.
        String extension = fileInfo.getExtension();

        if (extension == null) {
            return false;
        }

        // Image files
        try {
            if (SupportedImageFiles.valueOf(extension.toUpperCase()) != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isVideoFile(FileInfo fileInfo) {

        String extension = fileInfo.getExtension();

        if (extension == null) {
            return false;
        }

        // Video files
        try {
            if (SupportedVideoFiles.valueOf((Character.isDigit(extension.charAt(0)) ? "_" : "") + extension.toUpperCase()) != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static boolean isAudioFile(FileInfo fileInfo) {

        String extension = fileInfo.getExtension();

        if (extension == null) {
            return false;
        }

        // Audio files
        try {
            if (SupportedAudioFiles.valueOf(extension.toUpperCase()) != null) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public static String getFileName(File file) {
        String fileName = file.getName();

        // Strips only the last extension: "a.tar.gz" gives "a.tar". A leading dot (pos 0) is not
        // treated as an extension, so ".nomedia" stays whole.
        int pos = fileName.lastIndexOf(".");
        if (pos > 0) {
            fileName = fileName.substring(0, pos);
        }

        return fileName;
    }

    @Nullable
    public static String getFileExtension(File file) {

        String fileName = file.getName();

        // Returns text after the last dot: "a.tar.gz" gives "gz", "file." gives an empty string,
        // and "README" or ".nomedia" give null.
        int pos = fileName.lastIndexOf(".");

        if (pos > 0) {
            return fileName.substring(pos + 1);
        }

        return null;
    }



    /**
     * Stops at the first file that fails to delete and returns false; files deleted before it stay
     * deleted. An empty list returns true.
     */
    public static boolean deleteFiles(ArrayList<FileInfo> files) {
        for (FileInfo file : files) {
            if (deleteFile(file) == false) {
                return false;
            }
        }
        return true;
    }

    public static boolean deleteFile(FileInfo file) {

        File fileToDelete = new File(file.getPath());

        return fileToDelete.delete();
    }

    /**
     * Depth-first: children go before their directory, since File.delete removes only empty
     * directories. Any failure is ignored and nothing reports whether the tree is gone.
     */
    public static void deleteDirectory(String path) {

        File file = new File(path);

        if (file.isDirectory() && file.listFiles() != null) {
            for (File child : file.listFiles()) {
                deleteDirectory(child.getAbsolutePath());
            }
        }

        try {
            file.delete();
        } catch (Exception e) {
        }
    }

    public static void zip(String sourceDir, String destFilePath) {

        File file = new File(destFilePath);

        // An existing archive is removed first so the new one does not add entries to the old
        // file.
        if (file.exists()) {
            file.delete();
        }

        try {
            ZipFile zipFile = new ZipFile(destFilePath);

            ZipParameters parameters = new ZipParameters();
            // COMP_STORE is the ZIP "stored" method, so entries are written
            // uncompressed.
            parameters.setCompressionMethod(Zip4jConstants.COMP_STORE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_FASTEST);

            // The same fixed password is set in unzip; changing one without the other makes
            // existing backups unreadable.
            parameters.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            parameters.setEncryptFiles(true);
            parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
            parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);

            File sourceFolder = new File(sourceDir);

            if (sourceFolder.exists()) {
                ArrayList<File> files = new ArrayList<>(Arrays.asList(sourceFolder.listFiles()));

                // Only the top level of sourceDir is walked here; a subfolder goes in whole
                // through addFolder, which includes its contents.
                for (File fileToAdd : files) {
                    if (fileToAdd.isDirectory()) {
                        zipFile.addFolder(fileToAdd.getAbsolutePath(), parameters);
                    } else {
                        zipFile.addFile(fileToAdd, parameters);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An incomplete archive is not left at the destination as if it were the backup.
            file.delete();
        }
    }

    /**
     * @return false when the archive cannot be read or extracted whole (a corrupt archive, a wrong
     * password)
     */
    public static boolean unzip(String zippedFilePath, String destDir) {

        try {
            ZipFile zipFile = new ZipFile(zippedFilePath);
            // The password is set only for encrypted archives, so a plain zip also extracts. Only
            // ZipException is caught; other exceptions reach the caller.
            if (zipFile.isEncrypted()) {
                zipFile.setPassword("ZIP_PASSWORD_PLACEHOLDER");
            }

            zipFile.extractAll(destDir);
        } catch (ZipException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static FileInfo getLastBackup() {

        // Backups are a single file at BackupService.BACKUP_ZIP_PATH; null means none has been
        // written there.
        File lastBackupFile = new File(BackupService.BACKUP_ZIP_PATH);

        if (lastBackupFile.exists()) {
            FileInfo lastBackupFileInfo = new FileInfo();
            lastBackupFileInfo.populateWithFile(lastBackupFile);

            return lastBackupFileInfo;
        } else {
            return null;
        }
    }

    public static void copyFile(File sourceFile, FileInfo destinationFileInfo, String destDir) throws IOException {

        int copyIndex = 1;

        // destDir is joined by plain string concatenation, so it must end with a path separator;
        // the name and extension come from destinationFileInfo, not from sourceFile.
        File destFile = new File(destDir + destinationFileInfo.getName() + "." + destinationFileInfo.getExtension());

        // Find a free name: "name (2).ext", "name (3).ext", ...
        while (destFile.exists() == true && !destFile.isDirectory()) {
            // copyIndex is pre-incremented from 1, so the first alternative is "name (2).ext". The
            // loop stops at a name that is free or is a directory; a directory makes the
            // FileOutputStream below throw.
            destFile = new File(destDir + destinationFileInfo.getName() + " (" + (++copyIndex) + ")." + destinationFileInfo.getExtension());
        }

        InputStream in = new FileInputStream(sourceFile);
        OutputStream out = new FileOutputStream(destFile);

        try {
            byte[] buf = new byte[1024];
            int len;

            // read returns -1 at end of stream. Copy errors are printed and passed on to the
            // caller, as open and close failures are.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed even when the copy fails; a close failure is thrown to the
            // caller like any other IOException.
            in.close();
            out.close();
        }
    }
}
