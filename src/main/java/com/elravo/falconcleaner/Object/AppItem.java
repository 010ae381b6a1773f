/*
 * Holds one entry of a cleaning list: a package or file name, a display name, a reclaimable byte
 * size, a selection flag and its positions in a grouped list. The constructors fill different
 * subsets of fields and leave the rest at their defaults. Identity rests on the package name
 * alone, so equals and hashCode agree for collections that remove duplicate entries. The class is
 * Serializable, but the icon is transient, so a copy restored from serialized form has a null icon
 * that must be set again.
 */
package com.elravo.falconcleaner.Object;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppItem implements Serializable {
    private String packageName;
    public String appName;
    private String fileType;
    private long cleanSize;
    /**
     * New items start selected for cleaning with the advice text "Clean" until a setter changes
     * them.
     */
    private boolean clean = true;
    private String advice = "Clean";
    /**
     * transient keeps the Drawable out of the serialized form, so it is null after
     * deserialization.
     */
    private transient Drawable icon;
    /**
     * cleanKind and sortOrder are public fields filled by some constructors; the class has no
     * getters or setters for them.
     */
    public int cleanKind;
    public int sortOrder;
    private long lastModify;
    private int appScanKind;
    /**
     * position and parentPosition record where the item sits in a grouped list; this class only
     * stores them.
     */
    private int position;
    private int parentPosition;

    public int getParentPosition() {
        return parentPosition;
    }

    public void setParentPosition(int parentPosition) {
        this.parentPosition = parentPosition;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getAppScanKind() {
        return appScanKind;
    }

    public void setAppScanKind(int appScanKind) {
        this.appScanKind = appScanKind;
    }

    public long getLastModify() {
        return lastModify;
    }

    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public AppItem() {
    }

    public AppItem(String packageName) {
        this.packageName = packageName;
    }

    public AppItem(String packageName, int cleanKind) {
        this.packageName = packageName;
        this.cleanKind = cleanKind;
    }

    public AppItem(String packageName, int cleanKind, int sortOrder,int appScanKind) {
        this.packageName = packageName;
        this.cleanKind = cleanKind;
        this.sortOrder=sortOrder;
        this.appScanKind = appScanKind;
    }

    public AppItem(String packageName, int cleanKind, long cleanSize) {
        this.packageName = packageName;
        this.cleanKind = cleanKind;
        this.cleanSize = cleanSize;
    }

    public AppItem(String packageName, long cleanSize) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
    }

    public AppItem(String packageName, long cleanSize, String appName ,int appScanKind) {
        this.packageName = packageName;
        this.cleanSize = cleanSize;
        this.appName = appName;
        this.appScanKind = appScanKind;
    }

    public AppItem(String appName, String packageName, long lastModify) {
        this.appName = appName;
        this.packageName = packageName;
        this.lastModify = lastModify;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Two items are equal whenever their package names match, even if size, name or selection
     * differ; any object that is not an AppItem, null included, gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppItem) {
            if (this.packageName.equals(((AppItem) obj).getPackageName()))
                return true;
        }
        return false;
    }

    /**
     * Returns 0 for a null package name and otherwise the string's hash, so equal items get equal
     * hashes and fall into the same hash bucket.
     */
    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public long getCleanSize() {
        return cleanSize;
    }

    public void setCleanSize(long cleanSize) {
        this.cleanSize = cleanSize;
    }

    public boolean isClean() {
        return clean;
    }

    public void setClean(boolean clean) {
        this.clean = clean;
    }

    public String getAdvice() {
        return advice;
    }

    public void setAdvice(String advice) {
        this.advice = advice;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
