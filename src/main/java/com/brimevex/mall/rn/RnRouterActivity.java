/*
 * Generic host activity reached through the /rn/router route: it reads the component name from the
 * rn_component_name extra and loads that React Native component. It finishes itself when the
 * intent, its extras or the name are missing, or when loading throws. The status bar helper is set
 * up before loading and released in onDestroy.
 */
package com.brimevex.mall.rn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.gyf.barlibrary.ImmersionBar;
import com.solrato.rn.BaseRnActivity;
import com.brimevex.mall.utils.LogUtils;

import javax.annotation.Nullable;

@Route(path = "/rn/router")
public class RnRouterActivity extends BaseRnActivity {

    private ImmersionBar statusBarHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("ReactNative", "==> onCreate ");
        initStatusBar();
        routeToComponent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when onCreate stopped before initStatusBar assigned the helper.
        if (statusBarHelper != null) {
            statusBarHelper.c();
        }
    }

    private void routeToComponent(Intent intent) {
        if (intent == null) {
            LogUtils.error("ReactNative", "Rn Router find component intent is NULL");
            finishActivity();
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtils.error("ReactNative", "Rn Router find component bundle is NULL");
            finishActivity();
            return;
        }

        String componentName = bundle.getString("rn_component_name");
        if (TextUtils.isEmpty(componentName)) {
            LogUtils.error("ReactNative", "Rn Router find component name is NULL");
            finishActivity();
            return;
        }
        //准备router的业务组件
        LogUtils.debug("ReactNative", "==> rn delay start:" + componentName);
        // A failure in loadApp is printed and closes the activity, so it does not stay open
        // without a component.
        try {
            loadApp(componentName);
        } catch (Exception e) {
            e.printStackTrace();
            finishActivity();
        }
    }

    private void initStatusBar() {
        statusBarHelper = ImmersionBar.a(this);
        statusBarHelper.d(false)
                .c(true)
                .a(true)
                .b();
    }

    private void finishActivity() {
        finish();
    }

    @Override
    @Nullable
    protected String getMainComponentName() {
        // No fixed component; the one to show comes from the intent in routeToComponent.
        return null;
    }
}
