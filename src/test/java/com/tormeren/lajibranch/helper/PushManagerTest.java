package com.tormeren.lajibranch.helper;

import static com.tormeren.lajibranch.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dratetia.support.courier.AppCourierClient;
import com.dratetia.support.courier.Courier;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tormeren.lajibranch.prefs.AppPrefs;
import com.tormeren.lajibranch.ui.StartPageActivity;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Push: the start registers and reports the token (and city) at most every two hours; a notification click. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    /**
     * Kept to read the push users and the requests the server recorded.
     */
    private static StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void servers() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void theStartReportsTheTokenAndCityAtMostEveryTwoHours() throws Exception {
        // the token the app registered with, as the modules ask it through Courier
        String token = Courier.getInstance().getService(AppCourierClient.class).getDeviceToken();
        assertNotNull(token);
        // The start reports the token without being asked; wait until the server has a record for
        // it.
        Map<String, String> user = await(() -> server.pushUsers().get(token));
        assertEquals("4", user.get("platform"));
        assertEquals("-1", user.get("uid"));
        assertFalse(user.containsKey("tag"));
        assertFalse(user.containsKey("citycode")); // no location known yet

        // the next start within two hours reports nothing; one after two hours reports the token and the located city
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pre_location_city_code", "310100").commit();
        // Within two hours of the start's report, this init sends nothing.
        PushManager.INSTANCE.init(app);
        // Sets the last report to two hours and one second ago, just past the limit, so the next
        // init reports again.
        AppPrefs.INSTANCE.setDeviceTokenUpdateTime(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2) - 1000);
        PushManager.INSTANCE.init(app);
        assertEquals("310100", await(() -> server.pushUsers().get(token).get("citycode")));
        // The report carries the location type along with the city code.
        assertEquals("GAODE", server.pushUsers().get(token).get("type"));
        // the registration broadcast and the start within two hours sent no report of their own
        assertEquals(Long.valueOf(2), await(() -> {
            long updates = server.requests().stream().filter(x -> x.url.encodedPath().equals("/user/update")
                    && token.equals(x.param("device_token"))).count();
            // await returns at the second update; exactly two are expected, from the start and
            // from the init after two hours.
            return updates >= 2 ? updates : null;
        }));
    }

    @Test
    public void aClickOpensItsPageThroughTheLauncherElseTheApp() {
        String url = "https://links.example/news";
        // T 0 with a link L opens StartPageActivity carrying the link and a from value of 1.
        click("{\"T\":0,\"L\":\"" + url + "\"}");
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(StartPageActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(1, start.getIntExtra(IntentHelper.EXTRA_FROM, 0));
        assertEquals(url, start.getStringExtra(IntentHelper.EXTRA_FROM_URL));

        // Another T, no L or unparseable content: the app still opens, but with no URL extra.
        for (String other : new String[]{"{\"T\":1,\"L\":\"" + url + "\"}", "{\"T\":0}", "not json"}) {
            click(other);
            Intent launch = shadowOf(app).getNextStartedActivity();
            assertEquals(other, StartPageActivity.class.getName(), launch.getComponent().getClassName());
            assertFalse(other, launch.hasExtra(IntentHelper.EXTRA_FROM_URL));
        }
    }

    /** A click on a notification, as the push SDK reports it to the app's receiver. */
    private void click(String customContent) {
        // setPackage keeps the broadcast to this app's receiver; the extras are what the push SDK
        // sends on a click.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_CLICK)
                .putExtra(XGPushBaseReceiver.EXTRA_ACTION_TYPE, 0L)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent));
        // Runs the receiver's main-thread work, so the started activity is recorded before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
