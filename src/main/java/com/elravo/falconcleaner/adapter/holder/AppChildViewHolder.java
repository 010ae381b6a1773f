/*
 * Binds one app row of the scan list: icon, name, advice label, cleanable size, check state and
 * whitelist control. Clicks are turned into EventBus events instead of direct data changes. It
 * matches the normal-row branch of the ads holder, except that each listener reads
 * getAdapterPosition() at click time rather than a position fixed at bind.
 */
package com.elravo.falconcleaner.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.PackagePosition;
import com.elravo.falconcleaner.model.ScanPosition;
import com.elravo.falconcleaner.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class AppChildViewHolder extends ChildViewHolder {
    private View rootView;
    public Context context;
    public ImageView iconView;
    public TextView nameView;
    public TextView adviceView;
    public TextView sizeView;
    public CheckBox checkBox;
    private LinearLayout whiteListLayout;

    public AppChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        this.iconView = (ImageView) this.rootView.findViewById(R.id.iconApp);
        this.nameView = (TextView) this.rootView.findViewById(R.id.appName);
        this.adviceView = (TextView) this.rootView.findViewById(R.id.txtAdvire);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.sizeDataClean);
        this.checkBox = (CheckBox) this.rootView.findViewById(R.id.checkBoxApp);
        this.whiteListLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_add_to_white_list);
    }

    public void bind(final AppItem item) {
        // With no icon on the item, one is loaded from the package on each bind and is not saved
        // back to the item.
        if (item.getIcon() == null) {
            iconView.setImageDrawable(FileUtils.getIconFromPackage(item.getPackageName(), context));
        } else {
            iconView.setImageDrawable(item.getIcon());
        }

        nameView.setText(item.getAppName());
        // Only the exact strings Keep and Optional are translated and coloured green or blue.
        // Every other advice is shown as it is, in the clean colour.
        switch (item.getAdvice()) {
            case "Keep":
                adviceView.setText(context.getString(R.string.advice_keep));
                adviceView.setTextColor(context.getResources().getColor(R.color.green));
                break;
            case "Optional":
                adviceView.setText(context.getString(R.string.advice_optional));
                adviceView.setTextColor(Color.BLUE);
                break;
            default:
                adviceView.setText(item.getAdvice()); //Clean
                adviceView.setTextColor(context.getResources().getColor(R.color.advice_clean_color));
                break;
        }

        sizeView.setText(FileUtils.convertFileSize(item.getCleanSize()));
        checkBox.setChecked(item.isClean());

        // Scan kinds 2 and 3 hide the whitelist control, and all others show it. Both cases are
        // set explicitly because holders are recycled.
        if (item.getAppScanKind() == 2 || item.getAppScanKind() == 3) {
            this.whiteListLayout.setVisibility(View.GONE);
        } else {
            this.whiteListLayout.setVisibility(View.VISIBLE);
        }

        this.whiteListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitelisting is identified by package name plus the row's position when tapped.
                EventBus.getDefault().post(new PackagePosition(item.getPackageName(), getAdapterPosition()));
            }
        });

        this.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event carries the negation of the stored flag, so a checked item posts
                // false. Updating the item itself is left to the subscriber.
                if (item.isClean()){
                    EventBus.getDefault().post(new CheckableItem(false, getAdapterPosition(), item.getAppScanKind()));
                } else {
                    EventBus.getDefault().post(new CheckableItem(true, getAdapterPosition(), item.getAppScanKind()));
                }
            }
        });

        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition() returns RecyclerView.NO_POSITION (-1) when the row is
                // tapped while its adapter data is being updated, and that value is posted as it
                // is.
                EventBus.getDefault().post(new ScanPosition(getAdapterPosition(), item.getAppScanKind()));
            }
        });
    }
}
