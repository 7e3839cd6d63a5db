/*
 * Drives a rotating one-line announcement in a ScrollChangeView. A built-in default entry is shown
 * and reported at once, and then the list is fetched from "/v1/billboard/horns". A successful
 * non-empty fetch replaces keyWords and starts a 10-second timer that steps through the list,
 * shows each new title and reports its impression; the same timer refetches the list every five
 * minutes. keyWords, wheelTimes and currentRes are shared by the fetch callback, the timer and the
 * click listener, and a click opens whichever item was last reported. destroy cancels both the
 * timer and any pending fetch.
 */
package com.brimevex.mall.frgt.v3;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.github.sola.libs.basic.net.HttpRequest;
import com.github.sola.libs.basic.net.dto.BaseResponseDTO;
import com.github.sola.libs.basic.net.observer.ARequestObserver;
import com.google.gson.reflect.TypeToken;
import com.brimevex.mall.app.R;
import com.brimevex.mall.frgt.v3.data.MainTrumpetDTO;
import com.brimevex.mall.frgt.vm.ADispatcherVO;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ResImp;
import com.tujin.base.view.ScrollChangeView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class TrumpetZoneV3VO extends ADispatcherVO {

    private static final String TAG = "HOME_Trumpet_V3";
    /**
     * 5 * 60 * 1000 = 300000 ms; when a tick finds at least this much time since startTime, the
     * wheel refetches the list.
     */
    private static final long REQUEST_DURATION = 5 * 60 * 1000L;

    /**
     * Starts as the one-entry fallback list and is replaced only by a non-empty response, so it is
     * never empty.
     */
    private List<MainTrumpetDTO> keyWords = DEFAULT_LIST;
    /**
     * Index of the entry the wheel shows next; it wraps to 0 after the last entry, and stopWheel
     * resets it to 0.
     */
    private int wheelTimes;
    private Disposable timer;
    private Disposable request;
    /**
     * The item most recently reported as shown. Clicks navigate to it, and checkResChanged
     * compares new titles against it.
     */
    private TrumpetItem currentRes;
    private final ScrollChangeView<String> scrollChangeView;
    /**
     * Start of the current refetch period, in epoch milliseconds.
     */
    private long startTime;

    private static final String SEARCH_RECOMMEND_PREX = "top_bar_horns";
    private static final String SEARCH_RECOMMEND_RES = "top_bar_horns.";
    private static final String DEFAULT_RES = "购物猫猫,只推好货";
    private static final String DEFAULT_LINK = "x/prime.html";
    private static final ArrayList<MainTrumpetDTO> DEFAULT_LIST = new ArrayList<>();

    static {
        MainTrumpetDTO dto = new MainTrumpetDTO();
        dto.setTitle(DEFAULT_RES);
        dto.setUrl(DEFAULT_LINK);
        dto.setDefault(true);
        DEFAULT_LIST.add(dto);
    }

    public TrumpetZoneV3VO(Consumer<PageRouter.RouteRequest> routerAdapter, BiConsumer<ResImp, Integer> imp, Consumer<ReportDataUtils.ClickArgs> click, ScrollChangeView<String> view) {
        super(routerAdapter, imp, click);
        scrollChangeView = view;
        scrollChangeView.setItemLayout(R.layout.item_home_v3_info_scroll_text);
        // Each text the view displays is bound into the title TextView of the item layout; if that
        // view is not a TextView, the text is dropped.
        scrollChangeView.setViewBinder((itemView, data) -> {
            View titleView = itemView.findViewById(R.id.id_tv_scroll_title);
            if (titleView instanceof TextView) {
                ((TextView) titleView).setText(data);
            }
        });
        scrollChangeView.setOnClickListener((v) -> {
            // Clicks before anything has been reported do nothing. An item with a null resImp
            // yields empty route and position ids. Exceptions from routing or reporting are
            // caught, so a bad route cannot crash the click.
            if (currentRes != null) {
                try {
                    navigation(PageRouter.build(currentRes.getResId()).withPosId(currentRes.getPosId()));
                    clickActionReport(new ReportDataUtils.ClickArgs(SEARCH_RECOMMEND_PREX, "1", currentRes.getReportResId(), currentRes.getPosId()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initTrumpetView();
    }

    private void initTrumpetView() {
        //设置默认热词，请求网络数据，轮播滚动
        setDefaultText();
        requestWords();
    }

    private void setDefaultText() {
        if (keyWords == null || keyWords.isEmpty()) {
            return;
        }
        MainTrumpetDTO dto = keyWords.get(0);
        // The default entry's position id uses position 0, which gives "top_bar_horns.1." followed
        // by its title, and it carries no tdata.
        ResImp resImp = new ResImp(buildPosId(0, dto.getTitle()), dto.getUrl(), null);
        TrumpetItem trumpetItem = new TrumpetItem(dto.getTitle(), resImp);
        trumpetItem.defaultFlag = true;
        reportImp(trumpetItem);
        scrollChangeView.showText(trumpetItem.getTitle(), false, false);
    }

    private void requestWords() {
        HttpRequest.create().url("/v1/billboard/horns")
                .execute(new TypeToken<BaseResponseDTO<List<MainTrumpetDTO>>>() {
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object data) {
                        List<MainTrumpetDTO> unwrapData = ((List<MainTrumpetDTO>) data);
                        handleWords(unwrapData);
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        super.onStart(d);
                        // Stored so that destroy can cancel a fetch that has not finished.
                        request = d;
                    }

                    @Override
                    protected void handleError(String error, int errorCode) {
                        super.handleError(error, errorCode);
                        LogUtils.log(TAG, "handle error:[" + error + "]");
                    }

                    protected void handleWords(List<MainTrumpetDTO> words) {
                        LogUtils.log(TAG, "handle data:[" + words + "]");
                        // An empty list keeps the current keywords and does not restart the wheel,
                        // so a wheel that is already running keeps going.
                        if (!words.isEmpty()) {
                            keyWords = words;
                            MainTrumpetDTO dto = keyWords.get(0);
                            if (dto != null) {
                                ResImp resImp = new ResImp(buildPosId(wheelTimes, dto.getTitle()), dto.getUrl(), dto.getTdata());
                                TrumpetItem trumpetItem = new TrumpetItem(dto.getTitle(), resImp);
                                // Entry 0 is shown right away, then beginWheel restarts from index
                                // 0. Because currentRes already has that title, the first tick (at
                                // 10 s) is skipped as unchanged, and the second tick (at 20 s)
                                // shows entry 1.
                                scrollChangeView.showText(trumpetItem.getTitle(), false, false);
                                reportImp(trumpetItem);
                            }
                            beginWheel();
                        }
                    }
                });
    }

    public void beginWheel() {
        // Stopping first keeps only one interval running and resets wheelTimes to 0.
        stopWheel();
        startTime = System.currentTimeMillis();
        // interval emits 0, 1, 2 and so on every 10 s, starting 10 s after subscription. It ticks
        // on its own computation scheduler, so map and flatMap run off the main thread.
        Observable.interval(10, TimeUnit.SECONDS)
                .map(interval -> {
                    long duration = System.currentTimeMillis() - startTime;
                    // For example, at the tick near 300 s the duration reaches 300000, so a fetch
                    // starts and the period restarts. If that fetch succeeds, its beginWheel call
                    // replaces this timer.
                    if (duration >= REQUEST_DURATION) {
                        LogUtils.log(TAG, "触发5分钟间隔的请求接口行为[" + duration + "," + startTime + "]");
                        requestWords();
                        startTime = System.currentTimeMillis();
                    }
                    return interval;
                })
                .flatMap((interval) -> {
                    // size is at least 1 because keyWords is never empty. The modulo keeps the
                    // index in range when a refetch returns a shorter list.
                    int size = keyWords.size();
                    MainTrumpetDTO dto = keyWords.get(wheelTimes % size);
                    if (dto == null) {
                        return Observable.empty();
                    }
                    String title = dto.getTitle();
                    ResImp resImp = null;
                    // resImp stays null when the title is empty or equals the one already shown,
                    // and handleItem then skips the item. A one-entry list is therefore shown once
                    // and not repeated on each tick.
                    boolean changed = checkResChanged(title);
                    if (changed) {
                        resImp = new ResImp(buildPosId(wheelTimes, dto.getTitle()), dto.getUrl(), dto.getTdata());
                    }
                    LogUtils.log(TAG, "trumpet wheel:[" + title + "," + size + "," + wheelTimes + "," + currentRes + "," + changed + "," + resImp + "]");
                    // With 3 entries, wheelTimes runs 0, 1, 2 and then wraps back to 0.
                    if (wheelTimes >= keyWords.size() - 1) {
                        wheelTimes = 0;
                    } else {
                        wheelTimes++;
                    }
                    TrumpetItem item = new TrumpetItem(title, resImp);
                    item.defaultFlag = dto.isDefault();
                    return Observable.just(item);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ARequestObserver() {
                    @Override
                    protected void handleData(Object data) {
                        TrumpetItem item = (TrumpetItem) data;
                        handleItem(item);
                    }

                    @Override
                    protected void handleError(String error, int errorCode) {
                        super.handleError(error, errorCode);
                        LogUtils.log(TAG, "wheel running onError:[" + error + "]");
                    }

                    @Override
                    protected void onStart(Disposable d) {
                        super.onStart(d);
                        // Stored so that stopWheel can cancel the interval.
                        timer = d;
                    }

                    protected void handleItem(TrumpetItem item) {
                        // Only items with a non-empty, changed title get through. Each one shown
                        // is reported and becomes currentRes.
                        if (item != null && !TextUtils.isEmpty(item.getTitle()) && item.resImp != null) {
                            scrollChangeView.showText(item.getTitle(), false, false);
                            reportImp(item);
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        stopWheel();
        if (request != null && !request.isDisposed()) {
            request.dispose();
        }
    }

    /**
     * The position in the id is 1-based: position 2 and title "Sale" give "top_bar_horns.3.Sale".
     */
    private String buildPosId(int position, String title) {
        return SEARCH_RECOMMEND_RES + (position + 1) + "." + title;
    }

    public void stopWheel() {
        wheelTimes = 0;
        if (timer != null && !timer.isDisposed()) {
            timer.dispose();
        }
    }

    private void reportImp(TrumpetItem item) {
        // currentRes is set before reporting, so the click target still matches the shown text
        // even if reporting throws.
        currentRes = item;
        try {
            reportResImp(item.getResImp(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the title is non-empty and either nothing has been reported yet or it differs from
     * the current title. With current "A": "B" gives true, "A" gives false, and "" gives false.
     */
    private boolean checkResChanged(String title) {
        return !TextUtils.isEmpty(title) && currentRes != null && !Objects.equals(title, currentRes.getTitle()) ||
                (!TextUtils.isEmpty(title) && currentRes == null);
    }

    /**
     * Pairs a title with its impression record. A null resImp marks an unchanged item, and the id
     * getters then return "".
     */
    static class TrumpetItem {
        boolean defaultFlag;
        ResImp resImp;
        String title;

        public TrumpetItem(String title, ResImp resImp) {
            this.resImp = resImp;
            this.title = title;
        }

        public String getResId() {
            return resImp == null ? "" : resImp.resId;
        }

        public String getPosId() {
            return resImp == null ? "" : resImp.posId;
        }

        public String getReportResId() {
            return resImp == null ? "" : resImp.resId;
        }

        public ResImp getResImp() {
            return resImp;
        }

        public String getTitle() {
            return title;
        }
    }

    public interface TrumpetCallback {
    }
}
