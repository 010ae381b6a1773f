/*
 * Runs the CPU cooler screen: it samples the CPU temperature three times, shows and saves the
 * average, then scans running processes through CleanerMemoryService and cleans any marked
 * cleanable before opening DoneAdsActivity. Control passes through callbacks: onCreate checks the
 * last cool time, TemperatureSampler binds the scan connection, onScanMemoryCompleted either binds
 * the clean connection or calls completeCool, and finishTask records the cool time and leaves.
 * Both service connections share the single cleanerService field. The scanning and cleaning flags
 * tell onBackPressed and onDestroy which binding is still open.
 */
package com.elravo.falconcleaner.Activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.WeatherView.WeatherView;
import com.elravo.falconcleaner.Object.WeatherView.WeatherViewTop;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.AppListFilter;
import com.elravo.falconcleaner.util.CpuUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CPUCoolerActivity extends BaseToolbarActivity implements CleanerMemoryService.OnActionScanListener, CleanerMemoryService.CleanListener {
    private CleanerMemoryService cleanerService;
    /**
     * Set while a scan or clean is in progress. The completion callbacks clear them, and
     * onBackPressed and onDestroy read them to decide whether a binding is still open.
     */
    private boolean scanning = false, cleaning = false;
    WeatherViewTop weatherTop;
    WeatherView weatherRight;
    /**
     * All scanned apps after filtering. Its size is compared with itemsToClean to tell the service
     * whether every app is being cleaned.
     */
    private ArrayList<AppItem> scanResults = new ArrayList<>();
    private ArrayList<AppItem> itemsToClean = new ArrayList<>();
    ProgressBar progressBar;
    RotateAnimation fanAnimation;

    TextView temperatureText;
    private SharedPreferences preferences;

    /**
     * Samples collected by TemperatureSampler; three are taken before averaging.
     */
    ArrayList<Float> temperatures;
    private Handler handler;

    private int sampleIntervalMs;
    /**
     * Number of queued processes given to completeCool, read later by finishTask to choose the
     * DoneAdsActivity extra.
     */
    private int processCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are loaded first because initViews reads the last saved temperature from
        // them and canCooling reads the last cool time.
        preferences = getApplicationContext().getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        initState();
        initViews();
        // When the last cool was too recent, no sampling or scan runs, and the result screen opens
        // at once flagged as having no process.
        if (canCooling()) {
            getCpuTemperature();
        } else {
            Log.d("CPUCoolerActivity", "Just cool in 5 minutes");
            Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
            intent.putExtra(DoneAdsActivity.EXTRA_NO_PROCESS, true);
            startActivity(intent);
            finish();
        }
    }

    private void initState() {
        temperatures = new ArrayList<>();
        sampleIntervalMs = 400;
        processCount = 0;
    }

    private void initViews() {
        temperatureText = (TextView) findViewById(R.id.txt_cpu_temperature);
        // A "0" placeholder is replaced by a value near the last saved reading, so a number shows
        // while sampling runs.
        if(temperatureText.getText().equals("0")){
            temperatureText.setText(getLastTemperature());
        }
        weatherRight = (WeatherView)findViewById(R.id.weather_right);
        weatherRight.setWeather(xyz.matteobattilana.library.Common.Constants.weatherStatus.RAIN)
                .setLifeTime(2000)
                .setFadeOutTime(1000)
                .setParticles(2)
                .setFPS(90)
                .setAngle(-45)
                .startAnimation();

        weatherTop = (WeatherViewTop) findViewById(R.id.weather_top);
        weatherTop.setWeather(xyz.matteobattilana.library.Common.Constants.weatherStatus.RAIN)
                .setLifeTime(2000)
                .setFadeOutTime(1000)
                .setParticles(3)
                .setFPS(90)
                .setAngle(-45)
                .startAnimation();

        // Spins the fan image around its own center, one linear turn per 900 ms, repeating until
        // increaseCoolAnimation speeds it up.
        fanAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        fanAnimation.setInterpolator(new LinearInterpolator());
        fanAnimation.setRepeatCount(Animation.INFINITE);
        fanAnimation.setDuration(900);
        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);

        progressBar = (ProgressBar) findViewById(R.id.progress_cooling);
    }

    public boolean canCooling() {
        // The time elapsed since the last stored cool must reach PrefKeys.COOL_INTERVAL_MS. With
        // nothing stored, the default 0 makes the elapsed time the whole current epoch time.
        long timeLastCool = preferences.getLong(PrefKeys.KEY_TIME_COOL, 0);
        long currentTime = System.currentTimeMillis();
        boolean canCool = currentTime - timeLastCool >= PrefKeys.COOL_INTERVAL_MS;
        return canCool;
    }

    @Override
    public void onScanMemoryStarted(Context context) {
        scanning = true;
    }

    @Override
    public void onScanMemoryUpdated(Context context, String current, String total, String pkgName, String appName) {
        int progress = Integer.parseInt(current) / Integer.parseInt(total) * 30;
        if (progress > 30) {
            PermissionUtils.setProgressSmooth(progress, progressBar, 800);
        }
    }

    @Override
    public void onScanMemoryCompleted(Context context, List<AppItem> result) {
        // The bar is raised to 30 here, the share given to the scan phase. Cleaning later takes it
        // to 75 and completion takes it to 100.
        if(progressBar.getProgress()<30){
            PermissionUtils.setProgressSmooth(30, progressBar, 500);
        }
        // Filtered and sorted by size. Only items whose isClean() is true are copied into
        // itemsToClean, with their package, clean kind and size.
        scanResults = (ArrayList<AppItem>) new AppListFilter(getBaseContext(), result, AppListFilter.SortType.SIZE, "").getmFilteredItems();
        itemsToClean = new ArrayList<>();
        for (int i = 0; i < scanResults.size(); i++) {
            AppItem app = scanResults.get(i);
            Log.d("CPUCoolerActivity", "List memory: " + app.getPackageName() + " " + app.appName);
            if (app.isClean()) {
                itemsToClean.add(new AppItem(app.getPackageName(), app.cleanKind, app.getCleanSize()));
            }
        }
        increaseCoolAnimation();
        // With nothing to clean, the flow skips the clean service and goes straight to
        // completeCool with a count of 0.
        if (itemsToClean.size() != 0) {
            bindServiceCleanProcess();
        } else {
            completeCool(itemsToClean.size());
        }

        // The scan binding is released and scanning is cleared here, so onDestroy does not unbind
        // it a second time.
        getApplication().unbindService(scanConnection);
        scanning = false;
    }

    public void getCpuTemperature() {
        // The first sample is posted with no delay, so it runs on this thread's looper once the
        // current work, such as onCreate, returns.
        new Handler().postDelayed(new TemperatureSampler(), 0);
    }

    @Override
    public void onCleanMemoryCompleted(Context context, long cleanMemory) {
        PermissionUtils.setProgressSmooth(75, progressBar, 800);
        getApplication().unbindService(cleanConnection);
        cleaning = false;
        // The count passed on is the number of items queued for cleaning, not a figure reported by
        // the service.
        completeCool(itemsToClean.size());
    }

    public void completeCool(int processCount) {
        this.processCount = processCount;
        Log.d("CPUCoolerActivity", "Complete cooling, process: " + processCount);
        // The bar's 4000 ms run to 100 matches the delay of finishTask, so the screen leaves as
        // the bar fills. The handler is kept so onBackPressed can cancel that task.
        PermissionUtils.setProgressSmooth(100, progressBar, 4000);
        handler = new Handler();
        handler.postDelayed(finishTask, 4000);
    }

    @Override
    public void onCleanMemoryStarted(Context context) {
        cleaning = true;
    }

    @Override
    public void onCleanMemoryUpdated(Context context, String current, String total) {

    }

    // Samples the CPU temperature a few times, then shows the average and starts the memory scan
    class TemperatureSampler implements Runnable {
        @Override
        public void run() {
            // Sampling stops once the screen is left, so no scan starts after it.
            if (isFinishing()) {
                return;
            }
            temperatures.add(CpuUtils.calculateCpuTemperature());
            Log.d("Temperature", PermissionUtils.addDecimal(temperatures.get(temperatures.size()-1)+""));
            // Sizes 1 and 2 reschedule, so three samples are taken 400 ms apart before the average
            // is shown.
            if (temperatures.size() <= 2) {
                new Handler().postDelayed(this, sampleIntervalMs);
            } else {
                String temperature = PermissionUtils.addDecimal(getAverageTemperature()+"");
                temperatureText.setText(temperature);
                // The saved string is what getLastTemperature reads back on a later visit.
                preferences.edit().putString(PrefKeys.KEY_LAST_TEMPERATURE, temperature).commit();
                Log.d("CPUCoolerActivity", "Temperature: " + temperature);
                // Bound on the Application context so the binding is not tied to this activity;
                // the scan's completion or onDestroy unbinds through the same context.
                getApplication().bindService(new Intent(CPUCoolerActivity.this, CleanerMemoryService.class), scanConnection, Context.BIND_AUTO_CREATE);
            }

        }
    }

    public String getLastTemperature(){
        String temperature = preferences.getString(PrefKeys.KEY_LAST_TEMPERATURE, "0");
        if(!temperature.equals("0")){
            // A comma decimal separator is turned into a dot before parsing.
            float num = Float.parseFloat(temperature.replace(",", "."));
            // nextInt(80) gives 0 to 79, so the offset is 4 minus 0.0 to 7.9, which is -3.9 to
            // 4.0. For a saved 41.5 and a draw of 25, the result is 41.5 + 1.5 = 43.0, rounded to
            // one decimal.
            float randomNum = Integer.parseInt(new Random().nextInt(80) + "") / 10f;
            randomNum = 4 - randomNum;
            Log.d("CPUCoolerActivity", "Random num temperature: " + randomNum);
            num += randomNum;
            String newNum = Math.round(num * 10) / 10f + "";
            temperature = PermissionUtils.addDecimal(newNum);
        }
        return temperature;
    }

    public float getAverageTemperature() {
        float average = 0;
        for (float temperature : temperatures) {
            average += temperature;
        }
        // This is only called after three samples, so the size is never zero here. For 40.0, 42.0
        // and 44.5, the mean 42.166 becomes round(421.66) / 10 = 42.2.
        average = average / temperatures.size();
        return Math.round(average * 10) / 10f;
    }

    /**
     * The stored time is what canCooling compares against, so cooling is refused until the
     * interval has passed again.
     */
    public void writeTimeCoolToSharedPreference() {
        long currentTime = System.currentTimeMillis();
        preferences.edit().putLong(PrefKeys.KEY_TIME_COOL, currentTime).commit();
    }

    Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            writeTimeCoolToSharedPreference();
            Intent intent = new Intent(getApplicationContext(), DoneAdsActivity.class);
            // A count of 0 or less sends the no-process flag instead of a killed-process total.
            if (processCount <= 0) {
                intent.putExtra(DoneAdsActivity.EXTRA_NO_PROCESS, true);
            } else {
                intent.putExtra(DoneAdsActivity.EXTRA_TOTAL_PROCESS_KILLED, processCount);
            }
            startActivity(intent);
            finish();
        }
    };

    public void increaseCoolAnimation() {
        // The fan goes from 900 ms to 400 ms per turn, and the animation is restarted with the new
        // duration.
        fanAnimation.setDuration(400);
        findViewById(R.id.img_cooler_fan).startAnimation(fanAnimation);
        weatherRight.setAcceleration(0.00204f);
        weatherRight.setFadeOutTime(600);
        weatherTop.setFadeOutTime(700);
        weatherTop.setAcceleration(0.00184f);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // While a scan or clean runs, the listeners are detached so the service stops calling back
        // into this finishing activity. The catch covers cleanerService still being null before a
        // connection arrives.
        if (scanning | cleaning) {
            try {
                cleanerService.setOnActionScanListener(null);
                cleanerService.setOnActionCleanListener(null);
                cleanerService = null;
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancels a pending finishTask, so leaving by back neither launches the result screen nor
        // records a cool time.
        if(handler!=null){
            handler.removeCallbacks(finishTask);
        }
    }

    private ServiceConnection scanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Both connections write the same cleanerService field. A scan starts only if the
            // service is not already running one, so a second scan is never stacked on the first.
            cleanerService = ((CleanerMemoryService.CleanerBinder) iBinder).getService();
            cleanerService.setOnActionScanListener(CPUCoolerActivity.this);
            if (!cleanerService.isScanning()) {
                cleanerService.scanRunProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // A field that is already null at disconnect is absorbed by the catch before the field
            // is cleared.
            try {
                cleanerService.setOnActionScanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            cleanerService = null;
        }
    };

    private ServiceConnection cleanConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cleanerService = ((CleanerMemoryService.CleanerBinder) binder).getService();
            cleanerService.setOnActionCleanListener(CPUCoolerActivity.this);
            // Cleaning starts only if the service is not already cleaning.
            if (!cleanerService.isCleaning()) {
                cleanerService.cleanAllProcess();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                cleanerService.setOnActionCleanListener(null);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            cleanerService = null;
        }
    };

    @Override
    protected void onDestroy() {
        // Unbinds only while a scan or clean is still running, since the completion handlers unbind
        // and clear these flags.
        if (scanning) {
            getApplication().unbindService(scanConnection);
        }
        if (cleaning) {
            getApplication().unbindService(cleanConnection);
        }
        // Stops the service that bindServiceCleanProcess started, whether or not a clean ran.
        stopService(new Intent(this, CleanerMemoryService.class));
        super.onDestroy();
    }

    public void bindServiceCleanProcess() {
        Log.d("CPUCoolerActivity", "Bind service clean process");
        Intent serviceCleaner = new Intent(getApplicationContext(), CleanerMemoryService.class);
        // The queued items go to the service as an extra. clean_all_app is true when every
        // filtered app is cleanable, such as 5 of 5.
        serviceCleaner.putExtra("clean_app_memory", itemsToClean);
        serviceCleaner.putExtra("clean_all_app", itemsToClean.size() == scanResults.size());
        // The service is started as well as bound, so it runs apart from the binding until
        // onDestroy stops it.
        getApplicationContext().startService(serviceCleaner);
        getApplication().bindService(serviceCleaner, cleanConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cpu_cooler;
    }

    @Override
    public String getToolbarText() {
        return "CPU Cooler";
    }
}
