/*
 * Fills one chat list row for ChatListBean items of several numeric types. It sets the icon,
 * title, date, preview message, unread count and separator, then reports an impression for the
 * row. WU_LIU, CU_XIAO, FAMOUS_BRAND and GOOD_PRODUCT rows take their icon URL from a map in the
 * shared common config, falling back to a bundled mipmap. getImageUrl is the only lookup into that
 * map.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotia.im.R;
import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.entity.ChatListBean;
import com.brimevex.mall.entity.CommonEntity;
import com.brimevex.mall.model.CommonModel;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.DensityUtils;
import com.report.ResImp;
import com.report.LinkReportUtils;
import com.tujin.base.recyclerview.RecyclerViewHolderHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ChatItemDelegate extends BaseChatDelegate<ChatListBean> {

    @Override
    public int getItemViewLayoutId() {
        return com.shoppingcat.awsl.R.layout.item_chat;
    }

    @Override
    public boolean isForViewType(ChatItem item, int pos) {
        // Type codes 1, 5, 6, 7, 8, 9, 10, 12 and 13 all render with this row layout; any other
        // code must be claimed by a different delegate.
        return item.getType() == 1 ||
                item.getType() == 8 ||
                item.getType() == 7 ||
                item.getType() == 5 ||
                item.getType() == 9 ||
                item.getType() == 10 ||
                item.getType() == 12 ||
                item.getType() == 13 ||
                item.getType() == 6;
    }

    @Override
    void chatConvert(ViewHolder holder, ChatListBean bean, int position) {
        if (bean == null) return;
        RecyclerViewHolderHelper.bind(holder);

        ImageView imageView = holder.getView(R.id.image);
        ImageView guanfang = holder.getView(com.shoppingcat.awsl.R.id.guanfang);

        String iconUrl = bean.getIcon() == null ? "" : bean.getIcon();
        int localId;
        // Each special type replaces the bean's own icon with the configured URL for its key, and
        // localId is the bundled image used when that URL is missing. Other non-advertisement
        // types keep the bean icon with a default fallback.
        if (bean.getType() == ChatListBean.TYPE.ADVERTISEMENT) {
            localId = 0;
        } else if (bean.getType() == ChatListBean.TYPE.WU_LIU) {
            iconUrl = getImageUrl("logistics");
            localId = com.brinotia.imui.R.mipmap.icon_chat_wuliu;
        } else if (bean.getType() == ChatListBean.TYPE.CU_XIAO) {
            iconUrl = getImageUrl("activity");
            localId = com.brinotia.imui.R.mipmap.icon_chat_cuxiao;
        } else if (bean.getType() == ChatListBean.TYPE.FAMOUS_BRAND) {
            iconUrl = getImageUrl("famous");
            localId = com.shoppingcat.awsl.R.mipmap.ic_brand_room;
        } else if (bean.getType() == ChatListBean.TYPE.GOOD_PRODUCT) {
            iconUrl = getImageUrl("boutique");
            localId = com.shoppingcat.awsl.R.mipmap.ic_good_product;
        } else {
            localId = com.brinotia.imui.R.mipmap.icon_chat_kf;
        }
        // getImageUrl returns null when the config, its map or the key is absent.
        // TextUtils.isEmpty treats null as empty, so those rows use setImageResource with the
        // bundled id. A loaded URL is also kept as a tag on the image view.
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageLoader.getInstance().load(iconUrl, imageView, 0, localId);
            imageView.setTag(com.brinotia.imui.R.id.tag_id, iconUrl);
        } else {
            imageView.setImageResource(localId);
        }
        holder.setText(com.payPt.R.id.title, bean.getTitle() + "");
        holder.setText(com.shoppingcat.awsl.R.id.date, bean.getDate());
        // The badge shows only when both the title and mark are non-empty.
        if (!TextUtils.isEmpty(bean.getTitle()) && !TextUtils.isEmpty(bean.mark)) {
            guanfang.setVisibility(View.VISIBLE);
        } else {
            guanfang.setVisibility(View.GONE);
        }

        // The first row gets no separator. Later rows get a 2-pixel line inset 68dp from the left,
        // converted to pixels for the screen density.
        if (holder.getPosition() == 0) {
            holder.getView(R.id.line).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.line).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2);
            lp.leftMargin = DensityUtils.dp2px(68.0F);
            holder.getView(R.id.line).setLayoutParams(lp);
        }

        //set message
        TextView messageTv = holder.getView(R.id.message);
        // The message is cleared first because holders are recycled; otherwise a row without a
        // message would keep the previous row's text.
        messageTv.setText("");
        if (!TextUtils.isEmpty(bean.getMessage())) {
            messageTv.setText(bean.getMessage());
        }

        // Zero or negative counts use INVISIBLE rather than GONE, so the badge keeps its space. A
        // count of 3 shows the text "3".
        if (bean.getMessageCount() <= 0) {
            holder.getView(com.shoppingcat.awsl.R.id.count).setVisibility(View.INVISIBLE);
        } else {
            holder.getView(com.shoppingcat.awsl.R.id.count).setVisibility(View.VISIBLE);
            holder.setText(com.shoppingcat.awsl.R.id.count, bean.getMessageCount() + "");
        }
        // The report key is derived from the bean's link and is sent with the bean's position id.
        String weiyi_text = LinkReportUtils.getReportKey(bean.getLink());
        reportResImp(new ResImp(bean.posId, weiyi_text, null));
    }


    private String getImageUrl(String key) {
        CommonEntity commonEntity = CommonModel.getInstance().getCommonEntity();
        if (commonEntity != null && commonEntity.notice_icons != null) {

            return commonEntity.notice_icons.get(key);
        }
        return null;
    }

}
