package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The new-goods channel (data/newgoods.json): its header with the user's avatar, the series tabs whose sale times
 * (seconds) are given relative to now (and buyer avatars by their number), and a series' goods a page at a time (offset: the index of the next goods).
 * Without serie_id the series on sale now is shown. Each goods' saleStatus follows its series: 1 not started, 2 on
 * sale, 3 over. Also the mine tab's modules, which lead to the channel.
 */
class NewGoodsEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/channel/newgoods", (request, s) -> {
            if (request.getRequestUrl().queryParameter("stair_id") == null) {
                return ApiServer.error(400201, "缺少频道");
            }
            JsonObject config = ApiServer.dataJson("newgoods.json").getAsJsonObject();
            long now = System.currentTimeMillis() / 1000;
            JsonArray series = new JsonArray();
            String onSale = null;
            for (JsonElement item : config.getAsJsonArray("series")) {
                JsonObject serie = item.getAsJsonObject().deepCopy();
                serie.addProperty("start", now + serie.get("start").getAsLong());
                serie.addProperty("deadline", now + serie.get("deadline").getAsLong());
                if (onSale == null && serie.get("start").getAsLong() <= now && now < serie.get("deadline").getAsLong()) {
                    onSale = serie.get("serie_id").getAsString();
                }
                series.add(serie);
            }
            String serieId = request.getRequestUrl().queryParameter("serie_id");
            if (serieId == null || serieId.isEmpty()) {
                serieId = onSale != null ? onSale : series.get(0).getAsJsonObject().get("serie_id").getAsString();
            }
            JsonObject serie = null;
            for (JsonElement item : series) {
                if (item.getAsJsonObject().get("serie_id").getAsString().equals(serieId)) {
                    serie = item.getAsJsonObject();
                }
            }
            if (serie == null) {
                return ApiServer.error(404201, "场次不存在");
            }
            int status = now < serie.get("start").getAsLong() ? 1 : now < serie.get("deadline").getAsLong() ? 2 : 3;
            JsonArray all = config.getAsJsonObject("goods").getAsJsonArray(serieId);
            String offsetText = request.getRequestUrl().queryParameter("offset");
            int offset = offsetText == null || offsetText.isEmpty() ? 0 : Integer.parseInt(offsetText);
            int end = Math.min(all.size(), offset + config.get("page_size").getAsInt());
            JsonArray goods = new JsonArray();
            for (int i = offset; i < end; i++) {
                JsonObject item = all.get(i).getAsJsonObject().deepCopy();
                item.addProperty("saleStatus", status);
                JsonArray avatars = new JsonArray();
                for (int n = 0; n < item.get("avatars").getAsInt(); n++) {
                    avatars.add(s.baseUrl() + "v1/static/avatar.png");
                }
                item.add("avatars", avatars);
                goods.add(item);
            }
            JsonObject header = config.getAsJsonObject("header").deepCopy();
            header.addProperty("avatar", s.baseUrl() + "v1/static/avatar.png");
            JsonObject data = new JsonObject();
            data.add("title", config.get("title"));
            data.addProperty("goods_serie_id", serieId);
            data.add("series", series);
            data.add("header", header);
            data.add("goods", goods);
            data.addProperty("offset", end < all.size() ? String.valueOf(end) : "");
            return ApiServer.ok(data);
        });
        // The mine tab's modules (data/mine.json).
        server.add("GET", "/v1/mine/modules", (request, s) -> ApiServer.ok(ApiServer.dataJson("mine.json")));
        server.add("GET", "/v1/static/avatar.png", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/data/avatar.png")))));
    }
}
