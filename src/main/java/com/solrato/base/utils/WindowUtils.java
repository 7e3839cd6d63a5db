/*
 * Turns on hardware acceleration for a window and does nothing for a null one.
 */
package com.solrato.base.utils;

import android.view.Window;
import android.view.WindowManager;

/**
 * 启动页窗口: 开启硬件加速, 后面的 H5 首页与它同一任务栈
 */
public class WindowUtils {

    public static void setupWindow(Window window) {
        if (window != null) {
            // The mask equals the flag, so only that bit is set and the other window flags stay as
            // they are.
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
}
