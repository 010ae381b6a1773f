/*
 * Feeds an expandable list whose parent rows are scan groups and whose child rows are app items,
 * where a child may be a promoted entry instead of an app. The base expandable adapter calls the
 * create methods to inflate rows and the bind methods to fill them. Each bind casts the library's
 * generic item to the app's own type, so the group list passed in must hold ScanGroup parents with
 * AppItem children.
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
import com.elravo.falconcleaner.adapter.holder.AdsAppChildViewHolder;
import com.elravo.falconcleaner.adapter.holder.CategoryViewHolder;

import java.util.List;

public class AdsListAdapter extends ExpandableRecyclerAdapter<CategoryViewHolder, AdsAppChildViewHolder> {
    private LayoutInflater inflater;
    Context context;

    /**
     * The inflater is built once from the given context and reused for every row.
     */
    public AdsListAdapter(Context context, List<? extends ParentListItem> groups) {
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
    public AdsAppChildViewHolder onCreateChildViewHolder(ViewGroup viewGroup) {
        View appView = inflater.inflate(R.layout.list_item_app_ads, viewGroup, false);
        return new AdsAppChildViewHolder(appView, context);
    }

    @Override
    public void onBindParentViewHolder( CategoryViewHolder parentViewHolder, int position, ParentListItem group) {
        parentViewHolder.bind((ScanGroup) group);
    }

    @Override
    public void onBindChildViewHolder( AdsAppChildViewHolder childViewHolder, int position, Object child) {
        AppItem item = (AppItem) child;
        childViewHolder.bind(item, position);
    }
}
