package com.elravo.falconcleaner;

import android.accessibilityservice.AccessibilityService;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.ChooseScanningBoostActivity;
import com.elravo.falconcleaner.Activity.ChooseScanningJunkActivity;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Activity.ScanningJunkActivity;
import com.elravo.falconcleaner.Service.AdvancedCacheService;
import com.elravo.falconcleaner.Service.AdvancedBoosterService;
import com.elravo.falconcleaner.Service.MyAccessibilityService;
import com.elravo.falconcleaner.dialog.AccessibilityGuideDialog;
import com.elravo.falconcleaner.preference.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityNodeInfo;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowAccessibilityService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.ShadowProcessMemory.class, AdvancedBoostTest.ShadowNodeSearch.class})
public class AdvancedBoostTest {
    private static final String SETTINGS = "com.android.settings";
    private static File settingsApk;
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The accessibility framework's search of a window: this node and those below it whose text
     * contains the given text, ignoring case.
     */
    @Implements(AccessibilityNodeInfo.class)
    public static class ShadowNodeSearch extends ShadowAccessibilityNodeInfo {
        @RealObject
        private AccessibilityNodeInfo real;

        @Implementation
        protected List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text) {
            List<AccessibilityNodeInfo> found = new ArrayList<>();
            collect(real, text.toLowerCase(), found);
            return found;
        }

        private static void collect(AccessibilityNodeInfo node, String text, List<AccessibilityNodeInfo> found) {
            if (node.getText() != null && node.getText().toString().toLowerCase().contains(text)) {
                found.add(node);
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                collect(node.getChild(i), text, found);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.ShadowProcessMemory.PSS_KB.clear();
        // A legacy app (target 25) is granted the overlay at install.
        ShadowSettings.setCanDrawOverlays(true);
        installSettingsApp();
    }

    /** The device's Settings app: its app-details screen and the string resources of its labels. */
    private void installSettingsApp() throws Exception {
        if (settingsApk == null) {
            File dir = new File("target/settings-app");
            new File(dir, "res/values").mkdirs();
            Files.write(new File(dir, "AndroidManifest.xml").toPath(),
                    ("<manifest package=\"" + SETTINGS + "\"/>").getBytes(StandardCharsets.UTF_8));
            Files.write(new File(dir, "res/values/strings.xml").toPath(), ("<resources>"
                    + "<string name=\"force_stop\">Force stop</string>"
                    + "<string name=\"storage_settings\">Storage</string>"
                    + "<string name=\"clear_cache_btn_text\">Clear cache</string>"
                    + "</resources>").getBytes(StandardCharsets.UTF_8));
            settingsApk = new File(dir, "settings.apk");
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml",
                    "-S", dir + "/res", "-F", settingsApk.getPath()).inheritIO().start();
            assertEquals(0, aapt.waitFor());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(settingsApk.getPath());
        ShadowPackageManager.resources.put(SETTINGS, new Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));

        ComponentName details = new ComponentName(SETTINGS, SETTINGS + ".applications.InstalledAppDetails");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
    }

    /** The user turns the app's accessibility service on, and the system connects it. */
    private MyAccessibilityService turnOnAccessibility() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, MyAccessibilityService.class).flattenToString());
        MyAccessibilityService service = Robolectric.buildService(MyAccessibilityService.class).create().get();
        Method connected = AccessibilityService.class.getDeclaredMethod("onServiceConnected");
        connected.setAccessible(true);
        connected.invoke(service);
        return service;
    }

    private static AccessibilityNodeInfo node(String cls, String text, AccessibilityNodeInfo... children) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setClassName(cls);
        node.setText(text);
        for (AccessibilityNodeInfo child : children) {
            shadowOf(node).addChild(child);
        }
        return node;
    }

    /** An event of a window of the given package showing the given view tree. */
    private static AccessibilityEvent event(String pkg, AccessibilityNodeInfo root) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(pkg + ".SubSettings");
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        return event;
    }

    private View overlay() {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.txt_boosting_count) != null) {
                return view;
            }
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The app stopped the service; bound only without BIND_AUTO_CREATE, Android destroys it. */
    private void assertStopped(Class<?> cls) {
        Intent stopped;
        do {
            stopped = shadowOf(app).getNextStoppedService();
        } while (!stopped.getComponent().getClassName().equals(cls.getName()));
    }

    private void assertDetailsOpened(String pkg) {
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + pkg, details.getDataString());
    }

    @Test
    public void advancedBoostForceStopsEachAppInSettingsThenShowsTheResult() throws Exception {
        Host.running("com.example.game", null, 0, 101, 150000);
        Host.running("com.example.chat", null, 0, 102, 80000);
        MyAccessibilityService accessibility = turnOnAccessibility();
        AdvancedBoosterService booster = Host.service(AdvancedBoosterService.class);

        ChooseScanningBoostActivity boost = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup().get();
        Host.settle(500);
        boost.findViewById(R.id.btnClean).performClick();
        Host.settle(100);

        View overlay = overlay();
        assertEquals("Boosting 1/2...", text(overlay, R.id.txt_boosting_count));
        assertDetailsOpened("com.example.game");
        String[] apps = {"com.example.game", "com.example.chat"};
        for (int i = 0; i < apps.length; i++) {
            // The details screen of the app: the first event presses Force stop, the next one
            // (after the confirmation) goes back and reports.
            AccessibilityNodeInfo forceStop = node("android.widget.Button", "Force stop");
            AccessibilityNodeInfo screen = node("android.widget.FrameLayout", null,
                    node("android.widget.TextView", "App info"), forceStop);
            accessibility.onAccessibilityEvent(event(SETTINGS, screen));
            Host.settle(1000);
            assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(forceStop).getPerformedActions());
            accessibility.onAccessibilityEvent(event(SETTINGS, screen));
            Host.settle(1000);
            if (i + 1 < apps.length) {
                assertDetailsOpened(apps[i + 1]);
                assertEquals("Boosting 2/2...", text(overlay, R.id.txt_boosting_count));
                assertEquals("50", text(overlay, R.id.txt_percent_boosting));
            }
        }
        assertEquals("100", text(overlay, R.id.txt_percent_boosting));
        ShadowAccessibilityService shadowAccessibility = Shadow.extract(accessibility);
        assertTrue(shadowAccessibility.getGlobalActionsPerformed().contains(AccessibilityService.GLOBAL_ACTION_BACK));

        // Settings closes; once another window shows, the accessibility service stops the booster.
        accessibility.onAccessibilityEvent(event("com.android.launcher", node("android.widget.FrameLayout", null)));
        assertStopped(AdvancedBoosterService.class);
        booster.onDestroy();
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(230000 * 1024L, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 0));
        assertTrue(boost.isFinishing());
        assertEquals(System.currentTimeMillis(), app.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE)
                .getLong(PrefKeys.KEY_TIME_BOOST, 0), 5000);
    }

    @Test
    public void powerfulJunkCleanClearsEachCacheInSettingsThenShowsTheResult() throws Exception {
        String[] apps = {"com.example.game", "com.example.chat"};
        for (int i = 0; i < apps.length; i++) {
            Host.running(apps[i], null, 0, 101 + i, 1000);
            File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/" + apps[i] + "/cache");
            cache.mkdirs();
            Files.write(new File(cache, "data.tmp").toPath(), new byte[8192 >> i]);
        }
        MyAccessibilityService accessibility = turnOnAccessibility();
        AdvancedCacheService cleaner = Host.service(AdvancedCacheService.class);

        Robolectric.buildActivity(ScanningJunkActivity.class).setup();
        Host.settle(2000);
        ChooseScanningJunkActivity choose = Host.launch(ChooseScanningJunkActivity.class);
        Host.settle(500);
        View powerful = choose.findViewById(R.id.btn_powerful_junk_clean);
        assertEquals(View.VISIBLE, powerful.getVisibility());
        powerful.performClick();
        Host.settle(100);

        View overlay = overlay();
        assertEquals("Cleaning 1/2...", text(overlay, R.id.txt_boosting_count));
        assertDetailsOpened(apps[0]);
        for (int i = 0; i < apps.length; i++) {
            // The details screen: its Storage entry is opened; there Clear cache is pressed.
            AccessibilityNodeInfo storageEntry = node("android.widget.LinearLayout", null,
                    node("android.widget.TextView", "Storage"));
            accessibility.onAccessibilityEvent(event(SETTINGS, node("android.widget.FrameLayout", null, storageEntry)));
            Host.settle(1000);
            assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(storageEntry).getPerformedActions());
            AccessibilityNodeInfo clearCache = node("android.widget.Button", "Clear cache");
            accessibility.onAccessibilityEvent(event(SETTINGS, node("android.widget.FrameLayout", null, clearCache)));
            Host.settle(1000);
            assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(clearCache).getPerformedActions());
            if (i + 1 < apps.length) {
                assertDetailsOpened(apps[i + 1]);
                assertEquals("Cleaning 2/2...", text(overlay, R.id.txt_boosting_count));
                assertEquals("50", text(overlay, R.id.txt_percent_boosting));
            }
        }
        assertEquals("100", text(overlay, R.id.txt_percent_boosting));

        accessibility.onAccessibilityEvent(event("com.android.launcher", node("android.widget.FrameLayout", null)));
        assertStopped(AdvancedCacheService.class);
        cleaner.onDestroy();
        Intent done = shadowOf(app).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(8192 + 4096, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 0));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void withoutAccessibilityTheSheetLeadsToItsSettingsAndThenToTheAdvancedBoost() throws Exception {
        Host.running("com.example.game", null, 0, 101, 150000);
        Host.service(AdvancedBoosterService.class);
        ChooseScanningBoostActivity boost = Robolectric.buildActivity(ChooseScanningBoostActivity.class).setup().get();
        Host.settle(500);
        boost.findViewById(R.id.btnClean).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_enable).performClick();
        assertFalse(sheet.isShowing());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AccessibilityGuideDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Turned on while the booster runs, the service goes back from Settings and the boost starts.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AdvancedBoosterService.class);
        ActivityManager activities = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(activities.getRunningServices(Integer.MAX_VALUE));
        services.add(running);
        shadowOf(activities).setServices(services);
        MyAccessibilityService accessibility = turnOnAccessibility();
        Host.settle(2000);
        assertEquals("Boosting 1/1...", text(overlay(), R.id.txt_boosting_count));
        assertDetailsOpened("com.example.game");
        ShadowAccessibilityService shadowAccessibility = Shadow.extract(accessibility);
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK, AccessibilityService.GLOBAL_ACTION_BACK),
                shadowAccessibility.getGlobalActionsPerformed());
    }
}
