/*
 * Parent row of an expandable recycler list that groups duplicate-file AppItem children with a
 * group label, a count text, a byte total, an icon and a check state. The library reads the
 * children through getChildItemList and the starting expansion through isInitiallyExpanded. The
 * other fields are plain values that callers set and read.
 */
package com.elravo.falconcleaner.Object;

import java.util.ArrayList;
import java.util.List;

public class DuplicateGroup implements com.bignerdranch.expandablerecyclerview.Model.ParentListItem{
    private String positionGroup;
    private String numFileDelete;
    private long filesSize;
    private android.graphics.drawable.Drawable icon;
    /**
     * expand is stored on its own; isInitiallyExpanded returns true whatever this holds.
     */
    private boolean expand = true ;
    private int cleanState;
    private ArrayList<AppItem> appScans;
    private int position;
    /**
     * setCleanState stores any int without checking it against these three constants, which are
     * static but not final.
     */
    public static int STATE_UNCHECKED = 0;
    public static int STATE_PARTIAL = 1;
    public static int STATE_CHECKED = 2;

    @Override
    public List<?> getChildItemList() {
        return appScans;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return true;
    }

    public ArrayList<AppItem> getAppScans() {
        return appScans;
    }

    public void setAppScans(ArrayList<AppItem> appScans) {
        this.appScans = appScans;
    }

    public int getCleanState() {
        return cleanState;
    }

    public void setCleanState(int cleanState) {
        this.cleanState = cleanState;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public android.graphics.drawable.Drawable getIcon() {
        return icon;
    }

    public void setIcon(android.graphics.drawable.Drawable icon) {
        this.icon = icon;
    }

    public long getFilesSize() {
        return filesSize;
    }

    public void setFilesSize(long filesSize) {
        this.filesSize = filesSize;
    }

    public String getNumFileDelete() {
        return numFileDelete;
    }

    public void setNumFileDelete(String numFileDelete) {
        this.numFileDelete = numFileDelete;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getPositionGroup() {
        return positionGroup;
    }

    public void setPositionGroup(String positionGroup) {
        this.positionGroup = positionGroup;
    }
}
