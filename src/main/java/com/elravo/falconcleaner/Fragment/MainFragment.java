/*
 * Shows the main dashboard: RAM and storage usage figures, a circular progress arc and a meter
 * hand whose final position reflects an estimated boost percent, plus buttons that open the
 * junk-scan, boost and CPU-cooler screens. onCreateView inflates the layout, loads the shared
 * preferences, sizes the gauge through initDraw and places a one-time home-screen shortcut. Each
 * onStart runs refreshUsageTexts, which fills the text views, computes boostPercent through
 * calculateCurrentBoost and only then starts the animations, because startAnimationProgress reads
 * boostPercent as its target. Gauge dimensions are cached in preferences after the first layout
 * pass, so later visits skip measuring.
 */
package com.elravo.falconcleaner.Fragment;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.CPUCoolerActivity;
import com.elravo.falconcleaner.Activity.ChooseScanningBoostActivity;
import com.elravo.falconcleaner.Activity.ScanningJunkActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.CircleProcess.ArcProcess;
import com.elravo.falconcleaner.Object.CircleProcess.UnitConverter;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.AppActions;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.StorageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MainFragment extends Fragment {

    private String LOG_TAG = "MainFragment";
    private View rootView;
    /**
     * Drives the arc fill; a new one is built on every startAnimationProgress and cancelled when
     * the arc reaches boostPercent or the fragment is destroyed.
     */
    private Timer animationTimer;
    private ArcProcess circleProgress;
    private ImageView meterHand;
    /**
     * Target percentage for both the arc and the meter hand; 70 until calculateCurrentBoost
     * overwrites it, and 100 when a boost was recorded in the last five minutes.
     */
    private int boostPercent = 70;
    /**
     * Opened in onCreateView, so every method that reads it must run after that.
     */
    private SharedPreferences preferences;
    /**
     * Container of the arc and meter hand; its measured size drives fixSizeOfProcessLayout.
     */
    private View processHandLayout;



    /**
     * Measured size is zero before layout, so this waits for the first global layout pass, stores
     * the real width and height in preferences for later visits and then sizes the gauge.
     */
    private void observeProcessLayout() {
        Log.d(LOG_TAG, "Calling calculate process layout");
        // get Width and Height Process Layout to calculate size of process view
        ViewTreeObserver vto = processHandLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the listener fires only once; fixSizeOfProcessLayout changes
                // layout params, which triggers another layout, so keeping the listener would
                // rewrite preferences and resize again on each pass.
                processHandLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width  = processHandLayout.getMeasuredWidth();
                int height = processHandLayout.getMeasuredHeight();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(PrefKeys.KEY_WIDTH_SPEED_POINTER, width);
                editor.putInt(PrefKeys.KEY_HEIGHT_SPEED_POINTER, height);
                editor.apply();
                fixSizeOfProcessLayout(width, height);
            }
        });
    }
    /**
     * Called on every onStart, so the figures are current whenever the screen becomes visible; it
     * ends by restarting the gauge animation.
     */
    private void refreshUsageTexts() {

        // A rate-us value of 1 shows the dialog once and moves the value to 2 so it is not shown
        // again; commit writes synchronously.
        if (preferences.getInt(PrefKeys.KEY_RATE_US, 0) == 1) {
            AppActions.showRateDialog(getActivity());
            preferences.edit().putInt(PrefKeys.KEY_RATE_US, 2).commit();
        }

        long freeRAM = FileUtils.getFreeRAM(getContext());
        long totalRAM = FileUtils.getTotalRAM(getContext());
        // The used percent is truncated to an int: 1.5 GB free of 4 GB gives (1 - 0.375) * 100 =
        // 62.
        Log.d(LOG_TAG, "Set text in main fragment");
        ((TextView)rootView.findViewById(R.id.txt_free_ram)).setText(FileUtils.convertFileSizeInReduceUnit(freeRAM));
        ((TextView)rootView.findViewById(R.id.txt_total_ram)).setText(FileUtils.convertFileSizeInReduceUnit(totalRAM));
        ((TextView)rootView.findViewById(R.id.percent_ram_usage)).setText(""
                + (int)((1 - (float)freeRAM / totalRAM ) * 100));


        long freeDiskSize;
        long totalDiskSize;
        // When an SD card reports a non-zero total, its free and total space are added to internal
        // storage so the figures cover both; otherwise only internal storage is used.
        if (StorageUtils.getSDCardTotal(getContext())!= 0) {
            freeDiskSize = StorageUtils.getSDCardFree(getContext()) + StorageUtils.getSystemSpaceFree(getContext());
            totalDiskSize = StorageUtils.getSDCardTotal(getContext()) + StorageUtils.getSystemSpaceTotal(getContext());
        } else {
            freeDiskSize = StorageUtils.getSystemSpaceFree(getContext());
            totalDiskSize = StorageUtils.getSystemSpaceTotal(getContext());
        }
        // Computed in double and truncated: 16 GB free of 64 GB gives 48 / 64 * 100 = 75.
        int storageUsedPercent = (int) (((double)(totalDiskSize - freeDiskSize ) / totalDiskSize * 100));
        ((TextView)rootView.findViewById(R.id.txt_storage_free)).setText(FileUtils.convertFileSizeInReduceUnit(freeDiskSize));
        ((TextView)rootView.findViewById(R.id.txt_storage_total)).setText(FileUtils.convertFileSizeInReduceUnit(totalDiskSize));
        ((TextView)rootView.findViewById(R.id.txt_percent_storage_usage)).setText("" + storageUsedPercent);


        // Must run before startAnimationProgress, which reads boostPercent as its animation
        // target.
        calculateCurrentBoost(freeRAM);


        startAnimationProgress();
    }

    /**
     * Asks the launcher, through the INSTALL_SHORTCUT broadcast, to place a home-screen icon named
     * Boost+ that opens ChooseScanningBoostActivity.
     */
    public void addShortCut() {
        Intent shortcutIntent = new Intent(getContext(),
                ChooseScanningBoostActivity.class);
        shortcutIntent.putExtra("duplicate", false);

        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Boost+");
        Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(
                getContext(),R.mipmap.ic_one_tap_boost);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                iconResource);
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        getContext().sendBroadcast(intent);
    }

    /**
     * Sums the PSS of running services from non-system packages outside this app's process as
     * reclaimable memory, then sets boostPercent to free / (junk + free). Example: 1 GB free and
     * 0.5 GB counted gives 1 / 1.5 * 100 = 66.
     */
    public void calculateCurrentBoost(long freeRAM) {
        long totalJunkRam = 0;
        long timeLastBoosted = getContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE).getLong(PrefKeys.KEY_TIME_BOOST, 0);
        // A boost recorded within the last five minutes (300000 ms) skips the scan and sets 100,
        // so the gauge shows full right after cleaning.
        if (System.currentTimeMillis() - timeLastBoosted < PrefKeys.BOOST_INTERVAL_MS) {
            Log.d("Main", "Just boost in 5 minutes");
            boostPercent = 100;
        } else {
            ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for every running service.
            List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
            List<AppItem> listJunk = new ArrayList<AppItem>();

            for (ActivityManager.RunningServiceInfo rs : runningServices) {
                try {
                    // system apps and their updates are not counted
                    if ((getContext().getPackageManager().getApplicationInfo(rs.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                        continue;
                    }
                    if ((getContext().getPackageManager().getApplicationInfo(rs.service.getPackageName(), 0).flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                        continue;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // unknown package: counted like a user app
                }

                // Services in this app's own process are skipped so the cleaner never counts
                // itself.
                if (rs.process.equals(getContext().getPackageName())) {
                    continue;
                } else {
                    AppItem appItem = new AppItem(rs.service.getPackageName(), rs.pid);
                    android.os.Debug.MemoryInfo[] memi = manager.getProcessMemoryInfo(new int[]{rs.pid});
                    // getTotalPss reports kilobytes, so multiplying by 1024 gives bytes, the same
                    // unit as freeRAM.
                    long ramJunk = memi[0].getTotalPss() * 1024;
                    // A first occurrence is stored and its memory added; a later equal AppItem
                    // adds memory again only when its cleanKind differs from the stored item's.
                    if (!listJunk.contains(appItem)) {

                        listJunk.add(appItem);
                        totalJunkRam += ramJunk;
                    } else {

                        int index = listJunk.indexOf(appItem);
                        AppItem item = listJunk.get(index);
                        if (appItem.cleanKind != item.cleanKind) {

                            totalJunkRam += ramJunk;
                        }
                    }
                }
            }

            // Float division then truncation; when nothing is counted the result is 100.
            boostPercent = (int) (((float) freeRAM / (totalJunkRam + freeRAM)) * 100);
            Log.d(LOG_TAG, "calculate current boost finish");
        }
    }

    /**
     * Places the shortcut once per install: the flag is committed before the broadcast, so later
     * creations of the fragment skip it.
     */
    public void createShortcut() {
        if (!preferences.getBoolean(PrefKeys.KEY_CREATE_SHORT_CUT, false)) {
            preferences.edit().putBoolean(PrefKeys.KEY_CREATE_SHORT_CUT, true).commit();
            addShortCut();
        }
    }

    /**
     * Scales the gauge parts from the container size: the arc is a square 55% of the width, the
     * background 80% of that, the hand 68% of it tall and a tenth of that wide. Example: width
     * 1000 gives arc 550, background 440, hand 374 by 37.
     */
    public void fixSizeOfProcessLayout(int width, int height) {
        Log.d(LOG_TAG, "calling on fix size process layout: width " + width + " height " + height);
        // General size for process view
        int width_process_view = (int) (0.55 * width);

        ViewGroup.LayoutParams processParams = rootView.findViewById(R.id.circle_process).getLayoutParams();
        processParams.height = width_process_view;
        processParams.width = width_process_view;
        rootView.findViewById(R.id.circle_process).setLayoutParams(processParams);

        ViewGroup.LayoutParams backgroundParams = rootView.findViewById(R.id.imageBackgroundProcess).getLayoutParams();
        backgroundParams.height = (int) (0.8 * width_process_view);
        backgroundParams.width = (int) (0.8 * width_process_view);
        rootView.findViewById(R.id.imageBackgroundProcess).setLayoutParams(backgroundParams);

        RelativeLayout.LayoutParams pointlayoutParams = (RelativeLayout.LayoutParams) rootView.findViewById(R.id.meter_hand).getLayoutParams();
        pointlayoutParams.height = (int) (0.68 * width_process_view);
        pointlayoutParams.width = (int) (0.1 * 0.68 * width_process_view);
        // The bottom margin is half the container height minus a fixed fraction of the hand
        // length.
        pointlayoutParams.setMargins(0, 0, 0, (int) (height / 2 - (width_process_view * 0.68 * 0.19895704057999997)));
        rootView.findViewById(R.id.meter_hand).setLayoutParams(pointlayoutParams);

        // Integer division: an arc of 550 gives a 50 px downward shift.
        processHandLayout.setTranslationY(width_process_view / 11);
        // Label offsets are fractions of the arc size so they scale with the gauge.
        rootView.findViewById(R.id.txt_slow_booster).setTranslationY(-(float)(0.12 * width_process_view));
        rootView.findViewById(R.id.txt_slow_booster).setTranslationX((float) (0.05 * width_process_view));
        rootView.findViewById(R.id.txt_optimal_booster).setTranslationY(-(float)(0.12 * width_process_view));
        rootView.findViewById(R.id.txt_speed_booster).setTranslationY((float)((0.8 * width_process_view / 2) * 0.53));
        Log.d(LOG_TAG, "Done fix size process layout");


    }

    /**
     * Uses the cached width and height when both are stored and non-zero; a missing or zero value
     * is treated as unmeasured and measured once through observeProcessLayout.
     */
    public void initDraw() {
        processHandLayout = rootView.findViewById(R.id.layout_process_hand);
        if (!preferences.contains(PrefKeys.KEY_WIDTH_SPEED_POINTER)) {
            observeProcessLayout();
        } else {
            int width = preferences.getInt(PrefKeys.KEY_WIDTH_SPEED_POINTER, 0);
            int height = preferences.getInt(PrefKeys.KEY_HEIGHT_SPEED_POINTER, 0);
            if (width == 0 || height == 0) {
                observeProcessLayout();
            } else {
                fixSizeOfProcessLayout(width, height);
            }
        }
    }

    /**
     * Preferences are loaded before initDraw and createShortcut because both read them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(LOG_TAG, "calling on create view");
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/UTM Avo.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
        preferences = getContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        rootView.findViewById(R.id.layout_clean_junk_files).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScanningJunkActivity.class);
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.layout_booster_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChooseScanningBoostActivity.class);
                startActivity(intent);
            }
        });
        rootView.findViewById(R.id.layout_cpu_cooler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CPUCoolerActivity.class);
                startActivity(intent);
            }
        });
        initDraw();
        createShortcut();

        return  rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the arc timer so its tasks no longer post to the activity.
        animationTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshing here rather than only in onCreateView updates the figures each time the
        // fragment comes back into view.
        refreshUsageTexts();

    }

    /**
     * Fills the arc from 0 to boostPercent one step every 20 ms after a 50 ms delay, so 70 percent
     * takes about 1.45 s, while the meter hand rotates with overshoot over 1.5 s to the angle
     * UnitConverter gives for boostPercent.
     */
    public void startAnimationProgress() {
        circleProgress = (ArcProcess) rootView.findViewById(R.id.circle_process);
        meterHand = (ImageView) rootView.findViewById(R.id.meter_hand);
        // A cancelled Timer cannot take new tasks, so a fresh one is built for every run, after the
        // previous run's timer is stopped.
        if (animationTimer != null) {
            animationTimer.cancel();
        }
        animationTimer = null;
        animationTimer = new Timer();
        circleProgress.setProgress(0);
        try {
            animationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Timer tasks run on a background thread, so the progress change is posted
                        // to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (circleProgress.getProgress() < boostPercent) {
                                    circleProgress.setProgress(circleProgress.getProgress()+1);
                                } else {
                                    // Cancelling stops further ticks once the arc reaches the
                                    // target.
                                    animationTimer.cancel();
                                }
                            }
                        });
                    } catch (Exception ex ) {
                        // the activity may be gone once the fragment is detached
                    }
                }
            }, 50, 20);
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        // Rotates about a pivot at the horizontal center and near the bottom of the hand image;
        // fill-after keeps the hand at its final angle instead of snapping back.
        RotateAnimation anim = new RotateAnimation(-126.5f,
                UnitConverter.toDegreePercent(boostPercent),
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.801043f);
        anim.setFillAfter(true);
        anim.setFillEnabled(true);
        anim.setInterpolator(new OvershootInterpolator());
        anim.setDuration(1500);
        meterHand.startAnimation(anim);
    }


}
