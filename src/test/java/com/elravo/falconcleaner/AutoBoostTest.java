package com.elravo.falconcleaner;

import com.elravo.falconcleaner.Activity.AutoBoostActivity;
import com.elravo.falconcleaner.Service.AutoBoostService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AutoBoostTest {

    @Test
    public void autoBoostStartsServiceWhichShowsToastAndFinishes() throws Exception {
        AutoBoostActivity activity = Robolectric.buildActivity(AutoBoostActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(AutoBoostService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        Host.runStartedServices();
        assertEquals("Auto Boost", ShadowToast.getTextOfLatestToast());
    }
}
