/*
 * Builds the header of the new-goods channel page: a background image sized from a server aspect
 * ratio, an avatar with coin text, a link for taking coins, a row of series tabs and a sale
 * countdown. The owner fills it through setHeaderView, setTabIndicatorItems and refreshTime, and
 * registers listeners for tab clicks and sale-state changes. refreshTime stores the raw start and
 * deadline, works out whether the sale is pre-sale, going or finished against TimeUtils.now(),
 * updates the texts and reports the status. The countdown's end and interval callbacks call
 * refreshTime again with the stored times, so the state is re-checked over time. stopCountDown
 * makes the same two countdown calls as the finished branch.
 */
package com.brimevex.mall.business.channel.newgoods;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.solrato.base.utils.FastClickHelper;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.business.channel.newgoods.entity.NewGoodsEntitys;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.TimeUtils;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class NewGoodsChannelHeaderView extends LinearLayout {

    private TextView catchTime;
    private CountdownView countdownView;
    private RelativeLayout countDownLayout;
    private FrameLayout headerImageLayout;

    ImageView headerBgView;
    ImageView avtarView; TextView reviewCoin;
    private TextView secondTime;
    TextView howTakeCoinView;

    /**
     * These hold the raw start and deadline as last passed to refreshTime. The countdown callbacks
     * reuse them, so they are 0 until the first refreshTime call.
     */
    public long originStart;
    public long orginDeadline;
    /** The interval at which the countdown re-evaluates the sale state. */
    private static final long SALE_STATE_CHECK_INTERVAL = 20 * 1000;

    /**
     * These hold the start and deadline after TimeUtils.toLinuxTime, and they are the values
     * compared with TimeUtils.now().
     */
    private long linuxStart;
    private long linuxDeadline;
    private TextView overTime;
    //销售状态
    //未开售
    public static final int SALE_PRE = 1;
    //销售中
    public static final int SALE_GOING = 2;
    //销售结束
    public static final int SALE_FINISH = 3;
    /**
     * The field is public and starts at SALE_PRE. Each completed refreshTime call overwrites it
     * and passes it to onCountdownIntervalListener.
     */
    public int saleStatus = SALE_PRE;
    private int lastSaleStatus;

    private OnCountdownIntervalListener onCountdownIntervalListener;
    private MagicIndicator magicIndicator;
    private List<NewGoodsEntitys.SeriesBean> mTabItems = new ArrayList<>();

    private MtCommonNavigatorAdapter mtCommonNavigatorAdapter;
    private  OnClickTabTtitleListener mOnClickTabTtitleListener;
    /**
     * It is set only by a tab click, so it stays 0 until the user clicks a tab.
     */
    private int currentIndex; //当前位置
    /**
     * The coin-link listener reads this at click time, so each setHeaderView call changes where
     * the next click goes. An empty value makes the click do nothing.
     */
    private String howTakeCoinLink="";
    private Context mContext;
    private ReportPage page;


    /**
     * This chains to the three-argument constructor first, so initView runs before mContext and
     * page are set. page is attached to the coin-link navigation, and mContext is passed to
     * getTitleView in showCurrentTabIndicator. The XML constructors leave both fields null.
     */
    public NewGoodsChannelHeaderView(Context mContext, ReportPage page) {
        this(mContext,null,0);
        this.mContext = mContext;
        this.page =page;

    }


    public NewGoodsChannelHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewGoodsChannelHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.setOrientation(VERTICAL);
        // The layout must be inflated here, before the three init methods below look up their
        // child views inside it.
        inflate(context, R.layout.fragment_new_goods_channel_header, this);
        initHeaderImageView();
        initMagicIndicator();
        initCountDownView();
    }

    private void initCountDownView() {
        countdownView = findViewById(R.id.new_goods_publish_time_ct);
        overTime  = findViewById(com.brinotia.imui.R.id.tv_over_time);
        catchTime = findViewById(com.brinotia.imui.R.id.tv_time_tail);
        secondTime = findViewById(R.id.second_time_tail);

        // Both callbacks re-run refreshTime with the stored raw times, so the status and texts are
        // recomputed when the countdown ends and after each SALE_STATE_CHECK_INTERVAL. For
        // example, the header moves from pre-sale to going once the start time has passed.
        countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                refreshTime(originStart, orginDeadline);
            }
        });
        countdownView.setOnCountdownIntervalListener(SALE_STATE_CHECK_INTERVAL, new CountdownView.OnCountdownIntervalListener() {
            @Override
            public void onInterval(CountdownView cv, long remainTime) {
                refreshTime(originStart, orginDeadline);
            }
        });
    }

    private void initMagicIndicator() {
        magicIndicator = findViewById(R.id.new_goods_magic_indicator);
        mtCommonNavigatorAdapter = new MtCommonNavigatorAdapter();
        magicIndicator.setBackgroundColor(getResources().getColor(com.brinotia.im.R.color.white));
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setLeftPadding(-5);
        commonNavigator.setRightPadding(-5);
        commonNavigator.setTitlesAndIndicatorLeftPadding(20);
        commonNavigator.setTitlesAndIndicatorRightPadding(20);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(mtCommonNavigatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
    }

    private void initHeaderImageView() {
        reviewCoin = findViewById(R.id.coin_count_value_tv);
        headerBgView = findViewById(R.id.new_googs_header_background);
        avtarView = findViewById(R.id.member_avtar_iv);
        howTakeCoinView = findViewById(R.id.how_take_coin_tv);
    }

    public void setHeaderView(NewGoodsEntitys.HeaderBean header){

        // A null or empty avatar hides both the avatar and the coin text. Otherwise header.content
        // fills the coin text.
        if (TextUtils.isEmpty(header.avatar)){
            reviewCoin.setVisibility(GONE);
            avtarView.setVisibility(GONE);
        }else {
            reviewCoin.setVisibility(VISIBLE);
            avtarView.setVisibility(VISIBLE);
            reviewCoin.setText(header.content);
            ImageLoader.getInstance().loadAvatar(header.avatar,avtarView);
        }

        howTakeCoinView.setText(header.getText());
        howTakeCoinLink = header.link;
        // The background is resized only when a ratio is given. Width is the screen width minus
        // 20dp, and height is that width divided by the ratio. For example, a 1080 px screen, 60
        // px for 20dp and a ratio of "2" give 1020 x 510.
        if (!TextUtils.isEmpty(header.getRatio())){
            ViewGroup.LayoutParams layoutParams = headerBgView.getLayoutParams();
            layoutParams.width = DensityUtils.getScreenWidth(MainApp.getContext())- DensityUtils.dp2px(20);
            try {
                double aspectRatio = Double.valueOf(header.getRatio());
                layoutParams.height = (int) ((DensityUtils.getScreenWidth(MainApp.getContext())-DensityUtils.dp2px(20)) / aspectRatio);
                headerBgView.setLayoutParams(layoutParams);
                ImageLoader.getInstance().loadImage(header.getImage(),headerBgView);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Each call replaces the previous listener. The listener drops clicks that FastClickHelper
        // reports as too fast, and it routes the current link together with the stored ReportPage.
        howTakeCoinView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               if (FastClickHelper.isFastClick()){
                   return;
               }

               if (!TextUtils.isEmpty(howTakeCoinLink)){
                   PageRouter.build(howTakeCoinLink).withPage(page).navigate(v.getContext());
               }
            }
        });

    }

    public void refreshTime(long start, long end) {
        // When either view is missing, the method returns before storing the times, so the
        // callbacks keep using the earlier values.
        if (countdownView == null || overTime==null){
            return;
        }
        this.originStart = start;
        this.orginDeadline = end;

        linuxStart = TimeUtils.toLinuxTime(originStart);
        linuxDeadline = TimeUtils.toLinuxTime(orginDeadline);

        // Worked case: with now 1000, start 4000 and deadline 9000, the start gap is 3000 > 0, so
        // the status is SALE_PRE. At now 5000 the gaps are -1000 and 4000, so it is SALE_GOING. At
        // now 9000 the deadline gap is 0, which is not > 0, so it is SALE_FINISH.
        long millisUntilStart = linuxStart - TimeUtils.now();
        long millisUntilDeadline = linuxDeadline - TimeUtils.now();

        // Both tail texts are hidden first, and each branch shows only the one it needs, so a tail
        // from an earlier state does not stay visible.
        catchTime.setVisibility(GONE);
        secondTime.setVisibility(GONE);

        if (millisUntilStart > 0) {
            // The pre-sale branch shows the start as month, day and time and keeps the countdown
            // view hidden.
            overTime.setText(ResourceUtils.getString(com.brinotia.imui.R.string.text_will_start_time)+ TimeUtils.format(linuxStart, "MM月dd日 HH:mm"));
            catchTime.setVisibility(VISIBLE);
            countdownView.setVisibility(GONE);
            saleStatus = SALE_PRE;
            // Counts down to the start time so interval ticks and onEnd re-run refreshTime.
            countdownView.a(millisUntilStart);
        } else if (millisUntilDeadline > 0) {
            overTime.setText(ResourceUtils.getString(com.brinotia.imui.R.string.text_series_over_time));
            countdownView.setVisibility(VISIBLE);
            secondTime.setVisibility(VISIBLE);
            saleStatus = SALE_GOING;
            countdownView.a(millisUntilDeadline);
        } else {
            // The finished branch makes the same two calls as stopCountDown, hides the countdown
            // view and shows the activity-finished text.
            countdownView.a();
            countdownView.b();
            countdownView.setVisibility(GONE);
            overTime.setText(ResourceUtils.getString(R.string.current_activity_finish));
            saleStatus = SALE_FINISH;
        }
        // The listener is told on every pass, including each interval tick, so it can receive the
        // same status many times in a row.
        if (onCountdownIntervalListener != null) {
            onCountdownIntervalListener.setOnCountdownIntervalListener(saleStatus);
        }
            countdownView.getCountdown().h();
    }

    public void setOnCountdownIntervalListener(OnCountdownIntervalListener onCountdownIntervalListener) {
        this.onCountdownIntervalListener = onCountdownIntervalListener;
    }

    public void stopCountDown(){
        // Nothing happens when the countdown view was not found in the layout.
        if (countdownView != null){
            countdownView.a();
            countdownView.b();
        }
    }
    public int getCurrentIndex() {
     return currentIndex;
    }

    /**
     * Its method receives one of SALE_PRE, SALE_GOING or SALE_FINISH after every completed
     * refreshTime pass.
     */
    public interface OnCountdownIntervalListener {
        void setOnCountdownIntervalListener(int saleStatus);
    }

        // **************Magic Indicator*****************////
    class MtCommonNavigatorAdapter extends net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter {
        @Override
        public int getCount() {
            // A null list counts as zero tabs.
            return mTabItems==null?0:mTabItems.size();
        }

        @Override
        public IPagerTitleView getTitleView(Context context, final int index) {
            final net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.a_2 colorTransitionPagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.a_2(context);
            colorTransitionPagerTitleView.setText(mTabItems.get(index).getTitle());
            colorTransitionPagerTitleView.setTextSize(12);
            colorTransitionPagerTitleView.setNormalColor(getResources().getColor(com.brinotia.imui.R.color.c_999999));
            colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(com.brinotia.imui.R.color.c_202020));
            colorTransitionPagerTitleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A click passes the index to the indicator, records currentIndex and forwards
                    // the index with that tab's serie_id. mOnClickTabTtitleListener must be set
                    // before any tab is clicked.
                    magicIndicator.a(index);
                    magicIndicator.getNavigator().c();
                    currentIndex = index;
                    mOnClickTabTtitleListener.onSelectTabIndex(index,mTabItems.get(index).serie_id);

                }
            });
            return colorTransitionPagerTitleView;
        }

        @Override
        public IPagerIndicator getIndicator(Context context) {
            net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator(context);
            // The indicator line is #ef7575 and, in MODE_EXACTLY, exactly 30dp wide.
            indicator.setColors(Color.parseColor("#ef7575"));
            indicator.setMode(net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator.MODE_EXACTLY);
            indicator.setLineWidth(DensityUtils.dp2px(30));
            return indicator;
        }
    }

    /**
     * 判断 tab 指示器是否需要展示
     */
    private void isShowTabIndicator(){
        // With zero or one series there is nothing to switch between, so the tab row is hidden.
        if (mTabItems.size()<=1){
         magicIndicator.setVisibility(GONE);
        }else {
            magicIndicator.setVisibility(VISIBLE);
        }
    }

    public void setTabIndicatorItems(List<NewGoodsEntitys.SeriesBean> items) {
        // The caller's list is stored itself, not a copy, and it must be non-null because
        // isShowTabIndicator calls size() on it. Visibility is set before the adapter is notified.
        this.mTabItems = items;
        isShowTabIndicator();
        mtCommonNavigatorAdapter.notifyDataSetChanged();
    }

    public void showCurrentTabIndicator(String currentSeriesId) {

        // This is a linear search for the first tab whose serie_id equals currentSeriesId, which
        // must be non-null. When no tab matches, nothing changes.
        for (int index = 0; index < mTabItems.size(); index++) {
            if (currentSeriesId.equals(mTabItems.get(index).serie_id)) {
             mtCommonNavigatorAdapter.getTitleView(mContext, index);
             magicIndicator.a(index);
             mtCommonNavigatorAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    public void setOnClickTabTtitleListener(OnClickTabTtitleListener onClickTabTtitleListener) {
        this.mOnClickTabTtitleListener = onClickTabTtitleListener;
    }

    /**
     * The owner implements this to learn which series tab was clicked and which serie_id belongs
     * to it.
     */
    interface OnClickTabTtitleListener{
        void onSelectTabIndex(int index,String serie_id);
    }
}
