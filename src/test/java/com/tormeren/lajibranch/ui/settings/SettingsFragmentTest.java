package com.tormeren.lajibranch.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.city.CityUpdateEvent;
import com.tormeren.lajibranch.model.CityModel;
import com.tormeren.lajibranch.ui.BrowserTest;
import com.tormeren.lajibranch.ui.CommonBrowserActivity;
import com.tormeren.lajibranch.ui.recognition.CitySelectActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Runs the settings tab in a bare FragmentActivity and checks what each row shows or starts.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private FragmentActivity host;

    @BeforeClass
    public static void servers() throws Exception {
        StandInServer.start();
    }

    @Before
    public void showTheTab() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment at once, so its views exist when a test looks them up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SettingsFragment()).commitNow();
    }

    /**
     * Clicks the row and returns the activity that click started, or null when it started none.
     */
    private Intent click(int row) {
        host.findViewById(row).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void cityShowsFollowsTheChosenOneAndItsRowOpensTheCityList() {
        TextView city = host.findViewById(R.id.tv_address);
        assertEquals("上海市", city.getText().toString());
        // The text is checked again with no looper idle, so the fragment has to update the view on
        // the posting thread.
        EventBus.getDefault().post(new CityUpdateEvent(new CityModel("北京市", "010")));
        assertEquals("北京市", city.getText().toString());
        assertEquals(CitySelectActivity.class.getName(), click(R.id.rl_one).getComponent().getClassName());
    }

    @Test
    public void policyRowsOpenTheBrowserOnTheirPage() {
        int[] rows = {R.id.privacy_protocol, R.id.privacy_user};
        String[] urls = {"https://links.example/privacy-policy", "https://links.example/user-agreement"};
        for (int i = 0; i < rows.length; i++) {
            // The browser is built from the very intent the row started, so the url it loads is
            // the one that row sent.
            CommonBrowserActivity browser = Robolectric.buildActivity(CommonBrowserActivity.class, click(rows[i])).setup().get();
            assertEquals(urls[i], shadowOf(BrowserTest.webView(browser)).getLastLoadedUrl());
            // A title reported by the page becomes the toolbar's only text.
            BrowserTest.chrome(browser).onReceivedTitle(BrowserTest.webView(browser), "第" + i + "页");
            assertEquals(List.of("第" + i + "页"), BrowserTest.toolbarTexts(browser));
        }
    }

    @Test
    public void shareRowsOpenAChooserAndRatingThanks() {
        for (int row : new int[]{R.id.share_wechat, R.id.share_wechat_pp}) {
            Intent chooser = click(row);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("垃圾分类快去下载吧", share.getStringExtra(Intent.EXTRA_TEXT));
        }
        // The rating row is checked by its toast alone.
        host.findViewById(R.id.evaluate_us).performClick();
        assertEquals("感谢您的支持", ShadowToast.getTextOfLatestToast());
    }
}
