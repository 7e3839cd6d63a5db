package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;

/**
 * What the page actions change: cart lines (addShoppingCart), collected goods (goodsCollect /
 * cancel), deleted orders (deleteOrder) and the WeChat / mobile binding (unBind).
 */
class ShopEndpoints {

    static void register(ApiServer server) {
        server.add("POST", "/v1/cart/add", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            JsonObject goods = State.byId(s.state().goods, ApiServer.string(body, "goods_id"));
            if (goods == null) {
                return ApiServer.error(404002, "商品不存在");
            }
            String skuId = ApiServer.string(body, "sku_id");
            if (State.byId(goods.getAsJsonArray("skus"), skuId) == null) {
                return ApiServer.error(400004, "请选择商品规格");
            }
            int num = body.has("num") ? body.get("num").getAsInt() : 1;
            if (num <= 0) {
                return ApiServer.error(400005, "数量不正确");
            }
            JsonObject data = new JsonObject();
            synchronized (s.state()) {
                s.state().cart.merge(goods.get("id").getAsString() + "/" + skuId, num, Integer::sum);
                data.addProperty("cart_count", s.state().cart.values().stream().mapToInt(Integer::intValue).sum());
            }
            return ApiServer.ok(data);
        });
        server.add("POST", "/v1/goods/collect", (request, s) -> collect(s, ApiServer.body(request), true));
        server.add("POST", "/v1/goods/collect/cancel", (request, s) -> collect(s, ApiServer.body(request), false));
        server.add("POST", "/v1/orders/delete", (request, s) -> {
            String orderId = ApiServer.string(ApiServer.body(request), "order_id");
            synchronized (s.state()) {
                if (State.byId(s.state().orders, orderId) == null || s.state().deletedOrders.contains(orderId)) {
                    return ApiServer.error(404003, "订单不存在");
                }
                s.state().deletedOrders.add(orderId);
            }
            return ApiServer.ok(new JsonObject());
        });
    }

    private static MockResponse collect(ApiServer s, JsonObject body, boolean collect) {
        String goodsId = ApiServer.string(body, "goods_id");
        if (State.byId(s.state().goods, goodsId) == null) {
            return ApiServer.error(404002, "商品不存在");
        }
        synchronized (s.state()) {
            if (collect) {
                s.state().collected.add(goodsId);
            } else {
                s.state().collected.remove(goodsId);
            }
        }
        return ApiServer.ok(new JsonObject());
    }
}
