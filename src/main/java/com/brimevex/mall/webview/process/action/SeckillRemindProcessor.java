/*
 * Reads the reminder fields from the page's data into a RemindEntity. It hands the entity, with
 * the web view's real context and report page, to the RemindAlarmScheduler singleton, which sets
 * or cancels by type. The answer comes later: the anonymous RemindResultListener holds the
 * callback name and writes the outcome back to the same web view once the scheduler reports it.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.alarm.RemindAlarmScheduler;
import com.brimevex.mall.business.goods.entity.remind.RemindEntity;
import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 秒杀提醒: sets (type 0) or cancels (type 1) the reminder of seckill material {key} starting at
 * {ts} (seconds) for goods {title, link}; answers {"result": 1, "type", "status"} or {"result": 0}.
 */
public class SeckillRemindProcessor implements ActionProcess {

    @Override
    public String action() {
        return "seckillRemind";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        RemindEntity entity = new RemindEntity();
        entity.key = ActionArgs.string(data, "key");
        // The third argument is the fallback, so a page that leaves out ts gives 0 here.
        entity.ts = ActionArgs.integer(data, "ts", 0);
        entity.link = ActionArgs.string(data, "link");
        entity.title = ActionArgs.string(data, "title");
        entity.type = ActionArgs.integer(data, "type", 0);
        RemindAlarmScheduler.RemindResultListener listener = new RemindAlarmScheduler.RemindResultListener() {
            @Override
            public void onSuccessed(int type, int status) {
                // The scheduler's own type and status are echoed to the page next to result 1.
                Map<String, Object> result = ActionArgs.result(1);
                result.put("type", type);
                result.put("status", status);
                webView.doCallback(callback, result);
            }

            @Override
            public void onFailed(int type) {
                // The type the scheduler passes is dropped; the page only sees the fail answer.
                webView.doCallback(callback, ActionPages.fail("remind failed"));
            }
        };
        // Only type 0 sets a reminder; any other value, 1 or for example 5, goes to cancelRemind.
        if (entity.type == 0) {
            RemindAlarmScheduler.getInstance().setRemind(webView.getRealContext(), webView.getPage(), entity, listener);
        } else {
            RemindAlarmScheduler.getInstance().cancelRemind(webView.getRealContext(), webView.getPage(), entity, listener);
        }
    }
}
