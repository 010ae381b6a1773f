package com.elravo.falconcleaner.Service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.elravo.falconcleaner.preference.PrefKeys;

/**
 * Watches battery changes and sends an almost-low broadcast when the level reaches 19 while the
 * device is not charging.
 */
public class ReminderService extends Service {

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Full counts as charging, so a device that is plugged in and full never triggers the
            // reminder.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;

            if (!isCharging) {
                // The level is taken as a raw value and not scaled by EXTRA_SCALE. -1 means it was
                // missing.
                int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                if (batteryLevel == 19 || batteryLevel == 0.19) {
                    Intent makeAlmostLowIntent = new Intent("android.intent.action.BATTERY_ALMOST_LOW");
                    sendBroadcast(makeAlmostLowIntent);
                }
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            // Unregistering throws IllegalArgumentException if the receiver was never registered,
            // for example when onStartCommand did not run.
            unregisterReceiver(batteryReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Stopping the service also turns the reminder setting off, so the preference matches the
        // service not running. commit writes synchronously.
        getApplicationContext().getSharedPreferences(
                PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE).edit()
                .putBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, false)
                .commit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Every start command registers the receiver again. The sticky battery broadcast delivers
        // the current state right away.
        registerReceiver(batteryReceiver, batteryFilter);
        // Sticky so that battery monitoring resumes after the system kills the service.
        return START_STICKY;
    }
}
