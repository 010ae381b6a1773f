/*
 * Binds one file row of a duplicate group: its icon, name, containing folder, last-modified time
 * and a delete marker shown when the file is marked. Clicks post CheckableItem and ScanPosition
 * events on the default EventBus. These events are built from the item's stored position and
 * parent position, not from the position given to bind. Here the package-name field of AppItem
 * holds the file's full path.
 */
package com.elravo.falconcleaner.adapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.ScanPosition;

import org.greenrobot.eventbus.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DuplicateFileViewHolder extends ChildViewHolder {
    private View rootView;
    private Context context;
    private ImageView iconView;
    private TextView fileNameView;
    private TextView filePathView;
    private TextView dateView;
    private RelativeLayout checkLayout;
    private ImageView deleteView;

    public DuplicateFileViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        iconView = (ImageView) rootView.findViewById(R.id.img_icon_file);
        deleteView = (ImageView) rootView.findViewById(R.id.img_delete);
        fileNameView = (TextView) rootView.findViewById(R.id.txt_file_name);
        filePathView = (TextView) rootView.findViewById(R.id.txt_file_path);
        dateView = (TextView) rootView.findViewById(R.id.txt_date_time);
        checkLayout = (RelativeLayout) rootView.findViewById(R.id.layout_check_duplicate);
    }

    public void bind(final AppItem item, final int position) {

         // Files without their own icon fall back to the folder drawable.
         if (item.getIcon() == null) {
             iconView.setImageResource(R.drawable.ic_folder);
        } else {
             iconView.setImageDrawable(item.getIcon());
        }

        fileNameView.setText(item.getAppName());

        // get directory name
        String fullPath = item.getPackageName();
        // The folder keeps its trailing slash. For /sdcard/Download/a.jpg, lastIndexOf gives 16
        // and substring(0, 17) yields /sdcard/Download/. A path with no slash is shown whole.
        int indexSlash = fullPath.lastIndexOf('/');
        String folderPath;

        if (indexSlash < 0) {
            folderPath = item.getPackageName();
        } else {
            folderPath = fullPath.substring(0, indexSlash+1);
        }

        filePathView.setText(folderPath);

        // The delete marker appears only for files marked for cleaning. INVISIBLE keeps its space,
        // so the row layout does not shift.
        if (item.isClean()) {
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setImageResource(R.drawable.ic_delete);
        } else {
            deleteView.setVisibility(View.INVISIBLE);
        }

        // The pattern gives day, month and four-digit year separated by colons, then the time on a
        // 24-hour clock. getLastModify is read as epoch milliseconds, and a new formatter is built
        // on each bind.
        SimpleDateFormat formatter = new SimpleDateFormat("dd:MM:yyyy HH:mm");
        formatter.setTimeZone(TimeZone.getDefault());
        String timeString = formatter.format(new Date(item.getLastModify()));
        dateView.setText(timeString);

        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.isClean()){
                    // The event holds the negation of the stored clean flag, together with the
                    // item's own position and its group's position.
                    EventBus.getDefault().post(new CheckableItem(item.getPosition(), false, item.getParentPosition()));
                } else {
                    EventBus.getDefault().post(new CheckableItem(item.getPosition(), true, item.getParentPosition()));
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ScanPosition(item.getPosition(), item.getParentPosition()));
            }
        });

    }
}
