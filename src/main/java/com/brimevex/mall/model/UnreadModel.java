/*
 * Fetches the notice unread count. When it succeeds, it posts UpdateUnreadCount so badges can
 * reload, then tells the caller's listener.
 */
package com.brimevex.mall.model;

import android.app.Activity;

import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.im.request.ImRequest;
import com.brinotia.im.bean.UpdateUnreadCount;
import com.report.LinkReportUtils;
import com.report.ReportPage;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The unread counts of the user's notices: updateUnread asks the server again and tells the
 * message badge (UpdateUnreadCount). The type is the notice kind the caller is about to read.
 */
public class UnreadModel {
    private static final UnreadModel sInstance = new UnreadModel();

    public interface UpdateUnreadListener {
        void onSuccess();

        void onFail(int code, String msg);
    }

    public static UnreadModel getInstance() {
        return sInstance;
    }

    public void updateUnread(Activity activity, UpdateUnreadListener listener, int type) {
        // Report params come from the activity only when it implements ReportPage; otherwise null
        // is passed as the page.
        ReportPage page = activity instanceof ReportPage ? (ReportPage) activity : null;
        // The request runs on an io thread and the listener is called on the main thread. A
        // transport error calls onFail with -1 and String.valueOf of the message, which gives the
        // text "null" when there is none.
        ApiServiceFactory.create(ImRequest.class).getNoticesUnreadCount(LinkReportUtils.buildParams(null, page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response == null || !response.success()) {
                        // A null answer reports code -1 and an empty message. A non-success answer
                        // passes the server's code and message on.
                        listener.onFail(response == null ? -1 : response.getCode(), response == null ? "" : response.getMessage());
                        return;
                    }
                    // The event is posted before onSuccess runs.
                    EventBus.getDefault().post(new UpdateUnreadCount());
                    listener.onSuccess();
                }, error -> listener.onFail(-1, String.valueOf(error.getMessage())));
    }
}
