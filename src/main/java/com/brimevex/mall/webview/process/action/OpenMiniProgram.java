/*
 * Launches a WeChat mini program through the shared IWXAPI and answers the page with an
 * OpenResult. This instance registers on the event bus before sending the request, and the
 * response arrives later as an OpenResult event, which unregisters and calls back. When WeChat is
 * missing or not installed, userName is empty, or sendReq returns false, the page gets errCode -1
 * at once and nothing stays registered.
 */
package com.brimevex.mall.webview.process.action;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.EventBusHelper;
import com.brimevex.mall.utils.WeChatApiManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/**
 * Opens a WeChat mini program {userName (its gh_ id), path, miniprogramType (0 release, 1 test,
 * 2 preview)}. WeChat's answer (WXLaunchMiniProgram.Resp, posted as {@link OpenResult}) goes to the
 * page; without WeChat the page gets {errCode: -1} at once.
 */
public class OpenMiniProgram extends BaseActionProcess {

    @Override
    public String action() {
        return "openMiniProgram";
    }

    @Override
    protected void onProcess(MTWebView webView, Map<String, Object> data, String callback) {
        IWXAPI api = WeChatApiManager.wxApi;
        String userName = ActionArgs.string(data, "userName");
        if (api == null || !api.isWXAppInstalled() || TextUtils.isEmpty(userName)) {
            callback(new OpenResult(-1, null));
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = ActionArgs.string(data, "path");
        // miniprogramType falls back to the release type when the data has none.
        req.miniprogramType = ActionArgs.integer(data, "miniprogramType", WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE);
        // Registered before sendReq so that a response posted quickly is still received.
        EventBusHelper.register(this);
        if (!api.sendReq(req)) {
            EventBusHelper.unregister(this);
            callback(new OpenResult(-1, null));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void reviceOpenResult(OpenResult result) {
        // Unregistering before answering means one launch gives at most one answer.
        EventBusHelper.unregister(this);
        callback(result);
    }

    @Override
    public void release() {
        // Releasing drops the subscription even when no response has come.
        EventBusHelper.unregister(this);
        super.release();
    }

    /**
     * WeChat's answer to the launch: errCode 0 when the mini program was opened, extMsg what it
     * handed back.
     */
    public static class OpenResult {
        public final int errCode;
        public final String extMsg;

        public OpenResult(int errCode, String extMsg) {
            this.errCode = errCode;
            this.extMsg = extMsg;
        }
    }
}
