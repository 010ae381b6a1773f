/*
 * Runs a "boost" that walks through a list of apps and opens each app's system details screen,
 * while a full-screen overlay shows progress over it. A client binds through LocalBinder and calls
 * startAdvancedBoost, which opens the first app and arms a timeout. Each "BROADCAST_ACCESSIBILITY"
 * broadcast then moves to the next app and re-arms the timeout. The run ends by back, home, the
 * close button, the timeout or finishing the list. onDestroy reads the shared static flags to
 * decide whether to show DoneAdsActivity, and removes the overlay after closeDelay.
 */
package com.elravo.falconcleaner.Service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.model.HomeKeyWatcher;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvancedBoosterService extends Service {

    public static String TAG = "AdvancedBoosterService";
    /**
     * Static, so other classes can read it without a service reference; true from
     * startAdvancedBoost until the list is finished, the timeout fires or the service is
     * destroyed.
     */
    public static boolean isBoosting = false;
    /**
     * Read by onDestroy: true shows the result screen, false (set by back, close, interrupt and
     * timeout) just closes.
     */
    public static boolean keepActivityOpen = true;

    // delay before the overlay view is removed after the service is destroyed
    public static int closeDelay = 400;

    /**
     * Apps still to visit; currentIndex points at the one whose details screen is open.
     */
    private List<AppItem> appList;
    private int currentIndex, totalCount;
    /**
     * Static, set by startAdvancedBoost and cleared in onDestroy; the paths that finish it assume
     * a boost was started.
     */
    public static Activity boostActivity;
    private HomeKeyWatcher homeKeyWatcher;
    private TextView boostingCountText, percentText;
    private ProgressBar progressBar;

    private ArrayList<ImageView> appIcons = new ArrayList<>();

    private Handler handler;
    private long totalCleanSize = 0;
    /**
     * Guards windowManager.addView so the overlay is added at most once per service instance.
     */
    public static boolean isViewAdded = false;

    /**
     * Restarted after each advance, so it limits the wait for each app, not for the whole run.
     */
    private int timeoutMillis = 10000; // 10 secs wait time
    private IBinder binder = new LocalBinder();

    /**
     * Handles "BROADCAST_BACK": it reopens the details of the app being processed, or of the last
     * app once the index has passed the end. It then finishes the activity and stops the service.
     * closeDelay 1400 keeps the overlay up longer before onDestroy removes it.
     */
    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive (Context context, Intent intent ) {
            Log.d (TAG, "Back tap recognize");
            closeDelay = 1400;
            keepActivityOpen = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
            if (appList.size() != 0 ){
                if (currentIndex >= appList.size()) {
                    startActivity(PermissionUtils.AppDetailsIntent(appList.get(appList.size()-1).getPackageName()));
                } else {
                    startActivity(PermissionUtils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
                }
            }
            boostActivity.finish();
            stopSelf();
            handler.removeCallbacks(timeoutRunnable);
        }
    };

    /**
     * Needs rootView to be inflated first, which is why onCreate calls it after inflate.
     */
    private void setupViews() {

        ImageView imageCloseBtn = (ImageView)rootView.findViewById(R.id.img_close);
        imageCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d (TAG, "X pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                keepActivityOpen = false;
                closeDelay = 1500;
                try {
                    boostActivity.finish();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Stopping waits 400 ms after the activity is finished; the overlay itself stays
                // until closeDelay (1500) elapses in onDestroy.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopSelf();
                        handler.removeCallbacks(timeoutRunnable);
                    }
                }, 400L);

            }
        });


        boostingCountText = (TextView)rootView.findViewById(R.id.txt_boosting_count);
        percentText = (TextView)rootView.findViewById(R.id.txt_percent_boosting);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progress_boosting);

        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_1));
        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_2));
        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_3));
        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_4));
        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_5));
        // Six icon slots exist; startAdvancedBoost fills at most this many.
        appIcons.add((ImageView) rootView.findViewById(R.id.img_app_6));

        RotateAnimation rotateAnimation = new RotateAnimation(
                0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1200);
        // -1 repeats the spinner without end, one full turn every 1200 ms, at constant speed
        // because of the linear interpolator.
        rotateAnimation.setRepeatCount(-1);
        rootView.findViewById(R.id.img_circle_boosting).startAnimation(rotateAnimation);

    }

    /**
     * Restores the statics and counters to their start values; since the statics outlive an
     * instance, onCreate calls this so a new service does not inherit the last run's state.
     */
    private void resetState() {
        isBoosting = false;
        keepActivityOpen = true;
        isViewAdded = false;
        appList = new ArrayList<>();
        currentIndex = 0;
        totalCount = 0;
        totalCleanSize = 0;
        closeDelay = 400;
        timeoutMillis = 10000;
    }

    public static WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;
    private View rootView;
    private LayoutInflater inflater;

    public void addViewInWindowManager() {
        // Same guard as in startAdvancedBoost; adding a view that is already attached would make
        // WindowManager throw.
        if (isViewAdded == false) {
            windowManager.addView(rootView, layoutParams);
            isViewAdded = true;
        }
    }

    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast marks the current app as handled and advances. With 5 apps, the first
            // broadcast gives currentIndex 1, 20% and "Boosting 2/5...".
            currentIndex++;
            if (appList.size() > currentIndex && appList.size() != 0) {
                Log.d(TAG, "Perform action detail " + currentIndex +
                        " " + appList.get(currentIndex).getPackageName());

                startActivity(PermissionUtils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));

                // Computes progress as apps done over total. With currentIndex 3 and totalCount 5
                // this gives 0.6, so percentInt is 60.
                float percentBoosted = (float) currentIndex / (float) totalCount;

                int percentInt = (int) (percentBoosted * 100);

                // Keeps the shown count from passing the total.
                if (currentIndex + 1 > totalCount) {
                    boostingCountText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                } else {
                    boostingCountText.setText("Boosting " + (currentIndex + 1) + "/" + totalCount + "...");
                }

                percentText.setText("" + percentInt);

                PermissionUtils.setProgressSmooth(percentInt, progressBar, 800);
                handler.removeCallbacks(timeoutRunnable);
                // Re-arms the timeout for the app just opened, so a stalled step still ends the
                // run.
                handler.postDelayed(timeoutRunnable, timeoutMillis);

            } else {
                // Reached when the last app has been handled. It shows 100% and clears the
                // timeout, but it does not stop the service.
                Log.d(TAG, "applications running is empty");
                boostingCountText.setText("Boosting " + totalCount + "/" + totalCount + "...");
                percentText.setText("100");

                PermissionUtils.setProgressSmooth(100, progressBar, 800);
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", "CLOSE_SETTING"));
                isBoosting = false;
                handler.removeCallbacks(timeoutRunnable);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 a runtime receiver must declare its export state; NOT_EXPORTED keeps out
        // broadcasts from other apps.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "register service advanced boost");
        registerAppReceiver(accessibilityReceiver, new IntentFilter("BROADCAST_ACCESSIBILITY"));
        registerAppReceiver(backTapReceiver, new IntentFilter("BROADCAST_BACK"));
        isViewAdded = false;
        isBoosting = false;
        // Static, so the close click and onDestroy can reach the same WindowManager.
        windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // From Android 8 apps may only add overlays of TYPE_APPLICATION_OVERLAY; older versions
        // keep TYPE_SYSTEM_ERROR.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        } else {
            layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
        }
        layoutParams.gravity = Gravity.TOP;
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.service_boosting_advanced, null);
        resetState();
        setupViews();
        // The handler is created last. The timeout is only posted once startAdvancedBoost runs,
        // which must come after onCreate.
        handler = new Handler();
    }

    @Override
    public void onDestroy() {
        // Cancels the pending timeout first so it cannot call stopSelf on a service that is
        // already being destroyed.
        handler.removeCallbacks(timeoutRunnable);
        unregisterReceiver(accessibilityReceiver);
        unregisterReceiver(backTapReceiver);
        if (homeKeyWatcher != null) {
            homeKeyWatcher.stopWatch();
        }
        try {
            if (rootView != null) {
                // Only a run that no one aborted saves the boost time and opens DoneAdsActivity
                // with the summed clean size. The exceptions this can throw, such as a null
                // boostActivity, are caught below.
                if (keepActivityOpen == true) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
                    long timeBoost = System.currentTimeMillis();
                    // commit writes at once, so the time is stored before the activity changes.
                    prefs.edit().putLong(PrefKeys.KEY_TIME_BOOST, timeBoost).commit();

                    Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
                    intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, totalCleanSize);

                    boostActivity.startActivity(intent);
                    boostActivity.finish();
                }
                boostActivity = null;
                isBoosting = false;
                // The overlay stays for closeDelay ms: 400 by default, 1400 after back or a long
                // home press, 1500 after the close button. removeView is in a try because the view
                // may not be attached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.d (TAG,"remove view in service");
                        try {
                            windowManager.removeView(rootView);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                },closeDelay);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service after it is killed; the run itself is not
        // resumed, because resetState clears it in onCreate.
        return START_STICKY;
    }

    /**
     * Must be called on a bound instance after onCreate, since it uses the handler, the views and
     * the WindowManager set up there.
     */
    public void startAdvancedBoost(List<AppItem> appsToClean, Activity activity) {
        boostActivity = activity;
        isBoosting = true;
        keepActivityOpen = true;
        closeDelay = 400;

        homeKeyWatcher = new HomeKeyWatcher (this);
        // A home press only sends broadcasts and lets the receivers react, while an interrupt ends
        // the run here by itself.
        homeKeyWatcher.setOnHomePressedListener(new HomeKeyWatcher.HomePressListener() {
            @Override
            public void onHomePressed() {
                Log.d (TAG,"Home pressed");
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").
                        putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_BACK_TAP"));
            }

            @Override
            public void onHomeLongPressed() {
                Log.d (TAG,"Long home pressed");
                closeDelay = 1400;
                sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").
                        putExtra("STATE", ""));
                sendBroadcast(new Intent().setAction("BROADCAST_MULTI_BACK_TAP"));
            }

            @Override
            public void onInterruptPressed() {
                keepActivityOpen = false;
                activity.finish();
                handler.removeCallbacks(timeoutRunnable);
                stopSelf();
            }
        });
        homeKeyWatcher.startWatch();

        Log.d(TAG, "send intent to start accessibility service");
        // Starts the accessibility service and sends FORCE_STOP before the first details screen
        // opens.
        startService(new Intent(this, MyAccessibilityService.class));
        sendBroadcast(new Intent("BROADCAST_CHANGE_STATE").putExtra("STATE", "FORCE_STOP"));
        appList = appsToClean;

        // Adds onto totalCleanSize, which resetState sets to zero when the service is created.
        for (AppItem appItem : appsToClean) {
            totalCleanSize += appItem.getCleanSize();
        }

        totalCount = appList.size();
        currentIndex = 0;

        // Stops after index 5, so at most six icons are shown. With 9 apps icons 0 to 5 are
        // filled, and with 3 apps only 0 to 2.
        for (int i = 0; i < totalCount; i++) {
            appIcons.get(i).setVisibility(View.VISIBLE);
            appIcons.get(i).setImageDrawable(FileUtils.getIconFromPackage(appList.get(i).getPackageName(), this));

            if (i == 5) break;
        }

        // Shows the first app as in progress. An empty list shows "Boosting 1/0..." only until
        // stopSelf below.
        boostingCountText.setText("Boosting " + (currentIndex + 1) + "/" + totalCount + "...");
        percentText.setText("0");
        PermissionUtils.setProgressSmooth(0, progressBar, 800);

        if (isViewAdded == false) {
            windowManager.addView(rootView, layoutParams);
            isViewAdded = true;
        }

        // With no apps the service stops at once, and keepActivityOpen is still true, so onDestroy
        // opens DoneAdsActivity with size 0.
        if (appList.size() == 0) {
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            stopSelf();
        } else {
            Log.d(TAG, "Perform action detail " + currentIndex
                    + " " + appList.get(currentIndex).getPackageName());
            startActivity(PermissionUtils.AppDetailsIntent(appList.get(currentIndex).getPackageName()));
            // The first step gets the same time limit that the receiver re-arms for each later
            // app.
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
    }


    /**
     * Fires when no step finished within timeoutMillis. It clears keepActivityOpen so that
     * onDestroy closes without the result screen, then stops the service.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "stop service in call back time out");
            keepActivityOpen = false;
            sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE", ""));
            if (boostActivity != null)
                boostActivity.finish();
            stopSelf();
        }
    };

    /**
     * Returns the running instance so the bound client can call startAdvancedBoost on it directly.
     */
    public class LocalBinder extends Binder {
        public AdvancedBoosterService getService(){
            return AdvancedBoosterService.this;
        }
    }
}
