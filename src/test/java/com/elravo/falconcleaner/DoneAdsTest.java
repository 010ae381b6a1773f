package com.elravo.falconcleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.DoneAdsActivity;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.Rotate3DAnimation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screen with the extras its callers pass. */
@RunWith(RobolectricTestRunner.class)
public class DoneAdsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private DoneAdsActivity open(Intent extras) throws Exception {
        Intent intent = new Intent(context, DoneAdsActivity.class).putExtras(extras);
        DoneAdsActivity activity = Robolectric.buildActivity(DoneAdsActivity.class, intent).setup().get();
        Host.settle(1500);
        return activity;
    }

    private static String text(DoneAdsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(DoneAdsActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void sizeReleasedShowsAdPromotionAndRateCards() throws Exception {
        DoneAdsActivity activity = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 5L << 20));

        assertEquals("5", text(activity, R.id.txt_size_total));
        assertEquals("MB", text(activity, R.id.txt_unit_clean_total));
        assertEquals(View.GONE, visibility(activity, R.id.layout_no_running_app));
        ViewGroup adContainer = (ViewGroup) activity.findViewById(R.id.admob_view_container);
        assertEquals(1, adContainer.getChildCount());
        assertEquals(View.VISIBLE, adContainer.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_app_ads));
        assertEquals(View.VISIBLE, visibility(activity, R.id.layout_rate));

        activity.findViewById(R.id.btn_ads_install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.antivirus", store.getDataString());

        // 1.75 GB keeps its decimals.
        DoneAdsActivity gigabytes = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 7L << 28));
        assertEquals("1.75", text(gigabytes, R.id.txt_size_total));
        assertEquals("GB", text(gigabytes, R.id.txt_unit_clean_total));
    }

    @Test
    public void eachVariantShowsItsOwnTextsAndSpinsItsRocket() throws Exception {
        DoneAdsActivity one = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, 1));
        assertEquals("1", text(one, R.id.txt_size_total));
        assertEquals(context.getString(R.string.process_unit), text(one, R.id.txt_unit_clean_total));
        DoneAdsActivity three = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, 3));
        assertEquals("3", text(three, R.id.txt_size_total));
        assertEquals(context.getString(R.string.processes_unit), text(three, R.id.txt_unit_clean_total));
        assertTrue(three.findViewById(R.id.img_rocket).getAnimation() instanceof Rotate3DAnimation);

        String[] flags = {DoneAdsActivity.EXTRA_NO_RUNNING_APP, DoneAdsActivity.EXTRA_NO_JUNK_FILES, DoneAdsActivity.EXTRA_NO_PROCESS};
        String[] texts = {context.getString(R.string.done_ads_boosted), "Junk Cleaned", "Cooled"};
        for (int i = 0; i < flags.length; i++) {
            DoneAdsActivity activity = open(new Intent().putExtra(flags[i], true));
            assertEquals(View.GONE, visibility(activity, R.id.layout_size_released));
            assertEquals(View.VISIBLE, visibility(activity, R.id.layout_no_running_app));
            assertEquals(texts[i], text(activity, R.id.txt_boosted));
            assertTrue(activity.findViewById(R.id.img_rocket_boosted).getAnimation() instanceof Rotate3DAnimation);
            assertEquals(View.VISIBLE, ((ViewGroup) activity.findViewById(R.id.admob_view_container)).getChildAt(0).getVisibility());
        }
    }

    @Test
    public void rateCardCountsSizeCleansUntilRatedAndPromotionHidesWhenInstalled() throws Exception {
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        // The dashboard has shown the rate dialog once (2) after two counted cleans.
        prefs.edit().putInt(PrefKeys.KEY_RATE_US, 2).putInt(PrefKeys.KEY_TIMES_SHOW_RATE, 2).commit();

        DoneAdsActivity third = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 2048L));
        assertEquals(3, prefs.getInt(PrefKeys.KEY_TIMES_SHOW_RATE, 0));
        assertEquals(1, prefs.getInt(PrefKeys.KEY_RATE_US, 0));
        assertEquals(View.VISIBLE, visibility(third, R.id.layout_rate));
        open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, 2));
        assertEquals(3, prefs.getInt(PrefKeys.KEY_TIMES_SHOW_RATE, 0));

        third.findViewById(R.id.btn_rate_app).performClick();
        assertEquals(3, prefs.getInt(PrefKeys.KEY_RATE_US, 0));
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());

        Host.install("com.example.antivirus", null, 0);
        DoneAdsActivity rated = open(new Intent().putExtra(DoneAdsActivity.EXTRA_TOTAL_SIZE_CLEANED, 2048L));
        assertEquals(3, prefs.getInt(PrefKeys.KEY_TIMES_SHOW_RATE, 0));
        assertEquals(View.GONE, visibility(rated, R.id.layout_rate));
        assertEquals(View.GONE, visibility(rated, R.id.layout_app_ads));
    }
}
