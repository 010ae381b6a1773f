package com.elravo.falconcleaner;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.CPUCoolerActivity;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.preference.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowProcessMemory.class, Host.ShadowProcesses.class},
        instrumentedPackages = "com.jaredrummler.android.processes")
public class CpuCoolerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void coolerSamplesTheTemperatureKillsTheAppsAndNotAgainWithinFiveMinutes() throws Exception {
        // Three user apps run a service each, the last one unchecked three times before (kept);
        // the temperature comes from the host's /proc/stat.
        SharedPreferences prefs = app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        prefs.edit().putInt("com.example.app103", 3).commit();
        for (int pid = 101; pid <= 103; pid++) {
            Host.running("com.example.app" + pid, null, 0, pid, 50000);
        }
        Host.ShadowProcessMemory.KILLED.clear();
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_cpu_cooler).performClick();
        CPUCoolerActivity cooler = Host.launch(CPUCoolerActivity.class);

        // Three samples 400 ms apart; their average is shown and stored.
        Host.pump(1000, null, memory);
        String shown = ((TextView) cooler.findViewById(R.id.txt_cpu_temperature)).getText().toString();
        assertEquals(prefs.getString(PrefKeys.KEY_LAST_TEMPERATURE, null), shown);
        float temperature = Float.parseFloat(shown.replace(",", "."));
        assertTrue(shown, temperature >= 40 && temperature <= 65);

        // The start with the chosen apps reaches the bound CleanerMemoryService: the kept one lives.
        Host.pump(5000, null, memory);
        assertEquals(List.of("com.example.app101", "com.example.app102"), Host.ShadowProcessMemory.KILLED);
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(2, done.getIntExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, 0));
        assertTrue(cooler.isFinishing());
        assertEquals(List.of(), Host.destroy(cooler));
        assertEquals(System.currentTimeMillis(), prefs.getLong(PrefKeys.KEY_TIME_COOL, 0), 60000.0);

        CPUCoolerActivity again = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        done = shadowOf(app).getNextStartedActivity();
        assertTrue(again.isFinishing());
        DoneAdsActivity result = Robolectric.buildActivity(DoneAdsActivity.class, done).setup().get();
        assertEquals("Cooled", ((TextView) result.findViewById(R.id.txt_boosted)).getText().toString());
    }

    @Test
    public void backWhileCleaningOpensNoResult() throws Exception {
        Host.running("com.example.app101", null, 0, 101, 50000);
        CleanerMemoryService memory = Host.service(CleanerMemoryService.class);
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);

        // Left while the clean runs: its end opens nothing.
        CPUCoolerActivity cleaning = Robolectric.buildActivity(CPUCoolerActivity.class).setup().get();
        Host.pump(1000, null, memory);
        background.runAll();
        Host.pump(100, null, memory);
        assertTrue(memory.isCleaning());
        cleaning.onBackPressed();
        background.runAll();
        Host.pump(5000, null, memory);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
