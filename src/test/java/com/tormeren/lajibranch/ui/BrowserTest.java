package com.tormeren.lajibranch.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratetia.libraries.clui.toolbar.ClToolbar;
import com.dratetia.support.permission.SimpleApplyMultiPermissionActivity;
import com.tormeren.lajibranch.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    private static final String URL = "https://links.example/privacy-policy";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        StandInServer.start();
    }

    /**
     * Launches as the app does, then builds the activity from the intent that launch started.
     */
    private CommonBrowserActivity open(String title) {
        CommonBrowserActivity.Companion.launch(app, URL, title);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(CommonBrowserActivity.class, intent).setup().get();
    }

    public static WebView webView(CommonBrowserActivity activity) {
        return activity.findViewById(R.id.browser_web_view);
    }

    public static WebChromeClient chrome(CommonBrowserActivity activity) {
        return shadowOf(webView(activity)).getWebChromeClient();
    }

    /** What the toolbar shows as text. */
    public static List<String> toolbarTexts(CommonBrowserActivity activity) {
        // Only visible TextView children count, so hidden title views are skipped.
        ViewGroup bar = activity.getToolbar();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) child).getText().toString());
            }
        }
        return texts;
    }

    /** The page calls the bridge as {@code prompt("__CL__JSBridge__name|params")}. */
    private static void bridge(CommonBrowserActivity activity, String call) {
        // The prompt's result receiver does nothing; only the bridge's effects on the activity are
        // checked.
        chrome(activity).onJsPrompt(webView(activity), URL, "__CL__JSBridge__" + call, "", new JsPromptResult(r -> { }));
    }

    @Test
    public void aGivenTitleStaysOverThePageTitle() {
        CommonBrowserActivity activity = open("用户协议");
        // A page title arriving later must not replace the title passed to launch.
        chrome(activity).onReceivedTitle(webView(activity), "页面标题");
        assertEquals(List.of("用户协议"), toolbarTexts(activity));
    }

    @Test
    public void moreMenuRefreshesOpensInTheSystemBrowserAndShares() {
        CommonBrowserActivity activity = open(null);
        ClToolbar toolbar = activity.getToolbar();
        // Refresh reloads the web view exactly once.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.sub_menu_refresh, 0));
        assertEquals(1, shadowOf(webView(activity)).getReloadInvocations());

        // the page goes to the system's browser, when there is one
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.sub_menu_open_with_browser, 0));
        // No app resolves the VIEW intent yet, so the item is handled but starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.sub_menu_open_with_browser, 0));
        // filterEquals compares action, data, type, class and categories, but not extras.
        assertTrue(view.filterEquals(shadowOf(activity).getNextStartedActivity()));

        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.sub_menu_share, 0));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, and its text is the page
        // URL.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(URL, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pageBridgeCallsReachTheBrowser() {
        CommonBrowserActivity activity = open(null);
        bridge(activity, "setTitle|{\"title\":\"网页设置的标题\"}");
        assertEquals(List.of("网页设置的标题"), toolbarTexts(activity));

        // menuItem lists the items to show; the others are hidden.
        bridge(activity, "init|{\"menuShow\":1,\"menuItem\":[\"menu:refresh\"]}");
        assertTrue(activity.getToolbar().getMenu().findItem(R.id.sub_menu_refresh).isVisible());
        assertFalse(activity.getToolbar().getMenu().findItem(R.id.sub_menu_open_with_browser).isVisible());

        // no location stored: the page hears a failure
        bridge(activity, "getLocationInfo|{\"callbackId\":\"onLocation\"}");
        assertEquals("onLocation({result:-1});", shadowOf(webView(activity)).getLastEvaluatedJavascript());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pre_location_lat", "31.2").putString("pre_location_city", "上海市")
                .putString("pre_location_district", "\"徐汇\"区").commit();
        bridge(activity, "getLocationInfo|{\"callbackId\":\"onLocation\"}");
        String reply = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("onLocation({result:1,data:{") && reply.contains("gcjLat:\"31.2\"")
                && reply.contains("city:\"上海市\"") && reply.contains("district:\"\\\"徐汇\\\"区\""));

        bridge(activity, "pay|{\"callbackId\":\"onPay\"}");
        // pay answers the page with result -1 as well.
        assertEquals("onPay({result:-1});", shadowOf(webView(activity)).getLastEvaluatedJavascript());
    }

    /** A page asking for the camera. */
    static class CameraRequest extends PermissionRequest {
        String[] granted;
        boolean denied;

        @Override
        public Uri getOrigin() {
            return Uri.parse(URL);
        }

        @Override
        public String[] getResources() {
            return new String[]{RESOURCE_VIDEO_CAPTURE};
        }

        @Override
        public void grant(String[] resources) {
            granted = resources;
        }

        @Override
        public void deny() {
            denied = true;
        }
    }

    /**
     * A null answer means the permission is already held: no dialog is asked and no result is
     * delivered.
     */
    private CameraRequest askCamera(CommonBrowserActivity activity, Integer answer) {
        CameraRequest request = new CameraRequest();
        chrome(activity).onPermissionRequest(request);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SimpleApplyMultiPermissionActivity asker =
                Robolectric.buildActivity(SimpleApplyMultiPermissionActivity.class, intent).setup().get();
        if (answer != null) {
            assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                    shadowOf(asker).getLastRequestedPermission().requestedPermissions);
            // Delivers the user's answer as the permission result. The asker must finish whatever
            // the answer.
            asker.onRequestPermissionsResult(1002, new String[]{Manifest.permission.CAMERA}, new int[]{answer});
        }
        assertTrue(asker.isFinishing());
        return request;
    }

    @Test
    public void pagePermissionsFollowTheUsersAnswer() {
        CommonBrowserActivity activity = open(null);
        CameraRequest refused = askCamera(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(refused.denied);
        // A refused request is denied and never also granted.
        assertNull(refused.granted);

        CameraRequest allowed = askCamera(activity, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, allowed.granted);

        // held already: granted with no dialog
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, askCamera(activity, null).granted);
    }
}
