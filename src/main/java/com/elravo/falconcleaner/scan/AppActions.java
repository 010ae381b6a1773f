package com.elravo.falconcleaner.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.dialog.LanguagePickerDialog;
import com.elravo.falconcleaner.dialog.RateDialog;

/**
 * Drawer and rate-card actions: dialogs, store pages and the feedback mail.
 */
public class AppActions {
    public static String PUBLISHER = "example";
    public static String FEEDBACK_MAIL = "feedback@example.com";

    public static void showLanguageDialog(Activity activity) {
        new LanguagePickerDialog(activity).show();
    }

    public static void showRateDialog(Activity activity) {
        new RateDialog(activity).show();
    }

    public static void rateUs(Activity activity) {
        openStore(activity, "market://details?id=" + activity.getPackageName(),
                "http://play.google.com/store/apps/details?id=" + activity.getPackageName());
    }

    public static void moreApp(Activity activity) {
        openStore(activity, "market://developer?id=" + PUBLISHER,
                "http://play.google.com/store/apps/developer?id=" + PUBLISHER);
    }

    public static void feedback(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + FEEDBACK_MAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback " + activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    /**
     * Opens the store app, or the web store page when no app takes market links.
     */
    public static void openStore(Context context, String marketUrl, String webUrl) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
        }
    }
}
