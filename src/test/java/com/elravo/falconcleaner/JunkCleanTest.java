package com.elravo.falconcleaner;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.ChooseScanningJunkActivity;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Activity.ScanningJunkActivity;
import com.elravo.falconcleaner.BroadcastReceiver.NotificationCleanReceiver;
import com.elravo.falconcleaner.Service.CleanerApkService;
import com.elravo.falconcleaner.Service.CleanerCacheService;
import com.elravo.falconcleaner.dialog.EmptyFoldersDialog;
import com.elravo.falconcleaner.dialog.FolderDetailDialog;
import com.elravo.falconcleaner.preference.PrefKeys;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The junk clean, from the dashboard through the scan and the choice to the result. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class JunkCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();
    /** The running instances of the services the app has bound. */
    private Service[] running = {};
    /** The AsyncTasks' background thread, run by the pump. */
    private final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    private File write(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Two apps with caches, as the reminder test and the clean test need them. */
    private File[] caches() throws Exception {
        Host.install("com.example.one", "One", 0);
        Host.install("com.example.two", "Two", 0);
        return new File[]{write("Android/data/com.example.one/cache/a.tmp", 3072), write("Android/data/com.example.two/cache/img/b.tmp", 5120)};
    }

    /** Android's part: the main looper, the background work and the started services (Host.pump). */
    private void run(long millis) throws Exception {
        Host.pump(millis, background, running);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The list's rows in adapter order. */
    private static View[] rows(RecyclerView list) {
        View[] rows = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            rows[list.getChildAdapterPosition(list.getChildAt(i))] = list.getChildAt(i);
        }
        return rows;
    }

    @Test
    public void scansChoosesAndCleans() throws Exception {
        File[] caches = caches();
        Host.install("com.example.three", "Three", 0);
        File three = write("Android/data/com.example.three/cache/c.tmp", 1024);
        File oldApk = write("Download/old.apk", 2048);
        File gameApk = write("Download/game.apk", 4096);
        File empty = new File(root, "Empty");
        empty.mkdirs();
        File notes = write("Notes/todo", 10);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_clean_junk_files).performClick();
        ScanningJunkActivity scanning = Robolectric.buildActivity(ScanningJunkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        run(500);
        // Found so far: 9 KB of cache and 6 KB of APK files.
        assertEquals("15", text(scanning, R.id.sizeScanning));
        assertEquals("KB", text(scanning, R.id.txt_unit_scanning));
        assertTrue(scanning.isFinishing());
        assertEquals(List.of(), Host.destroy(scanning));

        Intent chosen = shadowOf(scanning).getNextStartedActivity();
        assertEquals(ChooseScanningJunkActivity.class.getName(), chosen.getComponent().getClassName());
        ChooseScanningJunkActivity choose = Robolectric.buildActivity(ChooseScanningJunkActivity.class, chosen).setup().get();
        run(100);
        assertEquals("15", text(choose, R.id.sizeSuggestedScanning));
        assertEquals("KB", text(choose, R.id.unitSuggestedScanning));
        assertEquals("15.0 KB", text(choose, R.id.sizeChooseScanning));
        RecyclerView list = choose.findViewById(R.id.recyclerView);
        View[] rows = rows(list);
        assertEquals(9, rows.length);
        String[][] expected = {
                {choose.getString(R.string.scanning_cache), "9.0 KB"}, {"Two", "5.0 KB"}, {"One", "3.0 KB"}, {"Three", "1.0 KB"},
                {choose.getString(R.string.scanning_advert), "0 KB"}, {"1 Empty Folder", "0 KB"},
                {choose.getString(R.string.scanning_obsolete), "6.0 KB"}, {"game.apk", "4.0 KB"}, {"old.apk", "2.0 KB"}};
        for (int i = 0; i < rows.length; i++) {
            boolean group = rows[i].findViewById(R.id.txtListItemAppParent) != null;
            assertEquals(expected[i][0], text(rows[i], group ? R.id.txtListItemAppParent : R.id.appName));
            assertEquals(expected[i][1], text(rows[i], group ? R.id.sizeScan : R.id.sizeDataClean));
        }

        // After "Ignore" on Two every tap acts on its own row. The empty-folder row lists the
        // folders; an APK row shows the file's details.
        rows[1].findViewById(R.id.layout_add_to_white_list).performClick();
        run(1000);
        rows = rows(list);
        rows[4].performClick();
        run(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EmptyFoldersDialog);
        RecyclerView folders = dialog.findViewById(R.id.empty_folders_recycler_view);
        assertEquals(empty.getAbsolutePath(), text(folders.getChildAt(0), R.id.txt_empty_folder_package));
        dialog.findViewById(R.id.img_btn_close_dialog).performClick();
        rows[7].performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FolderDetailDialog);
        assertEquals(oldApk.getAbsolutePath(), text(dialog.getWindow().getDecorView(), R.id.txt_file_path));
        assertEquals("2.0 KB", text(dialog.getWindow().getDecorView(), R.id.txt_file_size));
        dialog.findViewById(R.id.btn_ok).performClick();

        // Untick Three, the APK group off and on, then with the cache group collapsed untick
        // old.apk: the selected size drops by Two's 5 KB, Three's 1 KB and old.apk's 2 KB.
        rows[2].findViewById(R.id.checkBoxApp).performClick();
        rows[5].findViewById(R.id.checkBoxScan).performClick();
        run(100);
        rows[5].findViewById(R.id.checkBoxScan).performClick();
        run(1000);
        rows(list)[0].performClick();
        run(1000);
        rows = rows(list);
        assertEquals("old.apk", text(rows[5], R.id.appName));
        rows[5].findViewById(R.id.checkBoxApp).performClick();
        run(100);
        rows(list)[0].performClick();
        run(1000);
        assertEquals(8, rows(list).length);
        assertEquals("7.0 KB", text(choose, R.id.sizeChooseScanning));
        assertEquals(choose.getString(R.string.btn_clean) + "7.0 KB", text(choose, R.id.txtClean));

        running = new Service[]{Host.service(CleanerCacheService.class), Host.service(CleanerApkService.class)};
        choose.findViewById(R.id.btnClean).performClick();
        run(2500);

        assertFalse(caches[0].exists());
        assertTrue(caches[1].exists());
        assertTrue(three.exists());
        assertTrue(new File(root, "Android/data/com.example.one/cache").exists());
        assertTrue(oldApk.exists());
        assertFalse(gameApk.exists());
        assertFalse(empty.exists());
        assertTrue(notes.exists());
        assertEquals("100%", text(choose, R.id.percent_cleaning));
        Intent done = shadowOf(choose).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(7168L, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 0));
        assertTrue(choose.isFinishing());
        assertEquals(List.of(), Host.destroy(choose));
    }

    @Test
    public void backWhileCleaningOpensNoResult() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        caches();
        write("Download/old.apk", 2048);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_clean_junk_files).performClick();
        ScanningJunkActivity scanning = Robolectric.buildActivity(ScanningJunkActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        run(500);
        ChooseScanningJunkActivity choose = Robolectric.buildActivity(ChooseScanningJunkActivity.class, shadowOf(scanning).getNextStartedActivity()).setup().get();
        run(100);

        running = new Service[]{Host.service(CleanerCacheService.class), Host.service(CleanerApkService.class)};
        choose.findViewById(R.id.btnClean).performClick();
        // The clean has begun, and its work waits on the background thread, when the user leaves.
        Host.pump(100, null, running);
        choose.onBackPressed();
        run(2500);
        assertNull(shadowOf(choose).getNextStartedActivity());
    }

    /** Back on the scan screen, then the given answer to the stop question. */
    private static void answerStop(ScanningJunkActivity scanning, int button) {
        scanning.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(scanning.getString(R.string.stop_scanning), shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksToStopAndNothingFoundIsJunkCleaned() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // No keeps the scan, which finds nothing.
        ScanningJunkActivity kept = Robolectric.buildActivity(ScanningJunkActivity.class).setup().get();
        answerStop(kept, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(kept.isFinishing());
        run(500);
        ChooseScanningJunkActivity choose = Robolectric.buildActivity(ChooseScanningJunkActivity.class, shadowOf(kept).getNextStartedActivity()).setup().get();
        Intent done = shadowOf(choose).getNextStartedActivity();
        assertTrue(done.getBooleanExtra(DoneAdsActivity.EXTRA_NO_JUNK_FILES, false));
        DoneAdsActivity result = Robolectric.buildActivity(DoneAdsActivity.class, done).setup().get();
        assertEquals("Junk Cleaned", text(result, R.id.txt_boosted));

        // Yes while it scans leaves the screen, and the scan's end opens nothing.
        ActivityController<ScanningJunkActivity> stopped = Robolectric.buildActivity(ScanningJunkActivity.class).setup();
        answerStop(stopped.get(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(stopped.get().isFinishing());
        stopped.pause().stop().destroy();
        run(500);
        assertNull(shadowOf(stopped.get()).getNextStartedActivity());
    }

    @Test
    public void reminderCleanEmptiesEveryCache() throws Exception {
        File[] caches = caches();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new NotificationCleanReceiver().onReceive(app, new Intent());
        Notification reminder = shadowOf(manager).getNotification(PrefKeys.STATE_CLEANING);
        reminder.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.button_remind_noti).performClick();
        run(500);

        assertFalse(caches[0].exists());
        assertFalse(caches[1].exists());
        assertEquals(app.getString(R.string.toast_cache_cleaned), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(manager).getNotification(PrefKeys.STATE_CLEANING));
    }
}
