/*
 * A message dialog with two modes, chosen at construction. Without the guide it acts as a final
 * notice: OK finishes the activity, cancelling calls the activity's onBackPressed, and outside
 * touches are ignored. With the guide it shows a sized guide image, and OK opens the system folder
 * picker so the user can grant tree access. When no picker exists, a preference flag is stored
 * instead. A non-empty message replaces the layout's text.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.preference.PrefKeys;

public class ForceFinishDialog extends Dialog {
    private Activity activity;
    private Context context;
    /**
     * An empty string means the layout's own text is kept. The message must be non-null, since
     * onCreate calls equals on it.
     */
    private String message = "";
    private boolean showGuide = false;
    private int screenWidth;


    public ForceFinishDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }
    public ForceFinishDialog(Activity activity, String message, boolean showGuide){
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        this.message = message;
        this.showGuide = showGuide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_force_finish);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        screenWidth = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // Four fifths of the screen width: 1080/5 = 216, times 3 = 864 pixels.
        lp.width = screenWidth/5*4;
        getWindow().setAttributes(lp);

        if(!showGuide) {
            findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    activity.onBackPressed();
                }
            });
            // Applies only in this mode. With the guide shown, outside touches keep their default
            // behaviour.
            setCanceledOnTouchOutside(false);
        }
        else {
            ViewGroup.LayoutParams imgGuideParams = findViewById(R.id.img_guide).getLayoutParams();
            // Guide image is sized relative to the dialog width
            imgGuideParams.height = (int)(screenWidth*4/5*3/4*0.6);
            // 1080*4/5 = 864, times 5 = 4320, /6 = 720: five sixths of the dialog width.
            imgGuideParams.width = screenWidth*4/5*5/6;
            findViewById(R.id.img_guide).setLayoutParams(imgGuideParams);
            findViewById(R.id.img_guide).setVisibility(View.VISIBLE);

            View.OnClickListener requestPermissionListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the system folder picker. The chosen tree comes back to the
                        // activity's onActivityResult with request code 4.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        activity.startActivityForResult(intent, 4);
                        dismiss();
                    }
                    catch (ActivityNotFoundException e){
                        SharedPreferences prefs = activity.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
                        prefs.edit().putBoolean(PrefKeys.KEY_CANT_PICK_URI_ROOT_SDCARD, true).commit();
                        dismiss();
                    }
                }
            };
            findViewById(R.id.btn_ok).setOnClickListener(requestPermissionListener);
        }
        if(!message.equals("")) {
            ((TextView)findViewById(R.id.txt_dialog)).setText(message);
        }
    }
}
