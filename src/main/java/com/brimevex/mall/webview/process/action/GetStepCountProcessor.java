/*
 * Reads the hardware step counter once for "getStepCount". It finds the sensor, wraps a one-shot
 * listener registration in a Runnable, and runs it directly, or on Android 10 and later through
 * ActionPages.withPermissions with ACTIVITY_RECOGNITION. The first sensor event unregisters the
 * listener and answers its value.
 */
package com.brimevex.mall.webview.process.action;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 获取步数: answers {"result": steps since the phone started} from the step counter, asking for the
 * activity permission where needed; {"result": 0, "msg"} on a phone without one.
 */
public class GetStepCountProcessor implements ActionProcess {

    /**
     * Request code handed to withPermissions for the activity permission request.
     */
    private static final int REQUEST_STEPS = 0x6b07;

    @Override
    public String action() {
        return "getStepCount";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        final SensorManager manager = (SensorManager) webView.getContext().getSystemService(Context.SENSOR_SERVICE);
        final Sensor counter = manager == null ? null : manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        // A null sensor manager or a missing TYPE_STEP_COUNTER sensor ends here with a failure
        // answer, and no listener is registered.
        if (counter == null) {
            webView.doCallback(callback, ActionPages.fail("no step counter"));
            return;
        }
        Runnable read = () -> manager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unregistering first keeps later events from answering the same callback again;
                // the float value is cast to int, so 1234.0 becomes 1234.
                manager.unregisterListener(this);
                webView.doCallback(callback, ActionArgs.result((int) event.values[0]));
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {
            }
        }, counter, SensorManager.SENSOR_DELAY_NORMAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActionPages.withPermissions(webView, REQUEST_STEPS, callback, read, Manifest.permission.ACTIVITY_RECOGNITION);
        } else {
            read.run();
        }
    }
}
