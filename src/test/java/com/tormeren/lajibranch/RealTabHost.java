package com.tormeren.lajibranch;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list of its own and puts their indicators into the host
 * itself, not into its TabWidget: these empty shadows (robolectric.properties) let the real TabHost and TabSpec run,
 * so the home screen's tab bar is laid out, drawn and selected as on a device.
 */
public final class RealTabHost {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
