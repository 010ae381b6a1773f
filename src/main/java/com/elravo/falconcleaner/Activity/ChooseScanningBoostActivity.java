/*
 * Scans running apps through a bound CleanerMemoryService, lists them with an optional ad row in
 * one checkable group, and then boosts the apps the user checked. The flow starts in onCreate,
 * which either skips to DoneAdsActivity when a boost happened recently or binds scanConnection to
 * start the scan. Scan callbacks add up a suggested size, then build the sorted list
 * (getIconToDisplay, then initDraw). The boost button runs startBoost, which picks either
 * AdvancedBoosterService (needs accessibility) or boostNormal, which cleans through the memory
 * service. appScans, appGroup and adsPosition are shared by every event handler, so each
 * index-based change must keep them in step.
 */
package com.elravo.falconcleaner.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseChooseScanningActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.Service.AdvancedBoosterService;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.adapter.AdsListAdapter;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.dialog.AccessibilityGuideDialog;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.CloseState;
import com.elravo.falconcleaner.model.PackagePosition;
import com.elravo.falconcleaner.model.ScanKindCheck;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.ScanUtils;
import com.elravo.falconcleaner.util.AppListFilter;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the service's scan and clean listener interfaces so that, once set on the bound
 * service, its progress callbacks reach this activity.
 */
public class ChooseScanningBoostActivity extends BaseChooseScanningActivity
        implements CleanerMemoryService.OnActionScanListener, CleanerMemoryService.CleanListener {
    public static String TAG = "ChooseScanBoostActivity";
    /**
     * Set when the scan starts and cleared when it completes; onDestroy and onBackPressed use it
     * to tell whether scanConnection may still be bound.
     */
    private boolean scanInProgress = false;

    private RecyclerView recyclerView;
    private AdsListAdapter adapter;
    /**
     * Built fresh by startBoost from the checked rows, leaving out the ad row; both boost paths
     * use it, and onCleanMemoryUpdated uses its size as the progress denominator.
     */
    private ArrayList<AppItem> selectedApps;
    private WhiteListDbHelper whiteListManager;
    /**
     * True once either boost path has begun; cleared when cleaning completes or when the booster
     * service disconnects.
     */
    private boolean isBoosting = false;
    /**
     * Only boostNormal sets this, so it tells onCleanMemoryCompleted and onDestroy that
     * cleanConnection was bound.
     */
    private boolean useCleanService = false;
    /**
     * Rows behind the single group: apps, plus the ad placeholder when one was inserted. The list
     * is replaced wholesale after the scan, so appGroup must be given the new list each time.
     */
    private ArrayList<AppItem> appScans = new ArrayList<>();
    /**
     * The only group the adapter shows; every notify call addresses it as parent 0.
     */
    private ScanGroup appGroup = new ScanGroup(0L, true, appScans, 4);
    /**
     * Running sum of the positive clean sizes reported during the scan; getIconToDisplay later
     * stores it on the group.
     */
    private long suggestedSize;
    private SharedPreferences sharedPreferences = null;
    /**
     * Index of the ad row in appScans while adsAdded is true; it is shifted down when a row before
     * it is removed.
     */
    private int adsPosition = 0;
    private boolean adsAdded = false;
    private boolean iconDisplayed = false;
    /**
     * Recomputed on every selection change and handed to DoneAdsActivity once the boost is done.
     */
    private long totalCleanSize;
    private List<ScanGroup> groupList;
    /**
     * Shared by scanConnection and cleanConnection; the scan connection is unbound before a clean
     * starts, so only one uses it at a time.
     */
    private CleanerMemoryService cleanerService;
    private AdvancedBoosterService advancedBoosterService;

    /**
     * Sets the listener before starting the scan, so the started callback can reach this activity;
     * it skips the start if the service is already scanning.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            CleanerMemoryService.CleanerBinder mBinder = (CleanerMemoryService.CleanerBinder) binder;
            cleanerService = mBinder.getService();
            cleanerService.setOnActionScanListener(ChooseScanningBoostActivity.this);
            if (!cleanerService.isScanning()) {
                cleanerService.scanRunProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // cleanerService may already be null here, so the null-pointer case is caught rather
            // than allowed to crash the callback.
            try {
                cleanerService.setOnActionScanListener(null);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            cleanerService = null;
        }
    };

    /**
     * Same shape as scanConnection, but it registers the clean listener and starts
     * cleanAllProcess, which uses the extras that boostNormal put on the intent.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            CleanerMemoryService.CleanerBinder mBinder = (CleanerMemoryService.CleanerBinder) binder;
            cleanerService = mBinder.getService();
            cleanerService.setOnActionCleanListener(ChooseScanningBoostActivity.this);
            if (!cleanerService.isCleaning()) {
                cleanerService.cleanAllProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                cleanerService.setOnActionCleanListener(null);
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
            cleanerService = null;
        }
    };

    /**
     * Bound with flag 0 in onResume, so it connects only because onResume starts the service
     * first; until then advancedBoosterService stays null.
     */
    private ServiceConnection boosterConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            AdvancedBoosterService.LocalBinder localBinder = (AdvancedBoosterService.LocalBinder) binder;
            Log.d(TAG,"bind service listener");
            advancedBoosterService = localBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            advancedBoosterService = null;
            // Losing the booster service ends any advanced boost, so the flag is cleared with it.
            isBoosting = false;
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_boost;
    }

    /**
     * Inserts the ad row at most once per activity, and only while the stored ad click count is
     * below PrefKeys.DEFAULT_VALUE. The checks run in order and later ones override earlier ones:
     * 6 apps gives 6/2 = 3; 2 apps first gives 1, then the below-3 rule gives 2 (the end); 10 apps
     * gives 4; 0 apps gives 0.
     */
    public void getIconToDisplay() {
        // add ad item into app Groups
        if (!iconDisplayed && sharedPreferences.getInt(PrefKeys.KEY_APP_ADS, 0) < PrefKeys.DEFAULT_VALUE) {
            iconDisplayed = true;
            Log.d(TAG, sharedPreferences.getInt(PrefKeys.KEY_APP_ADS, 0) + " time click ads");
            adsAdded = true;
            if (appScans.size() <= 8) {
                adsPosition = appScans.size() / 2;
            }
            if (appScans.size() < 3) {
                adsPosition = appScans.size();
            }
            if (appScans.size() > 8) {
                adsPosition = 4;
            }
            // The ad is a placeholder AppItem with scan kind 5 stored among the apps, which is why
            // startBoost skips index adsPosition.
            AppItem appAdsScan = new AppItem("ads_app");
            appAdsScan.setAppScanKind(5);
            appScans.add(adsPosition, appAdsScan);
            Log.d(TAG, "add position app ads " + adsPosition);
        }

        appGroup.setAppScans(appScans);
        // uncheck the group if any app is unchecked
        for (AppItem app : appScans) {
            if (!app.isClean()) {
                appGroup.setCleanAll(false);
                break;
            }
        }

        appGroup.setCleanKindSize(suggestedSize);
        // setIconToApps returns the list that the group must hold, so it replaces appScans and is
        // stored on the group again.
        appScans = ScanUtils.setIconToApps(getApplicationContext(), appGroup);
        appGroup.setAppScans(appScans);

        // A fixed one-element list that wraps the same appGroup object, so later changes to the
        // group show through the adapter without rebuilding it.
        groupList = Arrays.asList(appGroup);
    }

    /**
     * Must run after getIconToDisplay, because the adapter is built from groupList; it also wires
     * the boost button and fills in the size labels.
     */
    public void initDraw() {
        whiteListManager = new WhiteListDbHelper(this);
        //init RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        adapter = new AdsListAdapter(this, groupList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
                LinearLayoutManager.VERTICAL, false));

        findViewById(R.id.frame_btn_clean).setVisibility(View.VISIBLE);
        ScanUtils.setCleanBtnBehaviorWhenScroll(recyclerView, this);
        ScanUtils.changeTextSizeSuggestedBoost(this, groupList);
        changeTextSizeChoosingTotal();
        Button button = (Button) findViewById(R.id.btnClean);
        button.setOnClickListener(boostClickListener);

        // An empty scan, or a list holding only the ad row, has nothing to boost, so the activity
        // goes straight to the done screen and finishes.
        if ((appScans.size() == 0) || (appScans.size() == 1 && adsAdded)) {
            Intent doneIntent = new Intent(getApplicationContext(), DoneAdsActivity.class);
            doneIntent.putExtra(DoneAdsActivity.EXTRA_NO_RUNNING_APP, true);
            startActivity(doneIntent);
            finish();
        }
    }

    @Subscribe
    public void onAppScanCheckboxEvent(CheckableItem item) {
        // Event positions are one ahead of the row's index in appScans, so one is subtracted
        // before indexing.
        int index = item.getPosition() - 1;

        if (item.isCheck()) {
            ScanUtils.checkItem(appScans, index, appGroup);
        } else {
            ScanUtils.uncheckItemBoost(appScans, index, appGroup, getApplicationContext());
        }
        // Both the row and the group header are refreshed, because checking a row can change the
        // header's totals and check state.
        adapter.notifyChildItemChanged(0, index);
        adapter.notifyParentItemChanged(0);
        groupList = Arrays.asList(appGroup);
        changeTextSizeChoosingTotal();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(ScanKindCheck item) {
        // Checks or unchecks every row at once, then refreshes each child, because ScanUtils
        // changes them all.
        if (item.isChecked()) {
            ScanUtils.checkList(appScans, appGroup);
        } else {
            ScanUtils.unCheckList(appScans, appGroup);
        }
        for (int i = 0; i < appGroup.getAppScans().size(); i++) {
            adapter.notifyChildItemChanged(0, i);
        }
        adapter.notifyParentItemChanged(0);
        groupList = Arrays.asList(appGroup);
        changeTextSizeChoosingTotal();
    }

    @Subscribe
    public void onAddWhiteListEvent(PackagePosition addWhiteListEvent) {
        // Acts only for packages not yet whitelisted, so a repeated event does not remove a second
        // row.
        if (!whiteListManager.isIn(addWhiteListEvent.getPackageName())) {
            Log.d(TAG, addWhiteListEvent.getPackageName() + " add to white list, position: " + addWhiteListEvent.getPosition());
            whiteListManager.insertApp(new WhiteListApp(addWhiteListEvent.getPackageName()));

            int index = addWhiteListEvent.getPosition() - 1;
            // The row is unchecked before it is removed, so the group's totals stop counting it.
            // Only then is it dropped from the list.
            ScanUtils.uncheckItemBoost(appScans, index, appGroup, getApplicationContext());
            appScans.remove(index);
            // Keeps adsPosition on the ad row: with the ad at 3, removing index 1 moves the ad to
            // 2; removing index 5 leaves it at 3.
            if (index < adsPosition) {
                adsPosition--;
            }
            appGroup.setAppScans(appScans);
            groupList = Arrays.asList(appGroup);
            adapter.notifyChildItemRemoved(0, index);
            adapter.notifyParentItemChanged(0);
            ScanUtils.changeTextSizeSuggestedBoost(this, groupList);
            changeTextSizeChoosingTotal();
        }
    }

    /**
     * Sums the clean size of every row in the group, not just the visible ones, and shows the
     * result on both the size label and the boost button.
     */
    public void changeTextSizeChoosingTotal() {

        totalCleanSize = ScanUtils.computeListSizeClean(appGroup.getAppScans());
        TextView chosenSizeText = (TextView) findViewById(R.id.sizeChooseScanning);

        chosenSizeText.setText(FileUtils.convertFileSize(totalCleanSize));
        TextView textClean = (TextView) findViewById(R.id.txtClean);
        textClean.setText(getResources().getString(R.string.btn_boost) + FileUtils.convertFileSize(totalCleanSize));
    }

    @Subscribe
    public void onAppScanAdsCloseEvent(CloseState event) {
        // Removes the row at adsPosition, then resets adsPosition to 0 and adsAdded to false, so
        // startBoost stops skipping an index.
        if (event.isClickedClose()) {
            appScans.remove(adsPosition);
            appGroup.setAppScans(appScans);
            groupList = Arrays.asList(appGroup);
            adapter.notifyChildItemRemoved(0, adsPosition);
            adapter.notifyDataSetChanged();
            adsPosition = 0;
            adsAdded = false;
        }
    }


    /**
     * Copies each checked row into a new AppItem (package, clean kind, size), skipping the ad row
     * by index, then picks a boost path from the platform level and the permissions.
     */
    public void startBoost() {
        selectedApps = new ArrayList<>();
        for (int i = 0; i < appScans.size(); i++) {

            AppItem appItem = appScans.get(i);
            Log.d(TAG, "app boost: " + appItem.getAppName());
            Log.d(TAG, "is added ads " + adsAdded);
            if (!adsAdded) {
                if (appItem.isClean()) {
                    selectedApps.add(new AppItem(appItem.getPackageName(),
                            appItem.cleanKind,
                            appItem.getCleanSize()));
                }
            } else {
                if (i != adsPosition) {
                    if (appItem.isClean()) {
                        selectedApps.add(new AppItem(appItem.getPackageName(),
                                appItem.cleanKind,
                                appItem.getCleanSize()));
                    }
                }
            }
        }
        // Below API 18 only the normal boost runs. On API 23+ without overlay permission the user
        // is sent to grant it, and nothing is boosted on this click.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                    && !Settings.canDrawOverlays(getApplicationContext())) {
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName())));
            } else if (PermissionUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                // The advanced boost needs both accessibility and the check in
                // canFindStringBoostInSetting; otherwise the normal boost runs.
                if (PermissionUtils.canFindStringBoostInSetting(getApplicationContext())) {
                    isBoosting = true;
                    // advancedBoosterService is null until boosterConnection connects, and the
                    // null-pointer catch below turns that case into a normal boost.
                    try {
                        advancedBoosterService.startAdvancedBoost(selectedApps, this);
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        // fall back to normal boost when the booster service isn't bound
                        boostNormal();
                    }
                } else {
                    boostNormal();
                }
            } else {
                // Accessibility is off, so a bottom sheet offers to turn it on; choosing "not now"
                // falls back to the normal boost.
                View view = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                final Dialog dialog = new BottomSheetDialog(this);
                dialog.setContentView(view);

                TextView notNow = (TextView) dialog.findViewById(R.id.btn_not_now);
                TextView enable = (TextView) dialog.findViewById(R.id.btn_enable);

                enable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The receiver is registered before the user is sent to settings, so the
                        // broadcast that follows a grant can reach this activity; onDestroy
                        // unregisters it.
                        registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ALLOW_ACCESSIBILITY"));
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        new AccessibilityGuideDialog(ChooseScanningBoostActivity.this).show();
                    }
                });

                notNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        boostNormal();
                    }
                });

                BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) view.getParent());
                // A large peek height makes the sheet open showing its content rather than a short
                // peek.
                mBehavior.setPeekHeight(2000);
                dialog.show();
            }
        } else {
            boostNormal();
        }
    }

    View.OnClickListener boostClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startBoost();
        }
    };

    /**
     * Starts CleanerMemoryService and binds to it. Starting it as well as binding keeps the
     * service running apart from the binding, and the binding delivers clean callbacks through
     * cleanConnection.
     */
    public void boostNormal() {
        useCleanService = true;
        isBoosting = true;
        // The remove animator and its 250 ms duration animate the rows that onCleanMemoryUpdated
        // removes one by one.
        recyclerView.setItemAnimator(new recyclerview.animators.item.base.RemoveItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(250);
        Intent intent = new Intent(getApplicationContext(),
                CleanerMemoryService.class);
        intent.putExtra("clean_app_memory", selectedApps);
        // The clean_all_app flag is true only when every row in appScans was selected.
        intent.putExtra("clean_all_app", selectedApps.size() == appScans.size());
        getApplicationContext().startService(intent);
        getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);

        final Animation showAnim = AnimationUtils.loadAnimation(getApplication(),
                R.anim.btn_clean_show);

        Animation hideAnim = AnimationUtils.loadAnimation(getApplication(),
                R.anim.btn_clean_hide);
        hideAnim.setDuration(250);
        showAnim.setDuration(250);

        // The button frame is swapped for the progress frame only after the hide animation ends,
        // so the two frames never show at once.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.frame_btn_clean).setVisibility(View.GONE);
                findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                findViewById(R.id.frame_progressbar_cleaning).startAnimation(showAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        findViewById(R.id.frame_btn_clean).startAnimation(hideAnim);
    }


    // receives the broadcast sent once accessibility has been allowed
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Sets isBoosting and adds the overlay view whenever the broadcast arrives. The boost
            // itself starts only if the sender set SHOULD_BOOST, and a null service is caught.
            try {
                isBoosting = true;
                advancedBoosterService.addViewInWindowManager();
                if (intent.getBooleanExtra("SHOULD_BOOST", false)) {
                    advancedBoosterService.startAdvancedBoost(selectedApps, ChooseScanningBoostActivity.this);
                }
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onScanMemoryStarted(Context context) {
        scanInProgress = true;
        // Spins the scanning icon about its centre, one turn per 450 ms, with no end;
        // onScanMemoryCompleted clears it.
        final RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(450);
        rotate.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.img_state_scanning).startAnimation(rotate);
    }

    @Override
    public void onScanMemoryUpdated(Context context, String scannedCount, String totalCount,
                                    String cleanSize, String packageName) {
        // The service sends sizes as strings. Only positive values are added, so a zero size
        // leaves the total as it is.
        if (Long.parseLong(cleanSize) > 0) {
            suggestedSize += Long.parseLong(cleanSize);
        }

        // The label update is posted through a Handler created on the calling thread, after the
        // running total has been updated.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ((TextView) findViewById(R.id.sizeSuggestedScanning))
                        .setText(FileUtils.roundFileSize(suggestedSize));
                ((TextView) findViewById(R.id.unitSuggestedScanning))
                        .setText(FileUtils.computeFileSizeUnit(suggestedSize));
            }
        });
    }

    @Override
    public void onScanMemoryCompleted(Context context, List<AppItem> listApps) {
        // The scan connection is unbound first, since scanning is done and the same service is
        // bound again later for cleaning.
        getApplication().unbindService(scanConnection);
        scanInProgress = false;
        // Sorts the scanned apps by size with an empty filter string. The resulting list replaces
        // appScans before getIconToDisplay and initDraw build the list view in that order.
        AppListFilter filter = new AppListFilter(getBaseContext(), listApps, AppListFilter.SortType.SIZE, "");
        appScans = (ArrayList<AppItem>) filter.getmFilteredItems();
        getIconToDisplay();
        initDraw();
        findViewById(R.id.img_state_scanning).clearAnimation();
        findViewById(R.id.img_state_scanning).setVisibility(View.GONE);
        findViewById(R.id.recyclerView).setVisibility(View.VISIBLE);
    }

    @Override
    public void onCleanMemoryStarted(Context context) {

    }

    @Override
    public void onCleanMemoryUpdated(Context context, final String packageName, String processedCount) {
        // Caps the processed count at the selection size, so the percent never passes 100. With 4
        // apps selected, a count of 3 gives 75, and a count of 6 becomes 4, which gives 100.
        int progressClean = Integer.parseInt(processedCount);
        int endProgress;
        if (progressClean > selectedApps.size()) {
            endProgress = selectedApps.size();
        } else {
            endProgress = progressClean;
        }
        final int percent = (int) (((float) endProgress / (float) selectedApps.size()) * 100);

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScanUtils.setProgressCleaning(percent, (ProgressBar) findViewById(R.id.progressBar_boosting),
                        (TextView) findViewById(R.id.percent_boosting));
                // Removes only the first row whose package matches the cleaned app, and tells the
                // adapter its index so it plays the remove animation.
                for (int i = 0; i < appGroup.getAppScans().size(); i++) {
                    if (appGroup.getAppScans().get(i).getPackageName().equals(packageName)) {
                        appGroup.getAppScans().remove(i);
                        groupList = Arrays.asList(appGroup);
                        adapter.notifyChildItemRemoved(0, i);
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onCleanMemoryCompleted(Context context, long timeStart) {
        // The boost time is stored first, so an onCreate within the boost interval goes straight
        // to the done screen.
        writeTimeBoostToSharedPreference();
        // cleanConnection is unbound only when boostNormal bound it; the advanced path never binds
        // it.
        if (useCleanService) {
            getApplication().unbindService(cleanConnection);
        }
        isBoosting = false;
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                ScanUtils.setProgressCleaning(100, (ProgressBar) findViewById(R.id.progressBar_boosting),
                        (TextView) findViewById(R.id.percent_boosting));
                // Removes every checked row. The i-- re-tests the row that shifts into the freed
                // slot: with [A checked, B checked, C], removing A at 0 is followed by a check of
                // B at 0.
                for (int i = 0; i < appGroup.getAppScans().size(); i++) {
                    if (appGroup.getAppScans().get(i).isClean()) {
                        appGroup.getAppScans().remove(i);
                        adapter.notifyChildItemRemoved(0, i);
                        i--;
                    }
                }
                groupList = Arrays.asList(appGroup);
            }
        });

        // The done screen opens one second later, so the 100 percent state and the removals can be
        // seen before the activity finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent doneIntent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                doneIntent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, totalCleanSize);
                startActivity(doneIntent);
                finish();
            }
        }, 1000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Calling on create");
        super.onCreate(savedInstanceState);
        // A missing boost time reads as 0, so the first run is always past the interval and starts
        // a scan.
        sharedPreferences = getApplicationContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        long lastClickTime = sharedPreferences.getLong(PrefKeys.KEY_TIME_BOOST, 0);
        if (System.currentTimeMillis() - lastClickTime < PrefKeys.BOOST_INTERVAL_MS) {
            Log.d(TAG, "Just boost in 5 minutes");
            Intent doneAds = new Intent(getApplicationContext(), DoneAdsActivity.class);
            doneAds.putExtra(DoneAdsActivity.EXTRA_NO_RUNNING_APP, true);
            startActivity(doneAds);
            finish();
        } else {
            // BIND_AUTO_CREATE creates the service if needed, and scanConnection then starts the
            // scan as soon as it connects.
            getApplication().bindService(new Intent(this, CleanerMemoryService.class),
                    scanConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is registered only if the user tapped enable, so a failed unregister is
        // caught and ignored.
        try {
            unregisterReceiver(accessibilityReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The static AdvancedBoosterService.isBoosting flag decides whether the booster service is
        // stopped. While it is boosting, the service is left running.
        if (!AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "calling on destroy, stop service");
            AdvancedBoosterService.keepActivityOpen = false;
            stopService(new Intent(this, AdvancedBoosterService.class));
        }
        // Each unbind runs only when its flags show that connection may still be bound, so no
        // connection is unbound twice.
        if (scanInProgress) {
            getApplication().unbindService(scanConnection);
        }
        if (isBoosting && useCleanService) {
            getApplication().unbindService(cleanConnection);
        }

        stopService(new Intent(this, CleanerMemoryService.class));
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Detaches both listeners when a scan or boost is in progress, so later service callbacks
        // no longer reach this activity.
        super.onBackPressed();
        if (!AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "back press, stop service");
            AdvancedBoosterService.keepActivityOpen = false;
            stopService(new Intent(this, AdvancedBoosterService.class));
        }
        if (scanInProgress | isBoosting) {
            try {
                cleanerService.setOnActionScanListener(null);
                cleanerService.setOnActionCleanListener(null);
                cleanerService = null;
                finish();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The @Subscribe handlers receive EventBus events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Pairs with the binding that onResume makes.
        getApplication().unbindService(boosterConnection);
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "calling on resume");
        super.onResume();
        // The service is started before the bind because the bind uses flag 0, which does not
        // create the service.
        getApplication().startService(new Intent(this, AdvancedBoosterService.class));
        getApplication().bindService(new Intent(this, AdvancedBoosterService.class),
                boosterConnection, 0);

        // Returning while the booster service reports a boost in progress sends the BROADCAST_BACK
        // action.
        if (AdvancedBoosterService.isBoosting) {
            Log.d(TAG, "Back button pressed");
            sendBroadcast(new Intent().setAction("BROADCAST_BACK"));
        }
    }

    /**
     * commit writes the timestamp synchronously, so the next onCreate sees it when checking the
     * boost interval.
     */
    public void writeTimeBoostToSharedPreference() {
        long timeClickBoost = System.currentTimeMillis();
        sharedPreferences.edit().putLong(PrefKeys.KEY_TIME_BOOST, timeClickBoost).commit();
    }
}
