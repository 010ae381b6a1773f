/*
 * RemoteViews whose setProgressBar also sets secondary progress to max minus progress minus 5 for
 * determinate bars: max 100, progress 30 gives 65.
 */
package com.elravo.falconcleaner.Notification;

import android.annotation.SuppressLint;
import android.widget.RemoteViews;

import java.util.Map;

@SuppressLint("ParcelCreator")
public class MyRemoteViews extends RemoteViews{

    @Override
    public void setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        super.setProgressBar(viewId, max, progress, indeterminate);
        if (!indeterminate) {
            setInt(viewId, "setSecondaryProgress", max - progress - 5);
        }
    }

    protected MyRemoteViews() {
        super((Map)null);
    }
}
