package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * Goods evaluation of an order: the goods with their mall and the tags to pick (data/assess.json), and the
 * evaluations it stores. Each rating is 1 to 5; the mall is rated in the first evaluation only, and an added
 * one ("append" 1) needs a first one.
 */
class AssessEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/orders/assess/goods", (request, s) -> {
            JsonObject goods = orderGoods(s, request.getRequestUrl().queryParameter("order_id"),
                    request.getRequestUrl().queryParameter("goods_id"));
            if (goods == null) {
                return ApiServer.error(404003, "订单不存在");
            }
            JsonObject assess = ApiServer.dataJson("assess.json").getAsJsonObject();
            JsonObject data = new JsonObject();
            data.addProperty("goods_name", goods.get("title").getAsString());
            data.addProperty("sku_desc", goods.get("sku_desc").getAsString());
            // Always empty in this stub, so the evaluation page gets no goods picture.
            data.addProperty("thumb_url", "");
            data.add("mall_name", assess.getAsJsonObject("malls").get(goods.get("mall_id").getAsString()));
            data.add("tags", assess.get("tags"));
            return ApiServer.ok(data);
        });
        server.add("POST", "/v1/orders/assess", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            String orderId = ApiServer.string(body, "order_id");
            String goodsId = ApiServer.string(body, "goods_id");
            if (orderGoods(s, orderId, goodsId) == null) {
                return ApiServer.error(404003, "订单不存在");
            }
            boolean append = "1".equals(ApiServer.string(body, "append"));
            if (!rated(body, "goods_quality")) {
                return ApiServer.error(400101, "请为商品质量评分");
            }
            if (!append && !(rated(body, "customer_service") && rated(body, "express_packing") && rated(body, "shipping_service"))) {
                return ApiServer.error(400102, "请为店铺服务评分");
            }
            String key = orderId + "/" + goodsId;
            synchronized (s.state()) {
                if (append != s.state().assessments.containsKey(key)) {
                    return append ? ApiServer.error(400103, "请先评价商品") : ApiServer.error(400104, "该商品已评价");
                }
                if (append) {
                    key += "/append";
                    if (s.state().assessments.containsKey(key)) {
                        return ApiServer.error(400104, "该商品已评价");
                    }
                }
                body.addProperty("assess_id", "a" + (s.state().assessments.size() + 1));
                s.state().assessments.put(key, body);
            }
            JsonObject data = new JsonObject();
            data.add("assess_id", body.get("assess_id"));
            return ApiServer.ok(data);
        });
    }

    private static boolean rated(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsInt() >= 1 && value.getAsInt() <= 5;
    }

    /** The goods of an order the user has not deleted, with its sku's name as sku_desc; null if there is none. */
    private static JsonObject orderGoods(ApiServer s, String orderId, String goodsId) {
        JsonObject order = State.byId(s.state().orders, orderId);
        if (order == null || s.state().deletedOrders.contains(orderId) || !order.get("goods_id").getAsString().equals(goodsId)) {
            return null;
        }
        JsonObject goods = State.byId(s.state().goods, goodsId).deepCopy();
        JsonArray skus = goods.getAsJsonArray("skus");
        JsonObject sku = State.byId(skus, order.get("sku_id").getAsString());
        goods.addProperty("sku_desc", sku == null ? "" : sku.get("name").getAsString());
        return goods;
    }
}
