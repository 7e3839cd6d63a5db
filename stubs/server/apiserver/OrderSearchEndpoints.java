package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Order search: the user's orders (not deleted) whose id is the keyword or whose goods' title holds it.
 */
class OrderSearchEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/orders/search", (request, s) -> {
            String keyword = request.getRequestUrl().queryParameter("keyword");
            keyword = keyword == null ? "" : keyword.trim();
            JsonArray list = new JsonArray();
            synchronized (s.state()) {
                for (JsonElement item : s.state().orders) {
                    JsonObject order = item.getAsJsonObject();
                    String id = order.get("id").getAsString();
                    JsonObject goods = State.byId(s.state().goods, order.get("goods_id").getAsString());
                    String title = goods.get("title").getAsString();
                    if (keyword.isEmpty() || s.state().deletedOrders.contains(id) || !(id.equals(keyword) || title.contains(keyword))) {
                        continue;
                    }
                    JsonObject sku = State.byId(goods.getAsJsonArray("skus"), order.get("sku_id").getAsString());
                    JsonObject found = new JsonObject();
                    found.addProperty("order_id", id);
                    found.addProperty("goods_name", title);
                    found.addProperty("sku_desc", sku == null ? "" : sku.get("name").getAsString());
                    found.add("num", order.get("num"));
                    found.addProperty("status_text", "finished".equals(order.get("status").getAsString()) ? "已完成" : "进行中");
                    list.add(found);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ApiServer.ok(data);
        });
    }
}
