/*
 * Shows groups of duplicate files as an expandable list, where each parent is a DuplicateGroup and
 * each child an AppItem standing for one file. Rows are inflated from the duplicate layouts, and
 * the library calls the create and bind methods. Both holders get the context and, at bind time,
 * the flattened position from the library.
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
import com.elravo.falconcleaner.Object.DuplicateGroup;
import com.elravo.falconcleaner.adapter.holder.DuplicateFileViewHolder;
import com.elravo.falconcleaner.adapter.holder.GroupHolder;

import java.util.List;

public class DuplicateListAdapter extends ExpandableRecyclerAdapter<GroupHolder, DuplicateFileViewHolder> {
    private LayoutInflater inflater;
    Context context;
    public DuplicateListAdapter(Context context, List<? extends ParentListItem> groups) {
        super(groups);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Parent holders here also receive the context, unlike the scan-list category header.
     */
    @Override
    public GroupHolder onCreateParentViewHolder(ViewGroup parent) {
        View groupView = inflater.inflate(R.layout.list_item_duplicate_parent, parent, false);
        return new GroupHolder(groupView, context);
    }

    @Override
    public DuplicateFileViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View appView = inflater.inflate(R.layout.list_item_duplicate_child, viewGroup, false);
        return new DuplicateFileViewHolder(appView, context);
    }

    @Override
    public void onBindParentViewHolder(GroupHolder parentViewHolder, int position, ParentListItem group) {
        parentViewHolder.bind((DuplicateGroup) group, position);
    }

    /**
     * The child holder takes the position, but its click events are built from the item's own
     * stored position and parent position.
     */
    @Override
    public void onBindChildViewHolder(DuplicateFileViewHolder childViewHolder, int position, Object child) {
        AppItem item = (AppItem) child;
        childViewHolder.bind(item, position);
    }
}
