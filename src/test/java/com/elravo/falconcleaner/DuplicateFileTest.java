package com.elravo.falconcleaner;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.Activity.DuplicateFileActivity;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Service.DuplicateFileService;
import com.elravo.falconcleaner.dialog.FolderDetailDialog;
import com.elravo.falconcleaner.dialog.ForceFinishDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The duplicate finder, from the drawer to the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class DuplicateFileTest {

    private final File root = Environment.getExternalStorageDirectory();

    private File write(String path, int size, char fill) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        byte[] bytes = new byte[size];
        Arrays.fill(bytes, (byte) fill);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** The list's rows in adapter order: group rows and file rows. */
    private static List<View> rows(RecyclerView list) {
        View[] rows = new View[list.getAdapter().getItemCount()];
        for (int i = 0; i < list.getChildCount(); i++) {
            int position = list.getChildAdapterPosition(list.getChildAt(i));
            if (position != RecyclerView.NO_POSITION) {
                rows[position] = list.getChildAt(i);
            }
        }
        return Arrays.asList(rows);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Index of the group row showing this size. */
    private static int group(List<View> rows, String size) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).findViewById(R.id.size_file_clean) != null && text(rows.get(i), R.id.size_file_clean).equals(size)) {
                return i;
            }
        }
        throw new AssertionError("no group of " + size);
    }

    private static File file(View row) {
        return new File(text(row, R.id.txt_file_path) + text(row, R.id.txt_file_name));
    }

    @Test
    public void findsTicksAndDeletesDuplicates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<File> songs = Arrays.asList(write("Download/song.txt", 2048, 's'), write("Music/song.txt", 2048, 's'), write("Old/song.txt", 2048, 's'));
        List<File> docs = Arrays.asList(write("Pictures/doc.pdf", 3072, 'd'), write("Backup/doc.pdf", 3072, 'd'));
        // Not duplicates: the same size with other content, the same content with another extension.
        File memo = write("Notes/memo.txt", 2048, 'm');
        File other = write("Old/song.bak", 2048, 's');

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_duplicate_file).performClick();
        DuplicateFileActivity activity = Robolectric.buildActivity(DuplicateFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle(1500);

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<View> rows = rows(list);
        assertEquals(7, rows.size());
        int song = group(rows, "2.0 KB"), doc = group(rows, "3.0 KB");
        assertEquals(new HashSet<>(Arrays.asList("1 / 2", "2 / 2")),
                new HashSet<>(Arrays.asList(text(rows.get(song), R.id.txt_position_group), text(rows.get(doc), R.id.txt_position_group))));
        assertEquals("2 / 3", text(rows.get(song), R.id.txt_file_count));
        assertEquals("1 / 2", text(rows.get(doc), R.id.txt_file_count));
        List<File> found = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            found.add(file(rows.get(song + i)));
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, rows.get(song + i).findViewById(R.id.img_delete).getVisibility());
        }
        assertEquals(new HashSet<>(songs), new HashSet<>(found));
        assertEquals(new HashSet<>(docs), new HashSet<>(Arrays.asList(file(rows.get(doc + 1)), file(rows.get(doc + 2)))));

        // Tick the kept copy, untick it again; the doc group's box clears, fills and clears it.
        rows.get(song + 3).findViewById(R.id.layout_check_duplicate).performClick();
        Host.settle(500);
        assertEquals("3 / 3", text(rows(list).get(song), R.id.txt_file_count));
        rows(list).get(song + 3).findViewById(R.id.layout_check_duplicate).performClick();
        Host.settle(500);
        assertEquals("2 / 3", text(rows(list).get(song), R.id.txt_file_count));
        for (String expected : new String[]{"0 / 2", "2 / 2", "0 / 2"}) {
            rows(list).get(doc).findViewById(R.id.layout_check_duplicate_all).performClick();
            Host.settle(500);
            assertEquals(expected, text(rows(list).get(doc), R.id.txt_file_count));
        }
        assertEquals(View.INVISIBLE, rows(list).get(doc + 1).findViewById(R.id.img_delete).getVisibility());

        // A tap on a file shows its details.
        rows(list).get(song + 1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof FolderDetailDialog);
        assertEquals(found.get(0).getAbsolutePath(), text(detail.getWindow().getDecorView(), R.id.txt_file_path));
        assertEquals("2.0 KB", text(detail.getWindow().getDecorView(), R.id.txt_file_size));
        detail.findViewById(R.id.btn_ok).performClick();

        // Delete: Android hands the start intent to the service the screen is bound to.
        DuplicateFileService service = Host.service(DuplicateFileService.class);
        Host.settle(100);
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.btnDelete).performClick();
        Host.runStartedServices(service);
        Host.settle(500);
        assertEquals("100%", ((TextView) activity.findViewById(R.id.percent_cleaning)).getText().toString());
        Host.settle(1000);

        assertFalse(found.get(0).exists());
        assertFalse(found.get(1).exists());
        assertTrue(found.get(2).exists() && docs.get(0).exists() && docs.get(1).exists() && memo.exists() && other.exists());
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DoneAdsActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(4096L, done.getLongExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 0));
        assertTrue(activity.isFinishing());
        assertEquals(List.of(), Host.destroy(activity));
    }

    @Test
    public void noDuplicatesShowsForceFinish() throws Exception {
        write("Download/one.txt", 2048, 'a');
        write("Music/two.txt", 2048, 'b');
        // Two videos of one size over 2 GB, with other content.
        for (char c : new char[]{'a', 'b'}) {
            try (RandomAccessFile video = new RandomAccessFile(write("Movies/" + c + ".mp4", 1, c), "rw")) {
                video.setLength(2500000000L);
            }
        }
        DuplicateFileActivity activity = Robolectric.buildActivity(DuplicateFileActivity.class).setup().get();
        Host.settle(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ForceFinishDialog);
        assertEquals(View.GONE, activity.findViewById(R.id.frame_btn_delete).getVisibility());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
    }
}
