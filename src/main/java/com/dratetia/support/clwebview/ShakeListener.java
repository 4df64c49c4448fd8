/*
 * Turns sensor readings into a one-shot shake report for a web page. Readings at least 100 ms
 * apart are compared with the previous accepted reading, and a fast enough change vibrates the
 * device, fills the callback with code 1, replies through the web view and unregisters the
 * listener. The listener also unregisters itself after more than 260 accepted readings.
 */
package com.dratetia.support.clwebview;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.webkit.WebView;

class ShakeListener implements SensorEventListener {

    private SensorManager sensorManager;

    private JsCallbackResult callback;
    private Vibrator vibrator;
    /**
     * Null when the view passed in is not a CLWebView; a shake then still vibrates and unregisters
     * the listener, but no reply is sent.
     */
    private CLWebView webView;
    private int eventCount = 0;

    private long lastShakeTime;
    private float lastX;
    private float lastY;
    private float lastZ;

    public ShakeListener(WebView view, SensorManager sensorManager, Vibrator vibrator, JsCallbackResult callback){
        this.sensorManager = sensorManager;
        this.callback = callback;
        this.vibrator = vibrator;
        if(view !=null && view instanceof  CLWebView){
            this.webView = (CLWebView) view;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - lastShakeTime;
        // Readings closer than 100 ms are dropped without counting them or updating the stored
        // values. The first reading sees an interval equal to the whole clock value, so its speed
        // is near zero.
        if (intervalTime < 100) {
            return;
        }
        eventCount++;
        lastShakeTime = nowTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // 根据晃动程度，调节该值，数值越低，晃动时越灵敏
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / intervalTime * 10000;
        // Example: a change of (18, 24, 0) over 100 ms gives 30 / 100 * 10000 = 3000, which is
        // enough to trigger.
        if (speed >= 3000) {
            if (vibrator != null){
                vibrator.vibrate(new long[]{0, 200}, -1);
            }
            callback.putData("code", 1);
            callback.setResult(1);
            if(webView != null){
                webView.reply(callback);
            }
            sensorManager.unregisterListener(this);
        }
        // stop listening after a limited number of sampled events
        if(eventCount > 260){
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
