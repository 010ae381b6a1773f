/*
 * Scans storage for APK files and empty folders, and deletes the ones a client picked. Both jobs
 * run on AsyncTasks and report through listeners set over the local binder. The lists to delete
 * come from the extras of the start intent, so the service must be started with them before
 * cleanApk runs. The scanning and cleaning flags stay true from the call until the matching
 * onPostExecute.
 */
package com.elravo.falconcleaner.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.scan.FileScanner;
import com.elravo.falconcleaner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerApkService extends Service {


    private LocalBinder binder = new LocalBinder();
    private ScanListener scanListener;
    private CleanListener cleanListener;
    private ArrayList<AppItem> apkFiles;
    private ArrayList<AppItem> emptyFolders;
    private String statusText = "";

    public class LocalBinder extends Binder {
        public CleanerApkService getService() {
            return CleanerApkService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String action = intent != null ? intent.getAction() : null;

        // A null intent throws here and leaves an empty list. A missing extra makes
        // getSerializableExtra return null, and that null is stored in the field.
        try {
            apkFiles = (ArrayList<AppItem>) intent.getSerializableExtra("clean_apk_files");
        } catch (NullPointerException e) {
            e.printStackTrace();
            apkFiles = new ArrayList<>();
        }
        try {
            emptyFolders = (ArrayList<AppItem>) intent.getSerializableExtra("clean_empty_folders");
        } catch (NullPointerException e) {
            e.printStackTrace();
            emptyFolders = new ArrayList<>();
        }


        return Service.START_NOT_STICKY;
    }

    public void setOnScanActionListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setOnCleanActionListener(CleanListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    private boolean scanning = false;
    private boolean cleaning = false;
    private long cleanedSize = 0;

    /**
     * Starts a fresh scan task on each call, with no check of the scanning flag.
     */
    public void scanApk() {
        scanning = true;
        new ScanApkTask().execute();
    }


    /**
     * Deletes whatever lists the last start command delivered.
     */
    public void cleanApk() {
        cleaning = true;
        new CleanApkTask().execute();
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public boolean isScanning() {
        return scanning;
    }


    /**
     * Reports progress as four strings: files done, APK total, a byte count and a path or status
     * text.
     */
    private class ScanApkTask extends AsyncTask<Void, String, List<AppItem>> {
        private ArrayList<AppItem> empty_folders = new ArrayList<>();
        private int filesCount = 0;

        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            // cleanedSize is a service field. It is reset per scan and then adds up the bytes of
            // every APK found.
            cleanedSize = 0;
            List<AppItem> result = new ArrayList<>();
            try {
                FileScanner scanner = new FileScanner(getApplicationContext());
                ArrayList<File> foundApks = scanner.getResult();
                ArrayList<File> temp_empty_folder = scanner.getEmptyFolder();
                // Every update reports progress against the APK count, which the APK loop below
                // reaches; empty folders are not counted.
                publishProgress("0", "" + foundApks.size(), "" + (int) cleanedSize, statusText);

                for (File file : temp_empty_folder) {
                    empty_folders.add(new AppItem(file.getAbsolutePath()));
                }

                // With APKs of 10, 20 and 30 bytes the updates are ("1","3","10",path),
                // ("2","3","20",path) and ("3","3","30",path); the third value is the single
                // file's length, cast to int.
                for (File file : foundApks) {
                    cleanedSize += file.length();
                    publishProgress("" + (++filesCount), "" + foundApks.size(), "" + (int) file.length(), file.getAbsolutePath());

                    String name = FileUtils.getApkAppName(getApplicationContext(), file.getAbsolutePath());
                    // The clean task reads the path back through getPackageName, so the path goes
                    // in the first argument; 3 is the type value that the clean task also reports
                    // for APKs.
                    AppItem item = new AppItem(file.getAbsolutePath(), file.length(), name, 3);
                    item.setAdvice("Optional");
                    result.add(item);
                }
                return new ArrayList<>(result);

            } catch (NullPointerException e) {
                return new ArrayList<>(result);
            }


        }

        @Override
        protected void onPreExecute() {
            if (scanListener != null) {
                scanListener.onScanApkStarted(CleanerApkService.this);
            }
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            if (scanListener != null) {
                scanListener.onScanApkCompleted(CleanerApkService.this, result, empty_folders);
            }
            scanning = false;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) {
                scanListener.onScanApkProgressUpdated(CleanerApkService.this, values[0], values[1], values[2], values[3]);
            }
        }
    }

    /**
     * Deletes the APKs first, reporting status "3", then the empty folders, reporting "2".
     * deletedCount counts only successful deletions across both lists, and a failed delete is
     * skipped without a report.
     */
    private class CleanApkTask extends AsyncTask<Void, String, Boolean> {

        int deletedCount = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                for (AppItem item : apkFiles) {
                    if (FileUtils.deleteFile(new File(item.getPackageName()), getApplicationContext())) {
                        publishProgress(item.getPackageName(), "" + (++deletedCount), "" + 3);
                    }
                }
                // Only emptyFolders is checked for null here; a null apkFiles ends the task
                // through the catch below.
                if (emptyFolders != null)
                    for (AppItem item : emptyFolders) {
                        if (FileUtils.deleteFile(new File(item.getPackageName()), getApplicationContext())) {
                            publishProgress(item.getPackageName(), "" + (++deletedCount), "" + 2);
                        }
                    }

                return true;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return true;
            }

        }

        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanApkStarted(CleanerApkService.this);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                cleanListener.onCleanApkProgressUpdated(CleanerApkService.this, values[0], values[1], values[2]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (cleanListener != null) {
                cleanListener.onCleanApkCompleted(CleanerApkService.this, result);
            }
            cleaning = false;
        }
    }

    /**
     * All callbacks come from AsyncTask callbacks on the main thread, with the service as the
     * context.
     */
    public interface ScanListener {
        void onScanApkStarted(Context context);

        void onScanApkProgressUpdated(Context context, String progress, String total, String cleanedSize, String statusText);

        void onScanApkCompleted(Context context, List<AppItem> result, ArrayList<AppItem> emptyFolders);
    }

    /**
     * The status is "3" for a deleted APK and "2" for a deleted empty folder, and cleanedCount is
     * the running count of deletions.
     */
    public interface CleanListener {
        void onCleanApkStarted(Context context);

        void onCleanApkProgressUpdated(Context context, String path, String cleanedCount, String status);

        void onCleanApkCompleted(Context context, boolean result);
    }

}
