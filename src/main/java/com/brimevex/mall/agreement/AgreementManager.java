/*
 * A singleton that runs the user-agreement consent flow, using dialogs it caches in fields.
 * showAgreementDialog shows the agreement text in a WebView. Accepting records consent, starts the
 * app components and runs the caller's agreed action. Declining opens a second dialog, which
 * either runs the disagreed action or reopens the agreement dialog. showRootDialog is a separate
 * dialog whose only button ends the process. Every dialog is shown through showDialogSafely, and
 * dismissAll clears the cache so the next call builds new dialogs.
 */
package com.brimevex.mall.agreement;

import android.app.Activity;
import android.content.Context;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brinotia.im.R;
import com.solrato.base.utils.AgreementUtils;
import com.solrato.base.utils.SpUtils;
import com.solrato.base.view.UrlHandler;
import com.brimevex.mall.MtApplication;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.launch.DeviceAgreementDialog;
import com.brimevex.mall.utils.ActivityStackUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ReportDialog;

import io.reactivex.functions.Action;

/**
 * 协议弹框管理,
 * 调用者需要传入具体实现的逻辑
 */
public class AgreementManager {

    /**
     * Each cached dialog is reused by its show method while it exists and is not on screen. Only
     * dismissAll sets it back to null.
     */
    private ReportDialog agreementDialog;
    private ReportDialog negativeDialog;
    private ReportDialog rootDialog;
    /**
     * This is read from AgreementUtils once, when the singleton is created. After that it changes
     * only through setAgreed, so changes made elsewhere to the stored flag are not seen here.
     */
    private boolean agreed = AgreementUtils.isAgreed();

    //静态内部类实现单例
    private static class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, and JVM class
         * initialization makes that single creation thread-safe.
         */
        private static final AgreementManager instance = new AgreementManager();
    }

    public static AgreementManager getInstance() {
        return InstanceHolder.instance;
    }

    private AgreementManager() {

    }

    public boolean isAgreed() {
        return agreed;
    }

    /**
     * When the value is true, components and StartupManager are started before AgreementUtils is
     * updated. If that startup throws, the in-memory flag is already true but the stored flag is
     * not written. A false value only updates both flags.
     */
    private void setAgreed(boolean agreed) {
        this.agreed = agreed;
        if (agreed) {
            MtApplication.initComponents();
            StartupManager.getInstance().onCreate((Context) MainApp.getContext());
        }
        AgreementUtils.setAgreed(agreed);
    }

    /**
     * 弹出供用户选择的协议弹框
     *
     * @param context
     * @param agreed    用户同意后的逻辑处理
     * @param disagreed 用户不同意后的逻辑处理
     */
    public void showAgreementDialog(final Context context, Action agreed, Action disagreed) {
        // The click handlers measure from this time. For example, built at 1000 ms and clicked at
        // 4500 ms adds 3500 ms. A reused dialog keeps its first listeners, so the count still runs
        // from when it was built.
        final long startTime = System.currentTimeMillis();
        // The reuse path keeps the context and the agreed/disagreed actions from when the dialog
        // was first built, so the actions passed on this call are ignored.
        if (agreementDialog != null && !agreementDialog.isShowing()) {
            showDialogSafely(agreementDialog);
            return;
        }

        agreementDialog = new ReportDialog(context, R.style.MTDialog);
        agreementDialog.setContentView(com.shoppingcat.awsl.R.layout.dialog_agreement);
        agreementDialog.setPageName("dialog.agreement");
        // Back and outside touches cannot close the dialog, so the user has to press one of the
        // two buttons.
        agreementDialog.setCancelable(false);

        WebView mWebView = agreementDialog.findViewById(com.shoppingcat.awsl.R.id.agreement_web_content);
        TextView negativeButton = agreementDialog.findViewById(com.shoppingcat.awsl.R.id.bt_dont_agree);
        TextView positiveButton = agreementDialog.findViewById(com.shoppingcat.awsl.R.id.bt_agree);
        TextView titletv = agreementDialog.findViewById(com.payPt.R.id.dialog_title);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                new UrlHandler(context).handleUrl(url);
                // Returning true stops the WebView from navigating itself, and UrlHandler opens
                // the tapped link instead.
                return true;
            }
        });
        titletv.setText(context.getString(com.shoppingcat.awsl.R.string.agreement_title_text));
        // Text saved under "agreement_content" takes precedence, and the inline HTML is passed as
        // the fallback value.
        String agreementContent = SpUtils.getString("agreement_content", "<html><head><meta charset=\"utf-8\"></head><font color=\"#666666\" size=\"2\">欢迎您使用\"购物猫猫\"软件及相关服务！<br/><br/>\"购物猫猫\"软件服务由示例软件工作室（以下简称\"我们\"）开发并发布。我们依据法律法规收集、使用个人信息。在使用\"购物猫猫\"软件及相关服务前，请您务必仔细阅读并理解我们的《用户协议》及《隐私政策》。您一旦选择\"同意\",即意味着您授权我们收集、保存、使用、共享、披露及保护您的信息。点击查看</font><font color=\"#38A7F0\" size=\"2\"><a href=\"http://help.example/page/user_agreement_com_shoppingcat_awsl\">《用户协议》</a></font><font color=\"#666666\" size=\"2\">和</font><font color=\"#38A7F0\" size=\"2\"><a href=\"http://help.example/page/privacy_policy_com_shoppingcat_awsl\">《隐私政策》</a></font><font color=\"#666666\">。</font></html>");
        mWebView.loadDataWithBaseURL(null, agreementContent, "text/html", "utf-8", null);
        negativeButton.setText(context.getString(com.shoppingcat.awsl.R.string.negative_bt_text));
        positiveButton.setText(context.getString(com.shoppingcat.awsl.R.string.positive_bt_text));
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDataUtils.reportClick("agreement.negative", "1", null, agreementDialog, null, null);
                agreementDialog.dismiss();
                // The negative dialog gets the same actions, so its "again" button can rebuild
                // this flow.
                showNegativeDialog(context, agreed, disagreed);
                DeviceAgreementDialog.addDialogTime(System.currentTimeMillis() - startTime);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportDataUtils.reportClick("agreement.positive", "1", null, agreementDialog, null, null);
                // The dialog is dismissed first. Exceptions from setAgreed or from the caller's
                // action are caught and printed so the click cannot crash, and the elapsed time is
                // still recorded.
                agreementDialog.dismiss();
                try {
                    setAgreed(true);
                    agreed.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DeviceAgreementDialog.addDialogTime(System.currentTimeMillis() - startTime);
            }
        });
        showDialogSafely(agreementDialog);
    }


    /**
     * Follows the same cache-and-reuse rule as the agreement dialog, but runs no caller actions
     * and records no time.
     */
    public void showRootDialog(Context context) {
        if (rootDialog != null && !rootDialog.isShowing()) {
            showDialogSafely(rootDialog);
            return;
        }

        rootDialog = new ReportDialog(context, R.style.MTDialog);
        rootDialog.setContentView(com.shoppingcat.awsl.R.layout.dialog_root_security);
        rootDialog.setPageName("dialog.agreement.root");
        rootDialog.setCancelable(false);

        TextView tvContent = rootDialog.findViewById(com.shoppingcat.awsl.R.id.agreement_content);
        TextView positiveButton = rootDialog.findViewById(com.shoppingcat.awsl.R.id.bt_positive);
        TextView titletv = rootDialog.findViewById(com.payPt.R.id.dialog_title);

        titletv.setText(com.shoppingcat.awsl.R.string.agreement_title_text);
        tvContent.setText(context.getString(com.shoppingcat.awsl.R.string.root_dialog_content));
        positiveButton.setText(context.getString(com.shoppingcat.awsl.R.string.root_dialog_positive_content));
        // This is the dialog's only button, so confirming always ends the app.
        positiveButton.setOnClickListener(v -> {
            rootDialog.dismiss();
            exitApp();
        });

        showDialogSafely(rootDialog);
    }

    private void showNegativeDialog(Context context, Action agreed, Action disagreed) {
        final long startTime = System.currentTimeMillis();
        // Reuse keeps the actions and startTime captured when this dialog was first built.
        if (negativeDialog != null && !negativeDialog.isShowing()) {
            showDialogSafely(negativeDialog);
            return;
        }
        negativeDialog = new ReportDialog(context, R.style.MTDialog);
        negativeDialog.setContentView(com.shoppingcat.awsl.R.layout.dialog_negative_agreement);
        negativeDialog.setPageName("dialog.agreement.stay");
        negativeDialog.setCancelable(false);

        TextView tvcontent = negativeDialog.findViewById(com.shoppingcat.awsl.R.id.agreement_content);
        TextView negativeButton = negativeDialog.findViewById(com.shoppingcat.awsl.R.id.bt_negative);
        TextView positiveButton = negativeDialog.findViewById(com.shoppingcat.awsl.R.id.bt_positive);
        TextView titletv = negativeDialog.findViewById(com.payPt.R.id.dialog_title);

        titletv.setText(com.shoppingcat.awsl.R.string.negative_dialog_title);
        tvcontent.setText(context.getString(com.shoppingcat.awsl.R.string.negatvie_dialog_content));
        negativeButton.setText(context.getString(com.shoppingcat.awsl.R.string.exit_app));
        positiveButton.setText(context.getString(com.shoppingcat.awsl.R.string.scan_again));
        negativeButton.setOnClickListener(v -> {
            ReportDataUtils.reportClick("agreement.exit", "1", null, negativeDialog, null, null);
            negativeDialog.dismiss();
            try {
                // Any exception from the caller's exit logic is only printed.
                disagreed.run();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DeviceAgreementDialog.addDialogTime(System.currentTimeMillis() - startTime);
        });
        positiveButton.setOnClickListener(v -> {
            ReportDataUtils.reportClick("agreement.scan.again", "1", null, negativeDialog, null, null);
            negativeDialog.dismiss();
            // The agreement dialog was dismissed before this one opened, so it exists and is not
            // showing, and this call re-shows the cached instance.
            showAgreementDialog(context, agreed, disagreed);
            DeviceAgreementDialog.addDialogTime(System.currentTimeMillis() - startTime);
        });

        showDialogSafely(negativeDialog);
    }

    /**
     * Activity destroy 了再去弹 会有window leaked 错误
     */
    private void showDialogSafely(ReportDialog dialog) {
        if (dialog == null) {
            return;
        }
        Context context = dialog.getContext();
        // A context that is not an Activity skips this check and is shown directly.
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        dialog.show();
    }

    /**
     * Nulling each field makes the next show call build a new dialog with the new context and
     * actions, instead of reusing an old one.
     */
    public void dismissAll() {
        if (agreementDialog != null) {
            agreementDialog.dismiss();
            agreementDialog = null;
        }

        if (negativeDialog != null) {
            negativeDialog.dismiss();
            negativeDialog = null;
        }

        if (rootDialog != null) {
            rootDialog.dismiss();
            rootDialog = null;
        }
    }

    private void exitApp() {
        // Activities are finished before the process is killed.
        ActivityStackUtils.finishAllActivities();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
