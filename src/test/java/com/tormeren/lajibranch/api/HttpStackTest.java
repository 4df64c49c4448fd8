package com.tormeren.lajibranch.api;

import static com.tormeren.lajibranch.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dratetia.support.api.ApiClient;
import com.dratetia.support.config.ConfigManager;
import com.tecxy.libapie.BranonexProtocol;
import com.tormeren.lajibranch.model.GarbageModel;
import com.tormeren.lajibranch.model.HomeServiceWeatherModel;
import com.tormeren.lajibranch.model.JsonBaseResult;
import com.tormeren.lajibranch.model.JsonGlobalResult;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import standin.StandInServer;
import standin.StandInServer.Exchange;

/** The app's HTTP stack as CustomApplication starts it, against the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    /**
     * Kept for the whole class, because the test reads back what the server recorded: requests,
     * config values and issued cookies.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start();
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void callsAreSignedCachedAndCarryTheCookie() throws Exception {
        // config refreshes are throttled to one per 20 s a process: start the app as if 21 s after any earlier start
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        Application app = RuntimeEnvironment.getApplication();
        String group = "garbageclassificationandroid";
        String key = "qcq_show_voice_tech_provider";
        // The first getValue waits for the app's own config refresh. The value must equal what the
        // server holds for this group and key.
        assertEquals(server.config(group, key), await(() -> ConfigManager.getInstance().getValue(group, key)));
        // another group's first refresh asks for all its values, not for changes since the first group's time
        ConfigManager.getInstance().refresh(app, "common");
        Exchange common = await(() -> server.requests().stream()
                .filter(x -> "common".equals(x.param("key"))).findFirst().orElse(null));
        assertNull(common.param("update_time"));

        // system parameters, and the auth cookie the passport handed out sent back to an own domain
        Response<JsonGlobalResult<GarbageModel>> types = call(ApiClient.create(GarbageApi.class).getGarbageTypes());
        assertEquals("上海市", types.body().getData().getCityList().get("021").getCity());
        // (answered from the cache where an earlier app fetched them; the refresh follows)
        Exchange typesRequest = await(() -> server.lastRequest("/garbage/type_enum"));
        String cookie = typesRequest.headers.get("Cookie");
        // 14 is the length of "dratetia_auth=". The rest of the header must be a value the server
        // issued.
        assertTrue(cookie, cookie.startsWith("dratetia_auth=") && server.issuedCookie(cookie.substring(14)));
        assertEquals("Android", typesRequest.param("os"));
        assertNotNull(typesRequest.param("cUDID"));
        // Own-domain calls carry the common params but no sign. Signing is checked on the weather
        // API below.
        assertNull(typesRequest.param("sign"));

        // sign method 2: appid=1, signed over "/violation2" + path + query; no cookie to a third-party domain
        WeatherApi weather = ApiClient.create(WeatherApi.class);
        Response<JsonGlobalResult<HomeServiceWeatherModel>> first = call(weather.getCityWeather("021", "021"));
        assertEquals("上海市", first.body().getData().getCity());
        // A non-null network response shows the first answer came from the network, not from the
        // cache.
        assertNotNull(first.raw().networkResponse());
        Exchange weatherRequest = server.lastRequest("/City/getCityWeather");
        String query = weatherRequest.url.encodedQuery();
        assertEquals("1", weatherRequest.param("appid"));
        // The sign covers the query only up to the last "&sign=", so sign has to stay the final
        // parameter.
        assertEquals(BranonexProtocol.generateQueryViolationsSign(app,
                        "/violation2/City/getCityWeather?" + query.substring(0, query.lastIndexOf("&sign="))),
                weatherRequest.param("sign"));
        assertNull(weatherRequest.headers.get("Cookie"));

        // CACHE_THEN_NETWORK: the second call is answered from the cache; the network only refreshes it
        long weatherCalls = weatherCalls();
        Response<JsonGlobalResult<HomeServiceWeatherModel>> second = call(weather.getCityWeather("021", "021"));
        assertNull(second.raw().networkResponse());
        assertEquals(first.body(), second.body());
        await(() -> weatherCalls() > weatherCalls);

        // a form POST on a suffixed host goes to the host the synced (encrypted) host map names
        Response<JsonBaseResult> push = call(ApiClient.create(PushApi.class).updateLocation("token-1", "GAODE", "021"));
        assertEquals(Integer.valueOf(0), push.body().getCode());
        assertEquals("push.service.example", server.lastRequest("/user/location").url.host());
        assertEquals("021", server.pushUsers().get("token-1").get("citycode"));
    }

    /**
     * Counts every recorded request to the weather path since the server started, not just this
     * test's.
     */
    private static long weatherCalls() {
        return server.requests().stream().filter(x -> x.url.encodedPath().equals("/City/getCityWeather")).count();
    }

    /** Runs the call as the app does (enqueue, answered on the main thread) and returns its only answer. */
    private static <T> Response<T> call(Call<T> call) throws Exception {
        // A concurrent list, because the callback runs on the main thread while await reads the
        // list.
        List<Response<T>> answers = new CopyOnWriteArrayList<>();
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> c, Response<T> response) {
                // A second answer for one call fails the test instead of being dropped.
                if (!answers.isEmpty()) throw new AssertionError("answered twice");
                answers.add(response);
            }

            @Override
            public void onFailure(Call<T> c, Throwable t) {
                // A transport or conversion failure fails the test with its cause.
                throw new AssertionError(t);
            }
        });
        // await keeps polling while this returns null, so null means no answer yet.
        return await(() -> answers.isEmpty() ? null : answers.get(0));
    }
}
