/*
 * Binds one child row of the ads scan list, which is either a promoted-app card or a normal app
 * row sharing one layout. bind switches between the two by toggling the visibility of two
 * sub-layouts, then wires click listeners. Every click posts an event on the default EventBus
 * (close, whitelist, check toggle, open row) instead of changing data itself. The listeners
 * capture the position given to bind as it was at bind time.
 */
package com.elravo.falconcleaner.adapter.holder;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ChildViewHolder;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.scan.AppActions;
import com.elravo.falconcleaner.preference.PrefKeys;
import com.elravo.falconcleaner.model.CheckableItem;
import com.elravo.falconcleaner.model.CloseState;
import com.elravo.falconcleaner.model.PackagePosition;
import com.elravo.falconcleaner.model.ScanPosition;
import com.elravo.falconcleaner.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class AdsAppChildViewHolder extends ChildViewHolder {
    public ImageView iconView;
    public TextView nameView;
    public TextView adviceView;
    public TextView sizeView;
    public CheckBox checkBox;
    private View appLayout;
    private View adsLayout;
    private LinearLayout whiteListLayout;
    private View rootView;
    public Context context;

    /**
     * All views are looked up once here. The inflated layout holds both the app and the promoted
     * sub-layouts, so either branch of bind can use them.
     */
    public AdsAppChildViewHolder(View itemView, Context context) {
        super(itemView);
        this.rootView = itemView;
        this.context = context;
        this.iconView = (ImageView) this.rootView.findViewById(R.id.iconApp);
        this.nameView = (TextView) this.rootView.findViewById(R.id.appName);
        this.adviceView = (TextView) this.rootView.findViewById(R.id.txtAdvire);
        this.sizeView = (TextView) this.rootView.findViewById(R.id.sizeDataClean);
        this.checkBox = (CheckBox) this.rootView.findViewById(R.id.checkBoxApp);
        appLayout = this.rootView.findViewById(R.id.layout_list_item);
        adsLayout = this.rootView.findViewById(R.id.layout_list_item_ads);
        whiteListLayout = (LinearLayout) this.rootView.findViewById(R.id.layout_add_to_white_list);
    }

    public void bind(final AppItem item, final int position) {
        // scan kind 5 is the promoted app entry
        if (item.getAppScanKind() == 5) {

            // Both visibilities are set in each branch because a recycled holder may have shown
            // the other kind of row before.
            appLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.VISIBLE);
            // A tap on the promoted row itself posts nothing, whatever the holder showed before.
            rootView.setOnClickListener(null);

            ImageButton adsCloseButton = (ImageButton) rootView.findViewById(R.id.txt_ads_close);
            adsCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CloseState(true) asks a subscriber to dismiss the promoted row; nothing is
                    // removed here.
                    EventBus.getDefault().post(new CloseState(true));
                }
            });

            Button adsInstallButton = (Button) rootView.findViewById(R.id.btn_ads_install);
            adsInstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each install tap adds one to a counter kept in the clean-settings
                    // preferences. With no stored value it starts from 0, so the first tap writes
                    // 1. commit writes before the store is opened.
                    SharedPreferences prefs = context.getSharedPreferences(PrefKeys.PREF_CLEAN_SETTING, Context.MODE_PRIVATE);
                    int timeClickAds = prefs.getInt(PrefKeys.KEY_APP_ADS, 0);
                    Log.d("Ads Holder", "time click ads app "+timeClickAds);
                    prefs.edit().putInt(PrefKeys.KEY_APP_ADS, timeClickAds+1).commit();
                    // Opens the store page through the market scheme, or the web page if no app
                    // handles it; a non-activity context needs a new-task flag.
                    AppActions.openStore(context, "market://details?id=" + "com.example.guard",
                            "http://play.google.com/store/apps/details?id=" + "com.example.guard");
                }
            });
        } else {

            adsLayout.setVisibility(View.GONE);
            appLayout.setVisibility(View.VISIBLE);

            // A missing icon is looked up from the package on every bind and is not cached on the
            // item.
            if (item.getIcon() == null) {
                iconView.setImageDrawable(FileUtils.getIconFromPackage(item.getPackageName(), context));
            } else {
                iconView.setImageDrawable(item.getIcon());
            }

            nameView.setText(item.getAppName());
            // Only the exact strings Keep and Optional get localized text, in green or blue. Any
            // other value, such as Clean, is shown unchanged in the clean colour. A null advice
            // throws here, since a switch on a String calls hashCode.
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

            // Scan kinds 2 and 3 hide the add-to-whitelist control; every other kind shows it.
            if (item.getAppScanKind() == 2 || item.getAppScanKind() == 3) {
                this.whiteListLayout.setVisibility(View.GONE);
            } else {
                this.whiteListLayout.setVisibility(View.VISIBLE);
            }

            this.whiteListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new PackagePosition(item.getPackageName(), position));
                }
            });

            // The checkbox toggles itself on click, but this holder leaves the item unchanged. The
            // event carries the opposite of the item's clean flag: for example, an item whose
            // isClean is true posts false. The item's flag changes only if a subscriber updates
            // it.
            this.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isClean()) {
                        EventBus.getDefault().post(new CheckableItem(false, position, item.getAppScanKind()));
                    } else {
                        EventBus.getDefault().post(new CheckableItem(true, position, item.getAppScanKind()));
                    }
                }
            });

            // A tap elsewhere on the row posts the position and scan kind. The promoted branch
            // clears this listener so a recycled row loses it.
            this.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ScanPosition(position, item.getAppScanKind()));
                }
            });
        }
    }
}
