/*
 * Lists goods similar to the one passed in the launching intent, in a two-column staggered grid
 * with a back-to-top button. preOnCreate reads that goods before onCreate builds a
 * RefreshLoadWrapper. Its request source sends the goods id, the paging offset and limit, and the
 * ctx anchor to the presenter, and its getListByData turns each Recommend response into
 * SimilarItem rows. A refresh starts the rows with the source goods and a title, then numbered
 * recommended goods; later pages append goods only. A scroll listener sums the vertical offset to
 * toggle the button, and onDestroy releases the wrapper.
 */
package com.brimevex.mall.business.findsimilar;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.brinotia.imui.R;
import com.solrato.base.AppActivity;
import com.solrato.base.annotation.Loading;
import com.solrato.base.annotation.MultiStatusView;
import com.solrato.base.expand.IOffset;
import com.solrato.base.expand.RefreshLoadWrapper;
import com.solrato.base.expand.ExpandAdapterWrapper;
import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.common.itementity.TitleEntity;
import com.brimevex.mall.business.common.view.recycleView.StaggeredLayoutManagerWrapper;
import com.brimevex.mall.business.findsimilar.decoration.FindSimilarDecoration;
import com.brimevex.mall.business.findsimilar.itemdelegate.GoodsDetailDelegate;
import com.brimevex.mall.business.findsimilar.itemdelegate.StaggeredGoodsDelegate;
import com.brimevex.mall.business.findsimilar.itemdelegate.TitleDelegate;
import com.brimevex.mall.business.findsimilar.model.SimilarDataTransform;
import com.brimevex.mall.business.findsimilar.model.SimilarItem;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.model.bean.Recommend;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.Report;
import com.tujin.base.annonation.ToolBar;
import com.tujin.base.annonation.UI;
import com.tujin.base.recyclerview.StaggeredHaveNoSpaceScrollChangeListener;

import java.util.ArrayList;
import java.util.List;

/*
 * 相似商品页
 */
@Loading(type = 1)
@MultiStatusView(
        emptyLayout = R.layout.no_data,
        errorLayout = R.layout.view_common_error,
        loadingLayout = R.layout.loadpage_loading,
        retryId = R.id.error_retry
)
@Route(path = "/main/findsimilar")
@Report(pageName = "find_similar", opportunity = 3)
@ToolBar(needBack = true)
@UI(com.shoppingcat.awsl.R.layout.activity_findsimilar)
public class FindSimilarActivity extends AppActivity<FindSimilarContract.Presenter>
        implements FindSimilarContract.View {

    /**
     * 单条商品实体
     */
    private ShoppingCartResp.GoodsBean goodsBean;

    /**
     * Drives the list: it issues requests through the request source set in onCreate and maps each
     * response to rows with getListByData. It is created in onCreate and released in onDestroy.
     */
    RefreshLoadWrapper mWrapper;
    @BindView(R.id.back_top) TextView back_top;
    @BindView(R.id.space) Space mSpace;
    /**
     * Kept in a field so scrollToPosition can reset its running offset.
     */
    private YOnScrollListener mOnScrollListener;
    //商品列表代理类
    private StaggeredGoodsDelegate goodsDelegate;
    /**
     * Running exposure position for recommended goods. It is reset to 0 on each refresh and raised
     * once per staggered goods row, so numbering continues across later pages.
     */
    private int recommendIndex = 0;

    /*分页入参锚点*/
    String ctx;
    /**
     * Set from the intent's goods in preOnCreate and sent as goods_id in every request; it stays
     * null if the intent carried no goodsBean.
     */
    String goodsId;

    @Override
    public FindSimilarContract.Presenter createPresenter() {
        return new FindSimilarPresenter(this, this);
    }

    /*
     * 初始化参数
     */
    @Override
    public void preOnCreate(Bundle savedInstanceState) {
        super.preOnCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            goodsBean = intent.getParcelableExtra("goodsBean");
        }
        if (goodsBean != null) {
            goodsId = String.valueOf(goodsBean.goods_id);
        }
    }


    /**
     * 埋点使用的关键参数
     */
    @Override
    public String getKeyParam() {
        return goodsId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置标题
        setToolBarTitle(ResourceUtils.getString(com.shoppingcat.awsl.R.string.activity_title_find_similar));
        goodsDelegate = new StaggeredGoodsDelegate(this);
        mWrapper = new RefreshLoadWrapper<IOffset, SimilarItem>(this, mSpace, this, this) {

            @Override
            public List<SimilarItem> getListByData(@NonNull IOffset data) {
                List<SimilarItem> list = new ArrayList<>();
                // A null response on refresh gives an empty list, and any data that is not a
                // Recommend, null included, also falls through to an empty list.
                if (isRefresh && data == null) {
                    return list;
                }
                if (data instanceof Recommend) {
                    Recommend recommend = (Recommend) data;
                    // Saves the paging anchor from every response so the next createParams call
                    // sends it as ctx.
                    ctx = recommend.ctx;
                    // Only a refresh puts the source goods row and the title row at the top, so on
                    // refresh the list holds exactly these two items before the goods are added.
                    if (isRefresh) {
                        list.add(SimilarDataTransform.transform(goodsBean));
                        //推荐项标题
                        TitleEntity titleEntity = new TitleEntity();
                        titleEntity.title = recommend.title;
                        list.add(SimilarDataTransform.transform(titleEntity));
                        // Reset so a refreshed list numbers from recommend.1 again.
                        recommendIndex = 0;
                    }
                    List<SimilarItem> dataList = SimilarDataTransform.transform(recommend);
                    //为瀑布流商品依次设置曝光位置
                    for (SimilarItem similarItem : dataList) {
                        if (similarItem != null) {
                            // Only type 3 rows carrying goods data are numbered. For example, a
                            // first page of 10 such goods gets recommend.1 to recommend.10, and
                            // the next page starts at recommend.11.
                            if (similarItem.data instanceof GeneralGoodsEntity && similarItem.type == 3) {
                                recommendIndex++;
                                ((GeneralGoodsEntity) similarItem.data).posid = "recommend." + recommendIndex;
                            }
                        }
                    }
                    //去除没有数据的标题
                    if (isRefresh && CollectionUtils.isEmpty(dataList)) {
                        // On refresh the last item is the title just added, so an empty
                        // recommendation page leaves only the source goods row.
                        list.remove(list.size() - 1);
                    }
                    list.addAll(dataList);
                }
                return list;
            }
        };
        // Two vertical columns; GAP_HANDLING_NONE stops the layout manager from moving items
        // between columns to close gaps.
        StaggeredGridLayoutManager mLayoutManager = new StaggeredLayoutManagerWrapper(2, StaggeredGridLayoutManager.VERTICAL);
        mLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        mWrapper.setAdapterWrapper(new ExpandAdapterWrapper(this));
        mWrapper.addRequestSource(new FindSimilarModel.RequestSource() {
                    @Override
                    public IApi getApi(String action) {
                        // Only the similar-goods action is served, by the presenter; any other
                        // action gets no API and no params.
                        return FgtConstants.ACTION_SIMILAR.equals(action) ? getPresenter() : null;
                    }

                    @Override
                    public Object createParams(String action, IOffset data, int offset, int limit) {
                        if (FgtConstants.ACTION_SIMILAR.equals(action)) {
                            return RequestBuilder.create()
                                    .add("goods_id", goodsId)
                                    .add("type", data == null ? "cart" : "staggered")
                                    .add("offset", offset)
                                    .add("limit", limit)
                                    .add("ctx", ctx)
                                    .build();
                        }
                        return null;
                    }
                });
        // Each registered delegate claims rows whose SimilarItem.type equals its own type number.
        // The decoration gets half of 10dp converted to pixels.
        mWrapper.setLoadMoreItemMinCount(1)
                .setLayoutManager(mLayoutManager)
                .setItemDecoration(new FindSimilarDecoration(DensityUtils.dp2px(10.0F) / 2))
                .addItemViewDelegates(new GoodsDetailDelegate().setPage(this))
                .addItemViewDelegates(new TitleDelegate().setPage(this))
                .addItemViewDelegates(goodsDelegate);

        // Must follow the wrapper setup above, since loadData calls mWrapper.load().
        loadData();

        mOnScrollListener = new YOnScrollListener();
        this.mWrapper.getRecyclerView().addOnScrollListener(mOnScrollListener);
        this.mWrapper.getRecyclerView().addOnScrollListener(new StaggeredHaveNoSpaceScrollChangeListener());
    }


    @Override
    public void loadData() {
        super.loadData();
        mWrapper.load();
    }

    @OnClick(R.id.back_top)
    public void clickBackTop(View view) {
        clickBackTop();
    }

    private void clickBackTop() {
        back_top.setVisibility(View.GONE);
        scrollToPosition();
    }

    /**
     * 滚回到顶部
     */
    private void scrollToPosition() {
        // Resetting the running offset makes it match the top after the jump; otherwise the old
        // total above 800 would make the next small scroll show the button again.
        if (mOnScrollListener != null) {
            mOnScrollListener.totalDy = 0;
        }
        if (mWrapper.getRecyclerView() != null) {
            mWrapper.getRecyclerView().scrollToPosition(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the list wrapper along with the activity.
        mWrapper.release();
    }

    class YOnScrollListener extends RecyclerView.OnScrollListener {
        /**
         * Sum of every vertical scroll delta since the last reset, in pixels.
         */
        private int totalDy = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalDy += dy;
            // More than 800 px scrolled down shows the button, and anything at or below hides it.
            // For example, scrolling 500 then 400 gives 900 and shows it; scrolling back 200 gives
            // 700 and hides it.
            if (totalDy > 800) {
                // Visibility is changed only when it differs, so the many scroll callbacks don't
                // set it again on every frame.
                if (back_top.getVisibility() == View.GONE) {
                    back_top.setVisibility(View.VISIBLE);
                }
            } else {
                if (back_top.getVisibility() == View.VISIBLE) {
                    back_top.setVisibility(View.GONE);
                }
            }
        }
    }
}
