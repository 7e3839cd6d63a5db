/*
 * Starts the load of the shared configuration through CommonModel and stores the parsed "data"
 * object as the CommonEntity of the model when the request succeeds. A failed load is only logged,
 * so the model keeps whatever entity it had before.
 */
package com.brimevex.mall.business.main.helper;

import android.app.Activity;

import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.listener.HttpResponseListener;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.JsonUtils;
import com.brimevex.mall.utils.LogUtils;
import com.google.gson.JsonParser;
import com.report.ReportPage;

/**
 * 启动时拉取通用配置, 存入 CommonModel, 页面打开前即可用
 */
public class CommonHelper {

    public void loadCommonData(Activity activity) {
        // The activity is passed for reporting only if it implements ReportPage; otherwise null is
        // passed.
        CommonModel.getInstance().loadData(activity instanceof ReportPage ? (ReportPage) activity : null,
                new HttpResponseListener() {
                    @Override
                    public void onSuccess(int statusCode, String json) {
                        // Takes the "data" member of the response JSON and turns it back into a
                        // string, so that JsonUtils parses only that object into CommonEntity.
                        String data = JsonParser.parseString(json).getAsJsonObject().get("data").toString();
                        CommonModel.getInstance().setCommonEntity(JsonUtils.fromJson(data, CommonEntity.class));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.debug("load common data failed: " + t);
                    }
                });
    }
}
