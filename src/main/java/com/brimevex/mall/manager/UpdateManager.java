/*
 * Checks the server for a newer app version and passes the answer on. checkUpdate sends the
 * current version name and parses the answer in the callback. It stores whether a newer version
 * exists and posts one CheckResultEvent on the EventBus on every outcome, success or failure. When
 * the user started the check and a newer version exists, showUpdateDialog runs first.
 * isNewVersionAvailable returns the stored flag, so it reflects the last successful check only.
 */
package com.brimevex.mall.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brimevex.mall.app.R;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.AppVersionUtils;
import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.c.c_2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Asks the server for the newest version of the app. The answer is posted as CheckResultEvent; a
 * newer version is remembered (isNewVersionAvailable) and, on a check the user asked for, offered
 * in a dialog whose update button opens the download page.
 */
public class UpdateManager {

    /**
     * Written from the request callback and read from any thread through isNewVersionAvailable,
     * hence volatile. A failed check leaves the last value in place.
     */
    private volatile boolean mNewVersionAvailable;

    /**
     * success is false for a network error or an unreadable answer, and hasNewVersion is then
     * false as well.
     */
    public static class CheckResultEvent {
        public final boolean success;
        public final boolean hasNewVersion;

        public CheckResultEvent(boolean success, boolean hasNewVersion) {
            this.success = success;
            this.hasNewVersion = hasNewVersion;
        }
    }

    public boolean isNewVersionAvailable() {
        return mNewVersionAvailable;
    }

    public void checkUpdate(final boolean byUser, final Activity activity, ReportPage page) {
        // The version name is used in the query and again in the dialog's upgrade reports.
        // Uri.encode escapes it, so a name containing a space or plus sign still arrives whole.
        final String current = AppVersionUtils.getVersionName();
        b_2.b()
                .a(AppUrlConfig.Api.CHECK_UPDATE + "?platform=54&version_name=" + Uri.encode(current))
                .a(LinkReportUtils.buildHeaders(null, page))
                .a(activity)
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        JSONObject data;
                        try {
                            JSONObject answer = new JSONObject(response);
                            // Only code 0 yields data. Any other code, a missing data object or
                            // text that is not JSON ends as null, and so as a failed check.
                            data = answer.optInt("code", -1) == 0 ? answer.getJSONObject("data") : null;
                        } catch (Exception e) {
                            data = null;
                        }
                        if (data == null) {
                            EventBus.getDefault().post(new CheckResultEvent(false, false));
                            return;
                        }
                        mNewVersionAvailable = data.optBoolean("has_new");
                        // Showing a dialog on a finishing Activity fails with a bad window token,
                        // so the dialog is skipped then. A check the user did not start never
                        // shows it.
                        if (mNewVersionAvailable && byUser && !activity.isFinishing()) {
                            showUpdateDialog(activity, current, data);
                        }
                        EventBus.getDefault().post(new CheckResultEvent(true, mNewVersionAvailable));
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        EventBus.getDefault().post(new CheckResultEvent(false, false));
                    }
                });
    }

    private void showUpdateDialog(final Activity activity, final String current, JSONObject data) {
        final String target = data.optString("version_name");
        final String url = data.optString("url");
        // type only goes into the reports sent by the two buttons; the dialog is built the same
        // way for both values.
        final String type = data.optBoolean("force") ? "force" : "normal";
        final Dialog dialog = DialogUtils.createConfirmDialog(activity, "发现新版本 v" + target,
                data.optString("desc"), "立即更新", "以后再说");
        DialogUtils.setButtonListener(dialog, R.id.Positive, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "1" reports that the user chose to update and "0" below that they put it off.
                // The dialog is dismissed before the download page is opened.
                ReportDataUtils.reportUpgradeNotify("1", current, target, type);
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        DialogUtils.setButtonListener(dialog, R.id.Negative, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDataUtils.reportUpgradeNotify("0", current, target, type);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
