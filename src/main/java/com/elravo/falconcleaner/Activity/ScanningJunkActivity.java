/*
 * Runs a two-stage junk scan, app caches first and APK files second, shows its progress, and hands
 * the results to ChooseScanningJunkActivity. onCreate binds CleanerCacheService through the
 * application context; once connected, the activity registers as its listener and starts a scan if
 * none is running. Cache progress fills the bar up to 88%. When that stage completes, the cache
 * group is stored in the outgoing intent and CleanerApkService is bound, and its callbacks fill
 * the rest. When the APK stage completes, the APK and empty folder groups join the same intent,
 * the next screen starts and this one finishes. cacheScanDone and apkScanDone tell onDestroy and
 * the stop dialog which stage is still running.
 */
package com.elravo.falconcleaner.Activity;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseFontActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.Service.CleanerApkService;
import com.elravo.falconcleaner.Service.CleanerCacheService;
import com.elravo.falconcleaner.util.AppListFilter;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScanningJunkActivity extends BaseFontActivity implements CleanerApkService.ScanListener, CleanerCacheService.CacheScanListener {
    private ProgressBar progressBar;
    private TextView percentText;
    private RotateAnimation rotateAnimation;
    private Intent intent;
    /**
     * This is the byte total shown on screen. Cache callbacks overwrite it with the size they
     * report, while APK callbacks add each file's size on top of the cache total.
     */
    private long scannedSize;
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;
    private SharedPreferences preferences;
    /**
     * Holds the overall bar percentage: 0 to 88 during the cache stage and 88 to 100 during the
     * APK stage. Posted Runnables read it when they run, so each one shows the latest value.
     */
    private int progress = 0;
    private Handler handler = new Handler();
    private boolean cacheScanDone = false;
    private boolean apkScanDone = false;
    private boolean scanStarted = false;
    public ArrayList<AppItem> cacheItems = new ArrayList();
    public ArrayList<AppItem> emptyFolderItems = new ArrayList();
    public ArrayList<AppItem> apkItems = new ArrayList();
    /**
     * These are zero-size groups over the initial lists. The completion callbacks replace both the
     * lists and the groups, so these matter only before a stage finishes.
     */
    public ScanGroup cacheCleanInfo = new ScanGroup(0, true, this.cacheItems, 0);
    public ScanGroup emptyFolderCleanInfo = new ScanGroup(0, true, this.emptyFolderItems, 2);
    public ScanGroup apkCleanInfo = new ScanGroup(0, true, this.apkItems, 3);
    private ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ScanningJunkActivity.this.cacheService = ((CleanerCacheService.CacheBinder) iBinder).getService();
            ScanningJunkActivity.this.cacheService.setOnActionScanListener(ScanningJunkActivity.this);
            // Checking isScanning stops a reconnect to a service that is already scanning from
            // starting a second scan.
            if (!ScanningJunkActivity.this.cacheService.isScanning()) {
                ScanningJunkActivity.this.cacheService.scanCache();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            ScanningJunkActivity.this.cacheService.setOnActionScanListener(null);
            ScanningJunkActivity.this.cacheService = null;
        }
    };
    private ServiceConnection apkConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            ScanningJunkActivity.this.apkService = ((CleanerApkService.LocalBinder) iBinder).getService();
            ScanningJunkActivity.this.apkService.setOnScanActionListener(ScanningJunkActivity.this);
            if (!ScanningJunkActivity.this.apkService.isScanning()) {
                ScanningJunkActivity.this.apkService.scanApk();
            }
        }

        public void onServiceDisconnected(ComponentName componentName) {
            ScanningJunkActivity.this.apkService.setOnScanActionListener(null);
            ScanningJunkActivity.this.apkService = null;
        }
    };

    private void startIconAnimation(int resourceId) {
        findViewById(resourceId).startAnimation(this.rotateAnimation);
    }

    /**
     * The endlessly repeating animation must be cleared before the icon is swapped, or the done
     * icon would keep rotating.
     */
    private void showScanDone(int resourceId) {
        findViewById(resourceId).clearAnimation();
        ((ImageView) findViewById(resourceId)).setImageResource(R.drawable.ic_scan_done);
    }

    public void initDraw() {
        this.progressBar = (ProgressBar) findViewById(R.id.progressBarScanning);
        this.percentText = (TextView) findViewById(R.id.percentScanning);
        // Pivots of 0.5 relative to self rotate each icon around its own center. One animation
        // object drives all three icons, and an infinite repeat count keeps it spinning until
        // showScanDone clears it.
        this.rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        this.rotateAnimation.setInterpolator(new LinearInterpolator());
        this.rotateAnimation.setDuration(450);
        this.rotateAnimation.setRepeatCount(Animation.INFINITE);
        startIconAnimation(R.id.imgAdvertState);
        startIconAnimation(R.id.imgObsoleteState);
        startIconAnimation(R.id.imgCacheState);
    }

    public void onBackPressed() {
        // Back does not leave directly: it asks for confirmation, and StopScanListener does the
        // teardown.
        PermissionUtils.showConfirmDialog(this, getString(R.string.stop_scanning), new StopScanListener());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning_junk);
        // One Intent collects the extras from both completion callbacks, so it must exist before
        // either stage can finish.
        this.intent = new Intent(this, ChooseScanningJunkActivity.class);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_scanning);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.preferences = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // Binding through the application context means the matching unbindService calls must
        // use it too, as onDestroy does.
        getApplication().bindService(new Intent(this, CleanerCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        initDraw();
    }

    public void onDestroy() {
        // Only the connection of the unfinished stage is unbound: the cache connection before its
        // completion, otherwise the APK connection until that stage completes.
        if (!this.cacheScanDone) {
            getApplication().unbindService(this.cacheConnection);
        } else if (!this.apkScanDone) {
            getApplication().unbindService(this.apkConnection);
        }
        // Both services are also stopped explicitly, whatever stage the scan reached.
        stopService(new Intent(this, CleanerCacheService.class));
        stopService(new Intent(this, CleanerApkService.class));
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This toolbar item goes through onBackPressed, so it also shows the stop
                // confirmation.
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    protected void onResume() {
        super.onResume();
    }

    public void onScanApkCompleted(Context context, List<AppItem> items, ArrayList<AppItem> emptyFolders) {
        showScanDone(R.id.imgObsoleteState);
        showScanDone(R.id.imgAdvertState);
        // The size sums each item's clean size over the unfiltered list. The group then holds the
        // list AppListFilter returns for SortType.SIZE and an empty string.
        long totalSize = 0;
        for (AppItem item : items) {
            totalSize += item.getCleanSize();
        }
        getApplication().unbindService(this.apkConnection);
        this.apkScanDone = true;
        this.apkItems = (ArrayList) new AppListFilter(getBaseContext(), items, AppListFilter.SortType.SIZE, "").getmFilteredItems();
        this.apkCleanInfo = new ScanGroup(totalSize, true, this.apkItems, 3);
        this.emptyFolderItems = emptyFolders;
        // The empty folder group is always built with size 0 here.
        this.emptyFolderCleanInfo = new ScanGroup(0, true, this.emptyFolderItems, 2);
        // cleanAll stays true only when every APK item reports isClean; one unclean item out of
        // three sets it to false.
        Iterator it = this.apkItems.iterator();
        while (it.hasNext()) {
            if (!((AppItem) it.next()).isClean()) {
                this.apkCleanInfo.setCleanAll(false);
                break;
            }
        }
        this.intent.putExtra("clean_empty_folders", this.emptyFolderCleanInfo);
        this.intent.putExtra("clean_apk_files", this.apkCleanInfo);
        // Both connections are unbound and both flags set, so the onDestroy that follows finish
        // unbinds neither connection.
        startActivity(this.intent);
        finish();
    }

    public void onScanApkProgressUpdated(Context context, String count, String total, String size, final String name) {
        // scannedSize keeps growing from the cache total. For the bar, 5 of 10 files gives 0.5 ×
        // 100 × 0.12 = 6, so it shows 94.
        this.scannedSize += Long.parseLong(size);
        // The APK scan fills the last 12% of the progress bar.
        this.progress = (int) ((float) Integer.parseInt(count) / Integer.parseInt(total) * 100.0F * 0.12) + 88;
        // UI updates are posted to the activity's Handler. This Runnable reads scannedSize when it
        // runs, not when it was posted.
        this.handler.post(new Runnable() {
            public void run() {
                ScanningJunkActivity.this.setProgressScanning(ScanningJunkActivity.this.progress);
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.sizeScanning)).setText(FileUtils.roundFileSize(ScanningJunkActivity.this.scannedSize));
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.txt_unit_scanning)).setText(FileUtils.computeFileSizeUnit(ScanningJunkActivity.this.scannedSize));
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.itemScanning)).setText(ScanningJunkActivity.this.getString(R.string.scanning_item_progress) + name);
            }
        });
    }

    public void onScanApkStarted(Context context) {
    }

    public void onScanCacheCompleted(Context context, List<AppItem> items) {
        showScanDone(R.id.imgCacheState);
        // The cache stage's size is the last size its progress callbacks reported, not a sum over
        // the completed items.
        long cacheSize = this.scannedSize;
        // Binding the APK service here starts the second stage, because its connection callback
        // calls scanApk.
        getApplication().bindService(new Intent(this, CleanerApkService.class), this.apkConnection, Context.BIND_AUTO_CREATE);
        // The finished cache stage is unbound. Once the flag is set, onDestroy and the stop dialog
        // treat the APK stage as the running one.
        getApplication().unbindService(this.cacheConnection);
        this.cacheScanDone = true;
        this.cacheItems = (ArrayList) new AppListFilter(getBaseContext(), items, AppListFilter.SortType.SIZE, "").getmFilteredItems();
        this.cacheCleanInfo = new ScanGroup(cacheSize, true, this.cacheItems, 0);
        this.intent.putExtra("clean_app_cache", this.cacheCleanInfo);
    }

    public void onScanCacheProgressUpdated(Context context, String progress, String total, final String size, final String name) {
        // The reported size replaces the total instead of adding to it. For the bar, 50 of 200
        // gives 0.25 × 100 × 0.88 = 22.
        this.scannedSize = Long.parseLong(size);
        // The cache scan fills the first 88% of the progress bar.
        this.progress = (int) (Integer.parseInt(progress) / Float.parseFloat(total) * 100.0F * 0.88);
        // The size is captured per call here, unlike the APK handler, which reads the field when
        // it runs.
        this.handler.post(new Runnable() {
            public void run() {
                ScanningJunkActivity.this.setProgressScanning(ScanningJunkActivity.this.progress);
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.sizeScanning)).setText(FileUtils.roundFileSize(Long.parseLong(size)));
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.txt_unit_scanning)).setText(FileUtils.computeFileSizeUnit(Long.parseLong(size)));
                ((TextView) ScanningJunkActivity.this.findViewById(R.id.itemScanning)).setText(ScanningJunkActivity.this.getString(R.string.scanning_item_progress) + name);
            }
        });
    }

    public void onScanCacheStarted(Context context) {
        this.progress = 0;
    }

    public void setProgressScanning(int progress) {
        // On API 11 and up, the bar animates from its current value to the new one over 800 ms
        // with deceleration; the percent label changes at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator animation = ObjectAnimator.ofInt(this.progressBar, "progress", new int[]{progress});
            animation.setDuration(800);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        } else {
            this.progressBar.setProgress(progress);
        }
        this.percentText.setText(progress + "%");
    }

    class StopScanListener implements DialogInterface.OnClickListener {
        StopScanListener() {
        }

        /**
         * Only the running stage's listener is cleared. If its service has not connected yet, the
         * field is null, and the NullPointerException is caught so that finish still runs.
         */
        public void onClick(DialogInterface dialog, int which) {
            try {
                if (!ScanningJunkActivity.this.cacheScanDone) {
                    ScanningJunkActivity.this.cacheService.setOnActionScanListener(null);
                    ScanningJunkActivity.this.cacheService = null;
                } else if (!ScanningJunkActivity.this.apkScanDone) {
                    ScanningJunkActivity.this.apkService.setOnScanActionListener(null);
                    ScanningJunkActivity.this.apkService = null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // finish leads to onDestroy, which unbinds the pending connection and stops the
            // services.
            ScanningJunkActivity.this.finish();
        }
    }
}
