package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The IM chat screen's side of the servers: the IM server's message pages, online state, read
 * offsets and the shop's answer to a message (a shop that is online and has a reply in
 * stubs/server/data/chat.json answers each text at once; the others stay silent; an IM id not
 * there is no account), and the app
 * API's chat calls (bubble row, can-send, the shop's orders, browsed goods, service evaluation,
 * close-session hint, the official auto-reply card, suggestions, goods detail).
 */
class ChatEndpoints {
    private static JsonObject sChat;
    /** Evaluated services: "mall/sid/time". */
    private static final Set<String> sEvaluated = new HashSet<>();

    static void register(ApiServer server) {
        server.add("GET", "/im/msgs", (request, s) -> {
            if (s.state().token == null) {
                return im(401, "未登录", null);
            }
            ImState.ImThread thread = s.state().im.threads.get(query(request, "csid"));
            long after = Long.parseLong(query(request, "after"));
            long before = Long.parseLong(query(request, "before"));
            int limit = Integer.parseInt(query(request, "limit"));
            JsonArray list = new JsonArray();
            synchronized (s.state().im) {
                List<JsonObject> msgs = thread == null ? java.util.Collections.emptyList() : thread.msgs;
                // Ids are 1, 2 ... in order: the page before "before" (or the newest), or after "after".
                int to = before > 0 ? (int) before - 1 : msgs.size();
                int from = after > 0 ? (int) Math.min(after, msgs.size()) : Math.max(0, to - limit);
                for (JsonObject msg : msgs.subList(from, Math.max(from, to))) {
                    list.add(msg);
                }
            }
            JsonObject result = new JsonObject();
            result.add("msg_list", list);
            return im(0, "", result);
        });
        server.add("GET", "/im/online", (request, s) -> {
            JsonObject shop = shop(query(request, "csid"));
            if (shop == null) {
                return im(404, "账号不存在", null);
            }
            JsonObject result = new JsonObject();
            result.addProperty("online", shop.get("online").getAsBoolean());
            return im(0, "", result);
        });
        server.add("POST", "/im/offsets/update", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            synchronized (s.state().im) {
                ImState.ImThread thread = s.state().im.threads.get(ApiServer.string(body, "csid"));
                if (thread == null) {
                    return im(404, "会话不存在", null);
                }
                thread.offset = Math.max(thread.offset, body.get("offset").getAsLong());
            }
            return im(0, "", null);
        });

        server.add("GET", "/v1/im/bubbles", (request, s) -> {
            JsonArray items = chat().getAsJsonArray("bubbles").deepCopy();
            for (JsonElement item : items) {
                // the H5 bubble's page, on the server's base
                if (item.getAsJsonObject().get("type").getAsInt() == 2) {
                    item.getAsJsonObject().addProperty("value", s.baseUrl() + item.getAsJsonObject().get("value").getAsString());
                }
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return ApiServer.ok(data);
        });
        server.add("GET", "/v1/im/can_send", (request, s) -> {
            JsonObject shop = shop(query(request, "mall_im_id"));
            if (shop == null) {
                return ApiServer.error(404, "店铺不存在");
            }
            if (!shop.get("can_send").getAsBoolean()) {
                return ApiServer.error(40301, "当前店铺暂不支持发消息");
            }
            JsonObject data = new JsonObject();
            data.add("greeting", shop.get("greeting"));
            return ApiServer.ok(data);
        });
        server.add("GET", "/v1/im/orders", (request, s) -> orders(s, query(request, "mall_im_id"), query(request, "order_state")));
        server.add("GET", "/v1/im/browsed_goods", (request, s) -> {
            JsonArray items = new JsonArray();
            for (JsonElement element : s.state().goods) {
                items.add(goods(s, element.getAsJsonObject()));
            }
            JsonObject data = new JsonObject();
            data.add("items", items);
            return ApiServer.ok(data);
        });
        server.add("GET", "/v1/goods/detail", (request, s) -> {
            for (JsonElement element : s.state().goods) {
                if (element.getAsJsonObject().get("id").getAsString().equals(query(request, "id"))) {
                    return ApiServer.ok(goods(s, element.getAsJsonObject()));
                }
            }
            return ApiServer.error(404, "商品不存在");
        });
        // A service can be rated once, for a message its seat (sid) sent at that time.
        server.add("POST", "/v1/im/evaluate/verify", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            JsonObject data = new JsonObject();
            data.addProperty("is_pass", !sEvaluated.contains(key(body)) && sent(s, body));
            return ApiServer.ok(data);
        });
        server.add("POST", "/v1/im/evaluate", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            if (!sent(s, body)) {
                return ApiServer.error(40002, "没有可评价的服务消息");
            }
            if (!sEvaluated.add(key(body))) {
                return ApiServer.error(40001, "本次服务已经评价过了");
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("GET", "/v1/im/close_session_tip", (request, s) -> ApiServer.ok(chat().get("close_session_tip")));
        server.add("GET", "/v1/im/official_auto_reply", (request, s) -> ApiServer.ok(chat().get("official_auto_reply")));
        // The chat's H5 pages (UrlUtils): complaint, after-sales request, return / exchange help, order detail.
        server.add("GET", "/h5/service.html", (request, s) -> {
            String title = chat().getAsJsonObject("pages").get(query(request, "page")).getAsString();
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody("<html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h1>" + title + "</h1><p>" + query(request, "order_id") + "</p></body></html>");
        });
        server.add("GET", "/v1/im/suggestion", (request, s) -> {
            JsonElement suggestion = chat().getAsJsonObject("suggestions").get(query(request, "id"));
            return suggestion == null ? ApiServer.error(404, "建议不存在") : ApiServer.ok(suggestion);
        });
    }

    /** The shop's answer to the user's text message, right after it in the thread. */
    static void shopReply(ApiServer s, ImState.ImThread thread, JsonObject sent) throws IOException {
        JsonObject shop = shop(thread.csid);
        String reply = shop.get("reply").getAsString();
        if (!shop.get("online").getAsBoolean() || reply.isEmpty() || sent.get("type").getAsInt() != 0) {
            return;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", 0);
        msg.addProperty("content", reply);
        msg.addProperty("from_uid", thread.csid);
        msg.addProperty("from_csid", thread.csid);
        msg.addProperty("to_csid", "");
        s.state().im.add(thread, msg, System.currentTimeMillis() * 1000000L + 1);
    }

    /** The orders with the shop's goods, in the states asked for ("0": all). */
    private static MockResponse orders(ApiServer s, String imId, String states) throws IOException {
        String mallId = "";
        for (JsonElement seller : s.state().im.sellers) {
            if (seller.getAsJsonObject().get("im_id").getAsString().equals(imId)) {
                // im.json names a seller's mall "m<id>", goods.json by its id
                mallId = seller.getAsJsonObject().get("mall_id").getAsString().replaceFirst("^m", "");
            }
        }
        List<String> wanted = Arrays.asList(states.split(","));
        List<String> codes = Arrays.asList("", "unpaid", "paid", "shipped", "received", "finished");
        List<String> texts = Arrays.asList("", "待付款", "待发货", "已发货", "已收货", "已完成");
        JsonArray items = new JsonArray();
        for (JsonElement element : s.state().orders) {
            JsonObject order = element.getAsJsonObject();
            JsonObject goods = find(s.state().goods, order.get("goods_id").getAsString());
            String status = order.get("status").getAsString();
            if (goods == null || !goods.get("mall_id").getAsString().equals(mallId) || s.state().deletedOrders.contains(order.get("id").getAsString())
                    || !(wanted.contains("0") || wanted.contains(String.valueOf(codes.indexOf(status))))) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("id", order.get("id"));
            item.addProperty("goods_name", goods.get("title").getAsString());
            item.addProperty("goods_icon", "");
            item.addProperty("payment_total", Math.round(goods.get("price").getAsDouble() * 100) * order.get("num").getAsInt());
            item.addProperty("payment_money_type", 0);
            item.addProperty("status_text", texts.get(codes.indexOf(status)));
            items.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        return ApiServer.ok(data);
    }

    private static JsonObject goods(ApiServer s, JsonObject g) {
        JsonObject item = new JsonObject();
        item.add("goods_id", g.get("id"));
        item.add("goods_name", g.get("title"));
        item.addProperty("thumb_url", "");
        item.addProperty("min_normal_price", Math.round(g.get("price").getAsDouble() * 100));
        item.add("money_types", new JsonArray());
        item.add("mall_id", g.get("mall_id"));
        return item;
    }

    /** The thread with the mall has a message from sid at the time (ms). */
    private static boolean sent(ApiServer s, JsonObject body) {
        ImState.ImThread thread = s.state().im.threads.get(ApiServer.string(body, "mall_id"));
        if (thread == null) {
            return false;
        }
        synchronized (s.state().im) {
            for (JsonObject msg : thread.msgs) {
                if (ApiServer.string(msg, "from_uid").equals(ApiServer.string(body, "sid"))
                        && msg.get("created").getAsLong() / 1000000 == body.get("msg_evaluated_time_stamp").getAsLong()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String key(JsonObject body) {
        return ApiServer.string(body, "mall_id") + "/" + ApiServer.string(body, "sid") + "/" + ApiServer.string(body, "msg_evaluated_time_stamp");
    }

    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static synchronized JsonObject chat() throws IOException {
        if (sChat == null) {
            sChat = ApiServer.dataJson("chat.json").getAsJsonObject();
        }
        return sChat;
    }

    /** The shop (IM account) with the IM id, or null: no such account. */
    static JsonObject shop(String csId) throws IOException {
        return chat().getAsJsonObject("shops").getAsJsonObject(csId);
    }

    private static String query(RecordedRequest request, String name) {
        String value = request.getRequestUrl().queryParameter(name);
        return value == null ? "" : value;
    }

    private static MockResponse im(int err, String msg, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err", err);
        answer.addProperty("msg", msg);
        if (result != null) {
            answer.add("result", result);
        }
        return ApiServer.json(answer);
    }
}
