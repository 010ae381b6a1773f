/*
 * Binds to DuplicateFileService as soon as the screen is created so the service scans for
 * duplicate files, then shows the returned groups in an expandable list where the user checks the
 * items to delete. Scan and delete each use their own ServiceConnection: each connection registers
 * this activity as the listener for its phase and starts the work only if the service is not
 * already doing it, and each completion callback unbinds that connection and clears the matching
 * flag. Checkbox, click and check-all events arrive over EventBus while the activity is started,
 * and they change duplicateGroups in place before notifying the adapter. Deleting copies the
 * checked items into cleanList and adds their sizes to cleanedSize, which the progress callback
 * and the done screen then read.
 */
package com.elravo.falconcleaner.Activity;

import android.annotation.TargetApi;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import recyclerview.animators.item.base.RemoveItemAnimator;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.DuplicateGroup;
import com.elravo.falconcleaner.Service.DuplicateFileService;
import com.elravo.falconcleaner.adapter.DuplicateListAdapter;
import com.elravo.falconcleaner.dialog.FolderDetailDialog;
import com.elravo.falconcleaner.dialog.ForceFinishDialog;
import com.elravo.falconcleaner.dialog.WaitingDialog;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.CheckedPosition;
import com.elravo.falconcleaner.model.ScanPosition;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.ScanHelper;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DuplicateFileActivity extends BaseToolbarActivity
        implements DuplicateFileService.CleanActionListener, DuplicateFileService.ScanActionListener {

    /**
     * Set by onScanDuplicateStarted and cleared by onScanDuplicateCompleted; onBackPressed and
     * onDestroy read it to decide which listener to drop and which connection to unbind.
     */
    private boolean scanning = false;
    private WaitingDialog progressDialog;
    /**
     * Set by the delete button and by onCleanDuplicateStarted, and cleared by
     * onCleanDuplicateCompleted; while true, further delete taps return at once.
     */
    private boolean cleaning = false;
    /**
     * Replaced wholesale by the scan result; the parent positions carried by EventBus events are
     * indexes into this list.
     */
    private ArrayList<DuplicateGroup> duplicateGroups = new ArrayList<>();
    /**
     * Holds only the items sent to the service for deletion; its size is the denominator of the
     * cleaning percentage.
     */
    private ArrayList<AppItem> cleanList = new ArrayList<>();

    private ProgressBar progressBar;
    private TextView percentText;
    private RecyclerView recyclerView;
    /**
     * Shared by both connections, so it holds whichever service reference connected last, or null
     * after a disconnect or back press.
     */
    private DuplicateFileService duplicateFileService;
    /**
     * Created with the activity, so runnables posted from service callbacks run on that thread's
     * looper, where the views may be touched.
     */
    private Handler handler = new Handler();
    private DuplicateListAdapter adapter;
    /**
     * Sum of the sizes of the checked items, built in the click listener and handed to
     * DoneAdsActivity when cleaning finishes.
     */
    private long cleanedSize = 0;

    /**
     * Runs only after a scan returned at least one group, so the list, delete button and progress
     * views exist only from then on.
     */
    private void initViews() {
        for (int i = 0; i < duplicateGroups.size(); i++) {
            DuplicateGroup duplicateGroup = duplicateGroups.get(i);
            // The helper receives the index and the total count and returns a group, which is
            // written back into the same slot.
            duplicateGroup = ScanHelper.getIconAndPosition(getApplicationContext(), duplicateGroup, i, duplicateGroups.size());
            duplicateGroups.set(i, duplicateGroup);
        }
        findViewById(R.id.frame_btn_delete).setVisibility(View.VISIBLE);

        recyclerView = findViewById(R.id.recycler_view);
        adapter = new DuplicateListAdapter(DuplicateFileActivity.this, duplicateGroups);
        // Mirrors the expand state into each group so that a rebind of its parent row draws it
        // open or closed correctly.
        adapter.setExpandCollapseListener(new ExpandableRecyclerAdapter.ExpandCollapseListener() {
            @Override
            public void onListItemExpanded(int position) {
                duplicateGroups.get(position).setExpand(true);
                adapter.notifyParentItemChanged(position);
            }

            @Override
            public void onListItemCollapsed(int position) {
                duplicateGroups.get(position).setExpand(false);
                adapter.notifyParentItemChanged(position);
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);


        ScanHelper.setCleanBtnBehaviorWhenScroll(recyclerView, DuplicateFileActivity.this);

        Button btn_delete = findViewById(R.id.btnDelete);
        btn_delete.setOnClickListener(cleanClickListener);

        progressBar = findViewById(R.id.progressBar_Cleaning);
        percentText = findViewById(R.id.percent_cleaning);
        // Request code 2 is the one onRequestPermissionsResult handles.
        PermissionUtils.checkPermissionStorage(this, 2);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_duplicate_file;
    }

    @Override
    public String getToolbarText() {
        return getString(R.string.menu_duplicate_file);
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                PrefKeys.PREF_CLEAN_SETTING,
                MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Uri treeUri;
        // Every request code is treated as a tree pick; a cancelled result writes nothing and
        // takes no permission.
        if (resultCode == RESULT_OK) {
            // Get Uri from Storage Access Framework.
            treeUri = intent.getData();
            editor.putString(PrefKeys.KEY_URI, treeUri.toString());
            editor.putBoolean(PrefKeys.KEY_TAKE_PERSISTABLE_URI_PERMISSION, true);
            editor.apply();
            // Persist access permissions.
            final int takeFlags = intent.getFlags()
                    & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
        }
    }


    /**
     * The event's parent position selects the group and its position selects the item within that
     * group; the helper updates both, so the child row and the parent row are refreshed.
     */
    @Subscribe
    public void onAppScanCheckboxEvent(CheckableItem checkItem) {
        DuplicateGroup duplicateGroup = duplicateGroups.get(checkItem.getParentPosition());
        if (checkItem.isCheck()) {

            ScanHelper.checkItemDuplicate(duplicateGroup.getAppScans(), checkItem.getPosition(), duplicateGroup);
        } else {

            ScanHelper.unCheckItemDuplicate(duplicateGroup.getAppScans(), checkItem.getPosition(), duplicateGroup);
        }

        duplicateGroups.set(checkItem.getParentPosition(), duplicateGroup);
        adapter.notifyChildItemChanged(checkItem.getParentPosition(), checkItem.getPosition());
        adapter.notifyParentItemChanged(checkItem.getParentPosition());
    }


    /**
     * Looks the item up by the same pair of positions and opens its details in a dialog.
     */
    @Subscribe
    public void onAppScanClickEvent(ScanPosition scanPosition) {
        DuplicateGroup group = duplicateGroups.get(scanPosition.getParentPosition());
        AppItem item = group.getAppScans().get(scanPosition.getPosition());
        new FolderDetailDialog(this, item).show();
    }

    /**
     * After the default back handling, detaches this activity as the listener for whichever phase
     * is running so the service stops calling back into it; the catch covers a service reference
     * that is still null because the connection has not yet delivered it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        try {
            if (scanning) {
                duplicateFileService.setOnScanActionListener(null);
                duplicateFileService = null;
                finish();
            } else if (cleaning) {
                duplicateFileService.setOnCleanActionListener(null);
                duplicateFileService = null;
                finish();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Unbinds first and clears the flag, so onDestroy does not unbind the same connection a second
     * time; the bar is then shown full and, 1000 ms later, the done screen opens with cleanedSize
     * and this activity finishes.
     */
    @Override
    public void onCleanDuplicateCompleted(Context context, boolean success) {
        getApplication().unbindService(cleanConnection);
        cleaning = false;

        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanHelper.setProgressCleaning(100, progressBar, percentText);
            }
        });


        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, cleanedSize);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    /**
     * The count string must parse as an int, or parseInt throws. The count is capped at the number
     * of queued items: with 5 queued, "3" gives 3/5*100 = 60 and "7" is capped to 5 and gives 100.
     * With an empty queue the division is 0/0, which is NaN and casts to 0.
     */
    @Override
    public void onCleanDuplicateProgressUpdated(Context context, final String currentPackageClean, String countApp) {
        int count = Integer.parseInt(countApp);
        int countClean = cleanList.size();
        if (count > countClean) {
            count = countClean;
        }

        final int progress = (int) (((float) count / (float) countClean) * 100f);
        handler.post(new Runnable() {
            @Override
            public void run() {
                ScanHelper.setProgressCleaning(progress, progressBar, percentText);

                // Remove scan when cleaned
                for (int i = 0; i < duplicateGroups.size(); i++) {
                    DuplicateGroup duplicateGroup = duplicateGroups.get(i);
                    for (int j = 0; j < duplicateGroup.getAppScans().size(); j++) {
                        AppItem scanItem = duplicateGroup.getAppScans().get(j);
                        if (scanItem.getPackageName().equals(currentPackageClean)) {
                            duplicateGroup.getAppScans().remove(j);
                            adapter.notifyChildItemRemoved(i, j);
                            if(duplicateGroup.getAppScans().size() == 0){
                                duplicateGroups.remove(i);
                                adapter.notifyParentItemRemoved(i);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCleanDuplicateStarted(Context context) {
        // Also set here, so a delete that the service starts by itself is still treated as
        // running.
        cleaning = true;
    }

    /**
     * Binds with BIND_AUTO_CREATE, which creates the service if needed; the scan itself is started
     * from scanConnection once the binding is delivered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = new Intent(DuplicateFileActivity.this, DuplicateFileService.class);
        getApplication().bindService(intent, scanConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onDestroy() {

        // Each connection is unbound only while its operation is flagged, because its completion
        // unbinds it and clears the flag. The service is then stopped in every case.
        if (scanning) {
            getApplication().unbindService(scanConnection);
        }

        if (cleaning) {
            getApplication().unbindService(cleanConnection);
        }
        Log.d("Duplicate", "calling destroy service");
        Intent destroyIntent = new Intent(this, DuplicateFileService.class);
        // Stops the service in every case, including when the delete path started it with
        // startService.
        stopService(destroyIntent);
        super.onDestroy();
    }

    /**
     * Subscribed on the main thread because it notifies the adapter directly; every child row of
     * the group is refreshed, then the parent row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDuplicateCheckAllEvent(CheckedPosition checkedPosition) {
        DuplicateGroup group = duplicateGroups.get(checkedPosition.getPosition());
        if (checkedPosition.isChecked()) {
            // Check all item of this group
            ScanHelper.checkListDuplicate(group.getAppScans(), group);
        } else {
            ScanHelper.unCheckListDuplicate(group.getAppScans(), group);
        }

        duplicateGroups.set(checkedPosition.getPosition(), group);
        for (int i = 0; i < group.getAppScans().size(); i++) {
            adapter.notifyChildItemChanged(checkedPosition.getPosition(), i);
        }
        adapter.notifyParentItemChanged(checkedPosition.getPosition());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Runs only when the first requested permission was granted under request code
                    // 2.
                    PermissionUtils.checkTheSDCardPath(this);
                }
            }

        }
    }

    @Override
    public void onScanDuplicateCompleted(Context context, ArrayList<DuplicateGroup> groups) {
        getApplication().unbindService(scanConnection);
        scanning = false;
        duplicateGroups = groups;
        if (duplicateGroups.size() > 0) {
            initViews();
        } else {
            new ForceFinishDialog(this).show();
        }

        // Relies on onScanDuplicateStarted having run, since progressDialog is only assigned
        // there.
        stopRotateTheDialogWaiting();


    }

    @Override
    public void onScanDuplicateProgressUpdated(Context context, String currentFilePath) {

    }

    @Override
    public void onScanDuplicateStarted(Context context) {
        scanning = true;
        progressDialog = new WaitingDialog(this);
        // A failure to show the dialog is only logged, and the scan goes on without it.
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each checked item is copied into a new AppItem that carries only the package name and the
     * two positions; those copies are the items sent to the service.
     */
    View.OnClickListener cleanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A second tap while the delete runs adds nothing.
            if (cleaning) {
                return;
            }
            cleaning = true;
            final Intent intent = new Intent(getApplicationContext(), DuplicateFileService.class);


            // Gives the removals driven by the progress callback a 250 ms remove animation.
            recyclerView.setItemAnimator(new RemoveItemAnimator());
            recyclerView.getItemAnimator().setRemoveDuration(250);
            // Collect the checked items to delete
            for (DuplicateGroup duplicateGroup : duplicateGroups) {
                List<AppItem> appItems = duplicateGroup.getAppScans();

                for (AppItem appItem : appItems) {
                    if (appItem.isClean()) {
                        AppItem cleanItem = new AppItem();
                        cleanItem.setPackageName(appItem.getPackageName());
                        cleanItem.setPosition(appItem.getPosition());
                        cleanItem.setParentPosition(appItem.getParentPosition());
                        cleanList.add(cleanItem);
                        cleanedSize += appItem.getCleanSize();
                    }
                }

            }

            intent.putExtra("clean_app_duplicates", cleanList);
            // Started as well as bound, so the service keeps running independently of the binding;
            // startDelete is then called from cleanConnection.
            getApplicationContext().startService(intent);
            getApplication().bindService(intent, cleanConnection, Context.BIND_AUTO_CREATE);

            Animation animate_clean = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_show);
            Animation animate_hide = AnimationUtils.loadAnimation(getApplication(), R.anim.btn_clean_hide);
            animate_hide.setDuration(250);
            animate_clean.setDuration(250);
            // Once the delete frame has faded out, it is hidden and the progress frame is shown
            // with its own 250 ms entry animation.
            animate_hide.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    findViewById(R.id.frame_btn_delete).setVisibility(View.GONE);
                    findViewById(R.id.frame_progressbar_cleaning).setVisibility(View.VISIBLE);
                    findViewById(R.id.frame_progressbar_cleaning).startAnimation(animate_clean);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.frame_btn_delete).startAnimation(animate_hide);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Events are delivered only between onStart and onStop; onStop unregisters before the
        // activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Stops the spinner at once and dismisses the dialog 400 ms later, but only if it is still
     * showing by then.
     */
    public void stopRotateTheDialogWaiting() {
        progressDialog.stopRotateWaiting();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, 400);
    }


    /**
     * Attaches the clean listener and calls startDelete only when the service is not already
     * cleaning, so rebinding to a delete in progress just reattaches.
     */
    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            DuplicateFileService.LocalBinder binder = (DuplicateFileService.LocalBinder) service;
            duplicateFileService = binder.getService();
            duplicateFileService.setOnCleanActionListener(DuplicateFileActivity.this);
            if (!duplicateFileService.isCleaning()) {
                duplicateFileService.startDelete();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Detaches the listener and drops the reference when the service connection is lost.
            duplicateFileService.setOnCleanActionListener(null);
            duplicateFileService = null;
        }
    };

    /**
     * Same pattern for the scan: attaches the scan listener and starts a scan only if one is not
     * already running.
     */
    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            DuplicateFileService.LocalBinder binder = (DuplicateFileService.LocalBinder) service;
            duplicateFileService = binder.getService();
            duplicateFileService.setOnScanActionListener(DuplicateFileActivity.this);
            if (!duplicateFileService.isScanning()) {
                duplicateFileService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            duplicateFileService.setOnScanActionListener(null);
            duplicateFileService = null;
        }
    };
}
