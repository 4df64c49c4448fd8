package com.dratetia.support.clwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeListenerTest {
    @Test
    public void aShakeVibratesRepliesToThePageAndStopsListening() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        CLWebView page = new CLWebView(app);
        // Replies go to the page through the "onShake" callback.
        ShakeListener shake = new ShakeListener(page, sensors, vibrator, JsCallbackResult.create("onShake", 0));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        sensors.registerListener(shake, accelerometer, SensorManager.SENSOR_DELAY_GAME);

        // the phone at rest, then 100 ms later a sharp move
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[3]).build());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
        // A real sleep, not Robolectric's clock, puts the 100 ms between the two readings.
        Thread.sleep(100);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[]{400, 0, 0}).build());
        assertEquals("onShake({result:1,data:{code:1}});", shadowOf(page).getLastEvaluatedJavascript());
        assertTrue(shadowOf(vibrator).isVibrating());
        // One shake is enough: the listener unregisters itself, so later readings reach nothing.
        assertFalse(shadowOf(sensors).hasListener(shake));
    }
}
