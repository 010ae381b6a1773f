/*
 * Drives the same expandable scan list as the ads variant, with scan-group parents and app-item
 * children, but its child rows are plain app rows. The library calls the create methods when it
 * needs a new row and the bind methods to fill a row. The casts in the bind methods mean parents
 * must be ScanGroup and children AppItem, or binding throws a ClassCastException.
 */
package com.elravo.falconcleaner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bignerdranch.expandablerecyclerview.Adapter.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.elravo.boosterforpubg.R;
import com.elravo.falconcleaner.Object.AppItem;
import com.elravo.falconcleaner.Object.ScanGroup;
import com.elravo.falconcleaner.adapter.holder.AppChildViewHolder;
import com.elravo.falconcleaner.adapter.holder.CategoryViewHolder;

import java.util.List;

public class AppListAdapter extends ExpandableRecyclerAdapter<CategoryViewHolder, AppChildViewHolder> {
    private LayoutInflater inflater;
    Context context;

    public AppListAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public CategoryViewHolder onCreateParentViewHolder(ViewGroup viewGroup) {
        View categoryView = inflater.inflate(R.layout.list_item_app_parent, viewGroup, false);
        return new CategoryViewHolder(categoryView);
    }

    @Override
    public AppChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View appView = inflater.inflate(R.layout.list_item_app_child, viewGroup, false);
        return new AppChildViewHolder(appView, context);
    }

    @Override
    public void onBindParentViewHolder(CategoryViewHolder parentViewHolder, int position, ParentListItem group) {
        parentViewHolder.bind((ScanGroup) group);
    }

    /**
     * Unlike the ads variant, no position is handed down; the child holder reads its own adapter
     * position when a click happens.
     */
    @Override
    public void onBindChildViewHolder(AppChildViewHolder childViewHolder, int position, Object child) {
        AppItem item = (AppItem) child;
        childViewHolder.bind(item);
    }
}
