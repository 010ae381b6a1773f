/*
 * Binds a scan-group header row: a title picked by the group's clean kind, the group's total
 * cleanable size and a select-all checkbox. Titles are read from resources once in the constructor
 * and reused on each bind. A checkbox tap posts a ScanKindCheck event for that kind on the default
 * EventBus rather than changing the group.
 */
package com.elravo.falconcleaner.adapter.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.model.ScanKindCheck;
import com.elravo.falconcleaner.util.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class CategoryViewHolder extends ParentViewHolder {
    private TextView titleView;
    private TextView sizeView;
    public CheckBox checkBox;
    private String cacheTitle, residualTitle, advertTitle, obsoleteTitle, advanceMemoryTitle;

    /**
     * The five titles are loaded here once per holder, so binding needs no resource lookups.
     */
    public CategoryViewHolder(View itemView) {
        super(itemView);
        cacheTitle = itemView.getResources().getString(R.string.scanning_cache);
        residualTitle = itemView.getResources().getString(R.string.scanning_residual);
        advertTitle = itemView.getResources().getString(R.string.scanning_advert);
        obsoleteTitle = itemView.getResources().getString(R.string.scanning_obsolete);
        advanceMemoryTitle = itemView.getResources().getString(R.string.scanning_advance_memory);
        titleView = (TextView) itemView.findViewById(R.id.txtListItemAppParent);
        sizeView = (TextView) itemView.findViewById(R.id.sizeScan);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkBoxScan);
    }

    public void bind(final ScanGroup group) {
        // Kinds 0 to 4 map to the cache, residual, advert, obsolete and advance-memory titles. Any
        // other kind leaves the title as the view last showed it.
        switch (group.getCleanKind()) {
            case 0:
                titleView.setText(cacheTitle);
                break;
            case 1:
                titleView.setText(residualTitle);
                break;
            case 2:
                titleView.setText(advertTitle);
                break;
            case 3:
                titleView.setText(obsoleteTitle);
                break;
            case 4:
                titleView.setText(advanceMemoryTitle);
                break;
            default:
                break;
        }

        sizeView.setText(FileUtils.convertFileSize(group.getCleanKindSize()));

        // The box reflects whether the whole group is marked for cleaning, not whether any single
        // item is.
        checkBox.setChecked(group.isCleanAll());

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.isCleanAll()) {
                    // case all selected : false
                    EventBus.getDefault().post(new ScanKindCheck(group.getCleanKind(), false));
                } else {
                    // case have 1 item not selected : true
                    EventBus.getDefault().post(new ScanKindCheck(group.getCleanKind(), true));
                }
            }
        });
    }
}
