/*
 * Keeps two in-memory id sets, one for goods and one for shops, both filled by the same load
 * routine from two endpoints. Each successful load replaces its whole set with the server's list.
 * Nothing is written to disk, so both sets are empty after every process start until a load
 * succeeds.
 */
package com.brimevex.mall.model;

import android.content.Context;

import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.LogUtils;
import com.socks.okhttp.plus.b.a_2;
import com.socks.okhttp.plus.b_2;
import com.socks.okhttp.plus.c.c_2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The ids of the goods and shops the user collected, loaded from the server after a login.
 */
public class CollectModel {

    private static final CollectModel INSTANCE = new CollectModel();

    /**
     * Synchronized wrappers over LinkedHashSet, so ids keep the server's order and a repeated id
     * is kept only once.
     */
    private final Set<String> mGoodsIds = Collections.synchronizedSet(new LinkedHashSet<String>());
    private final Set<String> mShopIds = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static CollectModel getInstance() {
        return INSTANCE;
    }

    public void getCollectGoodsIds(Context context) {
        load(context, AppUrlConfig.Api.COLLECT_GOODS_IDS, mGoodsIds);
    }

    public void getCollectShopIds(Context context) {
        load(context, AppUrlConfig.Api.COLLECT_SHOP_IDS, mShopIds);
    }

    /** Answer: {code, data:{ids:[...]}}. */
    private void load(Context context, String url, final Set<String> ids) {
        b_2.b()
                .a(url)
                .a(context)
                .a(new a_2<String>(new c_2()) {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        try {
                            // The list is read before the set is touched, so an answer without
                            // data or ids leaves the previous ids in place.
                            JSONArray list = new JSONObject(response).getJSONObject("data").getJSONArray("ids");
                            // A synchronized set uses itself as its lock. Holding it across the
                            // clear and the adds means a reader that locks the set sees the old
                            // list or the new one, never a half-filled one.
                            synchronized (ids) {
                                ids.clear();
                                for (int i = 0; i < list.length(); i++) {
                                    ids.add(list.getString(i));
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.debug("CollectModel", "ids not read: " + e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LogUtils.debug("CollectModel", "ids not loaded: " + t.getMessage());
                    }
                });
    }
}
