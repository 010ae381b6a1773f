/*
 * Asks the user to rate the app in a non-cancelable dialog three quarters of the screen wide, so
 * only its two buttons close it. The rate button calls AppActions.rateUs and stores 3 under
 * KEY_RATE_US before dismissing. The close button only dismisses and writes nothing.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.scan.AppActions;

public class RateDialog extends Dialog {
    public Activity activity;
    public Context context;

    public RateDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.width = width/4*3;
        getWindow().setAttributes(lp);
        // Final so the click listener can capture it. It reads the same cleanSetting file as the
        // other dialogs.
        final SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
        findViewById(R.id.btn_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppActions.rateUs(activity);
                // Written synchronously with commit, before the dialog closes.
                prefs.edit().putInt(PrefKeys.KEY_RATE_US, 3).commit();
                dismiss();
            }
        });
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Back and outside touches are ignored, so the buttons are the only way out.
        setCancelable(false);
    }
}
