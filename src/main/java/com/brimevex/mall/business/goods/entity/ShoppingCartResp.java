/*
 * Holds one page of cart data as parsed from the server, with nested types for shops, coupons and
 * lines. The page's offset is exposed through IOffset so that a paging source can use it as the
 * next offset. GoodsBean, a line, is Parcelable, and its Parcel constructor and writeToParcel must
 * handle the same fields in the same order. Lines also hold client-side state that is not
 * parcelled: a discount that can be set and cleared, and two show flags.
 */
package com.brimevex.mall.business.goods.entity;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.solrato.base.expand.IOffset;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the cart: its lines grouped by shop, then the lines that can no longer be bought.
 * length is the number of lines in the whole cart. Prices are in fen.
 */
public class ShoppingCartResp implements IOffset {
    /**
     * The next page's offset as the server sent it, returned unchanged by getOffset.
     */
    public String offset;
    public int length;
    public List<CartMall> malls;
    /** Lines whose goods is off the shelf. */
    public List<GoodsBean> invalid_goods;

    @Override
    public String getOffset() {
        return offset;
    }

    /** A shop of the cart and its lines. */
    public static class CartMall {
        public long mall_id;
        public String mall_name;
        public String mall_logo;
        /** The shop's coupons (shown by the coupon button). */
        public List<Coupon> coupons;
        public List<GoodsBean> goods;

        public long getMall_id() {
            return mall_id;
        }
    }

    /**
     * Plain fields of one coupon; GoodsDetailsCouponView shows title and desc together in one row.
     */
    public static class Coupon {
        public String coupon_id;
        public String title;
        public String desc;
    }

    /** A cart line: a goods in one sku, its count, stock and buy limit. */
    public static class GoodsBean implements Parcelable {
        /** The line on sale; sold out; its sku gone; the goods off the shelf. */
        public static final int STATUS_NORMAL = 1;
        public static final int STATUS_SALE_OUT = 2;
        public static final int STATUS_SKU_OUT = 3;
        public static final int STATUS_UNABLE = 4;

        public String posId;
        public String goods_id;
        public long sku_id;
        public long mall_id;
        /**
         * A new GoodsBean starts as STATUS_NORMAL until something assigns another status.
         */
        public int status = STATUS_NORMAL;
        /**
         * quantity, goods_buy_limit and stock are plain counts, and nothing here keeps quantity
         * within stock or the limit.
         */
        public int quantity;
        public int goods_buy_limit;
        public int stock;
        public int sku_count;
        /**
         * The price of one unit in fen, which getShowPrice returns.
         */
        public long price;
        public String sku_thumb_url;
        public String goods_name;
        public String reward_mark;
        public String goods_hint;
        public String sku_desc;
        public String sku_spec_key;
        public long min_normal_coin;
        public long min_normal_diamond;
        /** Tags before the name and after it. */
        public List<String> marks;
        public List<String> marks_back;
        public List<Promotion> promotions;
        public String promotion_id;
        public boolean showNoPromotionDivider;
        public boolean showPromotionTitle;
        /** The discount the price calculation gives this line, in fen; null when none. */
        private Long advantagePrice;

        public GoodsBean() {
        }

        /**
         * Always the raw price; no discount is subtracted here.
         */
        public long getShowPrice() {
            return price;
        }

        /**
         * True only for two or more skus, so a count of 0 or 1 counts as a single sku.
         */
        public boolean isMultiSku() {
            return sku_count > 1;
        }

        /**
         * Returns the marks list itself, not a copy, and it may be null.
         */
        public List<String> getImgConfigs() {
            return marks;
        }

        public List<String> getImgConfigs_marks_back() {
            return marks_back;
        }

        public int getFrontTagHeight() {
            return tagHeight();
        }

        public int getBackTagHeight() {
            return tagHeight();
        }

        /**
         * Both tag heights are 14 dp converted with the system display density; a density of 3
         * gives 42 px.
         */
        private static int tagHeight() {
            return Math.round(14 * Resources.getSystem().getDisplayMetrics().density);
        }

        /**
         * null means no discount has been set since the line was created or since
         * cleanAdvantagePrice.
         */
        public Long getAdvantagePrice() {
            return advantagePrice;
        }

        /** Sets the line's discount; false when it was already that. */
        public boolean changeAdvantagePrice(long discount) {
            // A null current value always returns true; otherwise 500 followed by 500 returns
            // false the second time, while 500 followed by 0 returns true.
            if (advantagePrice != null && advantagePrice == discount) {
                return false;
            }
            advantagePrice = discount;
            return true;
        }

        public void cleanAdvantagePrice() {
            advantagePrice = null;
        }

        /** goods_id + "_" + sku_id: how the cart, the price answer and the checked list name a line. */
        public String generateGoodsKey() {
            // A null goods_id gives a key such as "_12", so lines without an id that share a sku
            // also share a key.
            return (goods_id == null ? "" : goods_id) + "_" + sku_id;
        }

        /**
         * Reads in writeToParcel's order; advantagePrice and the two show flags are not parcelled,
         * so they come back null or false.
         */
        protected GoodsBean(Parcel in) {
            posId = in.readString();
            goods_id = in.readString();
            sku_id = in.readLong();
            mall_id = in.readLong();
            status = in.readInt();
            quantity = in.readInt();
            goods_buy_limit = in.readInt();
            stock = in.readInt();
            sku_count = in.readInt();
            price = in.readLong();
            sku_thumb_url = in.readString();
            goods_name = in.readString();
            reward_mark = in.readString();
            goods_hint = in.readString();
            sku_desc = in.readString();
            sku_spec_key = in.readString();
            min_normal_coin = in.readLong();
            min_normal_diamond = in.readLong();
            // createStringArrayList returns null when a null list was written, so marks can come
            // back null.
            marks = in.createStringArrayList();
            marks_back = in.createStringArrayList();
            // promotions is never written as null, so it always comes back as a list, which may be
            // empty.
            promotions = in.createTypedArrayList(Promotion.CREATOR);
            promotion_id = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(posId);
            dest.writeString(goods_id);
            dest.writeLong(sku_id);
            dest.writeLong(mall_id);
            dest.writeInt(status);
            dest.writeInt(quantity);
            dest.writeInt(goods_buy_limit);
            dest.writeInt(stock);
            dest.writeInt(sku_count);
            dest.writeLong(price);
            dest.writeString(sku_thumb_url);
            dest.writeString(goods_name);
            dest.writeString(reward_mark);
            dest.writeString(goods_hint);
            dest.writeString(sku_desc);
            dest.writeString(sku_spec_key);
            dest.writeLong(min_normal_coin);
            dest.writeLong(min_normal_diamond);
            dest.writeStringList(marks);
            dest.writeStringList(marks_back);
            // A null promotions list is written as an empty one so that the read side gets a list.
            dest.writeTypedList(promotions == null ? new ArrayList<>() : promotions);
            dest.writeString(promotion_id);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Rebuilds lines from a Parcel through the protected constructor.
         */
        public static final Creator<GoodsBean> CREATOR = new Creator<GoodsBean>() {
            @Override
            public GoodsBean createFromParcel(Parcel in) {
                return new GoodsBean(in);
            }

            @Override
            public GoodsBean[] newArray(int size) {
                return new GoodsBean[size];
            }
        };
    }
}
