/*
 * Adapter that hands app-level services to the IM module through the IIMProvider contract: network
 * service creation, IM endpoint URLs, application context, database session, failure reporting,
 * login and token state, price formatting, device session id and the user's avatar. It keeps no
 * fields. Apart from init, which does nothing, each method forwards to an app singleton or
 * utility. openCustomerService also builds a chat thread and routes to the chat page, and
 * buildUserHeaderJson wraps the avatar in a JSON object.
 */
package com.brimevex.mall.provider;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.entity.dbEntity.DaoSession;
import com.brimevex.mall.helper.DeviceHelper;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.im.activity.ChatJumpMiddleWare;
import com.brimevex.mall.model.LoginAndRefreshTokenModel;
import com.brimevex.mall.model.UserInfoModel;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.DatabaseUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.solrato.base.env.AppStateUtils;
import com.provider.IIMProvider;
import com.report.ReportPage;

import org.json.JSONObject;

/**
 * Registered with ARouter under this path so the IM side can obtain the provider by route instead
 * of by a direct class reference.
 */
@Route(path = "/a/b")
public class IMProvider implements IIMProvider {

    @Override
    public void init(Context context) {

    }

    @Override
    public <T> T createService(Class<T> clazz) {
        return ApiServiceFactory.createService(clazz);
    }

    @Override
    public String getImBaseUrl() {
        return AppUrlConfig.Im.BASE_URL;
    }

    @Override
    public String getImSocketUrl() {
        return AppUrlConfig.Im.SOCKET_URL;
    }

    @Override
    public String getImUploadUrl() {
        return AppUrlConfig.Im.UPLOAD_URL;
    }

    @Override
    public Context getAppContext() {
        return MainApp.getContext();
    }

    @Override
    public DaoSession getDaoSession() {
        return DatabaseUtils.getDaoSession();
    }

    @Override
    public void reportEvent(String pageName, String eventName, String msg) {
        // Every event passed here goes through the IM failure report of ReportDataUtils, whatever
        // the event name.
        ReportDataUtils.reportImFail(pageName, eventName, msg);
    }

    @Override
    public boolean isLoggedIn() {
        return LoginAndRefreshTokenModel.getInstance().getIsLogin();
    }

    @Override
    public void openCustomerService(Context context) {
        // The thread is created for the customer service IM id held by the IM model before
        // routing, so the chat page opens on that thread.
        com.brinotia.innotechchat.data.Thread kfThread = BrinotiaIMManager.getInstance().createThread(BrinotiaIMModel.getInstance().getGuanFangIMCSId());
        // Routes to the chat_shop page with the built chat parameters; the calling context is
        // attached as report page only when it implements ReportPage, otherwise null is passed.
        PageRouter.route("chat_shop")
                .withParams(ChatJumpMiddleWare.ChatParamBuilder.getInstance()
                        .withTargetIMId("kefuchannelimid_891293")
                        .withRequestCode(1010)
                        .withThread(kfThread)
                        .withToRole("2")
                        .build())
                .withPage(context instanceof ReportPage ? (ReportPage) context : null)
                .navigate(context);
    }

    @Override
    public String formatPrice(double price) {
        return ResourceUtils.formatPrice(price);
    }

    @Override
    public String getSessionId() {
        return DeviceHelper.getInstance().getSessionId();
    }

    @Override
    public JSONObject buildUserHeaderJson() {
        JSONObject headerJson = new JSONObject();
        // Any exception while reading the avatar or putting it is swallowed, so the caller then
        // gets an empty object without the header key.
        try {
            headerJson.put("header", UserInfoModel.getInstance().getUserProfile().getData().getAvatar());
        } catch (Exception e) {

        }
        return headerJson;
    }

    @Override
    public boolean isTestEnvironment() {
        return AppStateUtils.isDebugMode();
    }

    @Override
    public boolean isTokenExpiring() {
        return LoginAndRefreshTokenModel.getInstance().tokenNeedUpdate();
    }

    @Override
    public void refreshToken() {
        LoginAndRefreshTokenModel.getInstance().updateToken(false);
    }

}
