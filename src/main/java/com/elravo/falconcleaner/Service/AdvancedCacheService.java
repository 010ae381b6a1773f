/*
 * Shows a full-screen progress overlay while it walks through a list of apps, opening each app's
 * system details screen in turn. A client binds to get onCreate run and a service reference, then
 * calls startAdvancedCleanCache with the list and its activity. Each "BROADCAST_ACCESSIBILITY"
 * broadcast moves to the next app and restarts a timeout that stops the service if no broadcast
 * comes. The close button, back and home events and the timeout all end early by clearing
 * showDoneAds. onDestroy then either opens DoneAdsActivity or skips it, and removes the overlay
 * moveDelay ms later. The static fields outlive the instance and are shared with other code.
 */
package com.elravo.falconcleaner.Service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.model.HomeKeyWatcher;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedCacheService extends Service {

    // this service show progress screen with advanced clean cache function

    public static String logTag = AdvancedCacheService.class.getSimpleName();
    /**
     * True from startAdvancedCleanCache until the last app is passed or the service is destroyed;
     * static so it can be read without a binding.
     */
    public static boolean cleaning = false;
    /**
     * Activity handed to startAdvancedCleanCache; finished on close, back, timeout and interrupt,
     * used by onDestroy to open the done screen, and set to null there.
     */
    public static Activity hostActivity;
    /**
     * Milliseconds onDestroy waits before removing the overlay: 400 at start, 1000 after reset,
     * 1400 on back or long home press, 1500 on the close button.
     */
    public static int moveDelay = 1000;
    /**
     * onDestroy opens DoneAdsActivity only while this is true; every early exit path sets it to
     * false.
     */
    public static boolean showDoneAds = true;

    public static WindowManager windowManager;
    /**
     * The six icon slots in layout order; startAdvancedCleanCache fills at most the first six.
     */
    private ArrayList<ImageView> appIcons = new ArrayList<>();
    private WindowManager.LayoutParams layoutParams;
    private TextView boostingCountText, percentText;
    private ProgressBar progressBar;
    private View overlayView;
    private LayoutInflater layoutInflater;

    /**
     * Apps in processing order; currentIndex points at the one whose details screen was last
     * opened.
     */
    private List<AppItem> appList;
    /**
     * totalCount is the list size at start and is the denominator of the progress percent.
     */
    private int totalCount, currentIndex;
    /**
     * Sum of getCleanSize over the list, passed to DoneAdsActivity; only resetState sets it back
     * to zero, so a second start on the same instance adds to it.
     */
    private long totalSize = 0;
    private HomeKeyWatcher homeWatcher;


    /**
     * Reads views out of overlayView, so it must run after the layout is inflated in onCreate.
     */
    private void initViews() {
        ((ImageView) overlayView.findViewById(R.id.img_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(logTag, "X pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                showDoneAds = false;
                moveDelay = 1500;
                // hostActivity is null before a start and after onDestroy; the broad catch keeps
                // the click from crashing then.
                try {
                    hostActivity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The service stops 400 ms after the click; the timeout is cancelled here and
                // again in onDestroy.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400);

            }
        });

        boostingCountText = ((TextView) overlayView.findViewById(R.id.txt_boosting_count));
        percentText = ((TextView) overlayView.findViewById(R.id.txt_percent_boosting));
        progressBar = ((ProgressBar) overlayView.findViewById(R.id.progress_boosting));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_1)));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_2)));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_3)));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_4)));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_5)));
        appIcons.add(((ImageView) overlayView.findViewById(R.id.img_app_6)));
        // Spins the circle about its own centre, one full turn every 1200 ms, without end.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(1200);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        ((ImageView) overlayView.findViewById(R.id.img_circle_boosting)).startAnimation(rotate);

    }


    /**
     * Restores the defaults of the static fields, which keep the values of a previous instance;
     * called once from onCreate.
     */
    private void resetState() {
        cleaning = false;
        showDoneAds = true;
        appList = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        totalSize = 0;
        moveDelay = 1000;
        timeoutDelay = 10000;

    }

    private Handler handler;
    /**
     * Milliseconds allowed between accessibility broadcasts before timeoutRunnable ends the run.
     */
    private int timeoutDelay = 10000;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * currentIndex is raised before the check, so the first broadcast moves from app 0 to app 1.
     * With 4 apps the broadcasts give 25, 50 and 75 percent, and the fourth takes the done branch.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // handle event from accessibility service
            currentIndex += 1;
            if (appList.size() > currentIndex && appList.size() != 0) {


                Log.d(logTag, "Perform action detail " + currentIndex + " " + appList.get(currentIndex).getPackageName());
                startActivity(PermissionUtils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
                // The float cast keeps the division from rounding down to 0: index 1 of 4 gives
                // 0.25 × 100 = 25.
                int newProgress = (int) ((float) currentIndex / (float) totalCount * 100);

                // Keeps the shown count from going past totalCount.
                if (currentIndex + 1 > totalCount) {
                    boostingCountText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
                } else {
                    boostingCountText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");

                }
                percentText.setText("" + newProgress);
                PermissionUtils.setProgressSmooth(newProgress, progressBar, 800);

                // Each step restarts the full timeout, so the limit is per app, not for the whole
                // run.
                handler.removeCallbacks(timeoutRunnable);
                handler.postDelayed(timeoutRunnable, timeoutDelay);

            } else {
                // done
                Log.d(logTag, "applications running is empty");

                // The done branch does not stop the service; it only shows 100 percent, clears
                // cleaning and cancels the timeout.
                boostingCountText.setText("Cleaning " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");
                PermissionUtils.setProgressSmooth(100, progressBar, 800);
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));

                cleaning = false;
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };
    /**
     * Ends the run on a back event: reopens the details screen of the current app, finishes the
     * host and stops without the done screen.
     */
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // handle back event
            Log.d(logTag, "Back tap recognize");
            moveDelay = 1400;
            showDoneAds = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
            if (appList.size() != 0) {
                // After the done branch currentIndex equals the list size, so the last app is used
                // instead.
                if (currentIndex >= appList.size()) {
                    // past the end -> reopen details of the last app
                    startActivity(PermissionUtils.AppDetailsIntent(appList.get(appList.size() - 1).getPackageName()));
                } else startActivity(PermissionUtils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));

            }

            try {
                hostActivity.finish();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            stopSelf();
            handler.removeCallbacks(timeoutRunnable);
        }
    };

    // run when timeout
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(logTag, "stop service in call back time out");
            showDoneAds = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            if (hostActivity != null) {
                hostActivity.finish();
            }
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(logTag, "register service advanced boost");
        // Both receivers live from onCreate to onDestroy, where they are unregistered as a pair.
        registerReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ACCESSIBILITY"));
        registerReceiver(backTapReceiver, new IntentFilter("BROADCAST_BACK"));

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        // The overlay is full screen and not focusable, and draws above other apps: from Android 8
        // as TYPE_APPLICATION_OVERLAY, the only type apps may add, before that as TYPE_SYSTEM_ERROR.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);

        } else {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                    PixelFormat.TRANSLUCENT);
        }
        // Anchors the overlay to the top of the screen.
        layoutParams.gravity = Gravity.TOP;
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it is added straight to the window manager later.
        overlayView = layoutInflater.inflate(R.layout.service_boosting_advanced, null);

        // Handler is created after initViews; the click listener only uses it later when it runs.
        resetState();
        initViews();
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Cancels the timeout and unregisters the receivers before anything else, so no late
        // broadcast acts on a dying service.
        Log.d(logTag, "destroy service. Time to move view: " + moveDelay);
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(backTapReceiver);
        if (homeWatcher != null)
            homeWatcher.stopWatch();
        try {
            if (overlayView != null) {
                // Only a normal finish or an empty list reaches here with showDoneAds still true.
                if (showDoneAds) {
                    Log.d(logTag, "enter need to show done");

                    Intent doneIntent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                    doneIntent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, totalSize);
                    hostActivity.startActivity(doneIntent);
                    hostActivity.finish();

                }
                hostActivity = null;
                cleaning = false;
                // The removal is posted on a new Handler, so the overlay stays on screen for
                // moveDelay ms after the service is gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(logTag, "remove view in service");
                        try {
                            // removeView throws if the view was never added, for example when
                            // addView failed; that is only logged.
                            windowManager.removeView(overlayView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, moveDelay);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed.
        return START_STICKY;

    }

    /**
     * Clients call getService on this binder and then call startAdvancedCleanCache directly.
     */
    private LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public AdvancedCacheService getService() {
            return AdvancedCacheService.this;
        }
    }

    /**
     * Home press and long press send an empty STATE plus a back-tap broadcast. An interrupt ends
     * the run without the done screen. Each call replaces homeWatcher, so onDestroy stops only the
     * last watcher.
     */
    public void setUpWatcher() {
        homeWatcher = new HomeKeyWatcher(this);
        homeWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomePressListener() {
            @Override
            public void onHomeLongPressed() {
                Log.d(logTag, "Long home pressed");
                moveDelay = 1400;
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_MULTI_BACK_TAP"));
            }

            @Override
            public void onHomePressed() {
                Log.d(logTag, "Home pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
            }

            @Override
            public void onInterruptPressed() {
                showDoneAds = false;
                hostActivity.finish();
                handler.removeCallbacks(timeoutRunnable);
                stopSelf();
            }
        });
        homeWatcher.startWatch();
    }

    /**
     * Needs onCreate to have run, since it uses the views, windowManager and handler set up there.
     */
    public void startAdvancedCleanCache(List<AppItem> cacheList, Activity activity) {
        hostActivity = activity;
        cleaning = true;
        showDoneAds = true;
        moveDelay = 400;

        setUpWatcher();


        Log.d(logTag, "send intent to start accessibility service");
        // Starts the accessibility service whose broadcasts drive accessibilityReceiver.
        startService(new Intent(this, MyAccessibilityService.class));

        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLEAN_CACHE"));

        appList = cacheList;
        for (AppItem app : appList) {
            totalSize += app.getCleanSize();
        }
        totalCount = cacheList.size();
        currentIndex = 0;
        // show at most six app icons
        for (int i = 0; i < totalCount; i++) {
            appIcons.get(i).setVisibility(View.VISIBLE);
            appIcons.get(i).setImageDrawable(FileUtils.getIconFromPackage(cacheList.get(i).getPackageName(), this));
            // Breaking after index 5 caps the icons at six; with three apps only slots 0 to 2 are
            // set.
            if (i == 5) break;
        }

        boostingCountText.setText("Cleaning " + (currentIndex + 1) + "/" + totalCount + "...");
        percentText.setText("0");
        PermissionUtils.setProgressSmooth(0, progressBar, 800);

        Log.d(logTag, "add view in window manager");

        try {
            // addView throws IllegalStateException if the overlay is already attached; that is
            // only logged.
            windowManager.addView(overlayView, layoutParams);
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }
        // An empty list stops at once with showDoneAds still true, so onDestroy opens the done
        // screen with a total of 0.
        if (cacheList.size() == 0) {
            // send broadcast and stop
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            stopSelf();
        } else {
            Log.d(logTag, "Perform action detail " + currentIndex + " " + cacheList.get(currentIndex).getPackageName());

            // open details of the first app
            startActivity(PermissionUtils.AppDetailsIntent(cacheList.get(currentIndex).getPackageName()));
            // Arms the first timeout; each later accessibility broadcast re-arms it.
            handler.postDelayed(timeoutRunnable, timeoutDelay);

        }

    }

}
