package com.elravo.falconcleaner;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Activity.PhoneInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The phone info screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class PhoneInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void device() {
        // 4 GB of RAM with 1 GB free; 32 GB of internal storage with 16 GB free.
        Host.device(1L << 30, 16L << 30);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The filled share of a bar as drawn: the right edge of its fill over its width. */
    private static float fill(PhoneInfoActivity activity, int id) {
        View bar = activity.findViewById(id);
        Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
        bar.draw(canvas);
        return shadowOf(canvas).getLastDrawnRoundRect().right / bar.getWidth();
    }

    private static String text(PhoneInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionRootRamStorageAndACpuLoadEachSecond() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_phone_info).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<PhoneInfoActivity> controller = Robolectric.buildActivity(PhoneInfoActivity.class, started).setup();
        PhoneInfoActivity activity = controller.get();
        final List<String> loads = new ArrayList<>();
        ((TextView) activity.findViewById(R.id.txt_cpu_info)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                loads.add(s.toString());
            }
        });
        Host.settle(2700);
        // Left for the home screen and back, the load goes on refreshing.
        controller.pause().stop();
        int shown = loads.size();
        controller.restart().resume();
        Host.settle(1700);
        assertTrue(loads.toString(), loads.size() > shown);
        activity.onBackPressed();
        Host.settle(700);

        assertEquals("Android " + Build.VERSION.RELEASE, text(activity, R.id.txt_system_os_version));
        assertEquals(context.getString(R.string.phone_info_not_rooted), text(activity, R.id.txt_root_state));
        assertEquals("3.0 GB", text(activity, R.id.txt_ram_info));
        assertEquals("16.0 GB", text(activity, R.id.txt_storage_info));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sd_card_info).getVisibility());
        assertEquals(0.75f, fill(activity, R.id.progress_ram), 0.02f);
        assertEquals(0.5f, fill(activity, R.id.progress_system_storage), 0.02f);

        // The first reading comes after half a second, then one each second.
        // The load comes from the host's own /proc/stat, which a test cannot set; it is checked
        // for its form and its bar.
        assertTrue(loads.toString(), loads.size() >= 2);
        for (String load : loads) {
            assertTrue(load, load.matches("(100|\\d{1,2})%"));
        }
        String load = text(activity, R.id.txt_cpu_info);
        assertEquals(Integer.parseInt(load.replace("%", "")) / 100f, fill(activity, R.id.progress_cpu), 0.02f);
    }

    @Test
    public void rootedDeviceWithSdCardShowsRootAndCardBlock() throws Exception {
        ShadowBuild.setTags("release-keys,test-keys");
        // Robolectric lists no secondary volume, so the card is at the app's /storage/sdcard1.
        ShadowStatFs.registerStats("/storage/sdcard1", 1 << 18, 1 << 16, 1 << 16);
        PhoneInfoActivity activity = Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
        Host.settle(700);
        activity.onBackPressed();

        assertEquals(context.getString(R.string.device_info_rooted), text(activity, R.id.txt_root_state));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_sd_card_info).getVisibility());
        assertEquals("768.0 MB", text(activity, R.id.txt_sd_card_info));
        assertEquals(0.75f, fill(activity, R.id.progress_sd_card), 0.02f);
    }
}
