/*
 * Scans and frees memory held by other apps' background processes, run as an Android service that
 * clients bind to or start with an intent. A scan walks running services, filters out system, own,
 * whitelisted and kept packages, and reports per-package memory through a CleanListener. A clean
 * walks running app processes and kills background processes of non-system packages, all of them
 * or only a chosen list, reporting progress and the change in available memory through an
 * OnActionScanListener. Both jobs run as AsyncTasks whose callbacks reach the main thread, and
 * they share the managers that onCreate obtains.
 */
package com.elravo.falconcleaner.Service;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.jaredrummler.android.processes.AndroidProcesses;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.preference.PrefKeys;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CleanerMemoryService extends Service {
    Context appContext;
    private CleanListener scanListener;
    private OnActionScanListener cleanListener;
    /**
     * cleaning is set before CleanMemoryTask starts and cleared in its onPostExecute, so
     * isCleaning reports whether a clean is still in flight; scanning does the same for
     * ScanMemoryTask and isScanning.
     */
    private boolean scanning = false, cleaning = false;
    private long elapsedTime = 0L;
    ActivityManager activityManager = null;
    List<AppItem> runningApps = null;
    PackageManager packageManager = null;
    /**
     * Read only when cleanAllApps is false; it limits killing to the packages of these items.
     */
    private ArrayList<AppItem> selectedApps = new ArrayList();
    private boolean cleanAllApps = true;

    private CleanerBinder binder = new CleanerBinder();

    /**
     * Returned from onBind so bound clients get this service instance and can call scanRunProcess,
     * cleanAllProcess and the listener setters directly.
     */
    public class CleanerBinder extends Binder {
        public CleanerMemoryService getService() {
            return CleanerMemoryService.this;
        }
    }

    /**
     * Resolves a package to its display label; any package the PackageManager cannot find keeps
     * the default name instead of throwing.
     */
    public static String getAppNameFromPackage(Context context, String packageName) {
        PackageManager packageManager;
        packageManager = context.getApplicationContext().getPackageManager();
        String applicationName = "Unkown app";
        try {
            applicationName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA));
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }

    /**
     * Takes the total PSS of one process, which Debug.MemoryInfo reports in kilobytes, and
     * multiplies by 1024 to return bytes.
     */
    public static long getMemoryOfService(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(new ActivityManager.MemoryInfo());
        Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo(new int[] {pid});
        // For example, a process with a total PSS of 2048 KB gives 2048 * 1024 = 2,097,152 bytes.
        return memoryInfo[0].getTotalPss() * 1024L; // in unit bytes
    }

    /**
     * Marks the service as cleaning before the task starts, so isCleaning is already true when
     * this call returns.
     */
    public void cleanAllProcess() {
        cleaning = true;
        new CleanMemoryTask().execute(new Void[0]);
    }

    public boolean isCleaning() {
        return this.cleaning;
    }

    public boolean isScanning() {
        return this.scanning;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        // These managers are used later by both tasks; if they stay null, the task that uses them
        // fails.
        appContext = getApplicationContext();
        try {
            activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            packageManager = getApplicationContext().getPackageManager();
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = null;
        try {
            // A null intent throws here, so the catch falls back to cleaning nothing beyond an
            // empty selection rather than every app.
            action = intent.getAction();
            this.selectedApps = (ArrayList) intent.getSerializableExtra("clean_app_memory");
            this.cleanAllApps = intent.getBooleanExtra("clean_all_app", true);
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.cleanAllApps = false;
            this.selectedApps = new ArrayList();
        }
        // For this action the service cleans by itself: it installs empty scan callbacks and a
        // clean callback that shows a toast, cancels the notification with id PrefKeys.STATE_DONE
        // and stops the service.
        if (action != null && action.equals("com.example.clean.CLEAN_AND_EXIT")) {
            setOnActionScanListener(new CleanListener() {
                @Override
                public void onScanMemoryUpdated(Context context, String scannedCount, String totalCount, String cleanSize, String packageName) {

                }

                @Override
                public void onScanMemoryCompleted(Context context, List<AppItem> list) {

                }

                @Override
                public void onScanMemoryStarted(Context context) {

                }
            });
            setOnActionCleanListener(new OnActionScanListener() {
                @Override
                public void onCleanMemoryUpdated(Context context, String packageName, String processedCount) {

                }

                @Override
                public void onCleanMemoryCompleted(final Context context, long freeMemory) {
                    Log.d("CleanerMemoryService", "Cleaned memory in service");
                    Toast.makeText(context, context.getString(R.string.toast_boosted), Toast.LENGTH_SHORT).show();
                    // stopSelf runs 5000 ms after the clean completes, which leaves time for the
                    // toast to show.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            CleanerMemoryService.this.stopSelf();
                        }
                    }, 5000);
                    ((NotificationManager) CleanerMemoryService.this.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PrefKeys.STATE_DONE);
                }

                @Override
                public void onCleanMemoryStarted(Context context) {

                }
            });
            cleanAllProcess();
        }
        // The system will not recreate this service on its own after it is killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * Results reach the caller only through scanListener, so set it before calling this.
     */
    public void scanRunProcess() {
        scanning = true;
        new ScanMemoryTask().execute(new Void[0]);
    }

    public void setOnActionCleanListener(OnActionScanListener onActionScanListener) {
        this.cleanListener = onActionScanListener;
    }

    public void setOnActionScanListener(final CleanListener cleanListener) {
        this.scanListener = cleanListener;
    }

    /**
     * Clean pipeline: onPreExecute reports the start, doInBackground kills processes and measures
     * the memory gained, onProgressUpdate forwards each kill and onPostExecute delivers the total
     * and clears the cleaning flag.
     */
    private class CleanMemoryTask extends AsyncTask<Void, String, Long> {
        private int processedCount = 0;

        private CleanMemoryTask() {
        }

        /**
         * Any failure for one process is caught and logged here, so a bad name never stops the
         * loop over the other processes.
         */
        private void killProcessByName(final String processName) {
            try {
                final String packageName;
                // A process name such as "com.x.app:remote" is reduced to its package part
                // "com.x.app"; a name without a colon is used as is.
                if (processName.indexOf(":") == -1) {
                    packageName = processName;
                } else {
                    packageName = processName.split(":")[0];
                }
                // In selective mode every selected item whose package matches counts as a kill, so
                // duplicate items for one package raise processedCount more than once.
                if (!CleanerMemoryService.this.cleanAllApps) {
                    Iterator<AppItem> it = CleanerMemoryService.this.selectedApps.iterator();
                    while (it.hasNext()) {
                        AppItem appItem = it.next();
                        if (appItem.getPackageName().equals(packageName)) {
                            try {
                                CleanerMemoryService.this.activityManager.killBackgroundProcesses(packageName);
                                android.os.Process.killProcess(appItem.cleanKind);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            this.processedCount++;
                            Log.d("CleanerMemoryService", "Process kill: " + processName + " " + appItem.cleanKind);
                            publishProgress(new String[]{packageName, "" + this.processedCount});
                        }
                    }
                    // Selective mode ends here, so the own-package check below applies only when
                    // cleaning all apps.
                    return;
                }
                // Skips this service's own package so the cleaner does not kill itself.
                if (!packageName.equals(CleanerMemoryService.this.getPackageName())) {
                    CleanerMemoryService.this.activityManager.killBackgroundProcesses(packageName);
                    this.processedCount++;
                    publishProgress(new String[]{packageName, "" + this.processedCount});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns the available memory after cleaning minus the value before it, which can be
         * negative if other apps took memory meanwhile.
         */
        protected Long doInBackground(Void... params) {
            MemoryInfo memoryInfo = new MemoryInfo();
            CleanerMemoryService.this.activityManager.getMemoryInfo(memoryInfo);
            long availMemBefore = memoryInfo.availMem;
            Iterator<RunningAppProcessInfo> it = AndroidProcesses.getRunningAppProcessInfo(CleanerMemoryService.this.getApplicationContext()).iterator();
            while (it.hasNext()) {
                RunningAppProcessInfo runningAppProcessInfo = it.next();
                try {
                    // system apps are skipped, looked up by the package part of the process name
                    if ((CleanerMemoryService.this.packageManager.getApplicationInfo(runningAppProcessInfo.processName.split(":")[0], 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        killProcessByName(runningAppProcessInfo.processName);
                    }
                } catch (NameNotFoundException e) {
                    killProcessByName(runningAppProcessInfo.processName);
                }
            }
            CleanerMemoryService.this.activityManager.getMemoryInfo(memoryInfo);
            // For example, 800 MB available before and 950 MB after gives a result of 150 MB,
            // expressed in bytes.
            return Long.valueOf(memoryInfo.availMem - availMemBefore);
        }

        protected void onPostExecute(Long freeMemory) {
            if (CleanerMemoryService.this.cleanListener != null) {
                CleanerMemoryService.this.cleanListener.onCleanMemoryCompleted(CleanerMemoryService.this, freeMemory.longValue());
            }
            // Cleared after the listener runs, so a listener that calls isCleaning still sees
            // true.
            CleanerMemoryService.this.cleaning = false;
        }

        protected void onPreExecute() {
            if (CleanerMemoryService.this.cleanListener != null) {
                CleanerMemoryService.this.cleanListener.onCleanMemoryStarted(CleanerMemoryService.this);
            }
        }

        protected void onProgressUpdate(String... values) {
            if (CleanerMemoryService.this.cleanListener != null) {
                CleanerMemoryService.this.cleanListener.onCleanMemoryUpdated(CleanerMemoryService.this, values[0], values[1]);
            }
        }
    }

    /**
     * Scan pipeline: one AppItem per package from the running-service list, with memory added up
     * across that package's processes and progress reported once per service entry.
     */
    private class ScanMemoryTask extends AsyncTask<Void, String, List<AppItem>> {
        private WhiteListDbHelper whitelist;
        private int scannedCount = 0;

        private ScanMemoryTask() {
            // The whitelist helper is built on the calling thread when the task is created and is
            // queried only from doInBackground.
            whitelist = new WhiteListDbHelper(CleanerMemoryService.this);
        }


        @Override
        protected List<AppItem> doInBackground(Void... params) {
            ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
            SharedPreferences preferences = getApplicationContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, MODE_PRIVATE);
            List<ActivityManager.RunningServiceInfo> list = activityManager.getRunningServices(Integer.MAX_VALUE);
            List<AppItem> listResult = new ArrayList<AppItem>();
            for (ActivityManager.RunningServiceInfo item : list) {
                // Counts every service entry, including the ones skipped below, so the progress
                // count can move past the number of reported apps.
                scannedCount++;
                String packageName = item.service.getPackageName();

                try {
                    // Both flag checks skip the entry; if the package cannot be found, neither
                    // check applies and the entry goes on to the next filters.
                    if ((getApplicationContext().getPackageManager()
                            .getApplicationInfo(packageName, 0).flags
                            & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }
                    else if ((getApplicationContext().getPackageManager()
                            .getApplicationInfo(packageName, 0).flags
                            & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {

                }

                // Excludes this app by process name or package name, and any package stored in the
                // whitelist.
                if (item.process.equals(getApplicationContext().getPackageName())
                        || packageName.equals(getApplicationContext().getPackageName())
                        || whitelist.isIn(packageName))
                    continue;

                AppItem appItem = new AppItem(packageName, item.pid, item.uid, 1);
                //Check in preferences
                if (preferences.contains(packageName)
                        && preferences.getInt(packageName, 0) >= 3) {
                    appItem.setAdvice("Keep");
                    appItem.setClean(false);
                }

                // Packages whose names contain either of these two fixed substrings are always
                // marked "Keep" and unselected.
                if (packageName.contains("facebook")) {
                    appItem.setAdvice("Keep");
                    appItem.setClean(false);
                }
                if (packageName.contains("labankey")) {
                    appItem.setAdvice("Keep");
                    appItem.setClean(false);
                }

                long cleanSize = getMemoryOfService(getApplicationContext(), item.pid);

                // Matching relies on AppItem equality: the first entry for a package creates the
                // item, and later entries fold their memory into it.
                if (!listResult.contains(appItem)) {
                    String appName = getAppNameFromPackage(getApplicationContext(), packageName);
                    appItem.setAppName(appName);
                    appItem.setCleanSize(cleanSize);
                    listResult.add(appItem);
                } else {
                    AppItem existItem = listResult.get(listResult.indexOf(appItem));

                    // An entry whose cleanKind equals the stored item's is skipped without adding
                    // its size or publishing progress.
                    if(appItem.cleanKind == existItem.cleanKind) {
                        continue;
                    }
                    else {
                        existItem.setCleanSize(existItem.getCleanSize() + cleanSize);
                    }
                }
                // Progress values are scanned count, total entries, this entry's bytes, and the
                // package, in that order for onScanMemoryUpdated.
                publishProgress(""+scannedCount, ""+list.size(), ""+cleanSize, ""+packageName);
            }

            return listResult;
        }

        @Override
        protected void onPostExecute(List<AppItem> list) {
            if (scanListener != null) {
                scanListener.onScanMemoryCompleted(CleanerMemoryService.this, list);
            }
            scanning = false;
        }

        @Override
        protected void onPreExecute() {
            if (scanListener != null) {
                scanListener.onScanMemoryStarted(CleanerMemoryService.this);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (scanListener != null) {
                scanListener.onScanMemoryUpdated(CleanerMemoryService.this, values[0], values[1], values[2], values[3]);
            }
        }
    }

    /**
     * Callbacks for the scan; onScanMemoryUpdated receives every argument as a string, and the
     * size is the entry's byte count.
     */
    public interface CleanListener {
        void onScanMemoryCompleted(Context context, List<AppItem> list);
        void onScanMemoryStarted(Context context);
        void onScanMemoryUpdated(Context context, String scannedCount,
                                 String totalCount, String cleanSize, String packageName);
    }

    /**
     * Callbacks for the clean; freeMemory is the change in available bytes, and processedCount is
     * the running kill count as a string.
     */
    public interface OnActionScanListener {
        void onCleanMemoryCompleted(Context context, long freeMemory);
        void onCleanMemoryStarted(Context context);
        void onCleanMemoryUpdated(Context context, String packageName, String processedCount);
    }
}
