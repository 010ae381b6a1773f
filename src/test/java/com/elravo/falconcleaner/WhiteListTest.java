package com.elravo.falconcleaner;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Activity.WhiteListActivity;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.database.WhiteListDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The white list screen. */
@RunWith(RobolectricTestRunner.class)
public class WhiteListTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(WhiteListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.appName)).getText().toString();
    }

    @Test
    public void listsWhiteListedAppsAndDeleteRemovesOne() throws Exception {
        Host.install("com.example.alpha", "Alpha", 0);
        Host.install("com.example.beta", "Beta", 0);
        WhiteListDbHelper db = new WhiteListDbHelper(context);
        db.insertApp(new WhiteListApp("com.example.alpha"));
        db.insertApp(new WhiteListApp("com.example.beta"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.navigation_item_white_list).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class, started).setup().get();
        Host.settle(100);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("Alpha", name(list, 0));
        assertEquals("Beta", name(list, 1));
        assertEquals("2 ", text(activity, R.id.txt_app_count));
        assertEquals(context.getString(R.string.apps_ignored), text(activity, R.id.txt_app_count_description));

        list.getChildAt(0).findViewById(R.id.img_del_white_list).performClick();
        Host.settle(1000);
        List<WhiteListApp> stored = db.getAllWhiteListApps();
        assertEquals(1, stored.size());
        assertEquals("com.example.beta", stored.get(0).getPackageName());
        assertEquals(1, list.getChildCount());
        assertEquals("Beta", name(list, 0));
        assertEquals("1 ", text(activity, R.id.txt_app_count));
        assertEquals(context.getString(R.string.app_ignored), text(activity, R.id.txt_app_count_description));
    }
}
