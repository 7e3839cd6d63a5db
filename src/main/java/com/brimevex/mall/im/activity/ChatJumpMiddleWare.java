/*
 * Builds the string map of parameters that the "chat_shop" page is opened with and opens the page
 * through PageRouter. ChatParamBuilder collects values under the keys below, and its put helper
 * skips null or empty strings. chatWithOfficial combines a new IM thread to the official service,
 * the role "2" and any caller extras, then routes. The builder hands out its own map, not a copy.
 */
package com.brimevex.mall.im.activity;

import android.app.Activity;
import android.text.TextUtils;

import com.brimevex.mall.entity.webview.ShopEntity;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.JsonUtils;
import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.im.BrinotiaIMModel;
import com.brinotia.innotechchat.data.Thread;
import com.report.ReportPage;

import java.util.HashMap;

/**
 * Entry to the chat page ("chat_shop"): builds the page parameters it reads.
 */
public class ChatJumpMiddleWare {
    public static final String KEY_TARGET_IM_ID = "target_im_id";
    // The name PageRouter reads the request code under.
    public static final String KEY_REQUEST_CODE = "requestCode";
    public static final String KEY_THREAD = "thread";
    public static final String KEY_OFFSET = "offset";
    public static final String KEY_TO_ROLE = "to_role";
    /**
     * Stateless singleton; each chat opening builds its own parameter map.
     */
    private static final ChatJumpMiddleWare sInstance = new ChatJumpMiddleWare();

    public static ChatJumpMiddleWare getInstance() {
        return sInstance;
    }

    /** Opens the chat with the official customer service; extras (may be null) go with it. */
    public void chatWithOfficial(Activity activity, ReportPage page, HashMap<String, String> extras) {
        // The thread is created for the official service id taken from BrinotiaIMModel; withThread
        // drops it if the result is null.
        Thread thread = BrinotiaIMManager.getInstance().createThread(BrinotiaIMModel.getInstance().getGuanFangIMCSId());
        HashMap<String, String> params = ChatParamBuilder.getInstance().withThread(thread).withToRole("2").build();
        if (extras != null) {
            // Extras are added last, so an extra with the same key replaces the thread or to_role
            // value.
            params.putAll(extras);
        }
        PageRouter.route("chat_shop").withParams(params).withPage(page).navigate(activity);
    }

    /**
     * Collects the chat page parameters; each call of getInstance starts an empty builder.
     */
    public static class ChatParamBuilder {
        /**
         * One map per builder; build hands out this same map, so later with-calls still change it.
         */
        private final HashMap<String, String> params = new HashMap<>();

        public static ChatParamBuilder getInstance() {
            return new ChatParamBuilder();
        }

        /**
         * The mall and the goods or order a page asks to chat about, under the names the chat page
         * reads; empty values are left out.
         */
        public ChatParamBuilder withEntity(ShopEntity entity) {
            // With no entity or no data, nothing is added and the builder carries on unchanged.
            if (entity == null || entity.getData() == null) {
                return this;
            }
            ShopEntity.DataBean data = entity.getData();
            put(KEY_TARGET_IM_ID, data.imId);
            // Each value goes through put, so an order with no goodsImg, for example, simply has
            // no image key in the map.
            put("wo shi GOODSID MALL", data.mallId);
            put("wo shi GOODSID fu", data.goodsId);
            put("wo shi EXTRA_SHOP_NAME fu", data.goodsName);
            put("EXTRA_SHOP_IMG shi ke fu", data.goodsImg);
            put("wo shi GOODSID fuPRICE", data.price);
            put("PRICE_VALUE", data.priceValue);
            put("MONEY_TYPE", data.moneyType);
            put("ORDER_ID", data.orderId);
            put("extra_order_status", data.orderStatus);
            // A non-empty toRole here replaces one set earlier by withToRole, and a later
            // withToRole replaces this one.
            put(KEY_TO_ROLE, data.toRole);
            return this;
        }

        public ChatParamBuilder withTargetIMId(String imId) {
            put(KEY_TARGET_IM_ID, imId);
            return this;
        }

        public ChatParamBuilder withRequestCode(int requestCode) {
            // Numbers are stored as decimal strings, e.g. request code 100 becomes "100", so no
            // empty check is needed.
            params.put(KEY_REQUEST_CODE, String.valueOf(requestCode));
            return this;
        }

        /**
         * The thread goes as JSON, as every parameter is a string.
         */
        public ChatParamBuilder withThread(Thread thread) {
            if (thread != null) {
                // A null thread leaves any earlier thread value in place.
                params.put(KEY_THREAD, JsonUtils.toJson(thread));
            }
            return this;
        }

        public ChatParamBuilder withOffset(long offset) {
            // Stored as decimal text, e.g. 0L becomes "0".
            params.put(KEY_OFFSET, String.valueOf(offset));
            return this;
        }

        public ChatParamBuilder withToRole(String toRole) {
            put(KEY_TO_ROLE, toRole);
            return this;
        }

        public HashMap<String, String> build() {
            return params;
        }

        private void put(String key, String value) {
            // TextUtils.isEmpty treats null and "" alike, so both leave the key unset and keep any
            // earlier value for it.
            if (!TextUtils.isEmpty(value)) {
                params.put(key, value);
            }
        }
    }
}
