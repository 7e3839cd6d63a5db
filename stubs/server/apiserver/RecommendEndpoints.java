package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Goods lists for the waterfalls: recommended goods (every goods on sale, in its scene) and the
 * goods like one (those of its category first), paged by offset and limit; ctx is handed back.
 */
class RecommendEndpoints {
    /** The most goods the similar list gives per page. */
    private static final int SIMILAR_PAGE = 6;

    static void register(ApiServer server) {
        server.add("GET", "/v1/recommend", (request, s) -> {
            List<JsonObject> goods = new ArrayList<>();
            for (JsonElement e : s.state().goods) {
                if (!e.getAsJsonObject().has("off_shelf")) {
                    goods.add(e.getAsJsonObject());
                }
            }
            String ctx = CartEndpoints.query(request, "ctx");
            return ApiServer.ok(page(request, goods, "为你推荐", Integer.MAX_VALUE,
                    ctx == null || ctx.isEmpty() ? "scene-" + CartEndpoints.query(request, "scene") : ctx));
        });
        server.add("GET", "/v1/goods/similar", (request, s) -> {
            JsonObject source = State.byId(s.state().goods, String.valueOf(CartEndpoints.query(request, "goods_id")));
            if (source == null) {
                return ApiServer.error(404002, "商品不存在");
            }
            List<JsonObject> same = new ArrayList<>();
            List<JsonObject> other = new ArrayList<>();
            for (JsonElement e : s.state().goods) {
                JsonObject goods = e.getAsJsonObject();
                if (goods == source || goods.has("off_shelf")) {
                    continue;
                }
                (goods.get("category").equals(source.get("category")) ? same : other).add(goods);
            }
            same.addAll(other);
            return ApiServer.ok(page(request, same, "相似商品", SIMILAR_PAGE, "similar-" + source.get("id").getAsString()));
        });
    }

    private static JsonObject page(RecordedRequest request, List<JsonObject> goods, String title, int maxPage, String ctx) {
        String offset = CartEndpoints.query(request, "offset");
        String limit = CartEndpoints.query(request, "limit");
        int from = offset == null || offset.isEmpty() ? 0 : Integer.parseInt(offset);
        int size = Math.min(maxPage, limit == null || limit.isEmpty() ? 10 : Integer.parseInt(limit));
        int to = Math.min(goods.size(), from + size);
        JsonArray items = new JsonArray();
        for (JsonObject g : goods.subList(Math.min(from, to), to)) {
            JsonObject item = new JsonObject();
            item.add("goods_id", g.get("id"));
            item.add("goods_name", g.get("title"));
            item.addProperty("thumb_url", "");
            item.addProperty("min_price", CartEndpoints.fen(g));
            item.add("sales", g.get("sales"));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", to < goods.size() ? String.valueOf(to) : "");
        data.addProperty("ctx", ctx);
        data.addProperty("title", title);
        data.add("items", items);
        return data;
    }
}
