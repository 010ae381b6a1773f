/*
 * Recursively walks the external storage root and any external SD card roots, collecting files
 * whose extension matches a FileType constant into results and recording folders with no entries
 * into emptyFolders. The constructor runs the walk through startQuery, so both lists are filled
 * once the object exists. The walking happens as a side effect of listFiles calls in fileFilter
 * and scanFolder, and the arrays listFiles returns are ignored. Calling startQuery again appends
 * to the same lists without clearing them.
 */
package com.elravo.falconcleaner.scan;

import android.content.Context;
import android.os.Environment;

import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.StorageUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class FileScanner {

    private ArrayList<File> extSdCardDirs = new ArrayList<>();
    private ArrayList<File> results = new ArrayList<>();
    private ArrayList<File> emptyFolders = new ArrayList<>();

    private File storageRoot;
    private Context context;

    public enum FileType {

        APK("apk");

        private String extension;

        FileType(String extension) {
            this.extension = extension;
        }

    }

    /**
     * Used only for its side effects. Directories go to scanFolder, which always returns false,
     * and files go to isKnownType, which always returns true. Hidden or unreadable entries are
     * skipped before either.
     */
    FileFilter fileFilter = new FileFilter() {
        @Override
        public boolean accept(File pathName) {
            if (pathName.isHidden() || !pathName.canRead()) {
                return false;
            }

            if (pathName.isDirectory()) {
                return scanFolder(pathName);
            }

            return isKnownType(pathName);
        }
    };

    public FileScanner(Context context) {
        this.context = context;
        storageRoot = Environment.getExternalStorageDirectory();
        try {

            if (StorageUtils.externalMemoryAvailable()) {
                for (String path : FileUtils.getExtSdCardPaths(context)) {
                    extSdCardDirs.add(new File(path));
                }
            }

            // A NullPointerException during setup or the walk is printed, and the lists keep
            // whatever was added before it.
            startQuery();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<File> getResult() {
        return results;
    }

    public void startQuery() {
        if (StorageUtils.externalMemoryAvailable()) {
            for (File externalRoot : extSdCardDirs) {
                externalRoot.listFiles(fileFilter);
            }
        }

        storageRoot.listFiles(fileFilter);
    }

    private boolean isKnownType(File pathName) {
        // For example "app.apk" gives "apk", which matches APK. A name whose only dot is its first
        // character gives null, so the file is counted but not collected.
        String ext = getFileExtension(pathName);
        if (ext == null) {
            return true;
        }

        try {
            FileType type = FileType.valueOf(ext.toUpperCase());
            if (type != null) {

                results.add(pathName);
            }
        } catch (IllegalArgumentException e) {
            //Not known type. Do nothing
        }

        // Returns true for every file, known or not. That is what keeps the folder from looking
        // empty in scanFolder.
        return true;
    }

    private boolean scanFolder(File pathName) {
        final ArrayList<File> subDirs = new ArrayList<>();
        FileFilter subFilter = new FileFilter() {
            @Override
            public boolean accept(File pathName) {
                if (pathName.isFile()) {
                    return isKnownType(pathName);
                }

                if (pathName.isDirectory()) {
                    subDirs.add(pathName);
                }
                return true;
            }
        };

        // Every file is counted here, so a folder holding any file is not empty. listFiles returns
        // null for a folder it cannot read, which is then not taken as empty and not scanned.
        File[] files = pathName.listFiles(subFilter);
        // The target dir is empty if there is no files
        if (files != null && files.length == 0) {
            String[] filters = new String[] {
                    "/dev",
                    "/mnt/asec",
                    "/mnt/obb",
                    "/system",
                    "/data",
                    "/android",
                    "/efs",
                    "/firmware",
                    "/android/data",
                    "lost.dir",
                    context.getPackageName(),
                    "camera"
            };

            // A folder is added only when the loop reaches the last filter with no match.
            // "/storage/emulated/0/DCIM/Camera" lowercases to contain "camera" and breaks before
            // the add, while "/storage/emulated/0/Music/old" is added.
            for (String filter : filters) {
                if (pathName.getAbsolutePath().toLowerCase().contains(filter)) {
                    break;
                }

                if (filter.equals("camera")) {
                    // Empty directory found
                    emptyFolders.add(pathName);
                }
            }
        }

        // Recursively scan all sub folders
        for (File subDir : subDirs) {
            // Depth first. subFilter returns true for directories, so a folder that holds only
            // empty folders is not itself counted empty.
            scanFolder(subDir);
        }

        return false;
    }

    public ArrayList<File> getEmptyFolder() {
        return emptyFolders;
    }

    public String getFileExtension(File file) {
        return getFileExtension(file.getName());
    }

    public String getFileExtension(String fileUrl) {
        // ".nomedia" gives null, and "a.tar.gz" gives "gz".
        int pos = fileUrl.lastIndexOf('.');
        return pos > 0 ? fileUrl.substring(pos + 1) : null;
    }
}
