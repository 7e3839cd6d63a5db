/*
 * Single static entry point that starts push through StartupManager, using the application context
 * from MainApp.
 */
package com.brimevex.mall;

import com.brimevex.mall.agreement.StartupManager;
import com.brimevex.mall.app.MainApp;

/**
 * 应用里要等用户同意协议才能启动的组件 (推送). 应用启动时和用户同意协议时各调用一次, 未同意时什么也不做
 */
public class MtApplication {

    public static void initComponents() {
        StartupManager.getInstance().startPush(MainApp.getContext());
    }
}
