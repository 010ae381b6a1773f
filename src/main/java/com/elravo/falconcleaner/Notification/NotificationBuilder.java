/*
 * Builds the ongoing memory-booster notification, whose custom layout shows RAM and storage usage
 * drawn into bitmaps instead of text views. The constructor reads the usage percentages, wires a
 * tap on the body to MainActivity and the booster button to CleanerMemoryService with the
 * CLEAN_AND_EXIT action, and fills the RemoteViews with bitmaps from the three build methods.
 * Those methods share the context stored in the field and each draws with the font asset on a
 * transparent ARGB_8888 bitmap.
 */
package com.elravo.falconcleaner.Notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Activity.MainActivity;
import com.elravo.falconcleaner.Service.CleanerMemoryService;
import com.elravo.falconcleaner.util.PermissionUtils;

public class NotificationBuilder extends NotificationCompat.Builder {
    /**
     * Used by the build methods for dp and sp conversion, assets and colors; set in the
     * constructor before any of them run.
     */
    private Context context;
    public NotificationBuilder(Context context) {
        super(context);
        this.context = context;
        int usePercent = PermissionUtils.getPercentRamUsage(context);
        int storageUsedPercent = PermissionUtils.getPercentStorageUsage(context);

        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.notification_memory_booster);

        Intent intent = new Intent(context, MainActivity.class);


        // FLAG_UPDATE_CURRENT lets a rebuilt notification refresh the extras of an existing
        // PendingIntent with request code 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        // Ongoing and not auto-cancelled, so the notification stays until it is removed in code.
        setSmallIcon(R.drawable.ic_notification_app)
                .setAutoCancel(false)
                .setContentIntent(pendingIntent)
                .setCustomContentView(customView)
                .setOngoing(true)
        ;

        // change the default view
        customView.setImageViewResource(R.id.img_icon_launcher, R.mipmap.ic_launcher);
        customView.setImageViewBitmap(R.id.circle_process_noti, buildProgressRamNoti(usePercent));
        customView.setImageViewBitmap(R.id.txt_booster_notification, buildTextNotiBooster(usePercent + " % RAM | " + storageUsedPercent + " % STORAGE"));
        customView.setImageViewBitmap(R.id.txt_booster_notification_btn, buildTextNotiBoosterButton("Booster"));


        // Started as a service, so pressing the button runs CleanerMemoryService without opening
        // the app; the layout and the button carry the same action so either area responds.
        Intent serviceIntent = new Intent(context, CleanerMemoryService.class);
        serviceIntent.setAction("com.example.clean.CLEAN_AND_EXIT");
        PendingIntent pendingAction = PendingIntent.getService(context, 0, serviceIntent, 0);
        customView.setOnClickPendingIntent(R.id.layout_btn_booster_noti, pendingAction);
        customView.setOnClickPendingIntent(R.id.button_booster_noti, pendingAction);



    }
    /**
     * Draws a 40 dp square with the percentage centered and a ring: a colored arc of progressRam *
     * 3.6 degrees, then a second-color arc over the rest with 8-degree gaps at both ends. Example:
     * 60 gives a 216-degree arc starting at 40 * 3.6 + 108 = 252, then the rest from 476 for 128
     * degrees.
     */
    public Bitmap buildProgressRamNoti(int progressRam) {
        int height = (int) PermissionUtils.convertDpToPixel(40f, context);
        int width = (int) PermissionUtils.convertDpToPixel(40f, context);
        int textSize = (int) PermissionUtils.convertSpToPixel(13f, context);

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
        paint.getTextBounds(progressRam + "%", 0, (progressRam + "%").length(), bounds);
        // drawText takes the baseline as y, so adding half the bound height lowers the text to the
        // vertical center; x is shifted left by half the text width to center it.
        canvas.drawText(progressRam + "%", width / 2 - bounds.width()/2, height / 2 + bounds.height() / 2, paint);

        // Draw process
        float degrees = 360 * ((float)progressRam / 100);
        float strokeSize = PermissionUtils.convertDpToPixel(3f, context);
        Paint finishedPaint = new Paint();
        finishedPaint.setColor(context.getResources().getColor(R.color.finish_color_progress_noti));
        finishedPaint.setStyle(Paint.Style.STROKE);
        finishedPaint.setAntiAlias(true);
        finishedPaint.setStrokeWidth(strokeSize);
        RectF rec = new RectF();

        // Inset by the stroke width so the ring's stroke is not clipped at the bitmap edge.
        rec.set(strokeSize, strokeSize, width - strokeSize, height - strokeSize);

        int start = (int) ((100 - progressRam) * 3.6 + degrees / 2);
        canvas.drawArc(rec, start, degrees, false, finishedPaint);

        Paint unfinishedPaint = new Paint();
        unfinishedPaint.setColor(context.getResources().getColor(R.color.unfinish_color_progress_noti));
        unfinishedPaint.setStyle(Paint.Style.STROKE);
        unfinishedPaint.setAntiAlias(true);
        unfinishedPaint.setStrokeWidth(strokeSize);


        // Canvas angles start at three o'clock and grow clockwise, so the grey part continues
        // where the colored arc ends.
        canvas.drawArc(rec, start + degrees + 8, 344 - degrees, false, unfinishedPaint);

        return bitmap;
    }

    /**
     * Draws the message left-aligned and vertically centered on a 200 by 45 dp bitmap; text wider
     * than the bitmap is cut off at the right edge.
     */
    public Bitmap buildTextNotiBooster(String message) {
        int height = (int) PermissionUtils.convertDpToPixel(45f, context);
        int width = (int) PermissionUtils.convertDpToPixel(200f, context);
        int textSize = (int) PermissionUtils.convertSpToPixel(13f, context);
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
        paint.getTextBounds(message, 0, message.length(), bounds);
        canvas.drawText(message, 0f, height / 2 + bounds.height() / 2, paint);
        return bitmap;
    }

    /**
     * Same drawing as the text bitmap but on a 60 by 34 dp bitmap with white text centered
     * horizontally, for the button label.
     */
    public Bitmap buildTextNotiBoosterButton(String message) {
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
