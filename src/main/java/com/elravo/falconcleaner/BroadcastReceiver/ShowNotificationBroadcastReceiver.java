/*
 * Shows or removes the booster notification depending on a boolean intent extra. Posting and
 * cancelling both use STATE_IDLE as the id, so a later broadcast replaces or undoes an earlier
 * one.
 */
package com.elravo.falconcleaner.BroadcastReceiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elravo.falconcleaner.Notification.NotificationBuilder;
import com.elravo.falconcleaner.preference.PrefKeys;

public class ShowNotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Senders must put the boolean under this exact key; an absent extra reads as false and
     * cancels the notification.
     */
    public static String boosterNotificationExtra = "BOOSTER NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean doShow = intent.getBooleanExtra(boosterNotificationExtra,false);
        if(doShow) {
            Log.d("ShowNotification","Showing notification");
            NotificationBuilder builder = new NotificationBuilder(context);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(PrefKeys.STATE_IDLE, builder.build());
        } else {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PrefKeys.STATE_IDLE);
        }
    }
}
