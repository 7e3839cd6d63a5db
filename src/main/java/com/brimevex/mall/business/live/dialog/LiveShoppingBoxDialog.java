/*
 * Shows the goods of a live room in a dialog anchored to the bottom of the screen, loading them
 * page by page from LiveApi through a RefreshLoadWrapper into a RecyclerView. onCreate sizes the
 * window and then calls init, which connects the request source, item delegate and adapter and
 * starts the first load. The request reads liveId when it runs, so setLiveId should be called
 * before the dialog is shown. Each page becomes LiveBaseItem rows whose goods get sequential
 * pos_id values kept in recommendIndex. Clicks open goods detail or SKU selection, or pass a
 * replay to the OnCardListener.
 */
package com.brimevex.mall.business.live.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.router.ArouterHelper;
import com.brimevex.mall.business.live.OnCardListener;
import com.brimevex.mall.business.live.delegate.LiveGoodsDelegate;
import com.brimevex.mall.business.live.model.LiveBaseItem;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.business.live.model.LiveShoppingBoxBean;
import com.brimevex.mall.business.live.view.CornerFrameLayout;
import com.brimevex.mall.helper.SkuSelectHelper;
import com.brimevex.mall.model.net.LiveApi;
import com.brimevex.mall.utils.DensityUtils;
import com.report.LinkReportUtils;
import com.report.ReportDialog;
import com.report.ReportPage;
import com.shoppingcat.awsl.R;
import com.tujin.base.net.Response;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 直播间购物车 */
public class LiveShoppingBoxDialog extends ReportDialog
        implements RefreshLoadWrapper.ItemClickListener<LiveBaseItem>, LiveGoodsDelegate.OnChildItemClcikListener {

    @BindView(R.id.goods_box_root_fl)
    RecyclerView rootLayout;

    @BindView(R.id.goods_box_container)
    CornerFrameLayout goodsBoxContainer;

    RefreshLoadWrapper mWrapper;
    private ReportPage page;
    private Context context;
    private OnCardListener onCardListener;
    private String liveId;
    private final String PAGE_NAME = "live_goods";
    /**
     * Running count of goods rows across all loaded pages; it is reset to 0 on refresh, so
     * numbering starts again at 1.
     */
    int recommendIndex;

    public LiveShoppingBoxDialog(@NonNull Context context, ReportPage page, OnCardListener onCardListener) {
        super(context, com.brinotia.imui.R.style.SharePopupDialog);
        this.page = page;
        this.context = context;
        this.onCardListener = onCardListener;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_live_shopping_bag);
        // Binding must follow setContentView because the binder looks up views under the window's
        // decor view, and the steps below use goodsBoxContainer and rootLayout.
        ButterKnife.bind(this);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        setPageName(PAGE_NAME);
        // The referring page info is set first because the next line reads keyParam back through
        // getRefPageInfo.
        setRefPageInfo(page.getPageInfo());
        setKeyParam(getRefPageInfo().keyParam);
        // The container height is 66% of the screen height, truncated to int: a 2000 px screen
        // gives 1320 px.
        int bagHeight = (int) (DensityUtils.getScreenHeight(context) * 0.66);
        ViewGroup.LayoutParams params = goodsBoxContainer.getLayoutParams();
        params.height = bagHeight;
        goodsBoxContainer.setLayoutParams(params);
        // Width fills the screen while height wraps content, so the dialog's height comes from the
        // fixed container height set above.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setCanceledOnTouchOutside(true);
        // Two of the four corner values are 10dp converted to pixels, and the other two are 0.
        goodsBoxContainer.setCorner(
                DensityUtils.dip2px(10.0F),
                DensityUtils.dip2px(10.0F),
                0,
                0);
        goodsBoxContainer.setBackgroundColor(Color.TRANSPARENT);
        // init runs last because it needs the bound RecyclerView and the context.
        init();
    }

    private void init() {
        LiveGoodsDelegate delegate = new LiveGoodsDelegate(this);
        delegate.setContext(context);
        delegate.setPage(this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Turns each response page into list rows; data of any other IOffset type yields an empty
        // list.
        mWrapper = new RefreshLoadWrapper<IOffset, LiveBaseItem>(context, rootLayout) {
            @Override
            public List<LiveBaseItem> getListByData(@NonNull IOffset data) {
                List<LiveBaseItem> datas = new ArrayList<>();
                if (data instanceof LiveShoppingBoxBean) {
                    if (isRefresh) {
                        recommendIndex = 0;
                    }
                    LiveShoppingBoxBean offset = (LiveShoppingBoxBean) data;
                    // The listener receives the total on every page, not only the first.
                    onCardListener.onTakeCount(offset.total);
                    List<LiveBaseItem> tempData = LiveBaseItem.transform(offset);
                    // Only goods-type rows that wrap a LiveGoodsEntity are numbered: with 30 goods
                    // on page one and 5 on page two, ids run from live_studio.good.1 to
                    // live_studio.good.35.
                    for (LiveBaseItem bean : tempData) {
                        if (bean != null && bean.data instanceof LiveGoodsEntity && bean.type == LiveBaseItem.TYPE_GOODS) {
                            recommendIndex += 1;
                            ((LiveGoodsEntity) bean.data).pos_id = "live_studio.good." + recommendIndex;
                        }
                    }
                    datas.addAll(tempData);
                }
                return datas;
            }
        };
        // Each page request sends the report header, the offset supplied by the wrapper, a fixed
        // page size of "30" and the current liveId.
        mWrapper.addRequestSource(new RefreshLoadWrapper.RequestSource() {
            @Override
            public Observable<Response<LiveShoppingBoxBean>> requestData(String offset, int limit) {
                return LiveApi.service().loadShoppingBox(getPageDataHeader(), offset, "30", liveId);
            }
        });
        // Refresh is turned off and the no-more footer is hidden; the empty layout is set for when
        // no rows come back.
        mWrapper.setAdapterWrapper(new ExpandAdapterWrapper(page))
                .addItemViewDelegates(delegate)
                .setOnItemClick(this)
                .setEmptyViewId(R.layout.no_data_newgoods_channel)
                .setAdapterWrapper(new ExpandAdapterWrapper(page))
                .setLoadMoreItemMinCount(1)
                .setLayoutManager(manager)
                .noRefresh()
                .showNoMoreView(false);
        // The first page is requested as soon as the dialog is created.
        mWrapper.load();
    }

    /**
     * mWrapper exists only after onCreate has run, so calling this earlier does nothing.
     */
    public void refreshData() {
        if (mWrapper != null) {
            mWrapper.load();
        }
    }

    /**
     * The header is built from the host page and sent with every shopping-box request.
     */
    public HashMap<String, String> getPageDataHeader() {
        return LinkReportUtils.buildHeader(null, page);
    }

    @Override
    public void onClick(View view, RecyclerView.ViewHolder holder, LiveBaseItem data, int position) {
        // getGoodsBean yields null for rows that do not wrap goods, so such clicks are ignored.
        LiveGoodsEntity bean = LiveBaseItem.getGoodsBean(data);
        if (bean != null) {
            // Opens the goods detail route with this dialog as source, plus the item's pos_id and
            // tdata, then reports the click with the same pos_id.
            ArouterHelper.build().buildPostcard("/app_support/goodsdetail", this, bean.pos_id, bean.tdata)
                    .withString("goods_id", bean.goods_id)
                    .navigation();
            onCardListener.onClick(bean, bean.pos_id);
        }
    }

    @Override
    public void onChildClick(int position, LiveGoodsEntity data) {
        // Dismisses the dialog first, then passes the position and goods to the listener's replay
        // callback.
        dismiss();
        onCardListener.onChildLookReplay(position, data);
    }

    @Override
    public void onGrabSaleClick(int position, LiveGoodsEntity data) {
        // Opens SKU selection for this goods item, with the dialog as page and the pos_id assigned
        // during loading.
        SkuSelectHelper.getInstance().select(context, this, data.pos_id, data.tdata, data.goods_id);
    }
}
