/*
 * Shows a guide layout in a borderless, transparent system-alert window. The window closes itself
 * on the first key press, or on a touch that lands outside it or is cancelled. Any other touch
 * falls through to the default handling.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.elravo.boosterforpubg.R;

public class AccessibilityGuideDialog extends Dialog {
    private Activity activity;
    private Context context;

    public AccessibilityGuideDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key dismisses the dialog, not only Back. The event is still passed on afterwards, so
        // default key handling runs too.
        dismiss();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL){
            dismiss();
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Must come before setContentView, otherwise Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // TYPE_SYSTEM_ALERT places the window above other apps. It needs the draw-over-other-apps
        // permission, and without it showing the window fails.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        setContentView(R.layout.dialog_guide_accessibility);
    }
}
