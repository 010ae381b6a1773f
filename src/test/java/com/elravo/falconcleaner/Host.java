package com.elravo.falconcleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in the tests: runs the services the app started (Robolectric only records
 * startService), lets posted work run, and reports per-process memory, which Robolectric does not.
 */
public final class Host {

    private Host() {
    }

    /** Runs each recorded startService through the service's onCreate and onStartCommand. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            if (component != null) {
                Class<? extends Service> cls = Class.forName(component.getClassName()).asSubclass(Service.class);
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Lets background work (AsyncTasks, timers) and main-looper work run for about the given
     * time, moving the looper's clock along with it.
     */
    public static void settle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Per-process memory as the device reports it: PSS in kB by pid (0 when not set). */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        public static final Map<Integer, Integer> PSS_KB = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer pss = PSS_KB.get(pids[i]);
                infos[i].otherPss = pss == null ? 0 : pss;
            }
            return infos;
        }
    }
}
