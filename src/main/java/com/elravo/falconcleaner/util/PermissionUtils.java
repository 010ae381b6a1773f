package com.elravo.falconcleaner.util;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.CircleProcess.UnitConverter;
import com.elravo.falconcleaner.Service.MyAccessibilityService;
import com.elravo.falconcleaner.dialog.ForceFinishDialog;
import com.elravo.falconcleaner.preference.PrefKeys;

import java.io.File;

public class PermissionUtils {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static float convertDpToPixel(float dp, Context context) {
        return UnitConverter.dp2px(context.getResources(), dp);
    }

    public static float convertSpToPixel(float sp, Context context) {
        return UnitConverter.sp2px(context.getResources(), sp);
    }

    public static void setProgressSmooth(int progress, ProgressBar progressBar, int durationMs) {
        ObjectAnimator animation = ObjectAnimator.ofInt(progressBar, "progress", progress);
        animation.setDuration(durationMs);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * One decimal digit in the default locale, rounded half up: "41.25" gives "41.3" (or "41,3").
     */
    public static String addDecimal(String number) {
        return String.format("%.1f", Double.parseDouble(number));
    }

    /**
     * The part after the last dot of the file name; null when the name has no dot or starts with
     * it, as in ".nomedia".
     */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int pos = name.lastIndexOf('.');
        return pos > 0 ? name.substring(pos + 1) : null;
    }

    /**
     * The Settings details screen of the package; NEW_TASK lets a service start it.
     */
    public static Intent AppDetailsIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The activity named by the event's package and class, or null when it is not an activity.
     */
    public static ActivityInfo getTopActivity(AccessibilityEvent event, Context context) {
        ComponentName componentName = new ComponentName(event.getPackageName().toString(),
                event.getClassName().toString());
        try {
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(componentName, 0);
            Log.i("CurrentActivity", componentName.flattenToShortString());
            return activityInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean canFindStringCacheInSetting(Context context) {
        return !MyAccessibilityService.getStringFromSettings(context, "clear_cache_btn_text").equals("");
    }

    public static boolean canFindStringBoostInSetting(Context context) {
        return !MyAccessibilityService.getStringFromSettings(context, "force_stop").equals("");
    }

    public static boolean isAccessibilitySettingsOn(Context context) {
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (services == null) {
            return false;
        }
        ComponentName ours = new ComponentName(context, MyAccessibilityService.class);
        for (String service : services.split(":")) {
            if (ours.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for storage write permission under requestCode (answered in the activity's
     * onRequestPermissionsResult); when already granted, goes on to the SD-card check.
     */
    public static void checkPermissionStorage(Activity activity, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            checkTheSDCardPath(activity);
        }
    }

    /**
     * With a removable card present, no stored tree URI and picking possible, shows the guide that
     * asks for the card's root; the picked URI comes back under request code 4.
     */
    public static void checkTheSDCardPath(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(prefs.getString(PrefKeys.KEY_URI, null))
                || prefs.getBoolean(PrefKeys.KEY_CANT_PICK_URI_ROOT_SDCARD, false)) {
            return;
        }
        for (String path : FileUtils.getExtSdCardPaths(activity)) {
            if (new File(path).isDirectory()) {
                new ForceFinishDialog(activity, activity.getString(R.string.sd_card_guide), true).show();
                return;
            }
        }
    }

    public static void showConfirmDialog(Activity activity, String message, DialogInterface.OnClickListener onYes) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_yes, onYes)
                .setNegativeButton(R.string.dialog_no, null)
                .show();
    }

    public static int getPercentRamUsage(Context context) {
        long freeRAM = FileUtils.getFreeRAM(context);
        long totalRAM = FileUtils.getTotalRAM(context);
        return (int) ((1 - (float) freeRAM / totalRAM) * 100);
    }

    public static int getPercentStorageUsage(Context context) {
        long freeDiskSize;
        long totalDiskSize;
        if (StorageUtils.getSDCardTotal(context) != 0) {
            freeDiskSize = StorageUtils.getSDCardFree(context) + StorageUtils.getSystemSpaceFree(context);
            totalDiskSize = StorageUtils.getSDCardTotal(context) + StorageUtils.getSystemSpaceTotal(context);
        } else {
            freeDiskSize = StorageUtils.getSystemSpaceFree(context);
            totalDiskSize = StorageUtils.getSystemSpaceTotal(context);
        }
        return (int) (((double) (totalDiskSize - freeDiskSize) / totalDiskSize * 100));
    }
}
