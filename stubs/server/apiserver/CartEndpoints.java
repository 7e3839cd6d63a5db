package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The cart page's endpoints: its lines by shop (on sale, sold out, sku gone, off the shelf), the
 * count of a line (up to the sku's stock and the goods' buy limit), another sku, delete, collect,
 * the price of the checked lines with the shop promotions (data/cart.json), a line's promotion and
 * the check before an order (whose page, h5/order_confirm.html, lists it). Prices are in fen.
 */
class CartEndpoints {
    private static final int SALE_OUT = 2;
    private static final int SKU_OUT = 3;
    private static final int UNABLE = 4;

    static void register(ApiServer server) {
        server.add("GET", "/v1/cart/list", (request, s) -> {
            synchronized (s.state()) {
                return ApiServer.ok(cart(s, query(request, "offset"), query(request, "limit")));
            }
        });
        server.add("POST", "/v1/cart/count", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            String key = key(body.get("goods_id"), body.get("sku_id"));
            int num = body.get("num").getAsInt();
            synchronized (s.state()) {
                if (!s.state().cart.containsKey(key)) {
                    return ApiServer.error(404004, "购物车里没有这件商品");
                }
                String refused = refuse(s, key, num);
                if (refused != null) {
                    return ApiServer.error(400006, refused);
                }
                s.state().cart.put(key, num);
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("POST", "/v1/cart/sku", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            String goodsId = ApiServer.string(body, "goods_id");
            String oldKey = key(body.get("goods_id"), body.get("sku_id"));
            String newKey = goodsId + "/" + ApiServer.string(body, "new_sku_id");
            synchronized (s.state()) {
                JsonObject goods = State.byId(s.state().goods, goodsId);
                JsonObject sku = goods == null ? null : State.byId(goods.getAsJsonArray("skus"), ApiServer.string(body, "new_sku_id"));
                if (!s.state().cart.containsKey(oldKey) || sku == null) {
                    return ApiServer.error(404004, "规格不存在");
                }
                if (sku.get("stock").getAsInt() <= 0) {
                    return ApiServer.error(400006, "该规格已售罄");
                }
                int num = Math.min(s.state().cart.remove(oldKey), sku.get("stock").getAsInt());
                s.state().cart.merge(newKey, num, Integer::sum);
                return ApiServer.ok(cart(s, "", ""));
            }
        });
        server.add("POST", "/v1/cart/delete", (request, s) -> {
            JsonObject data = new JsonObject();
            synchronized (s.state()) {
                for (JsonElement line : ApiServer.body(request).getAsJsonArray("lines")) {
                    String key = key(line.getAsJsonObject().get("goods_id"), line.getAsJsonObject().get("sku_id"));
                    s.state().cart.remove(key);
                    s.state().linePromotions.remove(key);
                }
                data.addProperty("cart_count", s.state().cart.size());
            }
            return ApiServer.ok(data);
        });
        server.add("POST", "/v1/cart/collect", (request, s) -> {
            synchronized (s.state()) {
                for (JsonElement id : ApiServer.body(request).getAsJsonArray("goods_ids")) {
                    s.state().collected.add(id.getAsString());
                }
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("POST", "/v1/cart/price", (request, s) -> {
            synchronized (s.state()) {
                return ApiServer.ok(price(s, ApiServer.body(request)));
            }
        });
        server.add("POST", "/v1/cart/goods_promotion", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            long mallId = body.get("mall_id").getAsLong();
            JsonObject data = new JsonObject();
            synchronized (s.state()) {
                s.state().linePromotions.put(key(body.get("goods_id"), body.get("sku_id")), ApiServer.string(body, "promotion_id"));
                JsonArray mallGoods = new JsonArray();
                for (String key : s.state().cart.keySet()) {
                    JsonObject line = line(s, key);
                    if (line.get("mall_id").getAsLong() == mallId) {
                        mallGoods.add(line);
                    }
                }
                data.addProperty("mall_id", mallId);
                data.add("mall_goods", mallGoods);
            }
            return ApiServer.ok(data);
        });
        server.add("POST", "/v1/cart/pre_order", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            synchronized (s.state()) {
                JsonArray lines = body.getAsJsonArray("lines");
                if (lines.size() == 0) {
                    return ApiServer.error(400007, "请选择商品");
                }
                for (JsonElement l : lines) {
                    String key = key(l.getAsJsonObject().get("goods_id"), l.getAsJsonObject().get("sku_id"));
                    String refused = s.state().cart.containsKey(key)
                            ? refuse(s, key, l.getAsJsonObject().get("quantity").getAsInt()) : "购物车里没有这件商品";
                    if (refused != null) {
                        return ApiServer.error(400006, refused);
                    }
                }
                JsonObject order = price(s, body);
                order.add("lines", lines);
                // Only the latest checked-out cart is kept; each pre_order replaces the one
                // before, and the confirmation page shows that one.
                s.state().preOrder = order;
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("GET", "/v1/goods/skus", (request, s) -> {
            JsonObject goods = State.byId(s.state().goods, query(request, "goods_id"));
            if (goods == null) {
                return ApiServer.error(404002, "商品不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("goods_id", goods.get("id").getAsString());
            data.addProperty("goods_name", goods.get("title").getAsString());
            JsonArray skus = new JsonArray();
            for (JsonElement e : goods.getAsJsonArray("skus")) {
                JsonObject sku = e.getAsJsonObject().deepCopy();
                // Every sku gets its goods' price here, so skus of one goods never differ in
                // price.
                sku.addProperty("price", fen(goods));
                skus.add(sku);
            }
            data.add("skus", skus);
            return ApiServer.ok(data);
        });
        // The confirmation page is bare HTML with titles, quantities and the amount paid; nothing
        // on it places an order.
        server.add("GET", "/h5/order_confirm.html", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(orderPage(s, request)));
    }

    /** The cart's lines from offset (limit of them; all when empty), by shop, and the lines off the shelf. */
    private static JsonObject cart(ApiServer s, String offset, String limit) {
        List<String> keys = new ArrayList<>(s.state().cart.keySet());
        int from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        int to = limit == null || limit.isEmpty() ? keys.size() : Math.min(keys.size(), from + Integer.parseInt(limit));
        Map<Long, JsonObject> malls = new LinkedHashMap<>();
        JsonArray invalid = new JsonArray();
        for (String key : keys.subList(Math.min(from, to), to)) {
            JsonObject line = line(s, key);
            if (line.get("status").getAsInt() == UNABLE) {
                invalid.add(line);
                continue;
            }
            long mallId = line.get("mall_id").getAsLong();
            JsonObject mall = malls.get(mallId);
            if (mall == null) {
                mall = mall(s, mallId).deepCopy();
                mall.add("goods", new JsonArray());
                malls.put(mallId, mall);
            }
            mall.getAsJsonArray("goods").add(line);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", to < keys.size() ? String.valueOf(to) : "");
        // The lines the page counts: those off the shelf are not.
        data.addProperty("length", keys.stream().filter(key -> line(s, key).get("status").getAsInt() != UNABLE).count());
        JsonArray mallList = new JsonArray();
        malls.values().forEach(mallList::add);
        data.add("malls", mallList);
        data.add("invalid_goods", invalid);
        return data;
    }

    /** A cart line as the app shows it. */
    private static JsonObject line(ApiServer s, String key) {
        String[] parts = key.split("/");
        JsonObject goods = State.byId(s.state().goods, parts[0]);
        JsonObject sku = State.byId(goods.getAsJsonArray("skus"), parts[1]);
        int stock = sku == null ? 0 : sku.get("stock").getAsInt();
        int status = goods.has("off_shelf") ? UNABLE : sku == null ? SKU_OUT : stock == 0 ? SALE_OUT : 1;
        JsonObject line = new JsonObject();
        line.addProperty("goods_id", parts[0]);
        line.addProperty("sku_id", Long.parseLong(parts[1]));
        line.add("mall_id", goods.get("mall_id"));
        line.addProperty("status", status);
        line.addProperty("quantity", s.state().cart.get(key));
        line.addProperty("stock", stock);
        line.addProperty("goods_buy_limit", goods.has("buy_limit") ? goods.get("buy_limit").getAsInt() : 0);
        line.addProperty("sku_count", goods.getAsJsonArray("skus").size());
        line.addProperty("price", fen(goods));
        line.addProperty("goods_name", goods.get("title").getAsString());
        line.addProperty("sku_desc", sku == null ? "" : sku.get("name").getAsString());
        line.addProperty("sku_spec_key", sku == null ? "" : sku.get("name").getAsString());
        line.addProperty("goods_hint", status == UNABLE ? "商品已下架" : status == SKU_OUT ? "规格已失效"
                : status == SALE_OUT ? "已售罄" : stock <= 10 ? "仅剩" + stock + "件" : "");
        if (goods.has("marks")) {
            line.add("marks", goods.get("marks"));
        }
        if (goods.has("promotions") && status == 1) {
            JsonArray promotions = new JsonArray();
            for (JsonElement id : goods.getAsJsonArray("promotions")) {
                promotions.add(promotion(s, id.getAsString()));
            }
            line.add("promotions", promotions);
            String chosen = s.state().linePromotions.get(key);
            line.addProperty("promotion_id", chosen != null ? chosen : goods.getAsJsonArray("promotions").get(0).getAsString());
        }
        return line;
    }

    /** Why a line cannot have num in the cart (stock, buy limit), or null. */
    private static String refuse(ApiServer s, String key, int num) {
        JsonObject line = line(s, key);
        if (line.get("status").getAsInt() != 1) {
            return line.get("goods_name").getAsString() + line.get("goods_hint").getAsString();
        }
        int limit = line.get("goods_buy_limit").getAsInt();
        if (num < 1) {
            return "数量不正确";
        }
        if (num > line.get("stock").getAsInt()) {
            return "该商品没有更多库存了";
        }
        if (limit > 0 && num > limit) {
            return "该商品已达到最大限购件数";
        }
        return null;
    }

    /**
     * The price of the lines asked: the lines that cannot be bought are named; a shop promotion of
     * the others is reached by the lines that took it (a line takes its goods' first promotion until
     * it chooses another); the applied one is the one asked (select_promotion), else the best
     * reached, and its discount is shared among its lines.
     */
    private static JsonObject price(ApiServer s, JsonObject body) {
        long total = 0;
        Map<Long, Long> mallTotals = new LinkedHashMap<>();
        Map<String, Long> promotionTotals = new LinkedHashMap<>();
        List<JsonObject> valid = new ArrayList<>();
        JsonArray invalid = new JsonArray();
        for (JsonElement e : body.getAsJsonArray("lines")) {
            JsonObject asked = e.getAsJsonObject();
            String key = key(asked.get("goods_id"), asked.get("sku_id"));
            int quantity = asked.has("quantity") ? asked.get("quantity").getAsInt() : 1;
            if (!s.state().cart.containsKey(key) || refuse(s, key, quantity) != null) {
                JsonObject skus = new JsonObject();
                skus.add("goods_id", asked.get("goods_id"));
                skus.add("sku_id", asked.get("sku_id"));
                invalid.add(skus);
                continue;
            }
            JsonObject line = line(s, key);
            line.addProperty("quantity", quantity);
            long amount = line.get("price").getAsLong() * quantity;
            total += amount;
            mallTotals.merge(line.get("mall_id").getAsLong(), amount, Long::sum);
            if (line.has("promotion_id")) {
                promotionTotals.merge(line.get("promotion_id").getAsString(), amount, Long::sum);
            }
            valid.add(line);
        }
        String askedId = ApiServer.string(body, "promotion_id");
        boolean select = !body.has("select_promotion") || body.get("select_promotion").getAsBoolean();
        JsonArray promotions = new JsonArray();
        JsonObject applied = null;
        String hint = null;
        for (JsonElement e : s.state().shops.getAsJsonArray("promotions")) {
            JsonObject promotion = e.getAsJsonObject();
            if (!mallTotals.containsKey(promotion.get("mall_id").getAsLong())) {
                continue;
            }
            long missing = promotion.get("threshold").getAsLong()
                    - promotionTotals.getOrDefault(promotion.get("promotion_id").getAsString(), 0L);
            JsonObject shown = promotion(s, promotion.get("promotion_id").getAsString());
            shown.addProperty("reach", missing <= 0);
            if (missing > 0) {
                shown.addProperty("remind_text", "再买¥" + yuan(missing) + "可享" + promotion.get("desc").getAsString());
                if (hint == null) {
                    hint = shown.get("remind_text").getAsString();
                }
            }
            promotions.add(shown);
            boolean chosen = select && (askedId.isEmpty()
                    ? missing <= 0 && (applied == null || promotion.get("amount").getAsLong() > applied.get("amount").getAsLong())
                    : askedId.equals(promotion.get("promotion_id").getAsString()));
            if (chosen) {
                applied = promotion;
            }
        }
        long discount = 0;
        JsonArray lineDiscounts = new JsonArray();
        JsonArray details = new JsonArray();
        String appliedId = applied == null ? "" : applied.get("promotion_id").getAsString();
        long promotionTotal = promotionTotals.getOrDefault(appliedId, 0L);
        if (applied != null && promotionTotal >= applied.get("threshold").getAsLong()) {
            discount = applied.get("amount").getAsLong();
            long left = discount;
            List<JsonObject> mallLines = new ArrayList<>();
            for (JsonObject line : valid) {
                if (line.has("promotion_id") && appliedId.equals(line.get("promotion_id").getAsString())) {
                    mallLines.add(line);
                }
            }
            for (int i = 0; i < mallLines.size(); i++) {
                JsonObject line = mallLines.get(i);
                long share = i == mallLines.size() - 1 ? left
                        : discount * line.get("price").getAsLong() * line.get("quantity").getAsLong() / promotionTotal;
                left -= share;
                JsonObject lineDiscount = new JsonObject();
                lineDiscount.add("goods_id", line.get("goods_id"));
                lineDiscount.add("sku_id", line.get("sku_id"));
                lineDiscount.addProperty("discount_price", share);
                lineDiscounts.add(lineDiscount);
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("name", applied.get("label").getAsString() + " " + applied.get("desc").getAsString());
            detail.addProperty("amount", discount);
            details.add(detail);
        }
        JsonObject data = new JsonObject();
        data.add("action_time", body.get("action_time"));
        data.addProperty("payment_price", total - discount);
        data.addProperty("total_discount", discount);
        data.addProperty("system_promotion_id", applied == null ? "" : applied.get("promotion_id").getAsString());
        data.addProperty("promotion_hint", hint);
        data.add("promotions", promotions);
        data.add("discount_detail", details);
        data.add("discount_prices", lineDiscounts);
        data.add("invalid_skus", invalid);
        // Always empty: this stub applies no coupons, only the shop promotions from the shop data.
        data.add("coupons_id", new JsonArray());
        if (hint != null) {
            JsonObject topHint = new JsonObject();
            topHint.addProperty("text", hint);
            // The hint's link is fixed, whatever promotion the hint names.
            topHint.addProperty("link", "h5/index.html");
            data.add("top_hint", topHint);
        }
        return data;
    }

    /** The confirmation page of the last checked-out cart (cart=1) or of one goods bought at once. */
    private static String orderPage(ApiServer s, RecordedRequest request) {
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>确认订单</title></head><body><h3>确认订单</h3>");
        if ("1".equals(query(request, "cart")) && s.state().preOrder != null) {
            JsonObject order = s.state().preOrder;
            for (JsonElement e : order.getAsJsonArray("lines")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject goods = State.byId(s.state().goods, line.get("goods_id").getAsString());
                html.append("<p>").append(goods.get("title").getAsString()).append(" x").append(line.get("quantity").getAsInt()).append("</p>");
            }
            html.append("<p>实付 ¥").append(yuan(order.get("payment_price").getAsLong())).append("</p>");
        } else {
            JsonObject goods = State.byId(s.state().goods, String.valueOf(query(request, "goods_id")));
            if (goods != null) {
                html.append("<p>").append(goods.get("title").getAsString()).append(" x").append(query(request, "num")).append("</p>");
            }
        }
        return html.append("</body></html>").toString();
    }

    private static JsonObject mall(ApiServer s, long mallId) {
        for (JsonElement e : s.state().shops.getAsJsonArray("malls")) {
            if (e.getAsJsonObject().get("mall_id").getAsLong() == mallId) {
                return e.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no mall " + mallId);
    }

    private static JsonObject promotion(ApiServer s, String id) {
        for (JsonElement e : s.state().shops.getAsJsonArray("promotions")) {
            if (e.getAsJsonObject().get("promotion_id").getAsString().equals(id)) {
                JsonObject shown = new JsonObject();
                for (String name : new String[]{"promotion_id", "label", "desc", "link_text", "link"}) {
                    shown.add(name, e.getAsJsonObject().get(name));
                }
                return shown;
            }
        }
        throw new IllegalStateException("no promotion " + id);
    }

    static long fen(JsonObject goods) {
        return Math.round(goods.get("price").getAsDouble() * 100);
    }

    private static String yuan(long fen) {
        return java.math.BigDecimal.valueOf(fen, 2).stripTrailingZeros().toPlainString();
    }

    private static String key(JsonElement goodsId, JsonElement skuId) {
        return goodsId.getAsString() + "/" + skuId.getAsString();
    }

    static String query(RecordedRequest request, String name) {
        return request.getRequestUrl().queryParameter(name);
    }
}
