/*
 * Builds a reminder notification whose message and button depend on state: STATE_CLEANING asks the
 * user to clean and routes the button to CleanerCacheService, while any other state shows the
 * booster reminder and routes it to CleanerMemoryService. Text is drawn into bitmaps with the font
 * asset, and tapping the body opens MainActivity.
 */
package com.elravo.falconcleaner.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Service.CleanerCacheService;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.util.PermissionUtils;

public class ReminderNotificationBuilder extends NotificationCompat.Builder {
    private Context context;
    /**
     * A state other than STATE_DONE or STATE_CLEANING gets no button label but still the booster
     * text and the memory action.
     */
    public ReminderNotificationBuilder(Context context, int state) {
        super(context);
        this.context = context;

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_remind);
        Intent intent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Auto-cancelled on tap; the LED blinks 600 ms on and 4000 ms off where the device
        // supports it.
        setSmallIcon(R.drawable.ic_notification_app)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setCustomContentView(customView)
                .setLights(Color.parseColor("#2979FF"), 600, 4000)
        ;

        // change the default view
        customView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
        customView.setImageViewBitmap(R.id.txt_notification, buildTextNotiRemind(state));

        if (state == PrefKeys.STATE_DONE) {
            customView.setImageViewBitmap(R.id.txt_remind_notification_btn, buildTextNotiRemindButton("Booster"));
        } else if (state == PrefKeys.STATE_CLEANING) {
            customView.setImageViewBitmap(R.id.txt_remind_notification_btn, buildTextNotiRemindButton("Clean"));
        }



        Intent serviceIntent;
        if (state == PrefKeys.STATE_CLEANING) {
            serviceIntent = new Intent(context, CleanerCacheService.class);
            serviceIntent.setAction("com.example.clean.CLEAN_AND_EXIT");
        } else {
            serviceIntent = new Intent(context, CleanerMemoryService.class);
            serviceIntent.setAction("com.example.clean.CLEAN_AND_EXIT");
        }

        // Request code 0 and flags 0 for both targets; PendingIntents whose intents name different
        // components are distinct, so the cleaning and memory actions do not replace each other.
        PendingIntent pendingAction = PendingIntent.getService(context, 0, serviceIntent, 0);
        customView.setOnClickPendingIntent(R.id.layout_btn_remind_noti, pendingAction);
        customView.setOnClickPendingIntent(R.id.button_remind_noti, pendingAction);



    }



    /**
     * Draws two lines around the vertical middle of a 220 by 45 dp bitmap: message1's baseline
     * sits 1 sp above the center and message2's baseline one message1 height plus 1 sp below it,
     * so the lines sit on either side of the center.
     */
    public Bitmap buildTextNotiRemind(int state) {
        int height = (int) PermissionUtils.convertDpToPixel(45f, context);
        int width = (int) PermissionUtils.convertDpToPixel(220f, context);
        int textSize = (int) PermissionUtils.convertSpToPixel(14f, context);
        int gapTwoMessage = (int) PermissionUtils.convertSpToPixel(1f, context);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Text Paint
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf"));
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setTextSize(textSize);

        Rect bounds = new Rect();
        String message1;
        String message2;
        if (state == PrefKeys.STATE_CLEANING) {
            message1 = context.getString(R.string.noti_clean_remind_1);
            message2 = context.getString(R.string.noti_clean_remind_2);

        } else {
            message1 = context.getString(R.string.noti_booster_remind_1);
            message2 = context.getString(R.string.noti_booster_remind_2);
        }

        // Only message1 is measured; its height sets where the second line's baseline goes.
        paint.getTextBounds(message1, 0, message1.length(), bounds);
        canvas.drawText(message2, 0f, height / 2 + gapTwoMessage + bounds.height(), paint);
        canvas.drawText(message1, 0f, height / 2 - gapTwoMessage, paint);
        return bitmap;
    }

    /**
     * White label centered on a 60 by 34 dp bitmap for the action button, drawn the same way as
     * the booster button.
     */
    public Bitmap buildTextNotiRemindButton(String message) {
        int height = (int) PermissionUtils.convertDpToPixel(34f, context);
        int width = (int) PermissionUtils.convertDpToPixel(60f, context);
        int textSize = (int) PermissionUtils.convertSpToPixel(13f, context);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Text Paint
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/UTM Avo.ttf"));
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setTextSize(textSize);

        Rect bounds = new Rect();
        paint.getTextBounds(message, 0, message.length(), bounds);
        canvas.drawText(message, width / 2 - bounds.width()/2, height / 2 + bounds.height() / 2, paint);
        return bitmap;
    }


}
