package com.tormeren.lajibranch.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceCompatTest {

    @Test
    public void onlyOppoUpToApi22CountsAsOldOppoAndSamsungsMissingClipboardIsIgnored() {
        // Build fields are static, so they are set by reflection to fake the device.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "oppo");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        assertTrue(DeviceCompat.isOppoLowApi());
        // The limit is inclusive: API 22 counts, 23 does not.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertFalse(DeviceCompat.isOppoLowApi());
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "samsung");
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        // The brand matters too: a samsung at API 21 is not counted.
        assertFalse(DeviceCompat.isOppoLowApi());
        // this phone has no Samsung clipboard class: the fix passes over it
        DeviceCompat.fixSamsungClipboard(RuntimeEnvironment.getApplication());
    }

    @Test
    public void linksAreOnlyLoggedAndNeverHandled() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Uri link = Uri.parse("lajibranch://garbage?name=battery");
        // The link is left to the caller, with false both while the activity runs and after it is
        // destroyed.
        assertFalse(LinkOpener.INSTANCE.handleUri(controller.get(), link));
        controller.pause().stop().destroy();
        assertFalse(LinkOpener.INSTANCE.handleUri(controller.get(), link));
    }
}
