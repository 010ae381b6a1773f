/*
 * Shows a summary of what the previous run released or stopped, then reveals an ad, an app
 * promotion and a rate prompt once a rocket animation finishes. onCreate calls initDraw, which
 * reads the intent extras to pick the summary layout and rocket image. initDraw also updates the
 * rate-prompt counters in shared preferences, creates and loads the native ad, and sets the
 * showRateApp and antivirusInstalled flags before it finally calls startRocketAnimation. The
 * rotation's end callback reads those flags, so they must be set before the animation starts. The
 * ad view's pause, resume and destroy follow the activity lifecycle.
 */
package com.elravo.falconcleaner.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.AppActions;
import com.elravo.falconcleaner.scan.Rotate3DAnimation;
import com.elravo.falconcleaner.util.FileUtils;
import com.elravo.falconcleaner.util.PermissionUtils;

import java.util.List;

public class DoneAdsActivity extends BaseToolbarActivity {

    /**
     * Intent extra keys read by initDraw; the three NO_ flags are checked in order before the
     * killed-process count and the cleaned size.
     */
    public static String EXTRA_TOTAL_SIZE_CLEANED = "TOTAL_SIZE_CLEANED";
    public static String EXTRA_TOTAL_PROCESS_KILLED = "TOTAL_PROCESS_KILLED";
    public static String EXTRA_NO_RUNNING_APP = "NO_RUNNING_APP";
    public static String EXTRA_NO_JUNK_FILES = "NO_JUNK_FILES";
    public static String EXTRA_NO_PROCESS = "NO_PROCESS";
    //admob
    private NativeExpressAdView adView;
    private ImageView rocketImage;
    /**
     * Both flags are filled in by initDraw and read only when the rocket rotation ends.
     */
    boolean antivirusInstalled = false;
    boolean showRateApp = false;


    /**
     * The rotation pivots on the middle of a 70 dp image, which is 35 dp, converted to pixels, on
     * each axis.
     */
    private void startRocketAnimation(float from, float to) {
        final Context context = getApplicationContext();

        // Find the center of image
        final float centerX = PermissionUtils.convertDpToPixel(70, context)/2;
        final float centerY = PermissionUtils.convertDpToPixel(70, context)/2;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3DAnimation rotation =
                new Rotate3DAnimation(from, to, centerX, centerY, 0.0f, true);
        // Runs for one second and keeps its final frame through setFillAfter, so the rocket stays
        // in its end position.
        rotation.setDuration(1000);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The ad view was left INVISIBLE in initDraw, so it appears only after the rocket
                // settles. The optional promo and rate blocks appear with it, and all of them
                // slide up as one frame.
                adView.setVisibility(View.VISIBLE);
                if(!antivirusInstalled)
                {
                    findViewById(R.id.layout_app_ads).setVisibility(View.VISIBLE);
                }
                if(showRateApp)
                {
                    findViewById(R.id.layout_rate).setVisibility(View.VISIBLE);
                }
                Animation slide_up = AnimationUtils.loadAnimation(getApplication(), R.anim.ads_show);
                findViewById(R.id.frame_ads_center).startAnimation(slide_up);

            }
        });

        rocketImage.startAnimation(rotation);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_done_ads;
    }

    public void initDraw() {
        final SharedPreferences prefs = getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING,MODE_PRIVATE);
        boolean noRunningApp = getIntent().getBooleanExtra(EXTRA_NO_RUNNING_APP,false);
        boolean noJunkFiles = getIntent().getBooleanExtra(EXTRA_NO_JUNK_FILES,false);
        boolean noProcess = getIntent().getBooleanExtra(EXTRA_NO_PROCESS,false);
        int processCount = getIntent().getIntExtra(EXTRA_TOTAL_PROCESS_KILLED,0);
        // Only the first true branch applies; for example an intent with both NO_JUNK_FILES and a
        // killed count of 5 shows the "Junk Cleaned" layout and ignores the count. The three NO_
        // cases use the boosted rocket image, the others the plain one.
        if(noRunningApp)
        {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            rocketImage = (ImageView) findViewById(R.id.img_rocket_boosted);
        }
        else if(noJunkFiles)
        {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txt_boosted)).setText("Junk Cleaned");
            rocketImage = (ImageView) findViewById(R.id.img_rocket_boosted);
        }
        else if(noProcess)
        {
            findViewById(R.id.layout_size_released).setVisibility(View.GONE);
            findViewById(R.id.layout_no_running_app).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.txt_boosted)).setText("Cooled");
            rocketImage = (ImageView) findViewById(R.id.img_rocket_boosted);
        }
        else if(processCount > 0)
        {
            ((TextView)findViewById(R.id.txt_size_total)).setText(""+processCount);
            // A count of exactly one gets the singular unit string, any larger count the plural
            // one.
            if(processCount == 1)
                ((TextView)findViewById(R.id.txt_unit_clean_total)).setText(getString(R.string.process_unit));
            else
                ((TextView)findViewById(R.id.txt_unit_clean_total)).setText(getString(R.string.processes_unit));
            rocketImage = (ImageView) findViewById(R.id.img_rocket);
        }
        else {
            // The size is rounded and given its unit separately, so the number and the unit go
            // into two text views.
            long size = getIntent().getLongExtra(EXTRA_TOTAL_SIZE_CLEANED,0);
            ((TextView)findViewById(R.id.txt_size_total)).setText(FileUtils.roundFileSize(size));
            ((TextView)findViewById(R.id.txt_unit_clean_total)).setText(FileUtils.computeFileSizeUnit(size));
            rocketImage = (ImageView) findViewById(R.id.img_rocket);
            //tăng số lần được hiển thị
            if(size > 0) {
                if (prefs.getInt(PrefKeys.KEY_RATE_US, 0) != 3) {
                    int timesShowRate = prefs.getInt(PrefKeys.KEY_TIMES_SHOW_RATE, 0);
                    // The counter stops at 7: a stored 6 becomes 7 and is saved, while a stored 7
                    // is left alone and its local copy stays 7.
                    if (timesShowRate < 7) {
                        timesShowRate++;
                        prefs.edit().putInt(PrefKeys.KEY_TIMES_SHOW_RATE, timesShowRate).commit();

                    }
                    // A first qualifying run moves KEY_RATE_US from 0 to 1.
                    if (prefs.getInt(PrefKeys.KEY_RATE_US, 0) == 0) {
                        prefs.edit().putInt(PrefKeys.KEY_RATE_US, 1).commit();
                    }

                    // On the third and sixth counted runs KEY_RATE_US is set to 1 again.
                    if (timesShowRate == 3 || timesShowRate == 6) {
                        prefs.edit().putInt(PrefKeys.KEY_RATE_US, 1).commit();

                    }
                }
            }
        }
        //admob
        RelativeLayout adViewContainer =  (RelativeLayout) findViewById(R.id.admob_view_container);
        // The ad view is created in code with a fixed 340 by 320 size and added to the container
        // before loading.
        adView = new NativeExpressAdView(getApplicationContext());
        adView.setAdSize(new AdSize(340,320));
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adViewContainer.addView(adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Hidden but still laid out while it loads, so the rocket end callback only has to switch
        // it to VISIBLE.
        adView.setVisibility(View.INVISIBLE);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Once the ad arrives, the scroll view is reset to the top so the result summary
                // stays in view.
                ScrollView view = (ScrollView)findViewById(R.id.scroll_view_ads);
                view.scrollTo(0,0);

            }
        });
        // hết admob
        //rate app
        findViewById(R.id.btn_rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.rateUs(DoneAdsActivity.this);
                // Storing 3 hides the rate layout on later screens and stops the counters above
                // from changing.
                prefs.edit().putInt(PrefKeys.KEY_RATE_US,3).commit();

            }
        });
        // Set here, before the rotation starts, so the rotation end callback sees the final value.
        if(prefs.getInt(PrefKeys.KEY_RATE_US,0) != 3)
        {
            showRateApp = true;
        }
        //ứng dụng
        List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        // Scans the installed applications for one exact package name; the loop stops at the first
        // match.
        for(ApplicationInfo info : apps)
        {
            if(info.packageName.equals("com.example.antivirus"))
            {
                antivirusInstalled = true;
                break;
            }
        }

        if(!antivirusInstalled)
        {
            ((Button) findViewById(R.id.btn_ads_install)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tries the store app's market scheme first; if no activity handles it, the
                    // catch opens the same package's web page instead.
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://details?id=com.example.antivirus"));
                    try {
                        startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.antivirus")));
                    }
                }
            });
        }
        else
        {
            // With the package present, the promo block is hidden now, and the rotation end
            // callback also leaves it hidden.
            findViewById(R.id.layout_app_ads).setVisibility(View.GONE);
        }

        //hiệu ứng rocket

        startRocketAnimation(-90, 0);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDraw();
        // Sends the same state-change broadcast as DoneActivity each time the screen is created.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE",""));

    }
    //admob
    @Override
    public void onDestroy() {
        // adView is assigned in initDraw during onCreate; destroy releases it before the
        // activity's own teardown.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
        // The ad is paused before the activity pauses and resumed only after the activity resumes.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
