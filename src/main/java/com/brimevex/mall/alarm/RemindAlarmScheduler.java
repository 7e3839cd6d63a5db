/*
 * Sets and cancels a start-time reminder for an entity by writing a calendar event and/or an exact
 * local alarm that fires 180 seconds before the entity's ts (seconds), then confirms the change
 * with a server call. Local state lives in SpUtils under three kinds of key: a list of
 * RemindEntity stored under String.valueOf(ts), the list of every scheduled ts under
 * "alarm_ids_key", and the calendar event id stored under entity.key. Local writes always happen
 * before the server request, and a failed or empty server answer on a set undoes the local
 * reminder through handleRemindResult. restoreAlarms drops expired ts entries and re-registers
 * alarms from the stored ts list.
 */
package com.brimevex.mall.alarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.SpUtils;
import com.brimevex.mall.alarm.api.RemindApi;
import com.brimevex.mall.app.R;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.goods.entity.remind.RemindArgsEntity;
import com.brimevex.mall.business.goods.entity.remind.RemindEntity;
import com.brimevex.mall.business.goods.entity.remind.RemindRespone;
import com.brimevex.mall.helper.calendar.CalendarEvent;
import com.brimevex.mall.helper.calendar.CalendarHelper;
import com.brimevex.mall.http.ApiServiceFactory;
import com.brimevex.mall.http.ResponseCallback;
import com.brimevex.mall.permission.PermissionRequester;
import com.brimevex.mall.scheme.SchemeUriHelper;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.LoadingUtils;
import com.brimevex.mall.utils.PermissionUtils;
import com.brimevex.mall.utils.TimeUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.ReportPage;

import io.reactivex.functions.Action;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

/**
 * 提醒core类
 */
public class RemindAlarmScheduler {

    /**
     * Receives the outcome of setRemind or cancelRemind; every notification passes through
     * notifySuccess or notifyFailure, so a null listener is simply skipped.
     */
    public interface RemindResultListener {

        /**
         * status is the value the server returned, or 0 when a cancel ends without server data;
         * type is always passed as TYPE_SET by the code here.
         */
        void onSuccessed(int type, int status);

        /**
         * Every failure path here passes the literal 1 or TYPE_CANCEL, which has the same value.
         */
        void onFailed(int type);
    }

    /**
     * Broadcast action for the reminder alarm; removeRemind must build an Intent with the same
     * action and request code, or AlarmManager.cancel will not match the scheduled PendingIntent.
     */
    public final String ALARM_ACTION = "com.brimevex.mall.alarm.TIMER_ACTION";
    /**
     * 180 seconds, so 180000 ms: both the alarm and the calendar event start this long before
     * entity.ts.
     */
    public final long advanceMillis = TimeUtils.secondsToMillis(180);
    /**
     * Compared with RemindEntity.type in requestRemindFromServer and handleRemindResult to choose
     * server status 1 (remind) or 0 (cancel).
     */
    private final int TYPE_SET = 0;//设置提醒
    private final int TYPE_CANCEL = 1;//取消提醒
    /**
     * Used as the page tag when building the report PageInfo for the link placed in the calendar
     * event description.
     */
    public final String FLOAT_WINDOW_TAG = "remind_float_window";

    //提醒列表
    private Type remindListType = new TypeToken<ArrayList<RemindEntity>>() {
    }.getType();
    //alarm列表
    private Type alarmIdListType = new TypeToken<ArrayList<Integer>>() {
    }.getType();

    /**
     * Holder class: the JVM initializes it, and so creates INSTANCE, only once, on the first
     * getInstance call.
     */
    private static class SchedulerHolder {
        private static final RemindAlarmScheduler INSTANCE = new RemindAlarmScheduler();
    }

    public static RemindAlarmScheduler getInstance() {
        return SchedulerHolder.INSTANCE;
    }

    /**
     * Tries the calendar, the local alarm, or both, depending on which of calendar permission and
     * overlay permission are available; if at least one local write succeeds, the server is asked
     * to record the reminder.
     */
    public void setRemind(final Context context, final ReportPage page, final RemindEntity entity, final RemindResultListener listener) {
        if (context == null || entity == null) {
            notifyFailure(listener, 1);
            ToastUtils.show("提醒设置失败,请重新设置");
            return;
        }

        // Rejects a start that is already inside the 3-minute window. Example: ts=1000 gives
        // 1000000 - 180000 = 820000 ms, so any current time of 820000 ms or later fails, because
        // the alarm time would already have passed.
        if (TimeUtils.secondsToMillis(entity.ts) - advanceMillis <= TimeUtils.currentTimeMillis()) {
            notifyFailure(listener, 1);
            ToastUtils.show("提醒设置失败,请重新设置");
            return;
        }

        // Both read and write calendar permission are needed, because addCalendarEvent inserts an
        // event and removeCalendarEvent deletes one.
        boolean isGotCalendarPermission = PermissionUtils.isGranted(context, Manifest.permission.READ_CALENDAR)
                && PermissionUtils.isGranted(context, Manifest.permission.WRITE_CALENDAR);

        // Below API 23 overlay drawing needs no runtime grant, so it counts as available; from 23
        // on, Settings.canDrawOverlays decides.
        boolean isShowingFloatWindow = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Settings.canDrawOverlays(context));

        // With both permissions granted, the result counts as success when either the calendar
        // write or the alarm succeeds; both are attempted whatever the first one returns.
        if (isShowingFloatWindow && isGotCalendarPermission) {

            boolean isCalendarEventSuccess = addCalendarEvent(context, entity); //写入日历
            boolean isRemindSaveSuccess = saveRemind(entity); //写入alarmManager
            if (isCalendarEventSuccess || isRemindSaveSuccess) {
                requestRemindFromServer(context, page, entity, listener);
            } else {
                ToastUtils.show("提醒设置失败,请重新设置");
                notifyFailure(listener, 1);
            }
            return;
        }

        if (!isGotCalendarPermission && !isShowingFloatWindow) {
            // With neither permission, the calendar runtime permission is requested; on grant, the
            // calendar event is added and the server is called from the permission callback.
            requestCalendarPermission(context, page, entity, listener);
        } else if (isGotCalendarPermission) {
            // Only the calendar event is written when overlay drawing is not allowed.
            if (addCalendarEvent(context, entity)) {
                requestRemindFromServer(context, page, entity, listener);
            } else {
                ToastUtils.show("提醒设置失败,请重新设置");
                notifyFailure(listener, 1);
            }
        } else if (isShowingFloatWindow) {
            // Only the local alarm is stored when calendar permission is missing but overlay
            // drawing is allowed.
            if (saveRemind(entity)) {
                requestRemindFromServer(context, page, entity, listener);
            } else {
                ToastUtils.show("提醒设置失败,请重新设置");
                notifyFailure(listener, 1);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            final Dialog dialog = DialogUtils.createDialog(context, "前往好物小铺app打开权限即可在开抢前3分钟收到秒杀提醒", "立即前往", "取消");
            DialogUtils.setButtonClickListener(dialog, R.id.Negative, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notifyFailure(listener, 1);
                    dialog.dismiss();
                }
            });
            DialogUtils.setButtonClickListener(dialog, R.id.Positive, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 100);
                    } catch (Exception e) {

                    }
                    dialog.dismiss();
                }
            });
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (saveRemind(entity)) {
                requestRemindFromServer(context, page, entity, listener);
            } else {
                ToastUtils.show("提醒设置失败,请重新设置");
                notifyFailure(listener, 1);
            }
        }
    }


    /**
     * Appends the entity to the list for its ts, records ts once in "alarm_ids_key" and schedules
     * the alarm. Entities sharing a ts share one list and one alarm. It returns false only for a
     * null entity, a zero ts or an empty key.
     */
    private boolean saveRemind(RemindEntity entity) {
        if (entity == null || entity.ts == 0 || TextUtils.isEmpty(entity.key)) {
            return false;
        }

        final int ts = entity.ts;

        // Alarm time in epoch ms: ts*1000 - 180000.
        long ex = TimeUtils.secondsToMillis(ts) - advanceMillis;

        //存储提醒
        List<RemindEntity> list = SpUtils.getObject(String.valueOf(ts), remindListType);
        // A missing or empty stored list starts a new one, so the first reminder for a ts creates
        // the key.
        if (CollectionUtils.isEmpty(list)) {
            list = new ArrayList<>();
        }
        list.add(entity);
        SpUtils.putObject(String.valueOf(ts), list);

        //存储timers
        List<Integer> alarmIds = SpUtils.getObject("alarm_ids_key", alarmIdListType);
        if (CollectionUtils.isEmpty(alarmIds)) {
            alarmIds = new ArrayList<>();
        }
        // Keeps ts unique in the id list; restoreAlarms and clearExpiredAlarms iterate over this
        // list.
        if (!alarmIds.contains(ts)) {
            alarmIds.add(ts);
            SpUtils.putObject("alarm_ids_key", alarmIds);
        }

        //添加提醒
        scheduleAlarm(ts, ex);
        // Reports success without any feedback from AlarmManager or SpUtils.
        return true;
    }

    /**
     * Registers one broadcast alarm per ts. The request code is ts, so scheduling the same ts
     * again replaces the earlier PendingIntent's alarm instead of adding a second one.
     */
    private void scheduleAlarm(int ts, long ex) {
        //注册定时广播
        Intent intent = new Intent();
        // Carries ts, which is also the SpUtils key of the reminder list, to the broadcast
        // receiver.
        intent.putExtra("alarm_id", ts);
        intent.setAction(ALARM_ACTION);
        // Flags of 0 with the same action and request code yield a matching PendingIntent, which
        // lets removeRemind look it up for cancel.
        PendingIntent pendIntent = PendingIntent.getBroadcast(MainApp.getContext(), ts, intent, 0);
        AlarmManager am = (AlarmManager) MainApp.getContext().getSystemService(Context.ALARM_SERVICE);
        // From API 23, setExactAndAllowWhileIdle lets the alarm fire while the device is in Doze;
        // older versions use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, ex, pendIntent);
        } else {
            am.setExact(AlarmManager.RTC_WAKEUP, ex, pendIntent);
        }
    }


    /**
     * Removes both the calendar event and the local reminder, then tells the server. The server
     * status comes from entity.type, so the caller must set type to a non-zero value for a cancel.
     */
    public void cancelRemind(Context context, ReportPage page, RemindEntity entity, RemindResultListener listener) {

        if (context == null || entity == null) {
            ToastUtils.show("取消提醒设置失败,请重新设置");
            notifyFailure(listener, TYPE_CANCEL);
            return;
        }

        // Uses < where setRemind uses <=, so a cancel exactly at the alarm time is still allowed.
        if (TimeUtils.secondsToMillis(entity.ts) - advanceMillis < TimeUtils.currentTimeMillis()) {
            notifyFailure(listener, TYPE_CANCEL);
            ToastUtils.show("取消提醒设置失败,请重新设置");
            return;
        }

        // Both removals run regardless of the first result; removeRemind returns true for any
        // entity with a non-zero ts and a non-empty key, so that case always reaches the server.
        boolean isCalendarEventCancelSuccess = removeCalendarEvent(context, entity);
        boolean isRemindCancelSuccess = removeRemind(entity);
        if (isCalendarEventCancelSuccess || isRemindCancelSuccess) {
            requestRemindFromServer(context, page, entity, listener);
        } else {
            notifyFailure(listener, TYPE_CANCEL);
            ToastUtils.show("取消提醒设置失败,请重新设置");
        }
    }

    /**
     * Deletes the entries with this entity's key (and any null entries) from the ts list. The
     * shared alarm is cancelled only once no entity is left for that ts.
     */
    private boolean removeRemind(RemindEntity entity) {
        if (entity == null || entity.ts == 0 || TextUtils.isEmpty(entity.key)) {
            return false;
        }
        final int ts = entity.ts;
        List<RemindEntity> list = SpUtils.getObject(String.valueOf(ts), remindListType);
        if (!CollectionUtils.isEmpty(list)) {
            for (Iterator<RemindEntity> it = list.iterator(); it != null && it.hasNext(); ) {

                RemindEntity value = it.next();
                // Matching is by key only. Duplicate entries with the same key are all removed in
                // one pass.
                if (value == null || (value != null && TextUtils.equals(value.key, entity.key))) {
                    it.remove();
                }
            }
            SpUtils.putObject(String.valueOf(ts), list);
        }

        // A list that was already missing counts as empty, so the alarm is cancelled and the key
        // cleared even when nothing was stored.
        if (list == null || list.size() == 0) {
            Intent intent = new Intent();
            intent.setAction(ALARM_ACTION);
            // The extra "alarm_id" is left out on purpose: PendingIntent matching ignores extras,
            // and action plus request code ts are enough to find the scheduled alarm.
            PendingIntent pendIntent = PendingIntent.getBroadcast(MainApp.getContext(), ts, intent, 0);
            AlarmManager am = (AlarmManager) MainApp.getContext().getSystemService(Context.ALARM_SERVICE);
            // The "alarm_ids_key" entry for ts is not touched here; clearExpiredAlarms removes it
            // once ts has passed.
            SpUtils.remove(String.valueOf(ts));
            am.cancel(pendIntent);
        }
        return true;
    }


    /**
     * 获取日历权限
     */
    private void requestCalendarPermission(final Context context, final ReportPage page, final RemindEntity entity, final RemindResultListener listener) {
        // A null listener also stops the request here, unlike in setRemind.
        if (context == null || entity == null || listener == null) {
            ToastUtils.show("提醒设置失败,请重新设置");
            return;
        }
        boolean granted = PermissionUtils.isGranted(context, Manifest.permission.READ_CALENDAR);
        boolean isGrantedWrite = PermissionUtils.isGranted(context, Manifest.permission.WRITE_CALENDAR);
        // Re-checks permission, so permission granted since setRemind checked leads straight to
        // adding the event.
        if (granted && isGrantedWrite) {
            if (addCalendarEvent(context, entity)) {
                requestRemindFromServer(context, page, entity, listener);
            }
            return;
        }

        // PermissionRequester shows its message first; the Action then starts the runtime request
        // for both calendar permissions. Only the granted callback continues the flow.
        PermissionRequester.requestPermissionsWithMessage(context, new Action() {
            @Override
            public void run() throws Exception {
                PermissionUtils.getInstance().with(context).runtime()
                        .message("前往好物小铺app打开权限即可在开抢前3分钟收到秒杀提醒")
                        .showTip(true)
                        .permissions(new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR})
                        .onGranted(new PermissionUtils.PermissionGrantListener() {
                            @Override
                            public void onResult(List<String> granted) {
                                // Runs after the grant; the server is called only if the event was
                                // inserted.
                                if (addCalendarEvent(context, entity)) {
                                    requestRemindFromServer(context, page, entity, listener);
                                }
                            }
                        }).onDenied(new PermissionUtils.PermissionGrantListener() {
                    @Override
                    public void onResult(List<String> granted) {

                    }
                }).onAlwaysDenied(new PermissionUtils.PermissionGrantListener() {
                    @Override
                    public void onResult(List<String> granted) {

                    }
                }).rationale(new PermissionUtils.PermissionRationaleProvider() {
                    @Override
                    public String reasonForPermission() {
                        return "";
                    }
                }).start();
            }
        }, Collections.emptyMap(), Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    /**
     * 在日历上添加提醒
     */
    private boolean addCalendarEvent(Context context, RemindEntity entity) {

        // Returns false for a null context or entity before any link or calendar work.
        if (context == null || entity == null) {
            return false;
        }
        String link = entity.link;

        PageInfo pageInfo = LinkReportUtils.createPageInfo(FLOAT_WINDOW_TAG);
        pageInfo.keyParam = "seckill";
        // If normalizeLink throws, href stays empty; if appendRefParams throws, href keeps the
        // normalized link without ref params. Either way the event is still created.
        String href = "";
        try {
            href = SchemeUriHelper.normalizeLink(link);
            href = SchemeUriHelper.appendRefParams(Uri.parse(href), pageInfo, null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The event starts at the alarm time and lasts 300 s. Example: ts=1000 gives 820000 to
        // 1120000 ms.
        final long timeAdvanced = TimeUtils.secondsToMillis(entity.ts) - advanceMillis;

        CalendarEvent eventCalendar = new CalendarEvent();
        eventCalendar.startMillis = timeAdvanced;
        eventCalendar.endMillis = timeAdvanced + TimeUtils.secondsToMillis(300);
        eventCalendar.title = "好物小铺秒杀3分钟后开抢 " + entity.title;
        eventCalendar.description = "点击下方链接提前查看您预约的商品，防止过期售罄: " + href;

        long eventId = CalendarHelper.addEvent(context, eventCalendar);
        // The positive event id is stored under entity.key so removeCalendarEvent can delete this
        // exact event later; a new add for the same key overwrites the stored id.
        if (eventId > 0) {
            //用来记录提醒的是哪个秒杀素材，从而删除日历
            SpUtils.putLong(entity.key, eventId);
            return true;
        }

        return false;
    }

    /**
     * 从日历中取消提醒
     */
    private boolean removeCalendarEvent(Context context, RemindEntity entity) {

        if (context == null || entity == null) {
            return false;
        }

        // -1 means no event was recorded for this key.
        long selectedEventId = SpUtils.getLong(entity.key, -1L);

        // With no stored id, count stays 0, which the check below treats as success, so a cancel
        // without a calendar event still succeeds.
        int count = 0;
        if (selectedEventId != -1) {
            count = CalendarHelper.deleteEvent(context, selectedEventId);
        }

        // Only a deleteEvent result of -2 counts as failure and keeps the stored id; any other
        // count clears the key.
        if (count != -2) {
            SpUtils.remove(entity.key);
            return true;
        }
        return false;
    }


    /**
     * 清理过期定时器后，重新注册尚未到期的定时器
     */
    public void restoreAlarms() {

        // Expired ids are pruned first, so the loop below sees only ids that have not passed.
        clearExpiredAlarms();//清理过期定时器

        // Re-registering from storage brings back alarms after the system drops them, for example
        // on reboot.
        List<Integer> alarmIds = SpUtils.getObject("alarm_ids_key", alarmIdListType);

        if (!CollectionUtils.isEmpty(alarmIds)) {
            for (int i = 0; i < alarmIds.size(); i++) {
                int ts = alarmIds.get(i);
                long ex = TimeUtils.secondsToMillis(ts) - advanceMillis;
                // Only future alarm times are scheduled; scheduleAlarm replaces any alarm still
                // registered for the same ts.
                if (TimeUtils.currentTimeMillis() < ex) {
                    scheduleAlarm(ts, ex);
                }
            }
        }
    }

    /**
     * Removes every ts whose alarm time has passed, together with its stored reminder list, and
     * writes the shortened id list back.
     */
    public void clearExpiredAlarms() {
        List<Integer> list = SpUtils.getObject("alarm_ids_key", alarmIdListType);
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        for (Iterator<Integer> it = list.iterator(); it.hasNext(); ) {
            Integer ts = it.next();
            long ex = TimeUtils.secondsToMillis(ts) - advanceMillis;//提前3分钟
            // Strict >: an id whose alarm time equals the current ms is kept here, yet
            // restoreAlarms also skips it, since it needs now < ex.
            if (TimeUtils.currentTimeMillis() > ex) {
                SpUtils.remove(String.valueOf(ts));
                it.remove();
            }
        }
        // Written back even when nothing expired.
        SpUtils.putObject("alarm_ids_key", list);
    }


    /**
     * Sends key, ts and a status derived from remind.type to the server. A loading indicator is
     * shown until the callback, and context must be an Activity for the cast.
     */
    private void requestRemindFromServer(Context context, ReportPage page, final RemindEntity remind, final RemindResultListener listener) {

        RemindArgsEntity params = new RemindArgsEntity();
        params.key = remind.key;

        // TYPE_SET sends status 1; every other type sends 0.
        if (remind.type == TYPE_SET) {
            params.status = 1;//1是提醒
        } else {
            params.status = 0;//0是取消提醒
        }

        params.ts = remind.ts;
        final Call<RemindRespone> call = ApiServiceFactory.create(RemindApi.class)
                .updateRemind(LinkReportUtils.buildReportParams(null, page), params);

        // Dismissed in both onSuccess and onFailure, so every path through the callback clears it.
        LoadingUtils.show((Activity) context, "");
        call.enqueue(new ResponseCallback<RemindRespone>() {
            @Override
            public void onSuccess(RemindRespone response) {

                LoadingUtils.dismiss();
                // A null body or null data is handled like a network failure: a set is rolled
                // back, a cancel is still reported as done.
                if (response == null || response.data == null) {
                    if (response != null) {
                        ToastUtils.show(response.getMessage());
                    }
                    handleRemindResult(listener, remind);
                    return;
                }

                // The toast follows the status the server returned, not the requested type; both
                // branches report success with that status.
                if (response.data.status == 1) {
                    ToastUtils.show("开抢前3分钟会提醒你哦");
                    notifySuccess(listener, TYPE_SET, response.data.status);
                } else {
                    ToastUtils.show("已取消开抢前提醒");
                    notifySuccess(listener, TYPE_SET, response.data.status);
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                // Shows the error text, then applies the same rollback as an empty response.
                LoadingUtils.dismiss();
                ToastUtils.show(errorMsg);
                handleRemindResult(listener, remind);
            }
        });
    }

    /**
     * Runs when the server call fails or returns no data. For a set, the local reminder is
     * removed again and failure reported. For a cancel, whose local reminder is already removed,
     * success with status 0 is reported.
     */
    private void handleRemindResult(RemindResultListener listener, RemindEntity remind) {
        if (remind.type == TYPE_SET) {
            ToastUtils.show("设置提醒失败");
            removeRemind(remind);
            notifyFailure(listener, 1);
        } else {
            ToastUtils.show("已取消开抢前提醒");
            notifySuccess(listener, TYPE_SET, 0);
        }
    }

    /**
     * Null-safe wrapper, so callers may pass a null listener.
     */
    private void notifySuccess(RemindResultListener listener, int type, int status) {
        if (listener != null) {
            listener.onSuccessed(type, status);
        }
    }

    /**
     * Null-safe wrapper used by every failure path; the type argument is forwarded unchanged.
     */
    private void notifyFailure(RemindResultListener listener, int type) {
        if (listener != null) {
            listener.onFailed(type);
        }
    }
}
