/*
 * Describes one app by package name, display name, icon and numeric id. Equality compares only
 * package names, so List.contains or remove finds an entry by its package whatever its id or icon.
 */
package com.elravo.falconcleaner.Object;

import android.graphics.drawable.Drawable;

public class WhiteListApp {
    private String packageName;
    private String appName;
    private Drawable icon;
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public WhiteListApp() {
    }
    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public WhiteListApp(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Any object that is not a WhiteListApp, null included, yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof WhiteListApp) {
            if (this.packageName.equals(((WhiteListApp) obj).getPackageName()))
                return true;
        }
        return false;
    }
}
