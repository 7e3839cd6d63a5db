/*
 * Receives push notification clicks, runs the base handler first, then routes the message's custom
 * payload and message id through PushActionRouter on the main thread.
 */
package com.brimevex.mall.receive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.brinotia.innotechpush.bean.BrinotiaMessage;
import com.brinotia.innotechpush.receiver.PushReciver;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.PushActionRouter;

/**
 * 该类，如果继承InnotechPushReceiver 中的方法将全部回调到APP中，用于自定义自己的推送处理方式
 */
public class MTInnoPushReciver extends PushReciver {

    private Handler pushHandler;

    @Override
    public void onNotificationMessageClicked(Context context, BrinotiaMessage brinotiaMessage, String methodName) {
        super.onNotificationMessageClicked(context, brinotiaMessage, methodName);

        // Created on the first click and reused by later ones; bound to the main looper, so
        // routing always runs on the main thread after this callback has returned.
        if (pushHandler == null) {
            pushHandler = new Handler(Looper.getMainLooper());
        }
        pushHandler.post(new Runnable() {
            @Override
            public void run() {
                String pushInfo = brinotiaMessage.getCustom();
                PushActionRouter.route(context,pushInfo, brinotiaMessage.getMessageId());
            }
        });
    }

    /**
     * Builds one debug log line from the message content, title, data and custom payload together
     * with the callback method name.
     */
    private void showMessageInfoforTest(Context context, String methodName, BrinotiaMessage brinotiaMessage) {
        String contentStr = brinotiaMessage.getContent();

        String previewInfo = " ==app==";
        previewInfo += " contentStr:" + contentStr + " titleStr:" + brinotiaMessage.getTitle() + " contentStr:" + contentStr + " data:" + brinotiaMessage.getData();

        LogUtils.debug( "MTInnoPushReciver", "metodName:" + methodName + previewInfo + brinotiaMessage.getCustom());
    }
}
