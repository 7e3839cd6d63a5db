/*
 * Binds a mixed list of classify-page rows into one RecyclerView. The constructor maps seven
 * integer view types to layouts, and convert casts each item to the entity class for its type to
 * fill banner, section title and goods cells. Banner, title and goods rows that carry a non-empty
 * posId report an impression to the IPVPage and attach exposure tracking to the row view.
 * onViewDetachedFromWindow hands each detached row and the same page to ExposureHelper. setIPVPage
 * must be called before such rows are bound, because those branches use ipvPage without a null
 * check.
 */
package com.brimevex.mall.business.classify;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.brimevex.mall.business.classify.entity.ClassifyBannerEntity;
import com.brimevex.mall.business.classify.entity.ClassifyGoodsInfoEntity;
import com.brimevex.mall.business.classify.entity.ClassifyInfoEntity;
import com.brimevex.mall.business.classify.entity.ClassifyTitleEntity;
import com.brimevex.mall.utils.ImageLoader;
import com.report.ExposureHelper;
import com.report.IPVPage;
import com.report.ResImp;
import com.report.ReportUtils;
import com.shoppingcat.awsl.R;

import java.util.List;

public class ClassifyMultiAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Type codes that each entity returns from getItemType; the constructor pairs every code with
     * a layout, and convert branches on them.
     */
    public static final int CLASSIFY_ITEM_BANNER = 0;
    public static final int CLASSIFY_ITEM_TITLE = 1;
    public static final int CLASSIFY_ITEM_CONTENT = 2;
    public static final int CLASSIFY_ITEM_TOP_BG = 3;
    public static final int CLASSIFY_ITEM_BOTTOM_BG = 4;
    public static final int CLASSIFY_ITEM_EMPTY = 5;
    public static final int CLASSIFY_ITEM_ERROR = 6;

    /**
     * Page that receives impression reports from convert; the same page is passed to
     * ExposureHelper when a row detaches.
     */
    private IPVPage ipvPage;

    public void setIPVPage(IPVPage ipvPage) {
        this.ipvPage = ipvPage;
    }

    /**
     * The raw list holds every row kind; a row only renders if its type code was registered with
     * addItemType below.
     */
    public ClassifyMultiAdapter(List data) {
        super(data);
        addItemType(CLASSIFY_ITEM_BANNER, R.layout.item_banner_classify);
        addItemType(CLASSIFY_ITEM_TITLE, R.layout.item_title_classify);
        addItemType(CLASSIFY_ITEM_CONTENT, R.layout.item_img_text_classify);
        addItemType(CLASSIFY_ITEM_TOP_BG, R.layout.item_top_bg_classify);
        addItemType(CLASSIFY_ITEM_BOTTOM_BG, R.layout.item_bottom_bg_classify);
        addItemType(CLASSIFY_ITEM_EMPTY, R.layout.no_data_newgoods_channel);
        // The error layout and the retry id used in convert come from another module's R class.
        addItemType(CLASSIFY_ITEM_ERROR, com.brinotia.imui.R.layout.view_common_error);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        // Each case casts item to a concrete entity, so an item whose getItemType code does not
        // match its class throws ClassCastException. Top background, bottom background and empty
        // rows fall through the switch and show only their inflated layout.
        switch (item.getItemType()) {
            case CLASSIFY_ITEM_BANNER: {
                ImageView banner_iv = helper.getView(R.id.classify_banner_iv);
                ClassifyBannerEntity bannerEntity = (ClassifyBannerEntity) item;
                String imgUrl = bannerEntity.classifyInfoEntity.banner_image_path;
                // Without an image path the banner is GONE, so the row takes no height.
                if (!TextUtils.isEmpty(imgUrl)) {
                    banner_iv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadRoundImage(imgUrl, banner_iv, 4, com.brinotia.imui.R.mipmap.ic_default);
                } else {
                    banner_iv.setVisibility(View.GONE);
                }
                // 曝光
                if (!TextUtils.isEmpty(bannerEntity.posId)) {
                    // The resource id is derived from the banner's link and becomes the second
                    // ResImp argument; the third argument is always an empty string.
                    String link = ReportUtils.getResId(bannerEntity.classifyInfoEntity.banner_link);
                    ResImp imp = new ResImp(bannerEntity.posId, link, "");
                    // The impression is reported on every bind, and the row view is then tied to
                    // the same ResImp for exposure tracking.
                    ipvPage.reportResImp(imp);
                    ExposureHelper.bindExposure(imp, helper.itemView);
                }
                break;
            }
            case CLASSIFY_ITEM_TITLE: {
                ClassifyTitleEntity titleEntity = (ClassifyTitleEntity) item;
                ClassifyInfoEntity.ClassifyItem classifyItem = titleEntity.classifyItem;
                ImageView classify_more_iv = helper.getView(R.id.classify_more_iv);
                // The section name and the "more" link text are always set; the link icon shows
                // only when its path is non-empty.
                helper.setText(R.id.classify_name_tv, classifyItem.name);
                helper.setText(R.id.classify_more_tv, classifyItem.link_name);
                if (!TextUtils.isEmpty(classifyItem.link_img_path)) {
                    classify_more_iv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadImage(classifyItem.link_img_path, classify_more_iv);
                } else {
                    classify_more_iv.setVisibility(View.GONE);
                }
                // 曝光
                if (!TextUtils.isEmpty(titleEntity.posId)) {
                    String link = ReportUtils.getResId(classifyItem.link_addr);
                    ResImp imp = new ResImp(titleEntity.posId, link, "");
                    ipvPage.reportResImp(imp);
                    ExposureHelper.bindExposure(imp, helper.itemView);
                }
                break;
            }
            case CLASSIFY_ITEM_CONTENT: {
                ImageView goods_picture_iv = helper.getView(R.id.goods_picture_iv);
                TextView goods_name_tv = helper.getView(R.id.goods_name_tv);
                ClassifyGoodsInfoEntity goodsInfoEntity = (ClassifyGoodsInfoEntity) item;
                String name = goodsInfoEntity.classifyGoodsInfo.name;
                String img_path = goodsInfoEntity.classifyGoodsInfo.img_path;
                // INVISIBLE rather than GONE keeps the name's space, so cells missing a name or an
                // image keep the same size as full ones.
                if (!TextUtils.isEmpty(name)) {
                    goods_name_tv.setVisibility(View.VISIBLE);
                    goods_name_tv.setText(name);
                } else {
                    goods_name_tv.setVisibility(View.INVISIBLE);
                }
                if (!TextUtils.isEmpty(img_path)) {
                    goods_picture_iv.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().loadRoundImage(img_path, goods_picture_iv, 4, com.brinotia.imui.R.mipmap.ic_default);
                } else {
                    goods_picture_iv.setVisibility(View.INVISIBLE);
                }
                // 曝光
                if (!TextUtils.isEmpty(goodsInfoEntity.posId)) {
                    String link = ReportUtils.getResId(goodsInfoEntity.classifyGoodsInfo.link);
                    ResImp imp = new ResImp(goodsInfoEntity.posId, link, "");
                    ipvPage.reportResImp(imp);
                    ExposureHelper.bindExposure(imp, helper.itemView);
                }
                break;
            }
            // Registering the retry view sends its clicks to the adapter's child-click listener,
            // which the screen handles.
            case CLASSIFY_ITEM_ERROR:
                helper.addOnClickListener(com.brinotia.imui.R.id.error_retry);
                break;

        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // After the base class handles the detach, ExposureHelper learns that this row has left
        // the window, together with the reporting page.
        ExposureHelper.onViewDetached(holder.itemView, ipvPage);
    }
}
