package com.elravo.falconcleaner;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.ChooseScanningBoostActivity;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Fragment.MainFragment;
import com.elravo.falconcleaner.Service.ReminderService;
import com.elravo.falconcleaner.preference.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);

    @Test
    public void firstStartShowsDashboardAndBackTwiceExits() throws Exception {
        Host.device(3L << 29, 12L << 30);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertFalse(prefs.getBoolean(PrefKeys.KEY_NOTIFICATION, true));
        assertEquals("0", prefs.getString(PrefKeys.KEY_LANGUAGE, null));
        assertTrue(prefs.getBoolean(PrefKeys.KEY_CLEAN_UP_REMINDER, false));
        assertEquals(ReminderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("62", text(main, R.id.percent_ram_usage));
        assertEquals("1.5 G", text(main, R.id.txt_free_ram));
        assertEquals("4.0 G", text(main, R.id.txt_total_ram));
        assertEquals("62", text(main, R.id.txt_percent_storage_usage));
        assertEquals("12.0 G", text(main, R.id.txt_storage_free));
        assertEquals("32.0 G", text(main, R.id.txt_storage_total));

        Robolectric.buildActivity(MainActivity.class).setup();
        List<Intent> shortcuts = new ArrayList<>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                shortcuts.add(sent);
            }
        }
        assertEquals(1, shortcuts.size());
        assertEquals("Boost+", shortcuts.get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent target = shortcuts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ChooseScanningBoostActivity.class.getName(), target.getComponent().getClassName());
        // The launcher, another app, may start it.
        assertTrue(app.getPackageManager().getActivityInfo(target.getComponent(), 0).exported);

        // Left and back twice while the arc fills, its timers stop once the arc is full. Turned,
        // it shows one dashboard.
        controller.pause().stop().restart().resume().pause().stop().restart().resume();
        // The timers tick in real time, some 20 to 35 ms apart, so they get up to 10 s to finish.
        boolean idle = false;
        for (int tries = 0; tries < 5 && !idle; tries++) {
            Host.settle(2000);
            Thread.sleep(100);
            idle = shadowOf(Looper.getMainLooper()).isIdle();
        }
        assertTrue(idle);
        main = controller.recreate().get();
        int dashboards = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MainFragment) {
                dashboards++;
            }
        }
        assertEquals(1, dashboards);

        main.onBackPressed();
        assertEquals(main.getString(R.string.toast_back_again_to_exit), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerLanguagePickRestartsMainInVietnamese() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_language).performClick();
        pickLanguage(2);
        assertEquals("2", prefs.getString(PrefKeys.KEY_LANGUAGE, null));
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertTrue(texts(again.getWindow().getDecorView()).contains(string("vi", R.string.screen_clean_junk)));
        assertTrue(texts(again.getWindow().getDecorView()).contains(string("vi", R.string.screen_nav_language)));
    }

    @Test
    public void laterStartAppliesSavedLanguageAndAutomaticFollowsDevice() {
        prefs.edit().putBoolean(PrefKeys.KEY_NOTIFICATION, false).putString(PrefKeys.KEY_LANGUAGE, "2").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(texts(main.getWindow().getDecorView()).contains(string("vi", R.string.screen_clean_junk)));
        assertTrue(texts(main.getWindow().getDecorView()).contains(string("vi", R.string.screen_nav_language)));

        main.findViewById(R.id.navigation_item_language).performClick();
        pickLanguage(0);
        assertEquals("0", prefs.getString(PrefKeys.KEY_LANGUAGE, null));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(texts(again.getWindow().getDecorView()).contains(string(Locale.getDefault().getLanguage(), R.string.screen_clean_junk)));
    }

    @Test
    public void drawerFeedbackRateAndMoreAppsAndRateDialog() {
        prefs.edit().putBoolean(PrefKeys.KEY_NOTIFICATION, false).putInt(PrefKeys.KEY_RATE_US, 1).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String store = "market://details?id=" + main.getPackageName();

        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_rate_us).performClick();
        assertEquals(3, prefs.getInt(PrefKeys.KEY_RATE_US, 0));
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(rate.isShowing());

        main.findViewById(R.id.navigation_item_feedback).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        main.findViewById(R.id.navigation_item_rate_us).performClick();
        assertEquals(store, shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.navigation_item_more_app).performClick();
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("market://developer?id="));
    }

    /** Taps the given row of the shown language dialog as a finger would. */
    private void pickLanguage(int row) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.language_recycler_view);
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(String language, int id) {
        Configuration conf = new Configuration(app.getResources().getConfiguration());
        conf.setLocale(new Locale(language));
        return app.createConfigurationContext(conf).getString(id);
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
