/*
 * Adds no methods. Extending ShadowViewGroup keeps the ordinary view-group shadow for TabHost, and
 * the empty nested class does the same for TabSpec; both apply only while the properties file
 * lists them.
 */
package com.garnevex.chop;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and adds no tab views, which
 * MainTabManager colours: these empty shadows (named in robolectric.properties) take its place, so
 * TabHost and its tab specs run as on a device.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
