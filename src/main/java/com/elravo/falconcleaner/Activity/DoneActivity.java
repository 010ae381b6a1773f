/*
 * Shows a completion screen of five stacked images: once the container is measured, the images are
 * sized from its width and then animated in a chain, after which the activity closes itself.
 * onCreate calls initDraw, which binds the image fields and registers a one-shot layout listener.
 * That listener calls fixSizeOfDoneLayout, which writes the images' layout params and so needs the
 * fields already bound; it then starts startAnimationDone. Animation-end callbacks drive the
 * chain, with startDelayAnimation adding a short gap between steps. Tapping the container closes
 * the screen at any point.
 */
package com.elravo.falconcleaner.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Base.BaseToolbarActivity;

import java.util.ArrayList;
import java.util.List;

public class DoneActivity extends BaseToolbarActivity {


    /**
     * The five images are looked up in initDraw and resized in fixSizeOfDoneLayout; the fifth is
     * also the center image that startAnimationDone rotates first.
     */
    private ImageView doneImage1;
    private ImageView doneImage2;
    private ImageView doneImage3;
    private ImageView doneImage4;
    private ImageView doneImage5;

    /**
     * Measured sizes are zero until the first layout pass, so the sizing waits for a global layout
     * callback instead of reading the view at once.
     */
    public void calculateDoneLayout()
    {
        final View doneLayout = findViewById(R.id.layout_done);
        ViewTreeObserver vto = doneLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener(){
                    @Override
                    public void onGlobalLayout() {
                        // Removing the listener first makes it fire only once; otherwise the
                        // layout pass caused by the setLayoutParams calls below would call it
                        // again and restart the animation chain.
                        doneLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int width   = doneLayout.getMeasuredWidth();
                        int height  = doneLayout.getMeasuredHeight();
                        fixSizeOfDoneLayout(width,height);
                    }
                }
        );
    }
    public void fixSizeOfDoneLayout(int width, int height)
    {
        // Every image is a square sized from the container width alone; for a 1000 px wide layout
        // the sizes come to 750, 705, 645, 585 and 150 px. The height argument is not used here.
        int image1Size = (int)(width * 0.75);
        ViewGroup.LayoutParams lp1 = doneImage1.getLayoutParams();
        lp1.height = image1Size;
        lp1.width  = image1Size;
        doneImage1.setLayoutParams(lp1);

        ViewGroup.LayoutParams lp2 = doneImage2.getLayoutParams();
        lp2.height = (int)(image1Size * 0.94);
        lp2.width  = (int)(image1Size * 0.94);
        doneImage2.setLayoutParams(lp2);

        ViewGroup.LayoutParams lp3 = doneImage3.getLayoutParams();
        lp3.height = (int)(image1Size * 0.86);
        lp3.width  = (int)(image1Size * 0.86);
        doneImage3.setLayoutParams(lp3);

        ViewGroup.LayoutParams lp4 = doneImage4.getLayoutParams();
        lp4.height = (int)(image1Size * 0.78);
        lp4.width  = (int)(image1Size * 0.78);
        doneImage4.setLayoutParams(lp4);

        ViewGroup.LayoutParams lp5 = doneImage5.getLayoutParams();
        lp5.height = (int)(image1Size * 0.20);
        lp5.width  = (int)(image1Size * 0.20);
        doneImage5.setLayoutParams(lp5);

        // Sizing is finished before the chain starts, so the animations run on the final sizes.
        startAnimationDone();

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_done;
    }

    public void initDraw() {
         doneImage1 = (ImageView)findViewById(R.id.img_done_1);
         doneImage2 = (ImageView)findViewById(R.id.img_done_2);
         doneImage3 = (ImageView)findViewById(R.id.img_done_3);
         doneImage4 = (ImageView)findViewById(R.id.img_done_4);
         doneImage5 = (ImageView)findViewById(R.id.img_done_5);

        // A tap anywhere on the container ends the screen early, without waiting for the
        // animations.
        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called last so the image fields are set before the layout callback can use them.
        calculateDoneLayout();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDraw();
        // Notifies receivers registered for this action each time the screen is created.
        sendBroadcast(new Intent().setAction("BROADCAST_CHANGE_STATE").putExtra("STATE",""));

    }
    public void startAnimationDone(){
        final ImageView center = (ImageView)findViewById(R.id.img_done_5);
        // Four separate instances of the same fade are loaded because each carries its own
        // listener, which passes the chain on to the next image.
        final List<Animation> doneListAnimation = new ArrayList<>();
        for(int i = 0 ;i < 4;i++)
        {
            doneListAnimation.add(AnimationUtils.loadAnimation(getApplication(), R.anim.fade_in_done));
        }
        final Animation rotate = AnimationUtils.loadAnimation(getApplication(), R.anim.ronate_done_animation);

        // Listeners are wired from the last step backward, but the run order is: center image
        // rotates, then images 4, 3, 2 and 1 fade in, each 90 ms after the previous one ends; the
        // last fade ends the activity two seconds later.
        doneListAnimation.get(3).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the outer instance explicitly since this runs inside the anonymous
                        // Runnable.
                        DoneActivity.this.finish();
                    }
                }, 2000);


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        doneListAnimation.get(2).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
               startDelayAnimation(doneImage1,doneListAnimation.get(3));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        doneListAnimation.get(1).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                startDelayAnimation(doneImage2,doneListAnimation.get(2));

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        doneListAnimation.get(0).setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {

                startDelayAnimation(doneImage3,doneListAnimation.get(1));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // First fade step; it reaches image 4 by id rather than through the field.
                View img = findViewById(R.id.img_done_4);
                img.startAnimation(doneListAnimation.get(0));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Starting the rotation on the center image is what sets the whole chain going.
        center.startAnimation(rotate);

    }
    /**
     * Posts the start on a new Handler, so the caller must be on a thread with a Looper; here that
     * is the main thread, where animation callbacks run.
     */
    public void startDelayAnimation(final View image,final Animation animation) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                image.startAnimation(animation);
            }
        }, 90);
    }
}
