/*
 * Loads a goods' skus from the cart API, builds a plain sku dialog in code, and acts on the chosen
 * sku. select either adds the sku to the cart or opens order confirmation. showSkuDialog swaps a
 * cart line's sku and hands the new cart to the listener. Every request goes through call, which
 * runs it off the main thread and routes failures to fail. The singleton keeps the keys of the
 * last swap for the cart to read.
 */
package com.brimevex.mall.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.model.CartApi;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.brimevex.mall.utils.UrlUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.report.ReportPage;
import com.tujin.base.net.Response;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * The sku dialog of a goods: its skus (those out of stock cannot be chosen), and what the chosen
 * one is for. From a live room (show / select) it goes into the cart or is bought at once; from a
 * cart line (showSkuDialog) it takes the line's place, and the keys of the old and new line
 * (shop_goods_sku) are kept so the cart can check the new line if the old one was.
 */
public class SkuSelectHelper {
    private static final SkuSelectHelper INSTANCE = new SkuSelectHelper();

    /**
     * Shared by all callers through the singleton. Only a successful sku change overwrites both
     * keys; otherwise they keep their last values.
     */
    private String selectedKey;
    private String checkKey;

    public static SkuSelectHelper getInstance() {
        return INSTANCE;
    }

    /** The key of the line the last sku change made. */
    public String getSelectedKey() {
        return selectedKey;
    }

    /** The key of the line the last sku change replaced. */
    public String getCheckKey() {
        return checkKey;
    }

    /** Buy from a live room: add to the cart, or buy at once. */
    public void show(Activity activity, ReportPage page, String posId, String tdata, String goodsId) {
        // Behaves exactly like select.
        select(activity, page, posId, tdata, goodsId);
    }

    public void select(Context context, ReportPage page, String posId, String tdata, String goodsId) {
        // The dialog is built only after the sku list has loaded. If loading fails, only a toast
        // appears and no dialog opens.
        loadSkus(goodsId, goods -> {
            Dialog dialog = new Dialog(context);
            // A one-element array lets the row click lambdas change the choice. -1 means nothing
            // is chosen yet.
            long[] chosen = {-1};
            LinearLayout layout = skuList(context, dialog, goods, -1, chosen);
            Button add = button(context, "加入购物车");
            add.setOnClickListener(v -> {
                // Both buttons refuse to act until a sku is chosen.
                if (chosen[0] < 0) {
                    ToastUtils.show("请选择商品规格");
                    return;
                }
                Map<String, Object> body = new HashMap<>();
                body.put("goods_id", goodsId);
                // The sku id is sent as a string, and the quantity is always 1.
                body.put("sku_id", String.valueOf(chosen[0]));
                body.put("num", 1);
                // If adding fails, the dialog stays open and the server's message is shown as a
                // toast.
                call(CartApi.service().addCart(body), data -> {
                    ToastUtils.show("已加入购物车");
                    dialog.dismiss();
                }, null);
            });
            Button buy = button(context, "立即购买");
            buy.setOnClickListener(v -> {
                if (chosen[0] < 0) {
                    ToastUtils.show("请选择商品规格");
                    return;
                }
                // Opens order confirmation for this goods, the chosen sku and quantity 1, with
                // this page, posId and tdata as the referrer.
                dialog.dismiss();
                PageRouter.create(UrlUtils.getOrderConfirmUrl()).from(page).withRefPosId(posId).withRefTData(tdata)
                        .param("goods_id", goodsId).param("sku_id", String.valueOf(chosen[0])).param("num", "1")
                        .open(context);
            });
            layout.addView(add);
            layout.addView(buy);
            dialog.setContentView(layout);
            dialog.show();
        });
    }

    /** Another sku for a cart line (selectSkuInfo: the line's shop_goods_sku); the cart comes back changed. */
    public void showSkuDialog(Context context, ReportPage page, String posId, String tdata, String goodsId,
                              String selectSkuInfo, int quantity, OnSkuChangeListener listener) {
        // A key splits on '_' into three parts, and the last part is the sku id. For example,
        // "3_12_45" gives old sku 45. A key of any other shape gives -1.
        String[] parts = selectSkuInfo == null ? new String[0] : selectSkuInfo.split("_");
        long oldSku = parts.length == 3 ? Long.parseLong(parts[2]) : -1;
        loadSkus(goodsId, goods -> {
            Dialog dialog = new Dialog(context);
            // The choice starts on the line's current sku, which is also marked in the list.
            long[] chosen = {oldSku};
            LinearLayout layout = skuList(context, dialog, goods, oldSku, chosen);
            Button ok = button(context, "确定");
            ok.setOnClickListener(v -> {
                // If the sku did not change, the dialog closes without sending a request.
                if (chosen[0] == oldSku) {
                    dialog.dismiss();
                    return;
                }
                Map<String, Object> body = new HashMap<>();
                body.put("goods_id", goodsId);
                // Here the ids are sent as numbers, and num is the line's current quantity.
                body.put("sku_id", oldSku);
                body.put("new_sku_id", chosen[0]);
                body.put("num", quantity);
                call(CartApi.service().changeSku(body), cart -> {
                    // For example, with the old key "3_12_45" and new sku 46, checkKey becomes
                    // "3_12_45" and selectedKey "3_12_46". With a key of any other shape,
                    // selectedKey is null.
                    checkKey = selectSkuInfo;
                    selectedKey = parts.length == 3 ? parts[0] + "_" + parts[1] + "_" + chosen[0] : null;
                    dialog.dismiss();
                    // On failure the dialog stays open, and the listener's onError gets the server
                    // code, or -1 when the request itself failed.
                    listener.onSuccess(cart);
                }, listener);
            });
            layout.addView(ok);
            dialog.setContentView(layout);
            dialog.show();
        });
    }

    private void loadSkus(String goodsId, Consumer<JsonObject> shown) {
        // Failures only show a toast. On success, shown receives the goods object on the main
        // thread.
        call(CartApi.service().skus(goodsId), shown, null);
    }

    /** The goods' name and a row per sku; a tap on a sku in stock marks it chosen. */
    private LinearLayout skuList(Context context, Dialog dialog, JsonObject goods, long current, long[] chosen) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Converts 12dp into pixels.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(goods.get("goods_name").getAsString());
        title.setTextSize(16);
        title.setTextColor(0xFF202020);
        layout.addView(title);
        JsonArray skus = goods.getAsJsonArray("skus");
        // rows fills up as the rows are made, so mark must tolerate the null slots still ahead.
        TextView[] rows = new TextView[skus.size()];
        for (int i = 0; i < skus.size(); i++) {
            JsonObject sku = skus.get(i).getAsJsonObject();
            long id = sku.get("id").getAsLong();
            boolean inStock = sku.get("stock").getAsInt() > 0;
            TextView row = new TextView(context);
            row.setText(sku.get("name").getAsString() + "  ¥" + ResourceUtils.formatPrice(sku.get("price").getAsLong())
                    + (inStock ? "" : "  (无货)"));
            row.setPadding(0, padding, 0, padding);
            // A disabled view gets no clicks, so a sku that is out of stock can't be chosen.
            row.setEnabled(inStock);
            rows[i] = row;
            row.setOnClickListener(v -> {
                chosen[0] = id;
                mark(rows, row);
            });
            // Marks the line's current sku while the list is being built, when later slots in rows
            // are still null.
            if (id == current) {
                mark(rows, row);
            }
            layout.addView(row);
        }
        // Grey is applied after the loop, and mark leaves disabled rows alone, so out-of-stock
        // rows stay grey.
        for (TextView row : rows) {
            if (!row.isEnabled()) {
                row.setTextColor(0xFFBBBBBB);
            }
        }
        return layout;
    }

    /**
     * The chosen row turns red and every other enabled row turns dark. Null and disabled rows are
     * left alone.
     */
    private static void mark(TextView[] rows, TextView chosen) {
        for (TextView row : rows) {
            if (row != null && row.isEnabled()) {
                row.setTextColor(row == chosen ? 0xFFFF3B30 : 0xFF202020);
            }
        }
    }

    private static Button button(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    /**
     * Runs the request on the io scheduler and answers on the main thread. A response with
     * success() false goes to fail with its code; a thrown error goes to fail with code -1.
     */
    private static <T> void call(Observable<Response<T>> observable, Consumer<T> success, OnSkuChangeListener listener) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response.success()) {
                        success.accept(response.getData());
                    } else {
                        fail(listener, response.getCode(), response.getMessage());
                    }
                }, throwable -> fail(listener, -1, throwable.getMessage()));
    }

    private static void fail(OnSkuChangeListener listener, int code, String message) {
        // The message is shown only when it is not empty. The listener may be null for callers
        // that need only the toast.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message);
        }
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Receives the result of a cart sku change on the main thread.
     */
    public interface OnSkuChangeListener {
        void onSuccess(ShoppingCartResp resp);

        void onError(int code, String msg);
    }
}
