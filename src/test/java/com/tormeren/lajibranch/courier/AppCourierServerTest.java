package com.tormeren.lajibranch.courier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dratetia.module.feedback.FeedbackActivity;
import com.dratetia.module.feedback.FeedbackConfig;
import com.dratetia.module.feedback.R;
import com.dratetia.module.feedback.courier.FeedbackCourierServer;
import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.tormeren.lajibranch.app.CustomApplication;
import com.tormeren.lajibranch.ui.CommonBrowserActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The app's answers to the feedback module, through Courier. */
@RunWith(RobolectricTestRunner.class)
public class AppCourierServerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        // Only started here; these tests never read the returned server.
        StandInServer.start();
    }

    @Test
    public void theFeedbackModuleLearnsTheEnvProductAndCity() {
        // at start: production, and the product this app's package maps to (it has no build flavor)
        assertEquals(0, FeedbackConfig.env);
        assertEquals(11, FeedbackConfig.product);
        // 2: test
        try {
            // The env mode is process-wide state. The finally block puts production back, so later
            // tests start with env 0.
            CustomApplication.Companion.setEnvMode(2);
            // The new env reaches FeedbackConfig only when the module's onApplication runs again
            // under its name.
            new FeedbackCourierServer().onApplication("clfeedback");
            assertEquals(2, FeedbackConfig.env);
        } finally {
            CustomApplication.Companion.setEnvMode(0);
        }
        // commit writes synchronously, so the city is stored before the client reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pre_location_city", "杭州市")
                .putString("pre_location_city_code", "330100").commit();
        // The client reads city and code from the app's default preferences on each call.
        AppCourierClient client = Courier.getInstance().getService(AppCourierClient.class);
        assertEquals("杭州市", client.getCity());
        assertEquals("330100", client.getCityCode());
    }

    @Test
    public void theFeedbackFaqOpensInTheAppsBrowser() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.fb_qa_tv).performClick();
        Intent browser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(CommonBrowserActivity.class.getName(), browser.getComponent().getClassName());
        // The FAQ link and title are the ones the app gives the feedback module, opened in its own
        // browser.
        assertEquals("https://links.example/feedback-faq", browser.getStringExtra("url"));
        assertEquals("常见问题", browser.getStringExtra("title"));
    }
}
