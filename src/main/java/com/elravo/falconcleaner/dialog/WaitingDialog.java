/*
 * Shows a modal waiting dialog with a spinning scan icon, sized to three quarters of the screen
 * width. onCreate inflates the layout and then starts the rotation. The rotation looks up its
 * image by id, so it only works after setContentView. Callers end the wait with stopRotateWaiting,
 * which stops the spin and swaps in a done icon. Cancelling the dialog also sends a back press to
 * the owning activity.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.elravo.boosterforpubg.R;

public class WaitingDialog extends Dialog {

    public ImageView scanningImage;
    private Activity activity;
    private Context appContext;

    public WaitingDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
    }

    private void startRotating() {
        scanningImage = (ImageView) findViewById(R.id.img_scanning_state);
        // Both pivots sit at 0.5 of the view's own size, so the image spins about its centre; each
        // full turn takes 450 ms and repeats until the animation is cleared.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(450);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        scanningImage.startAnimation(rotateAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_waiting);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenHeight = displayMetrics.heightPixels;
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // The current attributes are copied first so only the width changes; for a 1080 px wide
        // screen the width is (1080 / 4) * 3 = 810 px.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = (screenWidth / 4) * 3;
        this.getWindow().setAttributes(lp);
        startRotating();

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling, for example with the back key, also backs out of the activity that
                // owns the dialog.
                activity.onBackPressed();
            }
        });
        setCanceledOnTouchOutside(false);

    }

    public void stopRotateWaiting() {
        findViewById(R.id.img_scanning_state).clearAnimation();
        ((ImageView) findViewById(R.id.img_scanning_state)).setImageResource(R.drawable.ic_scan_done);

    }
}
