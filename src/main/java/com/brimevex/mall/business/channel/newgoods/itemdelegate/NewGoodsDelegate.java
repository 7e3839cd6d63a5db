/*
 * Binds a goods entity of view type 0 into a recycled list row: an exposure id and report,
 * thumbnail, up to two avatars, sales count, optional editor recommendation, a title with an
 * optional mark, a price-range bar and a sale button. convert resets the view state it later
 * changes, because the row may still hold a previous item's settings. It calls updateStatus last
 * so the sale state can hide views shown earlier. stairId, seiresId and the series status are
 * shared by every row, and changes to them show only on the next bind.
 */
package com.brimevex.mall.business.channel.newgoods.itemdelegate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.solrato.base.router.ArouterHelper;
import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.utils.FastClickHelper;
import com.brimevex.mall.business.channel.newgoods.NewGoodsChannelHeaderView;
import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.bitmap.text.TextBitmapFactory;
import com.brimevex.mall.view.CenteredImageSpan;
import com.brimevex.mall.view.MultiItemProgress;
import com.brimevex.mall.view.RoundImageView;
import com.brimevex.mall.view.StackingLayout;
import com.report.ResImp;
import com.report.ResImpFactory;
import com.report.ReportViewHelper;
import com.tujin.base.expand.adapter.BaseItemDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class NewGoodsDelegate extends BaseItemDelegate<NewGradientPriceGoodsEntity> {
    private String stairId = "";
    private String seiresId = "";
    /**
     * Used to decode the mark icons and to render text marks into bitmaps in the two-line title
     * branch.
     */
    private Context mcontext;
    private boolean isHaveMark;
    /**
     * -1 means no series override. Any other value replaces item.saleStatus in updateStatus and
     * makes exposure indexes zero-based.
     */
    private int mSeriesStatus = -1;// 系列商品的状态

    public NewGoodsDelegate(Context context, String stairId, String seiresId) {
        mcontext = context;
        this.stairId = stairId;
        this.seiresId = seiresId;
    }

    /**
     * The new ids reach only rows bound after this call, through the posid built in convert.
     */
    public void setIdData(String stairId, String seiresId) {
        this.stairId = stairId ;
        this.seiresId = seiresId;
    }

    @Override
    public int getItemViewLayoutId() {
        return com.shoppingcat.awsl.R.layout.new_goods_item;
    }

    @Override
    public boolean isForViewType(NewGradientPriceGoodsEntity item, int position) {
        // Type 0 is the normal goods row; types 1 and 2 are handled by the loading and empty
        // delegates.
        return item.viewType == 0;
    }

    /**
     * Holds the title's max-line count for the current convert call: 1 with a recommendation, 2
     * without. It decides between the side-by-side mark view and the inline span mark.
     */
    private int lines;

    @Override
    public void convert(ViewHolder holder, final NewGradientPriceGoodsEntity item, final int position) {
        // Without a series status the exposure index is one-based, so position 0 gives
        // "...waterfall.1". With a status set, position 0 gives "...waterfall.0".
        int index = position;
        if (mSeriesStatus==-1){
            index = index + 1;
        }
        item.posid = "new_goods_publish." + stairId + "." + seiresId + ".waterfall." + index;
        // The exposure record is created after posid is set so it carries this row's id. Binding
        // it to itemView ties it to the recycled view.
        ResImp imp = ResImpFactory.create(item);
        reportResImp(imp);
        ReportViewHelper.bind(imp, holder.itemView);

        ImageView imageView = holder.getView(R.id.image_view);
        ImageLoader.getInstance().loadWithPlaceholder(item.thumb_url, imageView, R.mipmap.ic_default);

        StackingLayout mStackingLayout = holder.getView(R.id.stacking_layout);
        RoundImageView image3 = holder.getView(R.id.image_view3);
        RoundImageView image2 = holder.getView(R.id.image_view2);
        RoundImageView image1 = holder.<RoundImageView>getView(R.id.image_view1);

        if (CollectionUtils.isEmpty(item.avatars)) {
            mStackingLayout.setVisibility(View.GONE);
        } else {
            mStackingLayout.setVisibility(View.VISIBLE);
            // All three avatar views are hidden first so a recycled row shows none of the previous
            // item's avatars. At most two are filled, so image_view3 stays hidden.
            image3.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image1.setVisibility(View.GONE);
            // Caps the count at two; for example, five avatars give size 2, and only the first two
            // URLs are loaded.
            int size = item.avatars.size() > 2 ? 2 : item.avatars.size();
            switch (size) {
                case 2:
                    image1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(item.avatars.get(0), image1);
                    image2.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(item.avatars.get(1), image2);
                    break;
                case 1:
                    image1.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(item.avatars.get(0), image1);
                    break;
            }
        }

        // The sales count shows only when positive; updateStatus may hide it again for a pre-sale
        // item.
        if (item.sales > 0) {
            holder.getView(R.id.tv_sale_num).setVisibility(View.VISIBLE);
            holder.setText(R.id.tv_sale_num, ResourceUtils.getString(R.string.text_person_gone_sale, ResourceUtils.formatSales(item.sales, item.sales_text)));
        } else {
            holder.getView(R.id.tv_sale_num).setVisibility(View.GONE);
        }

        TextView goodsTitle = holder.getView(com.brinotia.im.R.id.tv_title);

        // Without a recommendation the editor block is hidden and the title may wrap to two lines.
        // With one, the title is limited to a single line.
        if (item.recommend == null) {
            holder.getView(R.id.layout_editor).setVisibility(View.GONE);
            TextView tv = (TextView) holder.getView(com.brinotia.im.R.id.tv_title);
            tv.setMaxLines(2);
            lines = 2;

        } else {
            lines = 1;
            holder.getView(R.id.layout_editor).setVisibility(View.VISIBLE);
            TextView tv = (TextView) holder.getView(com.brinotia.im.R.id.tv_title);
            tv.setMaxLines(1);
            ImageView imgEditor = holder.getView(R.id.img_editor);
            ImageLoader.getInstance().loadImage(item.recommend.avatar, imgEditor);
            if (!TextUtils.isEmpty(item.recommend.content)) {
                holder.setText(R.id.tv_editor_text, ResourceUtils.formatText(item.recommend.content));
            }

        }
        // goods_name is used when non-empty and short_name otherwise. The mark branches below may
        // overwrite this text.
        if (TextUtils.isEmpty(item.goods_name)) {
            holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.short_name));
        } else {
            holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.goods_name));
        }

        final ImageView imgMark = holder.getView(R.id.mark_image);
        final TextView markText = holder.getView(R.id.mark_text);
        // Both mark views start hidden on each bind; only the one-line branch shows one of them
        // again.
        holder.getView(R.id.mark_text).setVisibility(View.GONE);
        imgMark.setVisibility(View.GONE);

        isHaveMark = false;
        if (item.mark_style == 103) {
            // isHaveMark is reset to false on every bind before these checks. Styles 101–103
            // always count as marked; other styles count only when the mark text is non-empty.
            isHaveMark = true;
        } else if (item.mark_style == 102) {
            isHaveMark = true;
        } else if (item.mark_style == 101) {
            isHaveMark = true;
        } else if (item.mark_style == 0) {
            if (!TextUtils.isEmpty(item.mark)) {
                isHaveMark = true;
            }
        } else {
            if (!TextUtils.isEmpty(item.mark)) {
                isHaveMark = true;
            }
        }

        // addRule with anchor 0 drops any RIGHT_OF anchor so the title starts at the left edge
        // before a mark may push it right.
        if (goodsTitle.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) goodsTitle.getLayoutParams();
            titleParams.leftMargin = 0;
            titleParams.addRule(RelativeLayout.RIGHT_OF, 0);
            goodsTitle.setLayoutParams(titleParams);
        }

        if (isHaveMark) {
            //单行显示时展示角标, tv_title也要往后挪
            if (lines == 1) {

                if (holder.getView(com.brinotia.im.R.id.tv_title).getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.getView(com.brinotia.im.R.id.tv_title).getLayoutParams();
                    // These layout params are changed in place; the margin and the RIGHT_OF rule
                    // are set back to the layout's (none) before every bind.
                    layoutParams.leftMargin = DensityUtils.dpToPx(5.0F);
                    // Styles 103, 102 and 101 each show a fixed icon in mark_image, while style 0
                    // and any other style show item.mark as text. The title is then anchored to
                    // the right of whichever view was shown.
                    if (item.mark_style == 103) {
                        imgMark.setVisibility(View.VISIBLE);
                        imgMark.setImageResource(R.mipmap.icon_haitao);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.mark_image);
                    } else if (item.mark_style == 102) {
                        imgMark.setVisibility(View.VISIBLE);
                        imgMark.setImageResource(R.mipmap.icon_brand);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.mark_image);
                    } else if (item.mark_style == 101) {
                        imgMark.setVisibility(View.VISIBLE);
                        imgMark.setImageResource(R.mipmap.icon_major_suit);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.mark_image);
                    } else if (item.mark_style == 0) {
                        if (!TextUtils.isEmpty(item.mark)) {
                            markText.setVisibility(View.VISIBLE);
                            markText.setText(item.mark);
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.mark_text);
                        }
                    } else {
                        if (!TextUtils.isEmpty(item.mark)) {
                            markText.setVisibility(View.VISIBLE);
                            markText.setText(item.mark);
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.mark_text);
                        }
                    }
                }

            } else {
                //给title拼接在文字开始的样式
                Bitmap markBitMap = null;
                // The two leading spaces are a placeholder. The span below replaces the first with
                // the mark bitmap, and the second leaves a gap before the name.
                String str;

                if (TextUtils.isEmpty(item.goods_name)) {
                    str = "  " + ResourceUtils.formatText(item.short_name);
                } else {
                    str = "  " + ResourceUtils.formatText(item.goods_name);

                }
                // Here the mark is drawn as a bitmap inside the title text rather than as a
                // separate view. Icon styles decode a resource, and text styles render item.mark
                // in the app main color.
                if (item.mark_style == 103) {
                    imgMark.setVisibility(View.GONE);
                    markBitMap = BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.icon_haitao);
                } else if (item.mark_style == 102) {
                    imgMark.setVisibility(View.GONE);
                    markBitMap = BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.icon_brand);
                } else if (item.mark_style == 101) {
                    imgMark.setVisibility(View.GONE);
                    markBitMap = BitmapFactory.decodeResource(mcontext.getResources(), R.mipmap.icon_major_suit);
                } else if (item.mark_style == 0) {
                    if (!TextUtils.isEmpty(item.mark)) {
                        markText.setVisibility(View.GONE);
                        markBitMap = TextBitmapFactory.createBitmap(mcontext, item.mark, mcontext.getResources().getColor(com.brinotia.im.R.color.app_main_color));
                    }
                } else {
                    if (!TextUtils.isEmpty(item.mark)) {
                        markText.setVisibility(View.GONE);
                        markBitMap = TextBitmapFactory.createBitmap(mcontext, item.mark, mcontext.getResources().getColor(com.brinotia.im.R.color.app_main_color));
                    }
                }
                // With no bitmap produced, the plain title is written again without the
                // placeholder spaces.
                if (markBitMap == null) {
                    if (TextUtils.isEmpty(item.goods_name)) {
                        holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.short_name));
                    } else {
                        holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.goods_name));
                    }
                } else {
                    BitmapDrawable vipDrawable = new BitmapDrawable(mcontext.getResources(), markBitMap);
                    // Setting bounds to the intrinsic size makes the span draw the bitmap at its
                    // own dimensions.
                    vipDrawable.setBounds(0, 0, vipDrawable.getIntrinsicWidth(), vipDrawable.getIntrinsicHeight());
                    SpannableString ss = new SpannableString(str);
                    CenteredImageSpan imgVipSpan = new CenteredImageSpan(vipDrawable);
                    // The span covers only index 0, the first placeholder space.
                    ss.setSpan(imgVipSpan, 0, 1, 1);
                    goodsTitle.setText(ss);
                }

            }

        } else {
            // With no mark, the title is plain and uses the same goods_name-then-short_name
            // choice.
            if (TextUtils.isEmpty(item.goods_name)) {
                holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.short_name));
            } else {
                holder.setText(com.brinotia.im.R.id.tv_title, ResourceUtils.formatText(item.goods_name));
            }
        }

        if (CollectionUtils.isEmpty(item.ranges)) {
            holder.getView(R.id.price_gradient_multiItem).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.price_gradient_multiItem).setVisibility(View.VISIBLE);
            MultiItemProgress multiItemProgress = holder.getView(R.id.price_gradient_multiItem);
            // invalidate forces a redraw with the new ranges.
            multiItemProgress.setItems(item.ranges);
            multiItemProgress.invalidate();
        }

        // This runs after the visibility choices above so the sale state can override them, for
        // example hiding the sales count and avatars before sale starts.
        updateStatus(holder, item, position);

        holder.setOnClickListener(R.id.tv_sale_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored. An overlap_button with text routes to its own
                // link, passing page and position; otherwise the tap opens goods detail for
                // goods_id.
                if (!FastClickHelper.isFastClick()) {
                    if (item.overlap_button != null && item.overlap_button.text != null) {
                        PageRouter.route(item.overlap_button.link).withPage(page).withParam(position + "").start(v.getContext());
                    } else {
                        ArouterHelper.getInstance().build("/app_support/goodsdetail", page, position + "").withString("goods_id", item.goods_id).navigation();
                    }
                }
            }
        });
    }

    /**
     * Sets the sale button from the sale state. A null item leaves the row unchanged, and sold_out
     * is checked first and returns, so it overrides any status.
     */
    public void updateStatus(ViewHolder holder, NewGradientPriceGoodsEntity item, int position) {
        if (item == null) {
            return;
        }
        int saleStatus = item.saleStatus;
        // A series status other than -1 replaces the item's own, so all rows show the same state.
        if (mSeriesStatus!= -1){
            saleStatus = mSeriesStatus;
        }
        TextView tvSaleBtn = holder.getView(R.id.tv_sale_btn);
        if (item.sold_out) {
            tvSaleBtn.setBackgroundResource(R.drawable.over_sale_bg);
            tvSaleBtn.setText(ResourceUtils.getString(R.string.text_gone_sale));
            return;
        }
        // Pre-sale and in-sale prefer overlap_button text over the default label, and pre-sale
        // also hides sales count and avatars. A status matching none of the three constants leaves
        // the button as the view already had it.
        if (saleStatus == NewGoodsChannelHeaderView.SALE_PRE) {
            if (item.overlap_button != null && item.overlap_button.text != null) {
                tvSaleBtn.setBackgroundResource(R.drawable.over_sale_bg);
                tvSaleBtn.setText(item.overlap_button.text);
            } else {
                tvSaleBtn.setBackgroundResource(R.drawable.over_sale_bg);
                tvSaleBtn.setText(ResourceUtils.getString(R.string.text_not_beginning_sale));
            }
            holder.getView(R.id.tv_sale_num).setVisibility(View.GONE);
            holder.getView(R.id.stacking_layout).setVisibility(View.GONE);
        } else if (saleStatus == NewGoodsChannelHeaderView.SALE_GOING) {
            if (item.overlap_button != null && item.overlap_button.text != null) {
                tvSaleBtn.setBackgroundResource(R.drawable.go_buy_bg);
                tvSaleBtn.setText(item.overlap_button.text);
            } else {
                tvSaleBtn.setBackgroundResource(R.drawable.go_buy_bg);
                tvSaleBtn.setText(ResourceUtils.getString(R.string.text_go_sale));
            }
        } else if (saleStatus == NewGoodsChannelHeaderView.SALE_FINISH) {
            tvSaleBtn.setBackgroundResource(R.drawable.over_sale_bg);
            tvSaleBtn.setText(ResourceUtils.getString(R.string.text_over));
        }
    }

    /**
     * Only stores the override; visible rows change when they are next bound.
     */
    public void updateSeriesStatus(int status) {
        mSeriesStatus = status;
    }

}
