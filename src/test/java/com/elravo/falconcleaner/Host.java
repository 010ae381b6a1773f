package com.elravo.falconcleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.jaredrummler.android.processes.AndroidProcesses;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in the tests: the device (RAM, storage, installed and running apps), the
 * services the app started (Robolectric only records startService), launched activities, posted
 * work, and per-process memory and the app-process list, which Robolectric does not report.
 */
public final class Host {

    private Host() {
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** The device: 4 GB of RAM with freeRam bytes free, 32 GB of internal storage with freeStorage bytes free. */
    public static void device(long freeRam, long freeStorage) {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = freeRam;
        shadowOf(activityManager()).setMemoryInfo(memory);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, (int) (freeStorage >> 12), (int) (freeStorage >> 12));
    }

    /** Installs an app with the given label (null: none) and ApplicationInfo flags. */
    public static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs the app (not this one) and reports one of its services running in process pid, using pssKb. */
    public static void running(String pkg, String label, int flags, int pid, int pssKb) {
        if (!pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) {
            install(pkg, label, flags);
        }
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".Sync");
        service.process = pkg;
        service.pid = pid;
        service.uid = 10000 + pid;
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(activityManager().getRunningServices(Integer.MAX_VALUE));
        services.add(service);
        shadowOf(activityManager()).setServices(services);
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>(ShadowProcesses.getRunningAppProcessInfo(null));
        if (processes.stream().noneMatch(process -> process.pid == pid)) {
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, pid, null));
        }
        shadowOf(activityManager()).setProcesses(processes);
        ShadowProcessMemory.PSS_KB.put(pid, pssKb);
    }

    /** Builds and shows the activity of the given class the app started last, passing over others it started. */
    public static <T extends Activity> T launch(Class<T> cls) {
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!next.getComponent().getClassName().equals(cls.getName()));
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * The running instance of a service, which every binding and start reaches; created if none
     * runs yet, as a started service would be.
     */
    public static <T extends Service> T service(Class<T> cls) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final IBinder[] bound = new IBinder[1];
        app.bindService(new Intent(app, cls), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                bound[0] = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return cls.cast(bound[0].getClass().getMethod("getService").invoke(bound[0]));
    }

    /**
     * Pauses, stops and destroys a screen as Android does once it has finished, and returns the
     * names of its service connections that are still bound.
     */
    public static List<String> destroy(Activity activity) {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
        List<String> bound = new ArrayList<>();
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith(activity.getClass().getName() + "$")) {
                bound.add(connection.getClass().getName());
            }
        }
        return bound;
    }

    /**
     * Runs each recorded startService through onStartCommand: in the given running instance of its
     * class (startService and bindService reach one instance), else in a new one after onCreate.
     * Nothing else runs meanwhile, so posted work (a binding's connection) stays after it.
     * Robolectric records each bindService here too, so those intents are run as well.
     */
    public static void runStartedServices(Service... running) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            ComponentName component = started.getComponent();
            if (component != null) {
                Service service = null;
                for (Service instance : running) {
                    if (instance.getClass().getName().equals(component.getClassName())) {
                        service = instance;
                    }
                }
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), started).get();
                    service.onCreate();
                }
                service.onStartCommand(started, 0, 1);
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

    /**
     * Runs the main looper task by task for about the given time, and between tasks the started
     * services (runStartedServices), so a start reaches its service before a later binding reaches
     * the app. Background work runs on the given paused executor, or (null) on its own threads.
     */
    public static void pump(long millis, PausedExecutorService background, Service... running) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long waited = 0; waited < millis; waited += 10) {
            do {
                runStartedServices(running);
                while (!looper.isIdle()) {
                    looper.runOneTask();
                    runStartedServices(running);
                }
            } while (background != null && background.runAll() > 0);
            if (background == null) {
                Thread.sleep(10);
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
    }

    /**
     * Per-process memory as the device reports it: PSS in kB by pid (0 when not set); and the
     * packages whose background processes were killed, in order.
     */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        public static final Map<Integer, Integer> PSS_KB = new HashMap<>();
        public static final List<String> KILLED = new ArrayList<>();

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

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            KILLED.add(packageName);
            super.killBackgroundProcesses(packageName);
        }
    }

    /**
     * The device's running app processes, which AndroidProcesses reads from /proc (absent on the
     * JVM host): those the ActivityManager reports. Register with
     * instrumentedPackages = "com.jaredrummler.android.processes".
     */
    @Implements(AndroidProcesses.class)
    public static class ShadowProcesses {
        @Implementation
        public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
            return processes == null ? new ArrayList<>() : processes;
        }
    }
}
