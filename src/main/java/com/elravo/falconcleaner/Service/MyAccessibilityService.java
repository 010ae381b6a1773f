package com.elravo.falconcleaner.Service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Service to help access other setting screen to force stop other application.
 */
public class MyAccessibilityService extends AccessibilityService {

    /**
     * Tag used for log lines from this service.
     */
    public String TAG = "MyAccessibilityService";

    /**
     * Current job set by BROADCAST_CHANGE_STATE: "FORCE_STOP", "CLEAN_CACHE" or "CLOSE_SETTING".
     * Any other value makes events do nothing. It can be null if the broadcast carries no STATE
     * extra.
     */
    private String state = "";
    private Handler handler = new Handler();
    /**
     * Tracks whether a force-stop button click is already waiting for a response. The next button
     * match presses back and reports done instead of clicking again.
     */
    private boolean clickPending = false;
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            state = intent.getStringExtra("STATE");

        }
    };

    private BroadcastReceiver backTapReceiver = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Two back presses are sent to leave a settings page that may be nested one level
            // below the app details screen.
            performGlobalAction(GLOBAL_ACTION_BACK);
            performGlobalAction(GLOBAL_ACTION_BACK);

        }
    };

    private BroadcastReceiver multiBackTapReceiver = new BroadcastReceiver() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(Context context, Intent intent) {
            // The back presses are staggered so each screen has time to close before the next one
            // is sent. The recents screen opens last, at 1200 ms.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);

                }
            }, 400);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);

                }
            }, 700);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);

                }
            }, 950);

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_RECENTS);

                }
            }, 1200);
        }
    };

    //find node which contains "force stop" token
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private List<AccessibilityNodeInfo> findForceStopNodes(AccessibilityNodeInfo source) {

        List<AccessibilityNodeInfo> list = new ArrayList<>();
        // Looks up the button label from the Settings app's own resources so the text matches the
        // device language. Each later step runs only while nothing has been found yet.
        String force_stop_string = getStringFromSettings(getApplicationContext(), "force_stop");

        // An empty string means the resource was not found. Searching by empty text is skipped.
        if (!force_stop_string.equals(""))
            list = source.findAccessibilityNodeInfosByText(force_stop_string);

        if (list.size() == 0) {
            String finish_app_string = getStringFromSettings(getApplicationContext(), "finish_application");
            if (!finish_app_string.equals("")) {
                // This step searches by view id using the resolved string value.
                list = source.findAccessibilityNodeInfosByViewId(finish_app_string);
            }
        }

        //fall back to the known settings button ids
        if (list.size() == 0) {
            // On Android M and later the force-stop button is the right button on the app details
            // screen. Before M it is the left one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                list = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/right_button");
            } else
                list = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/left_button");
        }

        if (list.size() == 0) {
            list = source.findAccessibilityNodeInfosByViewId("com.android.settings:id/force_stop_button");
        }

        if (list.size() == 0) {
            // Ids from vendor-specific settings screens, tried last.
            list = source.findAccessibilityNodeInfosByViewId("miui:id/v5_icon_menu_bar_primary_item");
        }

        if (list.size() == 0) {
            list = source.findAccessibilityNodeInfosByViewId("com.zui.appsmanager:id/force_stop");
        }

        return list;

    }

    //find node which contains "clear cache" token
    private List<AccessibilityNodeInfo> findClearCacheNodes(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> list;
        String clear_cache_string = getStringFromSettings(getApplicationContext(), "clear_cache_btn_text");
        if (!clear_cache_string.equals("")) {
            Log.d(TAG, "find string for btn clear cache: " + clear_cache_string);
            list = source.findAccessibilityNodeInfosByText(clear_cache_string);
        } else {
            // The English label is used when the Settings resource cannot be resolved.
            list = source.findAccessibilityNodeInfosByText("Clear Cache");
        }
        return list;
    }

    //find node which contains "storage and cache" or "storage" token
    private List<AccessibilityNodeInfo> findStorageNodes(AccessibilityNodeInfo source) {
        List<AccessibilityNodeInfo> list;
        String storage = getStringFromSettings(getApplicationContext(), "storage_settings");
        if (!storage.equals("")) {
            Log.d(TAG, "find string for storage: " + storage);
            list = source.findAccessibilityNodeInfosByText(storage);
        } else {
            list = source.findAccessibilityNodeInfosByText("Storage");
        }

        return list;

    }

    /**
     * Reads a string resource by name from the package that handles the app details settings
     * screen. Returns "" if the component, package or resource cannot be found, and any failure is
     * caught here.
     */
    public static String getStringFromSettings(Context context, String name) {
        String dest = "";
        Resources resources;
        int strId;

        try {
            //get the application's component name in app setting
            ComponentName cn = resolveComponentFromSettings(context);
            resources = context.getPackageManager().getResourcesForApplication(cn.getPackageName());
            strId = resources.getIdentifier(name, "string", cn.getPackageName());
            // getIdentifier returns 0 when no resource has that name.
            if (strId != 0)
                dest = resources.getString(strId);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return dest;

    }

    /**
     * Returns the activity that would handle the intent, or null if none does. For an activity
     * alias, the real target activity is returned instead.
     */
    public static ComponentName resolveComponent(Context context, Intent settingIntent) {
        PackageManager pm = context.getPackageManager();
        ComponentName cn = settingIntent.resolveActivity(pm);
        if (cn == null) {
            return null;
        } else {
            ActivityInfo ai;
            try {
                ai = pm.getActivityInfo(cn, 0);
                if (ai.targetActivity != null) {
                    cn = new ComponentName(cn.getPackageName(), ai.targetActivity);
                }
            } catch (PackageManager.NameNotFoundException ne) {
            }
            return cn;
        }
    }

    //get component name from setting's application intent
    public static ComponentName resolveComponentFromSettings(Context context) {

        Intent appLauncherIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI points at this app's own details page. Only the package of the handling activity
        // is used.
        appLauncherIntent.setData(Uri.fromParts("package", context.getPackageName(), null));

        return resolveComponent(context, appLauncherIntent);
    }

    /**
     * When the advanced booster service is running, go back from the settings
     * screen and tell it that it may continue boosting
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void autoBoostDevice() {
        // The first broadcast lets the booster proceed. Two back presses, 1000 ms apart, close the
        // settings screen. A second broadcast with SHOULD_BOOST follows 500 ms after the second
        // back press.
        if (PermissionUtils.isServiceRunning(getApplicationContext(), AdvancedBoosterService.class)) {
            Log.d(TAG, "advanced service is running");
            sendBroadcast(new Intent().setAction("BROADCAST_ALLOW_ACCESSIBILITY"));
            performGlobalAction(GLOBAL_ACTION_BACK);
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent();
                            intent.putExtra("SHOULD_BOOST", true);
                            intent.setAction("BROADCAST_ALLOW_ACCESSIBILITY");
                            sendBroadcast(intent);
                        }
                    }, 500);
                }
            }, 1000);

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.d(TAG, "State: " + state);
        Log.d(TAG, "enter accessibility event " + event.getPackageName() + " " + event.getClassName() + " " + event.getText().toString());

        // State is only changed through broadcasts and is empty until one arrives, so events seen
        // before then do nothing.
        if (state != null) {

            if (state.equals("FORCE_STOP")) {

                if (event.getSource() != null) {

                    // Only Settings screens are acted on. Any other foreground package ends the
                    // current job in the else branch.
                    if (event.getPackageName().equals("com.android.settings")) {

                        final AccessibilityNodeInfo source = event.getSource();
                        // The 900 ms delay gives the details screen time to lay out before nodes
                        // are searched. The search uses the source node captured from this event.
                        handler.postDelayed(new Runnable() {

                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void run() {
                                List<AccessibilityNodeInfo> list = findForceStopNodes(source);
                                if (list != null && !list.isEmpty()) {
                                    for (int i = 0; i < list.size(); i++) {
                                        final AccessibilityNodeInfo node = list.get(i);

                                        // Only real buttons are clicked, not matching text labels.
                                        // The first click presses force stop. A later button
                                        // match, such as the confirmation dialog, presses back and
                                        // reports done.
                                        if (node.getClassName().equals("android.widget.Button")) {
                                            if (!clickPending) {
                                                node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                                clickPending = true;
                                            } else {
                                                new Handler().postDelayed(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        performGlobalAction(GLOBAL_ACTION_BACK);
                                                    }
                                                }, 14);

                                                sendBroadcast(new Intent()
                                                        .setAction("BROADCAST_ACCESSIBILITY"));
                                                clickPending = false;
                                            }
                                            node.recycle();
                                        }
                                    }
                                }
                            }
                        }, 900);

                        List<AccessibilityNodeInfo> nodes = null;

                        // A four-item event text is treated as a dialog. Its fourth entry is used
                        // as the label of the button to press.
                        if (event.getText() != null && event.getText().size() == 4) {
                            nodes = event.getSource().findAccessibilityNodeInfosByText(event.getText().get(3).toString());
                        }

                        if (nodes != null && !nodes.isEmpty()) {
                            for (int i = 0; i < nodes.size(); i++) {
                                AccessibilityNodeInfo node = nodes.get(i);
                                if (node.getClassName().equals("android.widget.Button")) {
                                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                }
                                node.recycle();
                            }
                        }

                    } else {
                        PermissionUtils.getTopActivity(event, getApplicationContext());
                        // This app's own screens and the system UI are ignored, so overlays and
                        // the status bar do not cancel the job.
                        if (!event.getPackageName().equals(this.getPackageName())
                                && !event.getPackageName().equals(
                                "com.android.systemui")) {
                            performGlobalAction(GLOBAL_ACTION_BACK);
                            sendBroadcast(new Intent()
                                    .setAction("BROADCAST_ACCESSIBILITY"));
                            // Reset so the next app starts with a fresh force-stop click.
                            clickPending = false;
                        }
                    }
                }
            } else if (state.equals("CLEAN_CACHE")) {
                if (event.getSource() != null) {
                    if (event.getPackageName().equals("com.android.settings")) {
                        final AccessibilityNodeInfo source = event.getSource();


                        handler.postDelayed(new Runnable() {

                            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                            @Override
                            public void run() {
                                List<AccessibilityNodeInfo> list = findStorageNodes(source);

                                if (list != null && !list.isEmpty()) {
                                    Log.d(TAG, "perform storage click. size: " + list.size());
                                    final AccessibilityNodeInfo node = list.get(0);
                                    // Get the clickable view
                                    if (node.getParent() != null) {
                                        node.getParent().performAction(
                                                AccessibilityNodeInfo.ACTION_CLICK);
                                    } else {
                                        sendBroadcast(new Intent()
                                                .setAction("BROADCAST_ACCESSIBILITY"));
                                    }
                                    node.recycle();
                                }


                                // This runs in the same pass. It only finds the clear-cache button
                                // once the storage page is already showing in the captured source.
                                list = findClearCacheNodes(source);
                                if (list != null && !list.isEmpty()) {
                                    Log.d(TAG, "perform clear cache click");
                                    final AccessibilityNodeInfo node = list.get(0);
                                    node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                                    node.recycle();
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            performGlobalAction(GLOBAL_ACTION_BACK);
                                            performGlobalAction(GLOBAL_ACTION_BACK);
                                        }
                                    }, 10);
                                    // Done is reported right after the click. The delayed double
                                    // back then returns past the storage page and the details
                                    // page.
                                    sendBroadcast(new Intent()
                                            .setAction("BROADCAST_ACCESSIBILITY"));
                                }


                            }
                        }, 900);

                    } else {
                        PermissionUtils.getTopActivity(event, getApplicationContext());
                        if (!event.getPackageName().equals(this.getPackageName())
                                && !event.getPackageName().equals("com.android.systemui")) {
                            Log.d(TAG, "Not in setting activity. quit");
                            performGlobalAction(GLOBAL_ACTION_BACK);
                            sendBroadcast(new Intent()
                                    .setAction("BROADCAST_ACCESSIBILITY"));
                            clickPending = false;
                        }
                    }
                }
            } else if (state.equals("CLOSE_SETTING")) {
                if (event.getSource() != null) {
                    // Back is pressed on every Settings event until another app is in front. After
                    // that, the state is cleared and the helper services are stopped.
                    if (event.getPackageName().equals("com.android.settings")) {
                        Log.d(TAG, "close setting activity");
                        performGlobalAction(GLOBAL_ACTION_BACK);
                        clickPending = false;
                    } else {
                        state = "";
                        stopService(new Intent(this, AdvancedBoosterService.class));
                        stopService(new Intent(this, AdvancedCacheService.class));
                    }
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // One try block covers all three receivers, so if the first unregister throws, the
            // other two are not unregistered.
            unregisterReceiver(stateReceiver);
            unregisterReceiver(backTapReceiver);
            unregisterReceiver(multiBackTapReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterrupt() {

    }

    @Override
    protected void onServiceConnected() {
        Log.d(TAG, "service connected");
        super.onServiceConnected();
        // Runs before the receivers are registered, so nothing sent during this call is delivered
        // to this service's receivers.
        autoBoostDevice();
        state = "";
        registerAppReceiver(stateReceiver, new IntentFilter(
                "BROADCAST_CHANGE_STATE"));
        registerAppReceiver(backTapReceiver, new IntentFilter(
                "BROADCAST_BACK_TAP"));
        registerAppReceiver(multiBackTapReceiver, new IntentFilter(
                "BROADCAST_MULTI_BACK_TAP"));

    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From Android 13, a receiver registered at runtime must say whether it is exported. These
        // receivers are limited to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }
}
