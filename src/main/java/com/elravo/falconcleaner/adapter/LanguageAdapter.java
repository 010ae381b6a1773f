/*
 * Shows the available languages as a flat list, marking the chosen one with an icon. Each bind
 * reads the chosen flag and the name from the LanguageItem at that position. The adapter holds no
 * selection state of its own, so changing the choice means updating the items and notifying the
 * adapter.
 */
package com.elravo.falconcleaner.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.LanguageItem;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    private List<LanguageItem> items;

    public LanguageAdapter(List<LanguageItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(LanguageHolder holder, int position) {
        holder.setData(items.get(position));
    }

    @Override
    public LanguageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_language_chosen, parent, false);
        return new LanguageHolder(itemView);
    }

    public static class LanguageHolder extends RecyclerView.ViewHolder {

        private ImageView chosenIcon;

        private TextView languageText;

        public LanguageHolder(View itemView) {
            super(itemView);
            chosenIcon = (ImageView) itemView.findViewById(R.id.img_language_chosen);
            languageText = (TextView) itemView.findViewById(R.id.txt_language_name);
        }

        public void setData(LanguageItem languageItem) {
            if (languageItem.getChosen()) {
                chosenIcon.setVisibility(View.VISIBLE);
                chosenIcon.setImageResource(R.drawable.ic_selective);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether
                // a language is chosen or not. Hiding the icon here also clears one that a
                // recycled row may still show.
                chosenIcon.setVisibility(View.INVISIBLE);
            }

            languageText.setText(languageItem.getLanguageName());
        }
    }
}
