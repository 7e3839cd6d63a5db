/*
 * Binds the compact goods card of the live-room list (view type 2, the item_live_goods_card
 * layout). expendFlag holds the adapter position of the one row drawn as being explained. That row
 * hides its price and shows the animated status and the right-side frame, while every other row
 * shows the live price instead. Each bind reports an impression with no tdata.
 */
package com.brimevex.mall.business.live.delegate;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brimevex.mall.business.live.model.LiveGoodsEntity;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.view.RoundAngleLayout;
import com.report.LinkReportUtils;
import com.report.ResImp;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 直播间--商品列表: 有大图 无详情样式   有 纯价格
 */
public class LiveHorGoodsDelegate extends BaseLiveDelegate<LiveGoodsEntity> {

    ImageView goodsIconIv;
    TextView liveGoodsIndexTv; //序号
    TextView goodsNameTv;
    TextView goodsNormalPriceTv;
    TextView goodsLivePriceTv;
    TextView liveStatusTv;
    ImageView liveStatusIv;
    FrameLayout itemRightView;
    TextView priceView;
    LinearLayout liveStatusLl;
    private LiveGoodsEntity mGoodsEntity;
    private Context mContext;
    private final int explaining = 10;
    private final int explained = 1;
    /**
     * -1 matches no adapter position, so by default no row is expanded. A new value only affects
     * rows bound after it is set; for example, with expendFlag 2 the row at position 2 is the
     * expanded one.
     */
    private int expendFlag = -1;

    public int getExpendFlag() {
        return expendFlag;
    }

    /**
     * Must be set before the row at expendFlag is bound, since Glide loads its animated icon with
     * this context.
     */
    public void setContext(Context context) {
        mContext = context;
    }


    public void setExpendFlag(int expendFlag) {
        this.expendFlag = expendFlag;
    }

    RoundAngleLayout itemView;

    @Override
    public void bind(ViewHolder holder, LiveGoodsEntity liveGoodsEntity, int position) {
        goodsIconIv = holder.getView(R.id.goods_icon_iv);
        liveGoodsIndexTv = holder.getView(R.id.live_goods_index_tv);
        goodsNameTv = holder.getView(R.id.goods_name_tv);
        goodsNormalPriceTv = holder.getView(R.id.goods_price_tv);
        goodsLivePriceTv = holder.getView(R.id.goods_live_price_tv);
        liveStatusIv = holder.getView(R.id.live_status_iv);
        liveStatusTv = holder.getView(R.id.live_status_tv);
        liveStatusLl = holder.getView(R.id.live_status_ll);
        itemRightView = holder.getView(R.id.goods_right_fl);
        priceView = holder.getView(R.id.live_price_tv);
        mGoodsEntity = liveGoodsEntity;
        if (mGoodsEntity == null) {
            return;
        }
        reportResImp(new ResImp(mGoodsEntity.pos_id,LinkReportUtils.getGoodsLink(mGoodsEntity.goods_id),null));

        itemView = holder.getView(R.id.live_hor_item_cl);
        // A rank of 0 or below hides the index; the text is still set either way.
        liveGoodsIndexTv.setVisibility(mGoodsEntity.rank >0? View.VISIBLE:View.GONE);
        liveGoodsIndexTv.setText(mGoodsEntity.rank + "");
        ImageLoader.getInstance().load(liveGoodsEntity.thumb_url, goodsIconIv, 10, 0);
        goodsNameTv.setText(mGoodsEntity.goods_name);
        // Each branch resets every view it touches, so a recycled holder does not keep the
        // previous row's expanded or collapsed state.
        if(expendFlag == position){
            priceView.setVisibility(View.GONE);
            Glide.with(mContext).load(R.raw.ic_live_talk).into(liveStatusIv);
            liveStatusLl.setVisibility(View.VISIBLE);
            liveStatusTv.setText("讲解中");
        }else {
            ResourceUtils.formatText(priceView, 11, 0, "\u00a5 ", ResourceUtils.formatPrice(liveGoodsEntity.min_price), "", 1);
            priceView.setVisibility(View.VISIBLE);
            liveStatusLl.setVisibility(View.GONE);
        }

        // Matches the branch above: the right-side frame shows only on the expanded row.
        itemRightView.setVisibility(expendFlag == position ? View.VISIBLE : View.GONE);
        ResourceUtils.formatText(goodsNormalPriceTv, 11, 0, "\u00a5 ", ResourceUtils.formatPrice(liveGoodsEntity.min_price), "", 1);
    }

    @Override
    public int getItemViewType() {
        return 2;
    }
}
