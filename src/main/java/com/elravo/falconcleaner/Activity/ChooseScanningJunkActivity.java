/*
 * Shows the junk a scan found in three expandable groups (app cache, empty folders and APK files),
 * lets the user check rows, and then cleans the checked items in two bound-service phases.
 * onCreate reads the groups from the Intent and builds the list. EventBus events from the rows
 * arrive between onStart and onStop; they change check state and adapter rows through
 * flat-position arithmetic that depends on cacheCount and emptyFolderCount. startClean runs
 * CleanerCacheService, and its completion callback starts CleanerApkService for APKs and folders.
 * Progress fills 0–72% in the first phase and 72–100% in the second, then DoneAdsActivity opens.
 * An AdvancedCacheService path, gated on overlay and accessibility permission, is bound while the
 * activity is resumed.
 */
package com.elravo.falconcleaner.Activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseChooseScanningActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.Service.AdvancedCacheService;
import com.elravo.falconcleaner.Service.CleanerApkService;
import com.elravo.falconcleaner.Service.CleanerCacheService;
import com.elravo.falconcleaner.adapter.AppListAdapter;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.dialog.AccessibilityGuideDialog;
import com.elravo.falconcleaner.dialog.FolderDetailDialog;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.PackagePosition;
import com.elravo.falconcleaner.model.ScanKindCheck;
import com.elravo.falconcleaner.model.ScanPosition;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.ScanUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recyclerview.animators.item.base.RemoveItemAnimator;

/**
 * Registers itself as the listener of both cleaner services. Each callback updates shared fields,
 * such as the progress value and the selected lists, and posts adapter changes through handler.
 */
public class ChooseScanningJunkActivity extends BaseChooseScanningActivity implements CleanerApkService.CleanListener, CleanerCacheService.CacheCleanListener {

    /**
     * Must run before initDraw, because the adapter and the size texts are built from the groups
     * assembled here.
     */
    public void getIconToDisplay() {
        //get all AppScans from the intent
        cacheGroup = (ScanGroup) getIntent().getSerializableExtra("clean_app_cache");
        // The three groups replace the placeholder groups made by the field initializers, so
        // cacheGroup, apkGroup and emptyFolderGroup from here on are the ones the scanner sent.
        apkGroup = (ScanGroup) getIntent().getSerializableExtra("clean_apk_files");
        emptyFolderGroup = (ScanGroup) getIntent().getSerializableExtra("clean_empty_folders");
        // emptyFolders keeps the raw folder list. The cleaner service, the folder dialog and the
        // cleaned-size total use it, while emptyFolderApps holds what the list displays.
        emptyFolders = emptyFolderGroup.getAppScans();
        //get icons for Scans
        cacheApps = ScanUtils.setIconToApps(getApplicationContext(), cacheGroup);
        emptyFolderApps = ScanUtils.setIconToEmptyFolder(getApplicationContext(), emptyFolders);
        apkApps = ScanUtils.setIconToApps(getApplicationContext(), apkGroup);
        //set back new group to icon-gotten cachesApp
        cacheGroup.setAppScans(cacheApps);
        apkGroup.setAppScans(apkApps);
        emptyFolderGroup.setAppScans(emptyFolderApps);
        // The order here fixes the parent indices used in every adapter call below: 0 is cache, 1
        // is empty folders and 2 is APK files.
        groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        // The counts start at the full sizes because the groups begin expanded. The click handlers
        // subtract them from flat adapter positions to find a child index.
        cacheCount = cacheApps.size();
        emptyFolderCount = emptyFolderApps.size();
        apkCount = apkApps.size();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_choose_scanning_junk;
    }

    /**
     * Builds the list, wires the clean buttons and fills the size texts. If the suggested clean
     * size is zero, it goes straight to the done screen.
     */
    public void initDraw() {

        whiteListManager = new WhiteListDbHelper(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        expandableAdapter = new AppListAdapter(this, groups);
        // Keeps the counts equal to the number of visible child rows, so the flat-position
        // arithmetic in the event handlers stays right. A collapsed group contributes no rows, so
        // its count becomes 0; expanding it restores the list size. The position here is compared
        // as the group index 0, 1 or 2 in groups order.
        expandableAdapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemCollapsed(int position) {
                if (position == 0) {
                    cacheCount = 0;
                } else if (position == 1) {
                    emptyFolderCount = 0;
                } else if (position == 2) {
                    apkCount = 0;
                }
            }

            @Override
            public void onListItemExpanded(int position) {
                if (position == 0) {
                    cacheCount = cacheApps.size();
                } else if (position == 1) {
                    emptyFolderCount = emptyFolderApps.size();
                } else if (position == 2) {
                    apkCount = apkApps.size();
                }
            }
        });
        recyclerView.setAdapter(expandableAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        // Lets ScanUtils change the clean button while the list scrolls. The activity is passed so
        // it can reach the views.
        ScanUtils.setCleanBtnBehaviorWhenScroll(recyclerView, this);

        cleanButton = (Button) findViewById(R.id.btnClean);
        cleanButton.setOnClickListener(cleanListener);

        progressBar = (ProgressBar) findViewById(R.id.progressBar_Cleaning);
        percentText = (TextView) findViewById(R.id.percent_cleaning);
        //display total size cleaned& to clean
        ScanUtils.changeTextSizeSuggestedClean(ChooseScanningJunkActivity.this, groups);
        ScanUtils.changeTextSizeChoosingTotal(ChooseScanningJunkActivity.this, cacheGroup, emptyFolderGroup, apkGroup);

        //clean advanced cache button
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.canFindStringCacheInSetting(getApplicationContext())) {
            findViewById(R.id.btn_powerful_junk_clean).setVisibility(View.VISIBLE);
            ((Button) findViewById(R.id.btn_powerful_junk_clean)).setOnClickListener(advancedCleanListener);
        }
        // With nothing to clean, the done screen is opened with the no-junk flag and this activity
        // finishes right away, before the user sees the list.
        if (ScanUtils.computeSizeCleanSuggested(cacheGroup, emptyFolderGroup, apkGroup) == 0) {
            Intent doneIntent = new Intent(getApplicationContext(), DoneAdsActivity.class);
            doneIntent.putExtra(DoneAdsActivity.EXTRA_NO_JUNK_FILES, true);
            startActivity(doneIntent);
            finish();
        }
    }

    /**
     * Handles the result of a document-tree pick. The chosen tree URI is saved in the
     * clean-setting preferences, and its grant is made persistable so access survives restarts.
     * takePersistableUriPermission needs API 19, hence the TargetApi mark.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE).edit();
        Uri treeUri;
        if (resultCode == RESULT_OK) {
            treeUri = resultData.getData();
            editor.putString(PrefKeys.KEY_URI, treeUri.toString());
            editor.putBoolean(PrefKeys.KEY_TAKE_PERSISTABLE_URI_PERMISSION, true);
            editor.apply();
            // Only the read and write grant bits of the result flags are kept, because those are
            // the bits takePersistableUriPermission accepts.
            final int takeFlags = resultData.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
    }

    /**
     * Whitelists an app from the cache group. It stores the package in the database, removes the
     * row and refreshes the totals. A package already in the whitelist is ignored, so a repeated
     * event changes nothing.
     */
    @Subscribe
    public void onAddWhiteListEvent(PackagePosition packagePosition) {
        if (!whiteListManager.isIn(packagePosition.getPackageName())) {
            Log.d("ChooseJunkActivity", packagePosition.getPackageName() + " add to white list, position: " + packagePosition.getPosition());
            WhiteListApp whiteListApp = new WhiteListApp(packagePosition.getPackageName());
            whiteListManager.insertApp(whiteListApp);
            // Child positions in the cache group are offset by one for its header row at flat
            // position 0. Example: flat position 3 maps to cacheApps index 2.
            int position = packagePosition.getPosition() - 1;
            // The item is unchecked while it is still at this index, before the removal below
            // shifts the list.
            ScanUtils.unCheckItem(cacheApps, position, cacheGroup, getApplicationContext());
            cacheApps.remove(position);
            cacheCount = cacheApps.size();
            cacheGroup.setAppScans(cacheApps);
            groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            expandableAdapter.notifyChildItemRemoved(0, position);
            expandableAdapter.notifyParentItemChanged(0);
            ScanUtils.changeTextSizeSuggestedClean(ChooseScanningJunkActivity.this, groups);
            ScanUtils.changeTextSizeChoosingTotal(ChooseScanningJunkActivity.this, cacheGroup, emptyFolderGroup, apkGroup);
        }
    }

    /**
     * Applies one row's checkbox change. The event's flat position is turned into an index inside
     * its group, and then that child and its header are redrawn. Kind 0 is cache, 2 is empty
     * folders and 3 is APK files, matching the last ScanGroup constructor argument.
     */
    @Subscribe
    public void onAppScanCheckboxEvent(CheckableItem event) {
        switch (event.getAppScanKind()) {
            case 0: {
                int position = event.getPosition() - 1;
                if (event.isCheck()) {
                    ScanUtils.checkItem(cacheApps, position, cacheGroup);
                } else {
                    ScanUtils.unCheckItem(cacheApps, position, cacheGroup, getApplicationContext());
                }
                expandableAdapter.notifyChildItemChanged(0, position);
                expandableAdapter.notifyParentItemChanged(0);
                break;
            }
            case 2: {
                // Skips the cache header, the visible cache rows and the empty-folder header.
                // Example: with cacheCount 3, flat position 5 gives 5 - 2 - 3 = 0, the first
                // folder row.
                int position = event.getPosition() - 2 - cacheCount;
                if (event.isCheck()) {
                    ScanUtils.checkItem(emptyFolderApps, position, emptyFolderGroup);
                } else {
                    ScanUtils.unCheckItem(emptyFolderApps, position, emptyFolderGroup, getApplicationContext());

                }
                expandableAdapter.notifyChildItemChanged(1, position);
                expandableAdapter.notifyParentItemChanged(1);
                break;
            }
            case 3: {
                // Also skips both earlier groups and the APK header. Example: with cacheCount 3
                // and emptyFolderCount 1, flat position 7 gives 7 - 3 - 3 - 1 = 0, the first APK
                // row. The counts drop to 0 when a group is collapsed, so the result stays right.
                int position = event.getPosition() - 3 - cacheCount - emptyFolderCount;
                if (event.isCheck()) {
                    ScanUtils.checkItem(apkApps, position, apkGroup);
                } else {
                    ScanUtils.unCheckItem(apkApps, position, apkGroup, getApplicationContext());
                }
                expandableAdapter.notifyChildItemChanged(2, position);
                expandableAdapter.notifyParentItemChanged(2);
                break;
            }
            default:
                break;
        }
        // Only the chosen-total text is refreshed here. The suggested-clean text is not updated on
        // check changes.
        groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        ScanUtils.changeTextSizeChoosingTotal(ChooseScanningJunkActivity.this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    /**
     * Opens details for a tapped row. Cache rows (kind 0) are ignored.
     */
    @Subscribe
    public void onAppScanClickEvent(ScanPosition event) {
        switch (event.getAppScanKind()) {

            case 2:
                int emptyFolderPosition = event.getPosition() - 2 - cacheCount;
                // Only the first row of the empty-folder group opens the dialog, and the dialog
                // gets the whole emptyFolders list.
                if (emptyFolderPosition == 0)
                    ScanUtils.showEmptyFoldersDialog(this, emptyFolders);

                break;
            case 3:
                // Uses the same offset arithmetic as the APK checkbox case. The package name of an
                // APK item is used as a file path, so its last-modified time is read from that
                // file before the detail dialog shows.
                int apkPosition = event.getPosition() - 3 - cacheCount - emptyFolderCount;
                AppItem appItem = apkApps.get(apkPosition);
                appItem.setFileType(getString(R.string.file_type_apk));
                File file = new File(appItem.getPackageName());
                appItem.setLastModify(file.lastModified());
                FolderDetailDialog dialog = new FolderDetailDialog(this, appItem);
                dialog.show();
        }

    }

    /**
     * Checks or unchecks a whole group from its header checkbox. Then every child row in that
     * group and its header are redrawn. This handler is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppScanKindCheckboxEvent(ScanKindCheck event) {
        switch (event.getAppScanKind()) {
            case 0:
                if (event.isChecked()) {
                    ScanUtils.checkList(cacheApps, cacheGroup);
                } else {
                    ScanUtils.unCheckList(cacheApps, cacheGroup);
                }
                for (int i = 0; i < cacheGroup.getAppScans().size(); i++) {
                    expandableAdapter.notifyChildItemChanged(0, i);
                }
                expandableAdapter.notifyParentItemChanged(0);
                break;
            case 2:
                if (event.isChecked()) {
                    ScanUtils.checkList(emptyFolderApps, emptyFolderGroup);
                } else {
                    ScanUtils.unCheckList(emptyFolderApps, emptyFolderGroup);
                }
                for (int i = 0; i < emptyFolderGroup.getAppScans().size(); i++) {
                    expandableAdapter.notifyChildItemChanged(1, i);
                }
                expandableAdapter.notifyParentItemChanged(1);
                break;
            case 3:
                if (event.isChecked()) {
                    ScanUtils.checkList(apkApps, apkGroup);
                } else {
                    ScanUtils.unCheckList(apkApps, apkGroup);
                }
                for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                    expandableAdapter.notifyChildItemChanged(2, i);
                }
                expandableAdapter.notifyParentItemChanged(2);
                break;
            default:
                break;
        }
        groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
        ScanUtils.changeTextSizeChoosingTotal(ChooseScanningJunkActivity.this, cacheGroup, emptyFolderGroup, apkGroup);
    }

    /**
     * Stops AdvancedCacheService unless it is cleaning, and tells it not to show the done ads. If
     * a clean has started, the listener of the phase still running is detached, so its callbacks
     * stop reaching this finishing activity.
     */
    @Override
    public void onBackPressed() {
        if (!AdvancedCacheService.cleaning) {
            Log.d("ChooseJunkActivity", "back press, stop service");
            AdvancedCacheService.showDoneAds = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }
        if (cleanStarted) {
            // The service field is null until onServiceConnected runs, so a back press right after
            // startClean can hit a null reference. That exception is caught and logged.
            try {
                if (!cacheCleanDone) {
                    cacheService.setOnActionCleanListener(null);
                    cacheService = null;
                } else if (!apkCleanDone) {
                    apkService.setOnCleanActionListener(null);
                    apkService = null;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();

            }
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Final callback of the second phase. The bar is set to 100%. If the folder row was checked,
     * its row is removed. After a one-second delay the done screen opens with the total bytes
     * cleaned.
     */
    @Override
    public void onCleanApkCompleted(Context context, boolean result) {
        progressPercent = 100;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanUtils.setProgressCleaning(progressPercent, progressBar, percentText);
                // if clean empty folders -> empty folder clean all -> delete first folder
                if (emptyFolderApps.get(0).isClean()) {
                    emptyFolderGroup.getAppScans().remove(0);
                    groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                    expandableAdapter.notifyChildItemRemoved(1, 0);
                }
            }
        });
        // The one-second delay gives the 100% bar and the row removal time to show before the
        // activity finishes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                long sizeCleaned = ScanUtils.computeListSizeClean(selectedCacheApps) + ScanUtils.computeListSizeClean(selectedApkFiles) + ScanUtils.computeListSizeClean(emptyFolders);
                intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, sizeCleaned);
                startActivity(intent);
                finish();
            }
        }, 1000);

    }

    /**
     * Maps the APK phase progress into the 72–100% band. The count is clamped to the number of
     * APKs plus folders. Example: total 4, progress 2 gives 72 + 0.5 × 100 × 0.28 = 86. If total
     * is 0, the float division yields NaN, the int cast makes that 0, and the bar shows 72.
     */
    @Override
    public void onCleanApkProgressUpdated(Context context, final String packageName, String progress, final String status) {
        progressValue = Integer.parseInt(progress);
        int total = selectedApkFiles.size() + emptyFolders.size();
        if (progressValue > total) {
            progressValue = total;
        }
        progressPercent = 72 + (int) (progressValue / ((float) total) * 100 * 0.28);
        // handler was created with the activity, so this bar and adapter work runs on the
        // activity's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanUtils.setProgressCleaning(progressPercent, progressBar, percentText);

                //if cause of notify is  remove APK
                if (status.equals("3")) {
                    for (int i = 0; i < apkGroup.getAppScans().size(); i++) {
                        if (apkGroup.getAppScans().get(i).getPackageName().equals(packageName)) {
                            apkGroup.getAppScans().remove(i);
                            groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                            expandableAdapter.notifyChildItemRemoved(2, i);
                            return;
                        }
                    }
                }

            }
        });
    }

    @Override
    public void onCleanApkStarted(Context context) {

    }

    /**
     * Ends the cache phase. It removes the cleaned rows, collects the checked APKs, starts and
     * binds CleanerApkService, and then unbinds the cache service.
     */
    @Override
    public void onCleanCacheCompleted(Context context, final boolean result) {
        //Clean selected cache apps animation
        handler.post(new Runnable() {
            @Override
            public void run() {
                // When every cache item was selected, rows are removed from index 0 one at a time,
                // with one removal notice each, so the remove animator plays for each row.
                // Otherwise each selected item is found by package name and only its first match
                // is removed.
                if (selectedCacheApps.size() == cacheApps.size()) {
                    //clean all cache
                    while (cacheGroup.getAppScans().size() != 0) {
                        cacheGroup.getAppScans().remove(0);
                        expandableAdapter.notifyChildItemRemoved(0, 0);
                    }
                } else {
                    //clean some cache
                    for (AppItem appItem : selectedCacheApps) {
                        for (int i = 0; i < cacheGroup.getAppScans().size(); i++) {
                            if (appItem.getPackageName().equals(cacheGroup.getAppScans().get(i).getPackageName())) {
                                cacheGroup.getAppScans().remove(i);
                                expandableAdapter.notifyChildItemRemoved(0, i);
                                break;
                            }
                        }
                    }
                }
                groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
            }
        });
        //clean apk and folder
        Intent cleanApkIntent = new Intent(getApplicationContext(), CleanerApkService.class);
        // Checked APK items have their icon cleared before they go into the Intent extras, as in
        // startClean.
        selectedApkFiles = new ArrayList<>();
        for (AppItem appItem : apkApps) {
            if (appItem.isClean()) {
                appItem.setIcon(null);
                selectedApkFiles.add(appItem);
            }
        }
        // The whole emptyFolders list is sent only when the first empty-folder row is checked.
        // Without the extra, the APK service gets no folders.
        if (emptyFolderApps.get(0).isClean()) {
            cleanApkIntent.putExtra("clean_empty_folders", emptyFolders);
        }
        cleanApkIntent.putExtra("clean_apk_files", selectedApkFiles);
        getApplicationContext().startService(cleanApkIntent);
        // Bound on the application context, like the cache service, so the binding is not tied to
        // the activity's context. It is unbound in onDestroy while the APK phase is unfinished.
        getApplication().bindService(cleanApkIntent, apkServiceConnection, Context.BIND_AUTO_CREATE);
        // The finished cache phase is unbound here. Once the flag is set, back press and destroy
        // handle the APK service instead of the cache service.
        getApplication().unbindService(cacheServiceConnection);
        cacheCleanDone = true;
    }

    /**
     * Maps cache progress into the 0–72% band, clamped to the number of selected apps. Example: 5
     * selected, progress 2 gives 2 / 5 × 100 × 0.72 = 28.8, cast to 28. With no selections, 0 / 0f
     * is NaN and casts to 0.
     */
    @Override
    public void onCleanCacheProgressUpdated(Context context, final String packageName, String progress) {
        progressValue = Integer.parseInt(progress);
        if (progressValue > selectedCacheApps.size()) {
            progressValue = selectedCacheApps.size();
        }
        progressPercent = (int) (progressValue / ((float) selectedCacheApps.size()) * 100 * 0.72);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanUtils.setProgressCleaning(progressPercent, progressBar, percentText);
                // The index is looked up in cacheApps but removed from cacheGroup's list, and the
                // adapter is told about that same index. Only the first matching package is
                // removed.
                for (int i = 0; i < cacheApps.size(); i++) {
                    if (cacheApps.get(i).getPackageName().equals(packageName)) {
                        cacheGroup.getAppScans().remove(i);
                        groups = Arrays.asList(cacheGroup, emptyFolderGroup, apkGroup);
                        expandableAdapter.notifyChildItemRemoved(0, i);
                        break;
                    }
                }

            }
        });
    }

    @Override
    public void onCleanCacheStarted(Context context) {

    }


    // binder for clean cache service
    private ServiceConnection cacheServiceConnection = new ServiceConnection() {

        // Attaches this activity as listener first, so no progress callback is missed. Cleaning
        // starts only if the service is not already cleaning, so a second bind to a running
        // service does not start another pass.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CleanerCacheService.CacheBinder binder = (CleanerCacheService.CacheBinder) service;
            cacheService = binder.getService(); //get CleanerCacheService instance
            cacheService.setOnActionCleanListener(ChooseScanningJunkActivity.this);
            if (!cacheService.isCleaning()) {
                cacheService.cleanCache();
            }
        }

        // Called when the service process goes away unexpectedly. The listener and the reference
        // are dropped so later back-press handling sees null.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheService.setOnActionCleanListener(null);
            cacheService = null;
        }
    };

    // binder for clean apk service
    private ServiceConnection apkServiceConnection = new ServiceConnection() {

        // Same pattern as the cache connection: attach the listener, then call cleanApk only if
        // the service is not already cleaning.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CleanerApkService.LocalBinder binder = (CleanerApkService.LocalBinder) service;
            apkService = binder.getService(); //get service
            apkService.setOnCleanActionListener(ChooseScanningJunkActivity.this);
            if (!apkService.isCleaning()) {
                apkService.cleanApk();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            apkService.setOnCleanActionListener(null);
            apkService = null;
        }
    };

    //binder for advanced cache service
    private ServiceConnection advancedServiceConnection = new ServiceConnection() {
        // Only keeps a reference for startAdvancedClean. onResume binds with flag 0, so this fires
        // only after the service has been started.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AdvancedCacheService.LocalBinder iBinder = (AdvancedCacheService.LocalBinder) service;
            Log.d("ChooseJunkActivity", "bind service listener");
            advancedCacheService = iBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            advancedCacheService = null;
        }
    };


    /**
     * Both click listeners are fields so initDraw can attach them. The advanced one goes to the
     * powerful-clean button, the other to the main clean button.
     */
    View.OnClickListener advancedCleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startAdvancedClean();
        }
    };

    View.OnClickListener cleanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startClean();
        }
    };

    /**
     * Order matters here. The groups must be read before initDraw builds the adapter. The storage
     * permission check uses request code 2, which onRequestPermissionsResult matches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIconToDisplay();
        initDraw();
        PermissionUtils.checkPermissionStorage(this, 2);
    }

    /**
     * The AdvancedCacheService is left running while it is cleaning. Both cleaner services are
     * stopped after unbinding, so neither outlives the activity.
     */
    @Override
    protected void onDestroy() {
        // Only the service of the phase still in progress is unbound; the other phase's service
        // was either never bound or was unbound when its phase finished.
        if (cleanStarted) {
            if (!cacheCleanDone) {
                getApplication().unbindService(cacheServiceConnection);
            } else if (!apkCleanDone) {
                getApplication().unbindService(apkServiceConnection);
            }
        }

        if (!AdvancedCacheService.cleaning) {
            Log.d("ChooseJunkActivity", "calling on destroy, stop service");
            AdvancedCacheService.showDoneAds = false;
            stopService(new Intent(this, AdvancedCacheService.class));
        }

        stopService(new Intent(this, CleanerCacheService.class));
        stopService(new Intent(this, CleanerApkService.class));
        super.onDestroy();
    }

    /**
     * Once storage permission is granted for request 2, PermissionUtils checks the SD card path. A
     * denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    PermissionUtils.checkTheSDCardPath(this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Pairs with the binding that onResume makes.
        getApplication().unbindService(advancedServiceConnection);
        super.onPause();
    }

    /**
     * The service is started before binding, because binding with flag 0 does not create it. If an
     * advanced clean is running, a BROADCAST_BACK action is sent when the user returns to this
     * screen.
     */
    @Override
    protected void onResume() {
        Log.d("ChooseJunkActivity", "Calling on resume");
        super.onResume();
        getApplication().startService(new Intent(this, AdvancedCacheService.class));
        getApplication().bindService(new Intent(this, AdvancedCacheService.class), advancedServiceConnection, 0);
        if (AdvancedCacheService.cleaning) {
            Log.d("ChooseJunkActivity", "Back button pressed");
            Intent intent = new Intent().setAction("BROADCAST_BACK");
            sendBroadcast(intent);
        }
    }

    /**
     * EventBus delivery is limited to the started period. Row events sent while the activity is
     * stopped are not delivered to it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Builds selectedCacheApps from the checked cache rows as new AppItems holding only the
     * package name and clean size. Below API 23 nothing else happens. On API 23+ overlay
     * permission is requested first. With accessibility on, the advanced service cleans, or
     * startClean runs when the cache string can't be found. Without accessibility, a bottom sheet
     * offers to open its settings.
     */
    public void startAdvancedClean() {
        selectedCacheApps = new ArrayList<>();
        for (int i = 0; i < cacheApps.size(); i++) {
            AppItem appItem = cacheApps.get(i);
            if (appItem.isClean())
                selectedCacheApps.add(new AppItem(appItem.getPackageName(), appItem.getCleanSize()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //    Settings.ACTION_MANAGE_OVERLAY_PERMISSION requires Api >= 23
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
            // Accessibility has been granted before or user enables it
            else if (PermissionUtils.isAccessibilitySettingsOn(getApplicationContext())) {
                if (PermissionUtils.canFindStringCacheInSetting(getApplicationContext())) {
                    advancedCacheService.startAdvancedCleanCache(selectedCacheApps, ChooseScanningJunkActivity.this);
                } else {
                    //Automatically direct into normal cache clean
                    startClean();
                }
            } else {
                final View bottomSheet = getLayoutInflater().inflate(R.layout.dialog_accessibility, null);
                final Dialog notEnabledDialog = new BottomSheetDialog(this);

                notEnabledDialog.setContentView(bottomSheet);

                TextView btnNotNow = (TextView) notEnabledDialog.findViewById(R.id.btn_not_now);
                TextView btnEnable = (TextView) notEnabledDialog.findViewById(R.id.btn_enable);

                TextView tvDescription = (TextView) notEnabledDialog.findViewById(R.id.tv_decription);
                tvDescription.setText(getString(R.string.enable_accessibility_cache_contain));
                // Enable closes the sheet, opens the accessibility settings screen and shows the
                // guide dialog over this activity.
                btnEnable.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //show guide dialog
                        notEnabledDialog.dismiss();
                        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
                        AccessibilityGuideDialog dialog = new AccessibilityGuideDialog(ChooseScanningJunkActivity.this);
                        dialog.show();
                    }
                });

                btnNotNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notEnabledDialog.dismiss();
                    }
                });

                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheet.getParent());
                bottomSheetBehavior.setPeekHeight(2000);
                notEnabledDialog.show();
            }
        }

    }

    /**
     * Starts the first cleaning phase. It collects the checked cache items and passes them to
     * CleanerCacheService, along with whether the selection covers the whole list, and binds so
     * onServiceConnected can start cleaning. cleanStarted is set first so back press and onDestroy
     * know a phase may be bound.
     */
    public void startClean() {
        cleanStarted = true;
        // A 250 ms remove animator runs while the cleaning callbacks delete rows one by one.
        recyclerView.setItemAnimator(new RemoveItemAnimator());
        recyclerView.getItemAnimator().setRemoveDuration(250);

        Intent cleanCache = new Intent(getApplicationContext(), CleanerCacheService.class);
        selectedCacheApps = new ArrayList<>();
        for (AppItem appItem : cacheApps) {
            Log.d("ChooseJunkActivity", "List cache : " + appItem.getAppName());
            if (appItem.isClean()) {
                appItem.setIcon(null);
                selectedCacheApps.add(appItem);
            }
        }
        cleanCache.putExtra("clean_app_cache", selectedCacheApps);
        cleanCache.putExtra("clean_all_app_cache", selectedCacheApps.size() == cacheApps.size());
        getApplicationContext().startService(cleanCache);
        getApplication().bindService(cleanCache, cacheServiceConnection, Context.BIND_AUTO_CREATE);

        final Animation showAnim = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
        Animation hideAnim = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
        hideAnim.setDuration(250);
        showAnim.setDuration(250);
        // When the 250 ms hide animation ends, the clean button frame is replaced by the progress
        // frame, which plays the 250 ms show animation.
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

    private AppListAdapter expandableAdapter;
    private CleanerCacheService cacheService;
    private CleanerApkService apkService;
    private AdvancedCacheService advancedCacheService;
    private WhiteListDbHelper whiteListManager;
    private RecyclerView recyclerView;
    private Button cleanButton;
    private ProgressBar progressBar;
    private TextView percentText;
    /**
     * Reassigned with Arrays.asList after every change, always in cache, empty folders, APK order,
     * and passed to the size-text helpers.
     */
    private List<ScanGroup> groups;
    /**
     * The visible child rows of each group, or 0 while collapsed. The flat-position offsets in the
     * event handlers depend on them.
     */
    private int cacheCount, emptyFolderCount, apkCount;
    private ArrayList<AppItem> cacheApps = new ArrayList<>(),
            emptyFolderApps = new ArrayList<>(),
            apkApps = new ArrayList<>(),
            selectedCacheApps, selectedApkFiles;
    /**
     * The last argument is the group kind that row events report: 0 is cache, 2 is empty folders
     * and 3 is APK files.
     */
    private ScanGroup cacheGroup = new ScanGroup(0, true, cacheApps, 0);
    private ScanGroup emptyFolderGroup = new ScanGroup(0, true, emptyFolderApps, 2);
    private ScanGroup apkGroup = new ScanGroup(0, true, apkApps, 3);
    private ArrayList<AppItem> emptyFolders = new ArrayList<>();
    /**
     * progressValue is the clamped item count from the latest callback. progressPercent is the bar
     * value across both phases, 0–72 for cache and 72–100 for APKs.
     */
    private int progressValue = 0;
    private int progressPercent = 0;
    private Handler handler = new Handler();
    /**
     * cleanStarted is set by startClean, and cacheCleanDone by the cache completion callback.
     * Together they decide which service connection back press and onDestroy release. apkCleanDone
     * is never set in this class.
     */
    private boolean cleanStarted = false;
    private boolean cacheCleanDone = false;
    private boolean apkCleanDone = false;


}
