/*
 * Lists whitelisted apps, each with an icon, a name and a delete button. Binding takes the icon
 * from the item or, when the item has none, loads it by package name. A tap on delete removes
 * nothing here: it posts a PackageHolder with the package name on the default EventBus, so a
 * subscriber must change the list and refresh the adapter.
 */
package com.elravo.falconcleaner.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.WhiteListApp;
import com.elravo.falconcleaner.model.PackageHolder;
import com.elravo.falconcleaner.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class WhiteListAdapter extends RecyclerView.Adapter<WhiteListAdapter.WhiteListHolder> {

    private List<WhiteListApp> items;
    private Activity activity;

    public WhiteListAdapter(List<WhiteListApp> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(WhiteListHolder holder, int position) {
        holder.bind(items.get(position), activity);
    }

    @Override
    public WhiteListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_app_white_list, parent, false);
        return new WhiteListHolder(itemView);
    }

    public class WhiteListHolder extends RecyclerView.ViewHolder {

        private ImageView appIcon;

        private TextView appNameText;

        private ImageView deleteButton;

        public WhiteListHolder(View itemView) {
            super(itemView);
            appIcon = (ImageView) itemView.findViewById(R.id.iconApp);
            appNameText = (TextView) itemView.findViewById(R.id.appName);
            deleteButton = (ImageView) itemView.findViewById(R.id.img_del_white_list);

        }

        public void bind(WhiteListApp whiteListApp, Activity activity) {
            // Items that carry no icon get one looked up from their package on every bind; the
            // result is not stored back on the item.
            if (whiteListApp.getIcon() == null) {
                appIcon.setImageDrawable(FileUtils.getIconFromPackage(whiteListApp.getPackageName(), activity));
            } else {

                appIcon.setImageDrawable(whiteListApp.getIcon());
            }

            appNameText.setText(whiteListApp.getAppName());
            // A fresh listener is set on each bind, so the click refers to the item now shown and
            // not to one a recycled row held before.
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only the package name travels with the event, so the subscriber identifies
                    // the entry by name and not by row position.
                    EventBus.getDefault().post(new PackageHolder(whiteListApp.getPackageName()));
                }
            });
        }
    }

}
