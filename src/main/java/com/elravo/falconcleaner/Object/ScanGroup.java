/*
 * Parent row of an expandable recycler list for one kind of cleanable item, holding its AppItem
 * children, their byte total and a clean-all flag. Because the class is Serializable, a group
 * serializes together with its children, and their icons are dropped because the AppItem icon is
 * transient.
 */
package com.elravo.falconcleaner.Object;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ScanGroup implements ParentListItem, Serializable {
    private long cleanKindSize;
    private boolean cleanAll;
    private ArrayList<AppItem> appScans;
    private int cleanKind;

    /**
     * The no-argument constructor leaves appScans null and cleanKind 0; cleanKind has no setter,
     * so only the four-argument constructor can set it.
     */
    public ScanGroup() {
    }

    public ScanGroup(long cleanKindSize, boolean cleanAll, ArrayList<AppItem> appScans, int cleanKind) {
        this.cleanKindSize = cleanKindSize;
        this.cleanAll = cleanAll;
        this.appScans = appScans;
        this.cleanKind = cleanKind;
    }

    public ArrayList<AppItem> getAppScans() {
        return appScans;
    }

    public void setAppScans(ArrayList<AppItem> appScans) {
        this.appScans = appScans;
    }

    @Override
    public List<?> getChildItemList() {
        return appScans;
    }

    public int getCleanKind() {
        return cleanKind;
    }

    public long getCleanKindSize() {
        return cleanKindSize;
    }

    public void setCleanKindSize(long cleanKindSize) {
        this.cleanKindSize = cleanKindSize;
    }

    public boolean isCleanAll() {
        return cleanAll;
    }

    public void setCleanAll(boolean cleanAll) {
        this.cleanAll = cleanAll;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }
}
