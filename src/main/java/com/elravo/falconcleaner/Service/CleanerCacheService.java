/*
 * Scans and cleans the app caches that lie in external storage, at
 * <external storage>/Android/data/<package>/cache, as a service that clients bind to or start with
 * an intent. A scan reports every installed, not white-listed app whose cache holds bytes; a clean
 * empties the cache folders of the chosen apps, or of every installed app when all were chosen.
 */
package com.elravo.falconcleaner.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CleanerCacheService extends Service {
    private CacheBinder binder = new CacheBinder();
    private CacheScanListener scanListener;
    private CacheCleanListener cleanListener;
    private ArrayList<AppItem> selectedApps = new ArrayList<>();
    private boolean cleanAllApps = false;
    private boolean scanning = false, cleaning = false;

    public class CacheBinder extends Binder {
        public CleanerCacheService getService() {
            return CleanerCacheService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        try {
            // A null intent throws here and falls back to cleaning nothing.
            action = intent.getAction();
            selectedApps = (ArrayList<AppItem>) intent.getSerializableExtra("clean_app_cache");
            cleanAllApps = intent.getBooleanExtra("clean_all_app_cache", false);
        } catch (NullPointerException e) {
            e.printStackTrace();
            cleanAllApps = false;
            selectedApps = new ArrayList<>();
        }
        // The reminder's Clean button: every app's cache is cleaned, then a toast, the reminder is
        // cancelled and the service stops.
        if (action != null && action.equals("com.example.clean.CLEAN_AND_EXIT")) {
            cleanAllApps = true;
            setOnActionCleanListener(new CacheCleanListener() {
                @Override
                public void onCleanCacheStarted(Context context) {

                }

                @Override
                public void onCleanCacheProgressUpdated(Context context, String packageName, String progress) {

                }

                @Override
                public void onCleanCacheCompleted(Context context, boolean result) {
                    Toast.makeText(context, context.getString(R.string.toast_cache_cleaned), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            CleanerCacheService.this.stopSelf();
                        }
                    }, 5000);
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PrefKeys.STATE_CLEANING);
                }
            });
            cleanCache();
        }
        return Service.START_NOT_STICKY;
    }

    public void setOnActionScanListener(CacheScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setOnActionCleanListener(CacheCleanListener cleanListener) {
        this.cleanListener = cleanListener;
    }

    public void scanCache() {
        scanning = true;
        new ScanCacheTask().execute();
    }

    public void cleanCache() {
        cleaning = true;
        new CleanCacheTask().execute();
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    private static File getCacheFolder(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    private static long getFolderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getFolderSize(file) : file.length();
            }
        }
        return size;
    }

    /**
     * Deletes what lies in the folder, children before their folder, and keeps the folder itself.
     */
    private void deleteContent(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteContent(file);
                }
                FileUtils.deleteFile(file, getApplicationContext());
            }
        }
    }

    private class ScanCacheTask extends AsyncTask<Void, String, List<AppItem>> {
        private WhiteListDbHelper whitelist;
        private int scannedCount = 0;
        private long totalSize = 0;

        private ScanCacheTask() {
            whitelist = new WhiteListDbHelper(CleanerCacheService.this);
        }

        @Override
        protected List<AppItem> doInBackground(Void... voids) {
            List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(0);
            List<AppItem> result = new ArrayList<>();
            for (ApplicationInfo info : apps) {
                scannedCount++;
                String packageName = info.packageName;
                if (!whitelist.isIn(packageName)) {
                    long size = getFolderSize(getCacheFolder(packageName));
                    if (size > 0) {
                        totalSize += size;
                        result.add(new AppItem(packageName, size, FileUtils.getAppNameFromPackage(getApplicationContext(), packageName), 0));
                    }
                }
                // Values are scanned count, app count, bytes found so far and the package.
                publishProgress("" + scannedCount, "" + apps.size(), "" + totalSize, packageName);
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            if (scanListener != null) {
                scanListener.onScanCacheStarted(CleanerCacheService.this);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) {
                scanListener.onScanCacheProgressUpdated(CleanerCacheService.this, values[0], values[1], values[2], values[3]);
            }
        }

        @Override
        protected void onPostExecute(List<AppItem> result) {
            if (scanListener != null) {
                scanListener.onScanCacheCompleted(CleanerCacheService.this, result);
            }
            scanning = false;
        }
    }

    private class CleanCacheTask extends AsyncTask<Void, String, Boolean> {
        private int cleanedCount = 0;

        @Override
        protected Boolean doInBackground(Void... voids) {
            List<String> packages = new ArrayList<>();
            try {
                if (cleanAllApps) {
                    for (ApplicationInfo info : getPackageManager().getInstalledApplications(0)) {
                        packages.add(info.packageName);
                    }
                } else {
                    for (AppItem item : selectedApps) {
                        packages.add(item.getPackageName());
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            for (String packageName : packages) {
                File folder = getCacheFolder(packageName);
                File[] files = folder.listFiles();
                // Only apps whose cache folder held something are reported as cleaned.
                if (files != null && files.length > 0) {
                    deleteContent(folder);
                    publishProgress(packageName, "" + (++cleanedCount));
                }
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            if (cleanListener != null) {
                cleanListener.onCleanCacheStarted(CleanerCacheService.this);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (cleanListener != null) {
                cleanListener.onCleanCacheProgressUpdated(CleanerCacheService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (cleanListener != null) {
                cleanListener.onCleanCacheCompleted(CleanerCacheService.this, result);
            }
            cleaning = false;
        }
    }

    public interface CacheScanListener {
        void onScanCacheStarted(Context context);

        void onScanCacheProgressUpdated(Context context, String progress, String total, String size, String name);

        void onScanCacheCompleted(Context context, List<AppItem> result);
    }

    public interface CacheCleanListener {
        void onCleanCacheStarted(Context context);

        void onCleanCacheProgressUpdated(Context context, String packageName, String progress);

        void onCleanCacheCompleted(Context context, boolean result);
    }
}
