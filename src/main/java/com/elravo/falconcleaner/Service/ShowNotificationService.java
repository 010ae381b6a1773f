package com.elravo.falconcleaner.Service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elravo.falconcleaner.Notification.NotificationBuilder;
import com.elravo.falconcleaner.preference.PrefKeys;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This service use to show a notification in the status bar and post it
 * again periodically.
 */
public class ShowNotificationService extends Service {

    /**
     * Null until the first start command. onDestroy catches the NullPointerException that results
     * if it is still null.
     */
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        try {
            timer.cancel();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id must match the one used in notify below, or the notification stays
        // in the status bar.
        mNotificationManager.cancel(PrefKeys.STATE_IDLE);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final Context context = this.getApplicationContext();
        NotificationBuilder builder = new NotificationBuilder(context);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted immediately. The timer then posts it again at time 0 and every 28 seconds.
        mNotificationManager.notify(PrefKeys.STATE_IDLE,
                builder.build());


        // Each start command replaces the reference with a new timer. Only the latest timer is
        // cancelled in onDestroy.
        timer = new Timer();


        // Runs on the timer's own thread. 1000 * 28 is 28000 ms, which re-posts the notification
        // every 28 seconds under the same id.
        timer.schedule(
                new TimerTask() {

                    @Override
                    public void run() {
                        Log.d("ShowNotification", "Showing notification in handler");
                        NotificationBuilder builder = new NotificationBuilder(context);
                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.notify(PrefKeys.STATE_IDLE, builder.build());

                    }
                }, 0, 1000 * 28);

        return START_STICKY;
    }
}
