/*
 * Gets the vibrator system service from the web view's context and answers fail when there is
 * none. Otherwise it vibrates once for the requested time, with VibrationEffect from Android O on
 * and the older vibrate(long) before it.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 摇一摇: shakes (vibrates) the phone for {duration} ms (default 400); answers {"result": 0} on a
 * phone without a vibrator.
 */
public class ShakePhoneActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "shakePhone";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        Vibrator vibrator = (Vibrator) webView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // getSystemService may give null, and hasVibrator is false on a device without the
        // hardware; both give the fail answer.
        if (vibrator == null || !vibrator.hasVibrator()) {
            webView.doCallback(callback, ActionPages.fail("no vibrator"));
            return;
        }
        // A missing duration gives 400 ms, and the integer is widened to the long the vibrate
        // calls take.
        long duration = ActionArgs.integer(data, "duration", 400);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT_AMPLITUDE leaves the strength to the device.
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
        // Answers as soon as the vibration is started, not when it ends.
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
