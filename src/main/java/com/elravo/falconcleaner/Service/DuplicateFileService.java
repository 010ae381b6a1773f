package com.elravo.falconcleaner.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.DuplicateGroup;
import com.elravo.falconcleaner.scan.ScanHelper;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Bound service that scans external storage for files with identical content and deletes a chosen
 * list. Scan and clean each run on an AsyncTask, and results reach the UI through the listener
 * interfaces below.
 */
public class DuplicateFileService extends Service {
    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    private boolean scanning = false;
    private boolean cleaning = false;

    private String logTag = "DuplicateFileService";

    HashMap<String, ArrayList<String>> duplicateMap;
    private ScanActionListener scanListener;
    private CleanActionListener cleanListener;
    private ArrayList<AppItem> duplicateApps; //arraylist to clean


    /**
     * Method call recursive to find all duplicates files by compare their hash
     * value
     */
    public void findDuplicate(HashMap<String, ArrayList<String>> duplicateMap, File[] files) {
        // Only the entries that ScanHelper.getDuplicates returns for this level are visited.
        // Directories among them are descended into one at a time.
        ArrayList<File> duplicateFiles = ScanHelper.getDuplicates(files);
        for (File f : duplicateFiles) {
            //if file is a directory, recursively call this method to search for duplicate
            if (f.isDirectory()) {
                // Each subdirectory is wrapped in a one-element array so it goes through the same
                // filtering as the roots.
                findDuplicate(duplicateMap, new File[]{f});
            } else {
                // Files are grouped by content hash, so two files share a map entry only when
                // their hashes are equal, whatever their names or folders.
                String md5Duplicate = ScanHelper.getHash(f);
                ArrayList<String> duplicates = duplicateMap
                        .get(md5Duplicate);

                // The first file seen with a given hash creates its list. Later files with that
                // hash are appended to the same list.
                if (duplicates == null) {
                    duplicates = new ArrayList<>();
                    duplicateMap.put(md5Duplicate, duplicates);
                }
                duplicates.add(f.getAbsolutePath());
            }
        }
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isScanning() {
        return scanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        Log.d(logTag, "on destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "start service");
        try {
            // The list of files to delete arrives as a serializable extra. When the intent is
            // null, the NullPointerException is caught and deletion starts from an empty list.
            duplicateApps = (ArrayList<AppItem>) intent.getSerializableExtra("clean_app_duplicates");
        } catch (NullPointerException e) {
            e.printStackTrace();
            duplicateApps = new ArrayList<>();
        }
        // The delete list only comes from the start intent, so the service is not restarted after
        // being killed.
        return Service.START_NOT_STICKY;
    }

    public void setOnCleanActionListener(CleanActionListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    public void setOnScanActionListener(ScanActionListener scanListener) {
        this.scanListener = scanListener;
    }

    /**
     * Requires onStartCommand to have run first, because the task iterates duplicateApps.
     */
    public void startDelete() {
        cleaning = true;
        new CleanDuplicatesTask().execute();
    }

    public void startScan() {
        // A fresh map on every scan keeps results from an earlier scan out of the new one.
        duplicateMap = new HashMap<>();
        scanning = true;
        new ScanDuplicatesTask().execute();
    }

    private class CleanDuplicatesTask extends AsyncTask<Void, String, Boolean> {

        /**
         * One-based position of the item being processed. It counts every item, including those
         * whose delete fails.
         */
        int count = 0;

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // For items in this list, getPackageName holds an absolute file path rather than a
                // package name.
                for (AppItem item : duplicateApps) {
                    count++;
                    if (FileUtils.deleteFile(new File(item.getPackageName()), getApplicationContext())) {
                        // Progress is reported only for files that were actually deleted, so count
                        // can skip values between updates.
                        publishProgress(item.getPackageName() + "", count + "");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // Always reports true to the listener, even when nothing was deleted or the list was
            // null.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            if (cleanListener != null)
                cleanListener.onCleanDuplicateCompleted(DuplicateFileService.this, aBoolean);
            // The flag is cleared only after the listener has been told the clean finished.
            cleaning = false;
        }

        @Override
        protected void onPreExecute() {
            if (cleanListener != null)
                cleanListener.onCleanDuplicateStarted(DuplicateFileService.this);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null)
                cleanListener.onCleanDuplicateProgressUpdated(DuplicateFileService.this, values[0], values[1]);
        }
    }

    private class ScanDuplicatesTask extends AsyncTask<Void, String, ArrayList<DuplicateGroup>> {

        @Override
        protected ArrayList<DuplicateGroup> doInBackground(Void... params) {

            ArrayList<DuplicateGroup> groupsForHash = new ArrayList<>();
            ArrayList<DuplicateGroup> duplicateGroupsTemp = new ArrayList<>();

            String root_sd = Environment.getExternalStorageDirectory().getAbsolutePath();
            // Stays empty when no secondary card path is found. DuplicateFinder treats an empty
            // path as meaning only the primary root is scanned.
            String extra_sd = "";
            try {
                // Only the first secondary storage path is scanned. The catch also covers the case
                // where the array is empty.
                extra_sd = FileUtils.getExtSdCardPaths(getApplicationContext())[0];
            } catch (Exception e) {
                e.printStackTrace();
            }


            DuplicateFinder(new String[]{root_sd, extra_sd}, groupsForHash);
            SimpleDateFormat sdf = new SimpleDateFormat("dd:MM:yyyy HH:mm");
            sdf.setTimeZone(TimeZone.getDefault());

            // Each hash group is split again by file extension, so files with the same hash but
            // different extensions never end up in the same group.
            for (int i = 0; i < groupsForHash.size(); i++) {
                HashMap<String, ArrayList<AppItem>> duplicatesByExtension = new HashMap<>();

                for (AppItem item : groupsForHash.get(i).getAppScans()) {
                    File f = new File(item.getPackageName());
                    String extension = PermissionUtils.getFileExtension(item.getPackageName());
                    // Files with no extension are dropped from the result entirely.
                    if (extension != null) {
                        ArrayList<AppItem> sameExtension = duplicatesByExtension.get(extension);
                        if (sameExtension == null) {
                            sameExtension = new ArrayList<>();
                            duplicatesByExtension.put(extension, sameExtension);
                        }

                        sameExtension.add(new AppItem(f.getName(), item.getPackageName(), f.lastModified()));
                    }
                }

                for (ArrayList<AppItem> sameExtension : duplicatesByExtension.values()) {
                    // A single file left on its own under an extension is not a duplicate, so it
                    // is skipped.
                    if (sameExtension.size() > 1) {
                        DuplicateGroup group = new DuplicateGroup();
                        group.setCleanState(DuplicateGroup.STATE_PARTIAL);
                        group.setAppScans(sameExtension);
                        // The group size is the length of one file, since every member shares the
                        // same content. For example, three copies of a 2 MB file give a group size
                        // of 2 MB, not 6 MB.
                        group.setFilesSize(new File(sameExtension.get(0).getPackageName()).length());
                        duplicateGroupsTemp.add(group);
                    }
                }
            }


            return duplicateGroupsTemp;
        }

        public void DuplicateFinder(String[] roots, ArrayList<DuplicateGroup> duplicateGroups) {
            Log.d(logTag, "Searching " + roots[0] + " " + roots[1]);
            // Example: with roots "/storage/emulated/0" and "", only one root is searched. With
            // two non-empty paths, both roots are searched in a single map, so a copy on the card
            // and one on internal storage are matched together.
            File[] files = roots[1].equals("") ? new File[]{new File(roots[0])} : new File[]{new File(roots[0]), new File(roots[1])};
            //search for duplicate

            HashMap<String, ArrayList<String>> tempMap = new HashMap<>();
            findDuplicate(tempMap, files);
            for (ArrayList<String> paths : tempMap.values()) {
                // A hash that only one file produced is not a duplicate.
                if (paths.size() > 1) {
                    DuplicateGroup group = new DuplicateGroup();
                    ArrayList<AppItem> items = new ArrayList<>();
                    for (String path : paths) {
                        File f = new File(path);
                        items.add(new AppItem(f.getName(), path, f.lastModified()));
                    }
                    group.setAppScans(items);
                    group.setFilesSize(new File(items.get(0).getPackageName()).length());
                    duplicateGroups.add(group);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<DuplicateGroup> apps) {
            // The listener is optional. If none is set, the scan result is discarded.
            if (scanListener != null)
                scanListener.onScanDuplicateCompleted(DuplicateFileService.this, apps);
        }

        @Override
        protected void onPreExecute() {
            if (scanListener != null)
                scanListener.onScanDuplicateStarted(DuplicateFileService.this);
            scanning = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null)
                scanListener.onScanDuplicateProgressUpdated(DuplicateFileService.this, values[0]);
        }

    }

    public interface ScanActionListener {
        void onScanDuplicateStarted(Context context);

        void onScanDuplicateProgressUpdated(Context context, String packageName);

        void onScanDuplicateCompleted(Context context, ArrayList<DuplicateGroup> apps);

    }

    public interface CleanActionListener {
        void onCleanDuplicateStarted(Context context);

        void onCleanDuplicateProgressUpdated(Context context, String packageName, String progress);

        void onCleanDuplicateCompleted(Context context, boolean shouldBoostDevice);
    }

    public class LocalBinder extends Binder {
        public DuplicateFileService getService() {
            return DuplicateFileService.this;
        }
    }

}
