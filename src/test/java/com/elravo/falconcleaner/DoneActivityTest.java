package com.elravo.falconcleaner;

import android.view.View;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.DoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The completion animation. */
@RunWith(RobolectricTestRunner.class)
public class DoneActivityTest {

    @Test
    public void sizesImagesFromWidthAndFinishesAfterTheChain() throws Exception {
        DoneActivity activity = Robolectric.buildActivity(DoneActivity.class).setup().get();
        int first = (int) (activity.findViewById(R.id.layout_done).getWidth() * 0.75);
        assertTrue(first > 0);
        int[] ids = {R.id.img_done_1, R.id.img_done_2, R.id.img_done_3, R.id.img_done_4, R.id.img_done_5};
        double[] shares = {1, 0.94, 0.86, 0.78, 0.20};
        for (int i = 0; i < ids.length; i++) {
            View image = activity.findViewById(ids[i]);
            assertEquals((int) (first * shares[i]), image.getWidth());
            assertEquals((int) (first * shares[i]), image.getHeight());
        }

        // Rotation 800 ms, then four 300 ms fades 90 ms apart (about 2.3 s), then 2 s before closing.
        Host.settle(1500);
        assertFalse(activity.isFinishing());
        Host.settle(2500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapClosesAtOnce() {
        DoneActivity activity = Robolectric.buildActivity(DoneActivity.class).setup().get();
        activity.findViewById(R.id.layout_done).performClick();
        assertTrue(activity.isFinishing());
    }
}
