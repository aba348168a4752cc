/*
 * Describes one app that can receive a share as a plain mutable bean. It does no Parcelable or
 * JSON handling and only holds values set by the caller, including a loaded Drawable icon.
 */
package com.garnevex.chop.model;

import android.graphics.drawable.Drawable;

/**
 * An app that can receive a share: package, launcher activity, label, icon and sort level.
 */
public class ShareAppInfo {
    private String packageName;
    private String launcherName;
    private String label;
    private Drawable icon;
    /**
     * Sort key for ordering the apps; nothing in this class sorts by it or limits its range.
     */
    private int level;

    public ShareAppInfo() {
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLauncherName() {
        return launcherName;
    }

    public void setLauncherName(String launcherName) {
        this.launcherName = launcherName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

}
