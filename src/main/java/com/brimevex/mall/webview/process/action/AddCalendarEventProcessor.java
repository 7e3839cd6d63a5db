/*
 * Builds a calendar event from the page's arguments before any permission check. Once both
 * calendar permissions are held, it inserts the event through CalendarHelper and answers with the
 * new event id or a failure.
 */
package com.brimevex.mall.webview.process.action;

import android.Manifest;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.helper.calendar.CalendarEvent;
import com.brimevex.mall.helper.calendar.CalendarHelper;
import com.brimevex.mall.utils.TimeUtils;

import java.util.Map;

/**
 * 添加到日历: writes {title, description, startTime, endTime (seconds, default the start)} into the
 * system calendar, asking for the calendar permission; answers {"result": 1, "eventId"}.
 */
public class AddCalendarEventProcessor implements ActionProcess {

    /**
     * Request code under which the permission answer is routed back to this processor's callback.
     */
    private static final int REQUEST_CALENDAR = 0x6b03;

    @Override
    public String action() {
        return "addCalendarEvent";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        final CalendarEvent event = new CalendarEvent();
        event.title = ActionArgs.string(data, "title");
        event.description = ActionArgs.string(data, "description");
        // Times are in seconds; a missing endTime defaults to start, so {startTime: 1000} gives an
        // event that starts and ends at the same instant.
        int start = ActionArgs.integer(data, "startTime", 0);
        event.startMillis = TimeUtils.secondsToMillis(start);
        event.endMillis = TimeUtils.secondsToMillis(ActionArgs.integer(data, "endTime", start));
        ActionPages.withPermissions(webView, REQUEST_CALENDAR, callback, () -> {
            long eventId = CalendarHelper.addEvent(webView.getContext(), event);
            // Only a positive id is treated as success; zero or a negative id answers fail.
            if (eventId > 0) {
                Map<String, Object> result = ActionArgs.result(1);
                result.put("eventId", eventId);
                webView.doCallback(callback, result);
            } else {
                webView.doCallback(callback, ActionPages.fail("calendar not written"));
            }
        }, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }
}
