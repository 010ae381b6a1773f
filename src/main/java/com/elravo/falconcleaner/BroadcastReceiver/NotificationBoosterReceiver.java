/*
 * When a broadcast arrives and the clean-up reminder setting is on, posts a reminder notification
 * built for STATE_DONE; the setting counts as on when it was never saved.
 */
package com.elravo.falconcleaner.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elravo.falconcleaner.Notification.ReminderNotificationBuilder;
import com.elravo.falconcleaner.preference.PrefKeys;

public class NotificationBoosterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences pref = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        if (pref.getBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, true)) {
            ReminderNotificationBuilder builder = new ReminderNotificationBuilder(context, PrefKeys.STATE_DONE);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // STATE_DONE doubles as the notification id, so each new post replaces the previous
            // one with that id instead of stacking.
            manager.notify(PrefKeys.STATE_DONE, builder.build());
        }
    }
}
