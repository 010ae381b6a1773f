/*
 * Shows device facts once when the activity is created, then refreshes a CPU load figure about
 * once a second. onCreate fills the static views through initDraw, then startTimer builds a fresh
 * Timer and TimerTask. Each tick posts a Runnable to the activity's Handler, which samples load
 * with readCpuUsage and writes the percentage to a label and a progress bar. stopTimerTask cancels
 * that Timer and runs on back press and in onStop, so sampling stops once the activity is no
 * longer visible.
 */
package com.elravo.falconcleaner.Activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liulishuo.magicprogresswidget.MagicProgressBar;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.RootUtils;
import com.elravo.falconcleaner.util.StorageUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneInfoActivity extends BaseToolbarActivity {
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created as the activity is constructed, so it is bound to the main looper; each tick's UI
     * work runs there, including the sampling pause in readCpuUsage.
     */
    private Handler handler = new Handler();

    // Samples /proc/stat twice and returns the busy share of CPU time between the samples.
    private float readCpuUsage() {
        float usage = 0.0F;
        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
            // Only the aggregate first line is read. Splitting on runs of spaces puts the label in
            // toks[0], so indexes 1 to 3 and 6 to 8 are summed as busy time and indexes 4 and 5
            // (idle and iowait) as idle.
            String[] toks = reader.readLine().split(" +");
            long idle1 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            long cpu1 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            try {
                // The pause sets the measuring window. Both samples come from the same open file,
                // which is rewound with seek(0) so the second readLine sees fresh counters.
                Thread.sleep(360);
            } catch (Exception e) {
            }
            reader.seek(0);
            String load = reader.readLine();
            reader.close();
            toks = load.split(" +");
            long idle2 = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
            long cpu2 = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[6]) + Long.parseLong(toks[7]) + Long.parseLong(toks[8]);
            // Busy growth is divided by total growth: if busy rose by 90 ticks and idle by 210,
            // the result is 90 / 300 = 0.3. If nothing changed, this is a float 0/0, and the
            // caller's int cast turns the NaN into 0.
            return (float) (cpu2 - cpu1) / ((float) (cpu2 + idle2 - (cpu1 + idle1)));
        } catch (IOException e) {
            e.printStackTrace();
            return usage;
        }
    }

    public int getLayoutId() {
        return R.layout.activity_phone_info;
    }

    public String getToolbarText() {
        return getString(R.string.menu_phone_info);
    }

    public void initDraw() {
        ((TextView) findViewById(R.id.txt_system_os_version)).setText("Android " + Build.VERSION.RELEASE);
        // The IMEI label is filled only below API 23, and the root label only for a rooted device;
        // otherwise both keep the layout's text.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ((TextView) findViewById(R.id.txt_imei)).setText(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
        }
        TextView txtRootState = (TextView) findViewById(R.id.txt_root_state);
        if (RootUtils.isDeviceRooted()) {
            txtRootState.setText(getString(R.string.device_info_rooted));
        }
        long freeRAM = FileUtils.getFreeRAM(getApplicationContext());
        long totalRAM = FileUtils.getTotalRAM(getApplicationContext());
        // Used space is total minus free, and the bar gets the used fraction: 4 GB total with 1 GB
        // free shows 3 GB and 0.75.
        long usageSpaceRAM = totalRAM - freeRAM;
        ((TextView) findViewById(R.id.txt_ram_info)).setText(FileUtils.convertFileSize(usageSpaceRAM));
        ((MagicProgressBar) findViewById(R.id.progress_ram)).setSmoothPercent(((float) usageSpaceRAM) / ((float) totalRAM));
        long sdCardTotal = StorageUtils.getSDCardTotal(getApplicationContext());
        // The SD card block stays hidden unless a nonzero total is reported, which also keeps the
        // divisions below off a zero total.
        if (sdCardTotal != 0) {
            ((LinearLayout) findViewById(R.id.layout_sd_card_info)).setVisibility(View.VISIBLE);
            // From here sdCardTotal holds the free space, and the total is read again into
            // totalSDCard.
            sdCardTotal = StorageUtils.getSDCardFree(getApplicationContext());
            long totalSDCard = StorageUtils.getSDCardTotal(getApplicationContext());
            long usageSpaceSDCard = totalSDCard - sdCardTotal;
            ((TextView) findViewById(R.id.txt_sd_card_info)).setText(FileUtils.convertFileSize(usageSpaceSDCard));
            ((MagicProgressBar) findViewById(R.id.progress_sd_card)).setSmoothPercent(((float) usageSpaceSDCard) / ((float) totalSDCard));
        }
        long freeSystemStorage = StorageUtils.getSystemSpaceFree(getApplicationContext());
        long totalSystemStorage = StorageUtils.getSystemSpaceTotal(getApplicationContext());
        long usageSpaceSystemStorage = totalSystemStorage - freeSystemStorage;
        ((TextView) findViewById(R.id.txt_storage_info)).setText(FileUtils.convertFileSize(usageSpaceSystemStorage));
        ((MagicProgressBar) findViewById(R.id.progress_system_storage)).setSmoothPercent(((float) usageSpaceSystemStorage) / ((float) totalSystemStorage));
    }

    public void initializeTimerTask() {
        this.timerTask = new TimerTask() {
            public void run() {
                PhoneInfoActivity.this.handler.post(new Runnable() {
                    public void run() {
                        // The fraction is scaled and truncated, so 0.347 becomes 34, shown as
                        // "34%" and passed back to the bar as 0.34.
                        int percent = (int) (PhoneInfoActivity.this.readCpuUsage() * 100.0f);
                        ((TextView) PhoneInfoActivity.this.findViewById(R.id.txt_cpu_info)).setText(percent + "%");
                        ((MagicProgressBar) PhoneInfoActivity.this.findViewById(R.id.progress_cpu)).setSmoothPercent((float) (percent / 100.0));
                    }
                });
            }
        };
    }

    public void onBackPressed() {
        stopTimerTask();
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDraw();
        startTimer();
    }

    protected void onStop() {
        stopTimerTask();
        super.onStop();
    }

    protected void onRestart() {
        super.onRestart();
        // The timer stopped in onStop starts again when the screen comes back.
        startTimer();
    }

    public void startTimer() {
        this.timer = new Timer();
        initializeTimerTask();
        // The first tick comes after 500 ms, then ticks follow every 1000 ms with fixed delay.
        this.timer.schedule(this.timerTask, 500, 1000);
    }

    /**
     * Cancelling discards the Timer and its pending task. Nulling it makes a second call, such as
     * back press followed by onStop, do nothing.
     */
    public void stopTimerTask() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
}
