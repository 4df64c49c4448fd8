package com.tormeren.lajibranch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import com.tormeren.lajibranch.R;
import com.tormeren.lajibranch.ui.category.CategoryFragment;
import com.tormeren.lajibranch.ui.garbadge.GarbageActivity;
import com.tormeren.lajibranch.ui.recognition.RecognitionFragment;
import com.tormeren.lajibranch.ui.settings.SettingsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The launcher (consent once) and the three-tab home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // Started so the screens' requests get answers; no request is checked here.
        StandInServer.start();
    }

    private StartPageActivity launch() {
        // The intent the system launcher sends, so the start page gets the launcher's action and
        // categories.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(StartPageActivity.class, launcher).setup().get();
    }

    /**
     * The start page must already be finishing; the home screen is built from the intent it
     * started, so any extras pass on.
     */
    private static MainActivity home(StartPageActivity start) {
        assertTrue(start.isFinishing());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void consentOnceThenHomeWithThreeTitledTabs() {
        StartPageActivity start = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertFalse(start.isFinishing());
        consent.findViewById(R.id.tv_ok).performClick();
        // Consent is stored as 1 under "user"; the default 0 means not yet agreed.
        assertEquals(1, app.getSharedPreferences("user_arg", Context.MODE_PRIVATE).getInt("user", 0));

        MainActivity home = home(start);
        TabWidget tabs = home.findViewById(android.R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
        }
        assertEquals(List.of("识别", "分类", "设置"), titles);
        Class<?>[] fragments = {RecognitionFragment.class, CategoryFragment.class, SettingsFragment.class};
        FragmentTabHost host = home.findViewById(android.R.id.tabhost);
        for (int i = 0; i < fragments.length; i++) {
            tabs.getChildTabViewAt(i).performClick();
            home.getSupportFragmentManager().executePendingTransactions();
            assertTrue(tabs.getChildTabViewAt(i).isSelected());
            // Tab tags count from 1, tab1 to tab3, while the tab views count from 0.
            assertEquals(fragments[i], home.getSupportFragmentManager().findFragmentByTag("tab" + (i + 1)).getClass());
            assertEquals("tab" + (i + 1), host.getCurrentTabTag());
        }
        // Switching tabs must start no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // the next start: no dialog, straight to the home screen
        int dialogs = ShadowDialog.getShownDialogs().size();
        home(launch());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void linksOpenTheBrowserAndRefusingCloses() {
        StartPageActivity start = launch();
        Dialog consent = ShadowDialog.getLatestDialog();
        int[] links = {R.id.tv_user, R.id.tv_privacy};
        // Paired with the links by index.
        String[] urls = {"https://shortlink.example/AtpFxWTf", "https://shortlink.example/N3TFxWTU"};
        for (int i = 0; i < links.length; i++) {
            consent.findViewById(links[i]).performClick();
            Intent browser = shadowOf(start).getNextStartedActivity();
            assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
            assertEquals(urls[i], browser.getStringExtra("url"));
        }
        assertFalse(start.isFinishing());
        consent.findViewById(R.id.tv_cancel).performClick();
        assertTrue(start.isFinishing());
        // Refusing starts nothing and leaves consent at 0.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(0, app.getSharedPreferences("user_arg", Context.MODE_PRIVATE).getInt("user", 0));
    }

    @Test
    public void startFromAPageOpensIt() {
        // Consent given beforehand, so no dialog stands in the way.
        app.getSharedPreferences("user_arg", Context.MODE_PRIVATE).edit().putInt("user", 1).commit();
        String url = "https://links.example/news";
        Intent start = new Intent(app, StartPageActivity.class).putExtra("_from_", 1).putExtra("_from_url_", url);
        MainActivity home = home(Robolectric.buildActivity(StartPageActivity.class, start).setup().get());
        CommonBrowserActivity browser = Robolectric.buildActivity(CommonBrowserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(url, shadowOf(BrowserTest.webView(browser)).getLastLoadedUrl());
    }

    @Test
    public void aCameraResultOpensItsResultScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent photo = new Intent().putExtra("photoData", "塑料瓶");
        // a camera error (4444), or another request's result, opens nothing; a recognised photo opens its result
        shadowOf(home).callOnActivityResult(1001, 4444, null);
        shadowOf(home).callOnActivityResult(1002, 2222, photo);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Only request 1001 with code 2222 opens a result; the name comes from the photoData
        // extra.
        shadowOf(home).callOnActivityResult(1001, 2222, photo);
        Intent result = shadowOf(home).getNextStartedActivity();
        assertEquals(GarbageActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("塑料瓶", result.getStringExtra("name"));
    }
}
