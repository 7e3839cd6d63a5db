/*
 * Shows a banner styled like a system notification on top of an Activity window, filled from an
 * SPPRespondPushStrategyDTO. show attaches the banner to the decor view and slides it in, which
 * also starts a five-second auto-dismiss timer. A tap routes to the link or shows the hint toast,
 * and an upward swipe of 50 pixels closes the banner early. Every close path goes through dismiss,
 * which the dismissed flag lets run only once and which cancels the timer before sliding out and
 * detaching. Impressions and clicks are reported only when the Activity implements ReportPage.
 */
package com.brimevex.mall.smart.push;

import android.app.Activity;
import android.content.Context;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.brimevex.mall.app.databinding.FakeNotificationBinding;
import com.brimevex.mall.app.R;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.smart.params.SPPRespondPushStrategyDTO;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.ReportPage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class SmartPushNotifier extends FrameLayout {
    private FakeNotificationBinding binding;
    /**
     * Y of the last ACTION_DOWN in this view's coordinates, used as the baseline for the swipe
     * distance.
     */
    private int downY;
    /**
     * Set once by dismiss and never cleared in this class; after that, touches go to the default
     * handler, and clicks, swipes and the timer no longer act.
     */
    private boolean dismissed = false;
    private Activity activity;
    private String tdata;
    private String pageName;
    private CompositeDisposable disposables;


    public SmartPushNotifier(@NonNull Context context) {
        super(context);
        disposables = new CompositeDisposable();
        initView(context);
    }

    private void initView(Context context) {
        View rootView = View.inflate(context, R.layout.smart_push_fake_notification, null);
        // binding stays null if the inflated view cannot be bound; then no child is added and
        // setData does nothing.
        binding = DataBindingUtil.bind(rootView);
        if (binding != null) {
            addView(binding.getRoot());
        }
    }

    /**
     * Contexts that are not an Activity are ignored and nothing is attached. The fields are stored
     * and the data bound before the view is added, and the slide-in starts only after it is
     * attached.
     */
    public void show(Context context, SPPRespondPushStrategyDTO data, String pageName, String tdata) {
        if (!(context instanceof Activity)) {
            return;
        }
        LogUtils.log("SMART_PUSH_LOG", "==> show in window[" + context + "," + data + "," + pageName + "," + tdata+ "]");

        activity = (Activity) context;
        this.tdata = tdata;
        this.pageName = pageName;
        setData(data);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slideIn();

        if (activity instanceof ReportPage) {
            ReportDataUtils.reportImpressionByPage((ReportPage) activity, "intelligence_reach.push", this.pageName, tdata, null);
        }
    }

    /**
     * data must be non-null whenever binding exists, since its image URL is read; an empty URL
     * skips image loading.
     */
    public void setData(SPPRespondPushStrategyDTO data) {
        if (binding != null) {
            binding.setStrategy(data);
            if (!TextUtils.isEmpty(data.getImgUrl())) {
                ImageLoader.instance().load(data.getImgUrl(), binding.image, 3, 0);
            }
        }
    }

    private void slideIn() {
        // Starts 300 pixels above the resting position and moves down over 500 ms.
        Animation slideInAnimation = new TranslateAnimation(0, 0, -300, 0);
        slideInAnimation.setDuration(500);
        slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(slideInAnimation);
        // The timer starts with the slide-in, so the five seconds include the 500 ms animation.
        scheduleAutoDismiss();
    }


    private void scheduleAutoDismiss() {
        // The delayed emission is delivered on the main thread, where view changes must happen;
        // the disposable is kept so dismiss can cancel a pending timer after a swipe or tap.
        disposables.add(Observable.just(true)
                .delay(5000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onAutoDismiss, Throwable::printStackTrace));
    }

    private void onAutoDismiss(Boolean item) throws Exception {
        dismiss();
    }


    private void dismiss() {
        if (dismissed) {
            return;
        }
        // Set before anything else, so a second call, e.g. the timer firing during the slide-out,
        // returns at once.
        dismissed = true;

        if (disposables != null) {
            disposables.clear();
        }

        Animation slideOutAnimation = new TranslateAnimation(0, 0, 0, -300);
        slideOutAnimation.setDuration(500);
        slideOutAnimation.setInterpolator(new AccelerateInterpolator());
        slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Detaching waits for the slide-out to finish, so the exit animation stays
                // visible.
                ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
                decorView.removeView(SmartPushNotifier.this);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        startAnimation(slideOutAnimation);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true while open consumes the whole gesture, so MOVE and UP events arrive here.
        // For example, a press at y=80 and a move to y=25 give -55, at or below -50, so the banner
        // closes and the following UP finds dismissed set and skips the click. Any UP without such
        // a swipe counts as a tap.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.downY = (int) event.getY();
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!this.dismissed) {
                    handleClick();

                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (this.dismissed) {
                    break;
                }
                int moveY = (int) event.getY();
                int dis = moveY - this.downY;
                if (dis <= -50) {
                    LogUtils.log("SMART_PUSH_LOG", "==> 滑动关闭触发,[" + moveY + "," + this.downY + "]");

                    dismiss();
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            default:
                break;
        }

        if (this.dismissed) {
            return super.onTouchEvent(event);
        }

        return true;
    }

    /**
     * 点击事件
     * 1.路由
     * 2.关闭弹窗
     */

    private void handleClick() {
        if (this.dismissed) {
            // 已经被关闭了的. 无法处理
            return;
        }

        routeOnClick();
    }

    /**
     * 跳转逻辑:
     * 1.是否跳转页面
     * 2.有无 toast 显示
     * 3.关闭提醒
     * 4.上报
     */
    private void routeOnClick() {
        // A non-empty link wins over the hint, and with neither present the tap only closes the
        // banner. The click report carries tdata in customs and, for links, a goods id derived
        // from the URL; in every case the banner is dismissed afterwards.
        SPPRespondPushStrategyDTO data = binding.getStrategy();
        LogUtils.log("SMART_PUSH_LOG", "==> router on Click data:[" + data + "]");

        String url = data.getLinkUrl();


        HashMap<String, String> customs = new HashMap<>();
        customs.put("tdata", tdata);

        if (!TextUtils.isEmpty(data.getLinkUrl())) {

            final PageRouter.RouteBuilder router = PageRouter.route(data.getLinkUrl())
                    .withTdata(tdata)
                    .from("intelligence_reach.push");

            if (activity instanceof ReportPage) {
                router.withPage((ReportPage) activity);
            }

            router.open();

            if (activity instanceof ReportPage) {
                ReportDataUtils.reportClickDetail("intelligence_reach.push.link", url, pageName, (ReportPage) activity, "intelligence_reach.push", ReportDataUtils.goodsIdFromUri(url), customs);
            }

        } else if (!TextUtils.isEmpty(data.getHint())) {
            ToastUtils.showToast(activity, data.getHint(), 0, false);
            if (activity instanceof ReportPage) {
                ReportDataUtils.reportClickDetail("intelligence_reach.push.toast", data.getHint(), pageName, (ReportPage) activity, "intelligence_reach.push", null, customs);
            }
        }

        // 关闭弹窗
        dismiss();
    }
}
