/*
 * Holds one goods item of the live shopping box, with public fields and getter and setter pairs
 * for most of them. The shopping-box dialog assigns pos_id after loading, then passes pos_id,
 * tdata and goods_id to goods detail navigation and to SKU selection. Image data sits in the
 * nested EthumbBean, which has private img and ratio strings, while MarkCollBean declares no
 * fields.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class LiveGoodsEntity implements Serializable {

    /** 商品id */
    public String goods_id;
    /** 商品名称 */
    public String goods_name;
    /** 商品价格 */
    public double market_price;
    /** 商品原价 */
    public double original_price;
    /**
     * Overwritten by the shopping-box dialog with live_studio.good.N, where N counts goods across
     * loaded pages, and then carried with every click report.
     */
    public String pos_id;
    /**
     * Passed alongside pos_id to goods detail navigation and to SKU selection.
     */
    public String tdata;

    public String thumb_url;
    
    public double min_price;

    public EthumbBean ethumb;

    public boolean break_payment_limit;

    public MarkCollBean mark_coll;

    public int explain_status;
    public long introduce_start_time;
    public long introduce_end_time;
    /**
     * The three marks fields are typed Object, so they have no declared shape and readers must
     * check the runtime type.
     */
    public Object marks_front;

    public boolean is_hot;

    public String selling_text;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(int market_price) {
        this.market_price = market_price;
    }

    public double getMin_price() {
        return min_price;
    }

    public void setMin_price(int min_price) {
        this.min_price = min_price;
    }

    public EthumbBean getEthumb() {
        return ethumb;
    }

    public void setEthumb(EthumbBean ethumb) {
        this.ethumb = ethumb;
    }

    public boolean isBreak_payment_limit() {
        return break_payment_limit;
    }

    public void setBreak_payment_limit(boolean break_payment_limit) {
        this.break_payment_limit = break_payment_limit;
    }

    public MarkCollBean getMark_coll() {
        return mark_coll;
    }

    public void setMark_coll(MarkCollBean mark_coll) {
        this.mark_coll = mark_coll;
    }

    public Object getMarks_front() {
        return marks_front;
    }

    public void setMarks_front(Object marks_front) {
        this.marks_front = marks_front;
    }

    public Object getMarks_back() {
        return marks_back;
    }

    public void setMarks_back(Object marks_back) {
        this.marks_back = marks_back;
    }

    public Object getMarks_rear() {
        return marks_rear;
    }

    public void setMarks_rear(Object marks_rear) {
        this.marks_rear = marks_rear;
    }

    public Object marks_back;
    public Object marks_rear;

    /**
     * Boolean and numeric fields default to false or 0 when they are not assigned.
     */
    public boolean sold_out;
    public boolean is_onsale;

    public int rank;
    public String stock_text;


    public boolean isSold_out() {
        return sold_out;
    }

    public void setSold_out(boolean sold_out) {
        this.sold_out = sold_out;
    }

    public boolean isIs_onsale() {
        return is_onsale;
    }

    public void setIs_onsale(boolean is_onsale) {
        this.is_onsale = is_onsale;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getStock_text() {
        return stock_text;
    }

    public void setStock_text(String stock_text) {
        this.stock_text = stock_text;
    }

    /**
     * Declares no fields, so it carries no data.
     */
    public static class MarkCollBean {


    }

    /**
     * Its fields are private, so access goes through the getters and setters, unlike the outer
     * class.
     */
    public static class EthumbBean {

        private String img;
        private String ratio;

        public String getImg() {
            return img;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public String getRatio() {
            return ratio;
        }

        public void setRatio(String ratio) {
            this.ratio = ratio;
        }
    }

    public int getExplain_status() {
        return explain_status;
    }

    public void setExplain_status(int explain_status) {
        this.explain_status = explain_status;
    }
}
