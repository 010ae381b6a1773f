package com.elravo.falconcleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Service.CleanerCacheService;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.Service.ReminderService;
import com.elravo.falconcleaner.Service.ShowNotificationService;
import com.elravo.falconcleaner.preference.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ongoing booster notification and the clean-up reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {NotificationTest.ShadowTextCanvas.class, Host.ShadowProcesses.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class NotificationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Lets a test read a notification's drawn texts: each text and its font go into the bitmap's description. */
    @Implements(Canvas.class)
    public static class ShadowTextCanvas extends ShadowLegacyCanvas {
        @Implementation
        protected void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            ShadowLegacyTypeface font = Shadow.extract(paint.getTypeface());
            appendDescription(text + " in " + font.getFontDescription().getFamilyName());
        }
    }

    private View shown(int id) {
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notification);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String drawn(View view, int id) {
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable()).getBitmap();
        return shadowOf(bitmap).getDescription();
    }

    /** Runs the service the app last started, as Android would. */
    private <T extends android.app.Service> ServiceController<T> run(Class<T> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    @Test
    public void boosterNotification() throws Exception {
        // 4 GB of RAM with 1 GB free, 32 GB of storage with 12 GB free; one user app running, and
        // a sub-process of a system app.
        Host.device(1L << 30, 12L << 30);
        Host.install("com.example.game", null, 0);
        Host.install("com.android.phone", null, ApplicationInfo.FLAG_SYSTEM);
        shadowOf(activities).setProcesses(List.of(new ActivityManager.RunningAppProcessInfo("com.example.game", 4321, null),
                new ActivityManager.RunningAppProcessInfo("com.android.phone:remote", 4322, null)));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.toggle_nav_notification).performClick();
        ServiceController<ShowNotificationService> service = run(ShowNotificationService.class);
        assertTrue(app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, 0).getBoolean(PrefKeys.KEY_NOTIFICATION, false));

        Notification notification = shadowOf(notifications).getNotification(PrefKeys.STATE_IDLE);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View view = shown(PrefKeys.STATE_IDLE);
        assertTrue(drawn(view, R.id.txt_booster_notification).contains("75 % RAM | 62 % STORAGE in fonts/UTM Avo.ttf"));
        assertTrue(drawn(view, R.id.circle_process_noti).contains("75% in fonts/UTM Avo.ttf"));

        // Booster button: CleanerMemoryService kills the background app, not the system one, and
        // says so.
        view.findViewById(R.id.button_booster_noti).performClick();
        assertEquals("com.example.clean.CLEAN_AND_EXIT", shadowOf(app).peekNextStartedService().getAction());
        run(CleanerMemoryService.class);
        Host.settle(200);
        assertEquals("com.example.game", shadowOf(activities).getBackgroundPackage());
        assertEquals(app.getString(R.string.toast_boosted), ShadowToast.getTextOfLatestToast());

        // The toggle again stops the service, which takes the notification away.
        main.findViewById(R.id.toggle_nav_notification).performClick();
        assertEquals(ShowNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_IDLE));
        assertFalse(app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, 0).getBoolean(PrefKeys.KEY_NOTIFICATION, true));
    }

    @Test
    public void showNotificationBroadcast() {
        app.sendBroadcast(new Intent("BROADCAST_SHOW_NOTIFICATION").putExtra("BOOSTER NOTIFICATION", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawn(shown(PrefKeys.STATE_IDLE), R.id.txt_booster_notification_btn).contains("Booster in fonts/UTM Avo.ttf"));
        app.sendBroadcast(new Intent("BROADCAST_SHOW_NOTIFICATION").putExtra("BOOSTER NOTIFICATION", false));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_IDLE));
    }

    private void battery(int level, int status) {
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storageLow() {
        app.sendBroadcast(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cleanUpReminder() throws Exception {
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.game/cache/img.tmp");
        cache.getParentFile().mkdirs();
        assertTrue(cache.createNewFile());
        Host.install("com.example.game", null, 0);

        // The first start turns the reminder on; the drawer toggle turns it off and on again.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        main.findViewById(R.id.toggle_nav_clean_up_reminder).performClick();
        main.findViewById(R.id.toggle_nav_clean_up_reminder).performClick();
        ServiceController<ReminderService> reminder = run(ReminderService.class);

        battery(19, BatteryManager.BATTERY_STATUS_CHARGING);
        battery(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_DONE));
        battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
        View booster = shown(PrefKeys.STATE_DONE);
        assertTrue(drawn(booster, R.id.txt_notification).contains(app.getString(R.string.noti_booster_remind_1) + " in fonts/UTM Avo.ttf"));
        // Its Booster button boosts and takes the reminder away.
        booster.findViewById(R.id.button_remind_noti).performClick();
        run(CleanerMemoryService.class);
        Host.settle(200);
        assertEquals(app.getString(R.string.toast_boosted), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_DONE));

        storageLow();
        View clean = shown(PrefKeys.STATE_CLEANING);
        assertTrue(drawn(clean, R.id.txt_notification).contains(app.getString(R.string.noti_clean_remind_1) + " in fonts/UTM Avo.ttf"));
        assertTrue(drawn(clean, R.id.txt_remind_notification_btn).contains("Clean in fonts/UTM Avo.ttf"));
        clean.findViewById(R.id.button_remind_noti).performClick();
        assertEquals("com.example.clean.CLEAN_AND_EXIT", shadowOf(app).peekNextStartedService().getAction());
        run(CleanerCacheService.class);
        Host.settle(200);
        assertFalse(cache.exists());
        assertEquals(app.getString(R.string.toast_cache_cleaned), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_CLEANING));

        // Turned off in the drawer: both reminders go and neither comes back.
        battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
        storageLow();
        assertEquals(2, shadowOf(notifications).size());
        main.findViewById(R.id.toggle_nav_clean_up_reminder).performClick();
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_DONE));
        assertNull(shadowOf(notifications).getNotification(PrefKeys.STATE_CLEANING));
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        reminder.destroy();
        battery(19, BatteryManager.BATTERY_STATUS_DISCHARGING);
        storageLow();
        assertEquals(0, shadowOf(notifications).size());
    }
}
