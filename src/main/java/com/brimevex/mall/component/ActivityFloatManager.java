/*
 * Shows a promotional floating view over an activity or next to an anchor view. requestFloat and
 * requestFloatWithParams fetch a BillBoardFloat on an IO thread. On the main thread the result is
 * stored and its background and countdown images are downloaded into the float cache subdirectory.
 * Only after those downloads finish, or when there are none, does updateView inflate, place and
 * fill the view. The report page must be set before the request, and the anchor view or activity
 * before the response arrives, since those are read then. A countdown or one-shot timer hides the
 * view at the deadline, and release stops that timer and blocks any later updateView.
 */
package com.brimevex.mall.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrato.base.utils.CollectionUtils;
import com.solrato.cache.CacheDirUtils;
import com.brimevex.mall.floating.FloatManager;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.model.bean.BillBoardFloat;
import com.brimevex.mall.model.helper.DownloadHelper;
import com.brimevex.mall.model.net.BusinessApi;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.TextFormatUtils;
import com.brimevex.mall.utils.TimeUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;
import com.tujin.base.common.FloatViewAttacher;
import com.tujin.base.common.HashUtils;
import com.tujin.base.net.BaseObserver;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Implements two FloatManager interfaces with the same simple name: one is imported and the other
 * is written fully qualified.
 */
public class ActivityFloatManager implements FloatManager, com.brimevex.mall.app.FloatManager {

    /**
     * Cache subdirectory name passed as the download dir and read by loadFloatBitmap; updateView
     * builds the same path with a literal "float".
     */
    private final static String FLOAT_DIRECTORY = "float";

    private Context context;
    /**
     * Latest response from fetchFloat; the download completion handler renders this field rather
     * than the value downloadFiles2 was called with, so a newer response replaces an older one.
     */
    private BillBoardFloat billBoardFloat;
    /**
     * Inflated anew on each updateView; both timers hide it by setting it GONE.
     */
    private View floatView;
    private View anchorView; //贴着这个视图定位
    private Activity activity; //在页面底部放置浮窗
    /**
     * Holds either the 500 ms countdown subscription or the one-shot hide delay from updateView;
     * release disposes whichever is current.
     */
    private Disposable timerDisposable;

    /**
     * Filled by ButterKnife.bind in updateView; layoutViews sizes this field for the scale layout.
     */
    @BindView(R.id.dead_line)
    TextView deadLine;
    @BindView(R.id.id_layout_deedline_time)
    ViewGroup deedLineLayout;

    /**
     * Used in the request's report params, when opening the link and in exposure reporting, so set
     * it before requestFloat.
     */
    ReportPage reportInfo;
    /**
     * Set by release and never reset; once true, updateView returns early.
     */
    private boolean released = false;

    @Override
    public FloatManager attachActivity(Activity activity) {
        return setActivity(activity);
    }

    @Override
    public FloatManager attachView(View view) {
        return setAnchorView(view);
    }

    public ActivityFloatManager(Context context) {
        this.context = context;
    }

    /**
     * Decodes the cached copy of url from cacheDir/float/hash(url); returns null for an empty url,
     * and BitmapFactory.decodeFile also gives null when the file is missing or can't be decoded.
     */
    public Bitmap loadFloatBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return BitmapFactory.decodeFile(CacheDirUtils.getCacheDirPath(MainApp.getContext()) + File.separator + FLOAT_DIRECTORY + File.separator + HashUtils.hash(url));
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Disposes only a live subscription; release is also called from the countdown's
        // main-thread step when it reaches DONE.
        if (null != timerDisposable && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }

        released = true;
    }

    /**
     * A null argument is ignored and keeps any earlier anchor; returns this so calls can be
     * chained.
     */
    public ActivityFloatManager setAnchorView(View anchorView) {
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        return this;
    }


    /**
     * A null activity keeps the earlier one.
     */
    public ActivityFloatManager setActivity(Activity activity) {
        if (activity != null) {
            this.activity = activity;
        }
        return this;
    }

    @Override
    public FloatManager setReportInfo(ReportPage reportPage) {
        this.reportInfo = reportPage;
        return this;
    }


    @Override
    public void requestFloat(String page, String skler) {
        fetchFloat(page, skler, null);
    }

    @Override
    public void requestFloatWithParams(String page, String skler, HashMap<String, Object> params) {
        fetchFloat(page, skler, params);
    }

    private void fetchFloat(String page, String skler, HashMap<String, Object> map) {
        // A null params map becomes an empty one, so the API call always gets a map.
        map = map == null ? new HashMap<>() : map;
        Observable<BillBoardFloat> observable = BusinessApi.service()
                .billboardFloat(LinkReportUtils.buildReportParams(null, reportInfo), page, skler, map);
        // Network work runs on the IO scheduler and results arrive on the main thread, where views
        // are touched.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BillBoardFloat>() {

                    @Override
                    public void onDataNext(BillBoardFloat billBoardFloat) {
                        onBillBoardLoaded(billBoardFloat);
                    }

                    public void onBillBoardLoaded(BillBoardFloat data) {
                        super.onDataNext(data);
                        // Stored before downloading so the download completion handler can read
                        // it.
                        ActivityFloatManager.this.billBoardFloat = data;
                        downloadFiles2(data);
                    }
                });
    }

    private void updateView(BillBoardFloat boardFloat) {
        LogUtils.debug("ActivityFloatManager", "updateView");
        // A null response, or one arriving after release, shows nothing.
        if (released || boardFloat == null) return;
        // scale == 1 picks the scaled layout, whose views use the *_scale ids below; any other
        // value uses the plain activity layout.
        int layoutId = boardFloat.scale==1? R.layout.view_float_scale:R.layout.view_float_activity;
        floatView = LayoutInflater.from(context).inflate(layoutId, null);
        // click_type 0 opens boardFloat.link with source "float" and the report page, 1 shows the
        // toast text if there is any, and other values do nothing.
        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boardFloat == null)
                    return;
                switch (boardFloat.click_type) {
                    case 0:
                        PageRouter.build(boardFloat.link)
                                .setReportPage(reportInfo)
                                .setSource("float")
                                .open(context);
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(boardFloat.toast))
                            ToastUtils.show(boardFloat.toast);
                        break;
                    default:
                        break;
                }
            }
        });

        // Binds this manager's deadLine and deedLineLayout fields to the float view.
        ButterKnife.bind(this, floatView);

        // An anchor view wins over the activity; with neither set, the view is inflated and filled
        // but never added to a window.
        if (anchorView != null) {
            FloatViewAttacher relativeHelper = new FloatViewAttacher(anchorView);
            relativeHelper.attach(floatView);
        } else if (activity != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // position 1 docks the view bottom-left and any other value bottom-right, both 75 dp
            // above the bottom and 10 dp from the side.
            if(boardFloat.position == 1){
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.bottomMargin = DensityUtils.dpToPx(75);
                params.leftMargin = DensityUtils.dpToPx(10);
                activity.addContentView(floatView, params);
            } else {
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.bottomMargin = DensityUtils.dpToPx(75);
                params.rightMargin = DensityUtils.dpToPx(10);
                activity.addContentView(floatView, params);
            }
        }

        ImageView imageView;
        TextView tvText;
        TextView tvSubText;
        TextView deadLine;
        // Views are looked up by layout-specific ids; from here on, the local deadLine shadows the
        // bound field of the same name.
        if (boardFloat.scale ==1) {
            imageView = (ImageView) floatView.findViewById(R.id.float_image_scale);
            tvText = (TextView) floatView.findViewById(R.id.text_scale);
            tvSubText = (TextView) floatView.findViewById(R.id.sub_text_scale);
            deadLine = (TextView) floatView.findViewById(R.id.dead_line_scale);
        } else {
            imageView = (ImageView) floatView.findViewById(R.id.float_image);
            tvText = (TextView) floatView.findViewById(butterknife.R.id.text);
            tvSubText = (TextView) floatView.findViewById(R.id.sub_text);
            deadLine = (TextView) floatView.findViewById(R.id.dead_line);
            // Looked up again here; the binding above already set it for either layout.
            deedLineLayout = (ViewGroup) floatView.findViewById(R.id.id_layout_deedline_time);
        }

        // Sizes views for the scale layout only, and must run before the ratio step below, which
        // reads the image's width.
        layoutViews(boardFloat, imageView, tvText, tvSubText);
        // Logs one exposure for the float, with the link's page and the float's tdata, each time a
        // view is built.
        ReportDataUtils.reportExposure(reportInfo, "float", LinkReportUtils.getLinkPage(boardFloat.link), boardFloat.tdata, (HashMap) null);

        // The main text view is hidden whatever layoutViews set for it.
        tvText.setVisibility(View.GONE);

        boolean hideSubtitle = TextUtils.isEmpty(boardFloat.getSubtitle());
        tvSubText.setText(TextFormatUtils.formatText(context, boardFloat.getSubtitle()));
        tvSubText.setVisibility(hideSubtitle ? View.GONE : View.VISIBLE);

        float scale = boardFloat.getImageRatio();
        int marginOffset = 0;
        if( scale > 0 ){//图片比例有效时，按宽度重新计算图片高度，并把高度差加到倒计时区域的 marginTop 上
            // 这个imageview 的layout_params 是 ConstraintLayout 的
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // Example: width 240 px, height 240 px and ratio 0.8 give newH 300 and marginOffset
            // 60, which later pushes the countdown block down by the same 60 px.
            int w = layoutParams.width;
            int h = layoutParams.height;
            int newH = (int) (w/scale);
            marginOffset = newH - h;// 添加 marginTop
            layoutParams.height = newH;
            imageView.setLayoutParams(layoutParams);
        }

        // Reads the background from the cache file written by the download step, so this depends
        // on downloadFiles2 having run first.
        ImageLoader.getInstance().loadLocalImage(
                MainApp.getContext(),
                CacheDirUtils.getCacheDirPath(MainApp.getContext()) + File.separator + "float" + File.separator + HashUtils.hash(boardFloat.getBgUrl()),
                imageView);

        // The countdown block is sized when a countdown is wanted or a subtitle exists; with
        // neither, it is left untouched.
        boolean isCountDown = boardFloat.ticktock > 0;
        boolean hideCountDown = !isCountDown && hideSubtitle;
        if(deedLineLayout!=null && !hideCountDown){
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) deedLineLayout.getLayoutParams();
            ViewGroup.LayoutParams subTitleLp = tvSubText.getLayoutParams();
            ViewGroup.LayoutParams deadLineLp = deadLine.getLayoutParams();
            int subTitleHeight = subTitleLp.height;
            int deadLineHeight = deadLineLp.height;
            int paddingTop = deedLineLayout.getPaddingTop();

            // Sums only the visible parts plus both paddings, e.g. subtitle 40, countdown 50 and
            // padding 8 and 8 give 106.
            int totalHeight = 0;
            totalHeight+= hideSubtitle?0:subTitleHeight;
            totalHeight+= isCountDown?deadLineHeight:0;
            totalHeight+= deedLineLayout.getPaddingBottom();
            totalHeight+=paddingTop;
            lp.height = totalHeight;

            // Adds the image's height change so the block keeps its distance below the resized
            // image.
            lp.topMargin+= marginOffset;
            deedLineLayout.setLayoutParams(lp);

            // With no ticktock URL or no cached file, loadFloatBitmap gives null and the drawable
            // holds no bitmap.
            deedLineLayout.setBackground(new BitmapDrawable(context.getResources(),loadFloatBitmap(boardFloat.getTicktockBgUrl())));
        }

        if (isCountDown) {
            deadLine.setVisibility(View.VISIBLE);
            final TextView deadLineText = deadLine;
            // Emits at once and then every 500 ms; the tick count is only logged, since each value
            // is recomputed from the deadline and the current time.
            Observable observable = Observable.interval(0, 500, TimeUnit.MILLISECONDS).map(new Function() {
                @Override
                public Object apply(Object o) throws Exception {
                    return formatCountdown((Long) o);
                }

                public String formatCountdown(Long ticktock) throws Exception {
                    LogUtils.debug("ActivityFloatManager", "计时：" + ticktock);
                    String value = "00:00:00.0";
                    // A zero deadline keeps the placeholder text on every tick, so the timer never
                    // ends by itself.
                    if (boardFloat.getDeadline() != 0) {
                        // The deadline is multiplied by 1000 before the current time is
                        // subtracted, so it is treated as seconds and leftTime as milliseconds.
                        long leftTime = (boardFloat.getDeadline() * 1000) - TimeUtils.getCurrentTime();
                        if (leftTime > 0) {

                            // Example: with 3,725,000 ms left, the first three values are 1, 2 and
                            // 5, shown as 01:02:05 after any prefix.
                            long day = leftTime / 3600000;
                            long hour = leftTime % 3600000 / 60000;
                            long minute = leftTime % 60000 / 1000;
                            long second = leftTime % 1000 / 100;

                            // Values under 10 get one leading zero and larger ones print as they
                            // are, so the first field can grow past two digits.
                            String strDay = day >= 10 ? (day + "") : "0" + day;
                            String strHour = hour >= 10 ? (hour + "") : "0" + hour;
                            String strMinute = minute >= 10 ? (minute + "") : "0" + minute;

                            String userInfo = boardFloat.getPrefixStr();
                            // A non-null prefix is followed by a space; null gives no prefix.
                            userInfo = userInfo == null ? "" : (userInfo + " ");

                            value = String.format("%s%s:%s:%s", userInfo, strDay, strHour, strMinute);

                            LogUtils.debug("ActivityFloatManager", "计时value：" + value);
                        } else {
                            // DONE is the marker that the next main-thread step checks to hide the
                            // view and stop the timer.
                            value = "DONE";
                            LogUtils.debug("ActivityFloatManager", "计时value：" + value);
                        }
                    }
                    return value;
                }
            }).observeOn(AndroidSchedulers.mainThread())
                    .map(new Function() {
                        @Override
                        public Object apply(Object o) throws Exception {
                            return showCountdown((String) o);
                        }

                        public String showCountdown(String deadLineStr) throws Exception {
                            LogUtils.debug("ActivityFloatManager", "设置时间：" + deadLineStr);
                            //时间到了，隐藏浮窗
                            if ("DONE".equals(deadLineStr)) {
                                // This runs on the main thread because observeOn sits before this
                                // map.
                                if (floatView != null) {
                                    floatView.setVisibility(View.GONE);
                                }
                                release();
                            } else {
                                deadLineText.setText(deadLineStr);
                            }

                            return deadLineStr;
                        }
                    })
                    .subscribeOn(Schedulers.computation());
            // Subscribed with no consumer: all work happens in the map steps, and the disposable
            // is kept for release.
            timerDisposable = observable.subscribe();
        } else {
            deadLine.setVisibility(View.GONE);
            // Without a countdown, a nonzero deadline still schedules a one-time hide at that
            // moment; a zero deadline leaves the view up.
            if (boardFloat.getDeadline() != 0) {
                long delay = (boardFloat.getDeadline() * 1000) - TimeUtils.getCurrentTime();
                timerDisposable = Observable.just("").delay(delay, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer() {
                            @Override
                            public void accept(Object o) throws Exception {
                                hideFloat(((String) o));
                            }

                            public void hideFloat(String s) throws Exception {
                                if (floatView != null) {
                                    floatView.setVisibility(View.GONE);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Shows nothing when data is null or its on flag is false. Otherwise it queues the background
     * and ticktock images into the float directory.
     */
    private void downloadFiles2(BillBoardFloat data) {
        LogUtils.debug("ActivityFloatManager", "downloadFile");
        if (data == null || !data.on) {
            return;
        }

        List<DownloadHelper.DownloadInfo> downLoadList = new ArrayList<>();
        if (!TextUtils.isEmpty(data.getBgUrl())) {
            DownloadHelper.DownloadInfo downloadInfo = new DownloadHelper.DownloadInfo();
            downloadInfo.url = data.getBgUrl();
            downloadInfo.dir = FLOAT_DIRECTORY;
            downLoadList.add(downloadInfo);
        }

        if (!TextUtils.isEmpty(data.getTicktockBgUrl())) {
            DownloadHelper.DownloadInfo downloadInfo = new DownloadHelper.DownloadInfo();
            downloadInfo.url = data.getTicktockBgUrl();
            downloadInfo.dir = FLOAT_DIRECTORY;
            downLoadList.add(downloadInfo);
        }

        //没有需要下载的图片
        if (CollectionUtils.isEmpty(downLoadList)) {
            // With no images to fetch, the view is built at once, synchronously.
            LogUtils.debug("ActivityFloatManager", "downloadFile:无文件下载，直接更新界面");
            updateView(data);
            return;
        }

        // This is a raw Observable, and each emitted item is handled as a File.
        Observable downloadObserable = DownloadHelper.getInstance().downloadFiles(downLoadList);
        downloadObserable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(File file) {
                        LogUtils.debug("ActivityFloatManager", "onNext:file");
                        onFileReady(file);
                    }

                    public void onFileReady(File file) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.debug("ActivityFloatManager", "onError:" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        // Runs after all downloads finish and renders the billBoardFloat field,
                        // which a later response may have replaced.
                        updateView(billBoardFloat);
                    }

                });
    }

    /**
     * Only the scale layout (scale == 1) is resized here; otherwise the XML sizes stand. Every
     * size is a fraction of the screen width. On a 1080 px screen, baseWidth is 243 and baseHeight
     * 315, the image is 243 by 250, and the countdown is 243 by 68 with 35.64 px text.
     */
    private void layoutViews(BillBoardFloat boardFloat, ImageView imageView, TextView tvText, TextView tvSubText) {
        float width = DensityUtils.getScreenWidth(context);
        float baseWidth = width * 0.225f;
        int baseHeight = (int) (baseWidth * 1.3f);

        if (boardFloat.scale ==1) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = (int) baseWidth;
            params.height = (int) (baseWidth * 1.03f);
            imageView.setLayoutParams(params);

            // This sizes the deadLine field (the countdown strip), bound in updateView.
            params = deadLine.getLayoutParams();
            params.width = (int) baseWidth;
            params.height = (int) (baseWidth * 0.28f);
            deadLine.setLayoutParams(params);
            deadLine.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.033f);

            ConstraintLayout.LayoutParams layoutParams2;
            layoutParams2 = (ConstraintLayout.LayoutParams) tvText.getLayoutParams();
            // The auto-size branch runs only when formatText's result is longer than three
            // characters.
            CharSequence text = TextFormatUtils.formatText(context, "");
            int length = text != null ? text.length() : 0;
            // At 1080 px, this gives a top margin of 33 and a text size of 104.76 px, and the
            // subtitle below is 156 by 48 with 38.88 px text.
            layoutParams2.topMargin = (int) (baseHeight * 0.105f);
            if (length > 3) {
                layoutParams2.width = (int) (width * 0.18f);
                layoutParams2.height = (int) (width * 0.18f * 0.53f);
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tvText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }

            tvText.setLayoutParams(layoutParams2);
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.097f);

            layoutParams2 = (ConstraintLayout.LayoutParams) tvSubText.getLayoutParams();
            layoutParams2.width = (int) (width * 0.145f);
            layoutParams2.height = (int) (width * 0.145f * 0.31f);
            tvSubText.setLayoutParams(layoutParams2);
            tvSubText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width * 0.036f);
        }

    }
}
