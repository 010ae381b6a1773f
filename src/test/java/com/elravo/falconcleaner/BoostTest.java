package com.elravo.falconcleaner;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.ChooseScanningBoostActivity;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.database.WhiteListDbHelper;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowProcessMemory.class, Host.ShadowProcesses.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class BoostTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.ShadowProcessMemory.PSS_KB.clear();
        Host.ShadowProcessMemory.KILLED.clear();
        // A legacy app (target 25) is granted the overlay at install.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ChooseScanningBoostActivity openBooster() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_booster_phone).performClick();
        ChooseScanningBoostActivity boost = Host.launch(ChooseScanningBoostActivity.class);
        Host.settle(500);
        return boost;
    }

    private static View row(ChooseScanningBoostActivity boost, int position) {
        RecyclerView list = boost.findViewById(R.id.recyclerView);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void boostKillsTheRunningAppsAndNotAgainWithinFiveMinutes() throws Exception {
        // The game takes 2.2 GB.
        Host.running("com.example.game", "Game", 0, 101, 2300000);
        Host.running("com.example.chat", "Chat", 0, 102, 80000);
        Host.running("com.example.mail", "Mail", 0, 104, 20000);
        new WhiteListDbHelper(app).insertApp(new WhiteListApp("com.example.chat"));
        // Mail was unchecked three times before: it is listed unchecked ("Keep").
        app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE).edit()
                .putInt("com.example.mail", 3).commit();
        long gameBytes = 2300000 * 1024L;

        ChooseScanningBoostActivity boost = openBooster();
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);
        RecyclerView list = boost.findViewById(R.id.recyclerView);
        // The group, two apps and the promoted app last.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(FileUtils.roundFileSize(gameBytes + 20000 * 1024L), text(boost.getWindow().getDecorView(), R.id.sizeSuggestedScanning));
        View game = row(boost, 1);
        assertEquals("Game", text(game, R.id.appName));
        assertEquals(FileUtils.convertFileSize(gameBytes), text(game, R.id.sizeDataClean));
        String boostLabel = app.getString(R.string.btn_boost);
        assertEquals(boostLabel + FileUtils.convertFileSize(gameBytes), text(boost.getWindow().getDecorView(), R.id.txtClean));

        game.findViewById(R.id.checkBoxApp).performClick();
        assertEquals(boostLabel + FileUtils.convertFileSize(0), text(boost.getWindow().getDecorView(), R.id.txtClean));
        Host.settle(100);
        row(boost, 1).findViewById(R.id.checkBoxApp).performClick();
        assertEquals(boostLabel + FileUtils.convertFileSize(gameBytes), text(boost.getWindow().getDecorView(), R.id.txtClean));

        // Accessibility is off: the bottom sheet offers it, and "Not now" boosts the normal way.
        boost.findViewById(R.id.btnClean).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_not_now).performClick();
        assertFalse(sheet.isShowing());
        // The start with the selection reaches the bound CleanerMemoryService, which kills the
        // background processes of Game only: not the unchecked Mail, nor the white-listed Chat.
        Host.pump(1500, null, memory);
        assertEquals("100%", text(boost.getWindow().getDecorView(), R.id.percent_boosting));
        assertEquals(List.of("com.example.game"), Host.ShadowProcessMemory.KILLED);

        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(gameBytes, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 0));
        assertTrue(boost.isFinishing());
        assertEquals(List.of(), Host.destroy(boost));
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        assertEquals(System.currentTimeMillis(), prefs.getLong(PrefKeys.KEY_TIME_BOOST, 0), 60000.0);

        ChooseScanningBoostActivity again = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup().get();
        done = shadowOf(app).getNextStartedActivity();
        assertTrue(done.getBooleanExtra(DoneAdsActivity.EXTRA_NO_RUNNING_APP, false));
        assertTrue(again.isFinishing());
    }

    @Test
    public void backWhileBoostingOpensNoResult() throws Exception {
        Host.running("com.example.game", "Game", 0, 101, 150000);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ChooseScanningBoostActivity boost = openBooster();
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);
        background.runAll();
        Host.settle(100);

        boost.findViewById(R.id.btnClean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_now).performClick();
        Host.pump(100, null, memory);
        assertTrue(memory.isCleaning());
        boost.onBackPressed();
        background.runAll();
        Host.pump(1500, null, memory);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void scanLeavesOutSystemAndOwnAppsAndAdvisesKeepingOftenUncheckedOnes() throws Exception {
        Host.running("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM, 201, 90000);
        Host.running(app.getPackageName(), "Booster", 0, 202, 90000);
        // Two processes of one app add up; a second service in the same process is not counted again.
        Host.running("com.example.game", "Game", 0, 101, 100000);
        Host.running("com.example.game", "Game", 0, 101, 100000);
        Host.running("com.example.game", "Game", 0, 103, 50000);
        Host.running("com.example.mail", "Mail", 0, 104, 20000);
        app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE).edit()
                .putInt("com.example.mail", 3).commit();

        ChooseScanningBoostActivity boost = openBooster();
        RecyclerView list = boost.findViewById(R.id.recyclerView);
        // The group, two apps and the promoted app last.
        assertEquals(4, list.getAdapter().getItemCount());
        View game = row(boost, 1);
        assertEquals("Game", text(game, R.id.appName));
        assertEquals(FileUtils.convertFileSize(150000 * 1024L), text(game, R.id.sizeDataClean));
        assertTrue(((CheckBox) game.findViewById(R.id.checkBoxApp)).isChecked());
        View mail = row(boost, 2);
        assertEquals("Mail", text(mail, R.id.appName));
        assertEquals(app.getString(R.string.advice_keep), text(mail, R.id.txtAdvire));
        assertFalse(((CheckBox) mail.findViewById(R.id.checkBoxApp)).isChecked());

        // The promoted app's install opens the store, or its web page where no store app is.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        row(boost, 3).findViewById(R.id.btn_ads_install).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.example.guard", shadowOf(app).getNextStartedActivity().getDataString());

        // White-listing Mail from its row keeps it out of this list and later scans.
        mail.findViewById(R.id.layout_add_to_white_list).performClick();
        Host.settle(100);
        assertTrue(new WhiteListDbHelper(app).isIn("com.example.mail"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Game", text(row(boost, 1), R.id.appName));

        // A bound client that starts a scan sees it running until it ends.
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);
        memory.scanRunProcess();
        assertTrue(memory.isScanning());
        Host.settle(500);
        assertFalse(memory.isScanning());
    }

    @Test
    public void whiteListingTheAppAboveThePromotedRowKeepsCloseAndBoostOnTheirRows() throws Exception {
        Host.running("com.example.notes", "Notes", 0, 101, 30000);
        Host.running("com.example.calendar", "Calendar", 0, 102, 20000);
        Host.running("com.example.timer", "Timer", 0, 103, 10000);
        // Notes, the promoted app, Calendar and Timer; Notes is white-listed, then the promoted row closed.
        ChooseScanningBoostActivity boost = openBooster();
        row(boost, 1).findViewById(R.id.layout_add_to_white_list).performClick();
        Host.settle(100);
        row(boost, 1).findViewById(R.id.txt_ads_close).performClick();
        Host.settle(100);
        RecyclerView list = boost.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Calendar", text(row(boost, 1), R.id.appName));
        assertEquals("Timer", text(row(boost, 2), R.id.appName));
        Host.destroy(boost);

        // Again with Anchor above the promoted row: white-listed, and Timer unchecked, Boost kills Calendar.
        Host.running("com.example.anchor", "Anchor", 0, 104, 40000);
        boost = openBooster();
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);
        row(boost, 1).findViewById(R.id.layout_add_to_white_list).performClick();
        Host.settle(100);
        row(boost, 3).findViewById(R.id.checkBoxApp).performClick();
        boost.findViewById(R.id.btnClean).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_now).performClick();
        Host.pump(1500, null, memory);
        assertEquals(List.of("com.example.calendar"), Host.ShadowProcessMemory.KILLED);
    }
}
