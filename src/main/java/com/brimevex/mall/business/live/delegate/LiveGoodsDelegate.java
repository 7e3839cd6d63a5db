/*
 * Binds a goods row of the live-room list (view type 1, the item_live_goods layout): name,
 * thumbnail, rank, selling text, live price, struck-through original price and an explain-status
 * marker. Each bind records an impression through reportResImp, plus a second one when the goods
 * has already been explained. Taps on the live_status_look_ll container and on the buy button go
 * to the OnChildItemClcikListener given to the constructor, along with the row's position and
 * goods. setContext must be called before any row with explain status 10 is bound, because Glide
 * loads the animated icon with that context.
 */
package com.brimevex.mall.business.live.delegate;

import android.content.Context;
import android.graphics.Paint;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brimevex.mall.business.common.widget.OnMultiClickListener;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.report.LinkReportUtils;
import com.report.ResImp;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 直播间--商品列表: 有大图 有详情样式
 */
public class LiveGoodsDelegate extends BaseLiveDelegate<LiveGoodsEntity> {
    /**
     * These view fields are reassigned on each bind and only describe the row being bound at that
     * moment. The click listeners capture the bind parameters instead, so each tap reports its own
     * row.
     */
    TextView nowBuyView;
    TextView liveGoodsIndexTv; //序号
    ImageView goodsIconIv;
    TextView goodsNameTv;
    TextView goodsNormalPriceTv;
    TextView goodsLivePriceTv;
    TextView footnoteTv;
    TextView liveGoodsHotTv;
    TextView liveStatusTv;
    LinearLayout liveStatusLl;
    LinearLayout liveStatusLookLl;
    ImageView liveStatusIv;
    ConstraintLayout itemView;
    private LiveGoodsEntity mGoodsEntity;
    private Context mContext;
    private OnChildItemClcikListener mOnChildItemClcikListener;
    /**
     * explain_status values: 10 marks goods being explained now and 1 goods already explained; any
     * other value shows neither marker.
     */
    private final int explaining = 10;
    private final int explained = 1;

    public void setContext(Context context) {
        mContext = context;
    }

    public LiveGoodsDelegate(OnChildItemClcikListener onChildItemClcikListener) {
        this.mOnChildItemClcikListener = onChildItemClcikListener;
    }

    @Override
    public void bind(ViewHolder holder, final LiveGoodsEntity goodsBean, final int position) {
        goodsIconIv = holder.getView(R.id.goods_icon_iv);
        liveGoodsIndexTv = holder.getView(R.id.live_goods_index_tv);
        goodsNameTv = holder.getView(R.id.goods_name_tv);
        goodsNormalPriceTv = holder.getView(R.id.goods_normal_price_tv);
        goodsLivePriceTv = holder.getView(R.id.goods_live_price_tv);
        liveStatusIv = holder.getView(R.id.live_status_iv);
        liveStatusTv = holder.getView(R.id.live_status_tv);
        liveStatusLl = holder.getView(R.id.live_status_ll);
        footnoteTv = holder.getView(R.id.goods_footnote_tv);
        liveGoodsHotTv = holder.getView(R.id.live_goods_hot_tv);
        liveStatusLookLl = holder.getView(R.id.live_status_look_ll);
        nowBuyView = holder.getView(R.id.goods_now_buy_tv);

        mGoodsEntity = goodsBean;
        if (mGoodsEntity == null) {
            return;
        }
        reportResImp(new ResImp(mGoodsEntity.pos_id, LinkReportUtils.getGoodsLink(mGoodsEntity.goods_id),mGoodsEntity.tdata));
        itemView = holder.getView(R.id.live_box_item_cl);
        // Both branches set the background because holders are recycled and would otherwise keep
        // the previous row's highlight.
        if (mGoodsEntity.explain_status == explaining) {
            itemView.setBackgroundColor(0xfffff4f6);
        } else {
            itemView.setBackgroundColor(0xffffffff);
        }
        // Hide both status containers first, so a recycled row never shows the marker of the goods
        // it held before.
        liveStatusLl.setVisibility(View.GONE);
        liveStatusLookLl.setVisibility(View.GONE);
        if (mGoodsEntity.explain_status == explaining) {
            Glide.with(mContext).load(R.raw.ic_live_talk).into(liveStatusIv);
            liveStatusLl.setVisibility(View.VISIBLE);
            liveStatusTv.setText("讲解中");
        } else if(mGoodsEntity.explain_status == explained){
            liveStatusLookLl.setVisibility(View.VISIBLE);
            // Same impression as above, but with pos_id prefixed by "look_explain.", so it is
            // reported only for explained goods.
            reportResImp(new ResImp("look_explain." + mGoodsEntity.pos_id,LinkReportUtils.getGoodsLink(mGoodsEntity.goods_id),
                    mGoodsEntity.tdata));
        }
        footnoteTv.setText(mGoodsEntity.selling_text);
        liveGoodsHotTv.setVisibility(mGoodsEntity.is_hot ? View.VISIBLE : View.GONE);
        // Concatenating with an empty string turns the rank into text, for example 3 becomes "3";
        // setText with an int would treat it as a resource id.
        liveGoodsIndexTv.setText(mGoodsEntity.rank + "");
        ImageLoader.getInstance().load(goodsBean.thumb_url, goodsIconIv, 6, 0);
        goodsNameTv.setText(goodsBean.goods_name);
        ResourceUtils.formatText(goodsLivePriceTv, 11,0, "\u00a5 ", ResourceUtils.formatPrice(goodsBean.min_price), "", 1);
        ResourceUtils.formatText(goodsNormalPriceTv, 11,0, "\u00a5", ResourceUtils.formatPrice(goodsBean.original_price), "", 1);
        // OR-ing the flag adds strike-through while keeping the paint's existing flags.
        goodsNormalPriceTv.getPaint().setFlags(goodsNormalPriceTv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        liveStatusLookLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnChildItemClcikListener.onChildClick(position, goodsBean);
            }
        });
        nowBuyView.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                mOnChildItemClcikListener.onGrabSaleClick(position, goodsBean);
            }
        });
    }

    @Override
    public int getItemViewType() {
        return 1;
    }

    /**
     * Callbacks for taps on the live_status_look_ll container (onChildClick) and on the buy button
     * (onGrabSaleClick).
     */
    public interface OnChildItemClcikListener {
        void onChildClick(int position, LiveGoodsEntity goodsBean);

        void onGrabSaleClick(int position, LiveGoodsEntity goodsBean);
    }
}
