/*
 * Builds a WeChat mini program message from a ShareEntity and sends it to a chat session through
 * the shared IWXAPI. It falls back to ShareViewHelper's link dialog, without copying the link, in
 * four cases: the API is missing, WeChat is not installed, the entity has no mini program name, or
 * sending is refused.
 */
package com.brimevex.mall.business.share.helper;

import android.app.Activity;
import android.text.TextUtils;

import com.brimevex.mall.business.share.entity.ShareDialogParams;
import com.brimevex.mall.entity.ShareEntity;
import com.brimevex.mall.utils.WeChatApiManager;
import com.report.ReportPage;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Shares straight to WeChat without a channel dialog: a link with a mini program (its user name in
 * miniprogram_param) is sent as a mini program card to a friend. Without WeChat the link dialog
 * is shown instead.
 */
public class ShareManager {
    /**
     * A single instance created eagerly; the class holds no state of its own.
     */
    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void singleAutoShare(Activity activity, ReportPage page, ShareDialogParams params) {
        if (params == null || params.shareEntity == null) {
            return;
        }
        ShareEntity entity = params.shareEntity;
        IWXAPI api = WeChatApiManager.wxApi;
        // Any one of these conditions routes the share to the link dialog instead of WeChat.
        if (api == null || !api.isWXAppInstalled() || TextUtils.isEmpty(entity.miniprogram_param)) {
            ShareViewHelper.showLinkDialog(activity, page, entity, false);
            return;
        }
        WXMiniProgramObject program = new WXMiniProgramObject();
        program.webpageUrl = entity.getLink();
        program.userName = entity.miniprogram_param;
        // Always targets the release build of the mini program.
        program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
        WXMediaMessage message = new WXMediaMessage(program);
        message.title = entity.getTitle();
        message.description = entity.getDesc();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // WXSceneSession sends the card to a single chat rather than to moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // When sendReq returns false, the request was not handed to WeChat, so the dialog is shown
        // as the fallback.
        if (!api.sendReq(req)) {
            ShareViewHelper.showLinkDialog(activity, page, entity, false);
        }
    }
}
