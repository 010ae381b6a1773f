/*
 * Lists empty folders in a flat RecyclerView, one text row per AppItem showing its package-name
 * field. The adapter keeps the list it was given without copying it, so changes the caller makes
 * to that list show up once the adapter is notified.
 */
package com.elravo.falconcleaner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;

import java.util.ArrayList;

public class EmptyFolderAdapter extends RecyclerView.Adapter<EmptyFolderAdapter.EmptyFolderHolder> {
    /**
     * Held by reference; row count and row contents follow this list.
     */
    ArrayList<AppItem> items;

    public EmptyFolderAdapter (ArrayList<AppItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(EmptyFolderHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public EmptyFolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_empty_folders, parent, false);
        return new EmptyFolderHolder(itemView);
    }

    public static class EmptyFolderHolder extends RecyclerView.ViewHolder {

        private TextView packageText;

        public EmptyFolderHolder(View itemView) {
            super(itemView);
            packageText = (TextView) itemView.findViewById(R.id.txt_empty_folder_package);
        }

        /**
         * Only the package-name field is shown as the row text; no other field of the item is
         * used.
         */
        public void setData(AppItem item) {
            packageText.setText(item.getPackageName());
        }
    }
}
