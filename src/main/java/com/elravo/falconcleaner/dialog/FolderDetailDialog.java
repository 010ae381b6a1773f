/*
 * Shows the properties of one file in a dialog three quarters of the screen wide, closed by an OK
 * button: name, type, storage location, modification time, size and full path. It reuses AppItem
 * fields for this. The package name holds the path, the app name holds the file name, the clean
 * size holds the byte count, and last modify holds the timestamp.
 */
package com.elravo.falconcleaner.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.util.FileUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FolderDetailDialog extends Dialog {
    private Activity activity;
    private Context context;
    private AppItem fileItem;

    public FolderDetailDialog(Activity activity, AppItem fileItem) {
        super(activity);
        this.activity = activity;
        context = activity.getApplicationContext();
        this.fileItem = fileItem;
    }

    public void initDraw() {
        String fileName, fileType, fileLocation, fileModifiedTime, fileSize, filePath;
        fileName = fileItem.getAppName();
        fileType = fileItem.getFileType();
        // The location is decided by substring. A path containing the primary external storage
        // root, such as /storage/emulated/0/Download/a.jpg, is labelled internal storage. Any
        // other path, such as one on a removable card, is labelled SD card.
        if(fileItem.getPackageName().contains(Environment.getExternalStorageDirectory().getAbsolutePath())){
            fileLocation = activity.getResources().getString(R.string.internal_storage);
        }
        else {
            fileLocation = activity.getResources().getString(R.string.sd_card);
        }
        // Day, month and year are separated by colons, followed by 24-hour hours and minutes, in
        // the device's default time zone. A new formatter is made on each call.
        SimpleDateFormat simpleFormat = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        simpleFormat.setTimeZone(TimeZone.getDefault());
        // The stored value is used as milliseconds since the epoch, which is the unit Date
        // expects.
        fileModifiedTime = simpleFormat.format(new Date(fileItem.getLastModify()));
        fileSize = FileUtils.convertFileSize(fileItem.getCleanSize());
        filePath = fileItem.getPackageName();

        ((TextView) findViewById(R.id.txt_file_name)).setText(fileName);
        ((TextView) findViewById(R.id.txt_file_type)).setText(fileType);
        ((TextView) findViewById(R.id.txt_file_location)).setText(fileLocation);
        ((TextView) findViewById(R.id.txt_file_modified_time)).setText(fileModifiedTime);
        ((TextView) findViewById(R.id.txt_file_size)).setText(fileSize);
        ((TextView) findViewById(R.id.txt_file_path)).setText(filePath);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_detail_folder);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int width = dm.widthPixels;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        // A width of 1080 gives 810 pixels. The height is left at the window's default.
        lp.width = width / 4 * 3;
        getWindow().setAttributes(lp);
        // Has to follow setContentView so the text views exist.
        initDraw();
        ((Button) findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
