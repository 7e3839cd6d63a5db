package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The live rooms of stubs/server/data/live.json (their goods are the server's goods): room info with its pull URL (valid for an hour;
 * a room with first_pull_expired hands out an expired one first), replay, socket address, chats,
 * coupons (received once), the shopping bag and the explained goods (paged by offset), the explain
 * clip of a goods, the streams themselves (a pull URL past its expiry answers 403), and the room's
 * websocket. The socket relays what a viewer sends: enter (viewer count to all, an entry danmu to
 * the others, the goods being explained to the viewer), chat and share (to the others), like (the
 * room's total to all) and buying (a buy danmu to the others). anchor() sends what the anchor's
 * console would (goods card, hide card, popup link, start, stop, float resources).
 */
public class LiveEndpoints {
    private static final long HOUR = 3600_000L;
    private static final Map<String, Room> ROOMS = new ConcurrentHashMap<>();
    private static JsonObject sData;
    private static String sBase;

    /** One room while the server runs. */
    static class Room {
        final String id;
        final JsonObject data;
        final List<WebSocket> sockets = new CopyOnWriteArrayList<>();
        final Set<String> receivedCoupons = ConcurrentHashMap.newKeySet();
        final long startTime;
        int likes;
        int pullCount;

        Room(String id, JsonObject data) {
            this.id = id;
            this.data = data;
            this.likes = data.get("likes").getAsInt();
            this.startTime = System.currentTimeMillis() - HOUR;
        }
    }

    static void register(ApiServer server) {
        try {
            sData = ApiServer.dataJson("live.json").getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("live data missing", e);
        }
        for (Map.Entry<String, JsonElement> entry : sData.getAsJsonObject("rooms").entrySet()) {
            String id = entry.getKey();
            ROOMS.put(id, new Room(id, entry.getValue().getAsJsonObject()));
            server.add("GET", "/live/stream/" + id + ".flv", (request, s) -> {
                String expire = request.getRequestUrl().queryParameter("expire");
                boolean valid = expire != null && Long.parseLong(expire) > System.currentTimeMillis();
                // The stream body in this stub is only the three ASCII bytes "FLV", not the
                // nine-byte FLV header followed by tags that a real FLV stream sends, so a player
                // gets no audio or video from it.
                return new MockResponse().setResponseCode(valid ? 200 : 403).setBody(valid ? "FLV" : "expired");
            });
            // These replay playlists, and the explain playlists on the next line, hold only the
            // "#EXTM3U" tag. Unlike a real HLS media playlist, they have no target duration and no
            // segments, so there is nothing to play. The duration and start query values are
            // ignored here.
            server.add("GET", "/live/replay/" + id + ".m3u8", (request, s) -> new MockResponse().setBody("#EXTM3U"));
            server.add("GET", "/live/explain/" + id + ".m3u8", (request, s) -> new MockResponse().setBody("#EXTM3U"));
        }
        server.add("GET", "/live/float.png", (request, s) -> new MockResponse().setHeader("Content-Type", "image/png")
                .setBody(new okio.Buffer().write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/live_float.png")))));
        server.add("GET", "/v1/live/info", (request, s) -> {
            Room room = room(request);
            return room == null ? noRoom() : ApiServer.ok(info(room, s.baseUrl()));
        });
        server.add("GET", "/v1/live/ws", (request, s) -> {
            Room room = room(request);
            if (room == null) {
                return noRoom();
            }
            JsonObject data = new JsonObject();
            data.addProperty("address", s.baseUrl().replace("http://", "ws://") + "live/ws?live_id=" + room.id);
            return ApiServer.ok(data);
        });
        server.add("GET", "/live/ws", (request, s) -> {
            Room room = room(request);
            return room == null ? noRoom() : new MockResponse().withWebSocketUpgrade(new Viewer(room, s));
        });
        server.add("GET", "/v1/live/chats", (request, s) -> {
            Room room = room(request);
            if (room == null) {
                return noRoom();
            }
            JsonObject data = new JsonObject();
            data.add("chats", room.data.has("chats") ? room.data.get("chats") : new JsonArray());
            return ApiServer.ok(data);
        });
        server.add("GET", "/v1/live/coupons", (request, s) -> {
            Room room = room(request);
            if (room == null) {
                return noRoom();
            }
            JsonArray list = new JsonArray();
            if (room.data.has("coupons")) {
                for (JsonElement coupon : room.data.getAsJsonArray("coupons")) {
                    JsonObject copy = coupon.getAsJsonObject().deepCopy();
                    copy.addProperty("received", room.receivedCoupons.contains(ApiServer.string(copy, "coupon_id")));
                    list.add(copy);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ApiServer.ok(data);
        });
        server.add("GET", "/v1/live/coupon/receive", (request, s) -> {
            Room room = room(request);
            String couponId = request.getRequestUrl().queryParameter("coupon_id");
            if (room == null || !hasCoupon(room, couponId)) {
                return ApiServer.error(404021, "优惠券不存在");
            }
            if (!room.receivedCoupons.add(couponId)) {
                return ApiServer.error(400021, "已经领过了");
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("GET", "/v1/live/goods_box", (request, s) -> goodsPage(s, request, false));
        server.add("GET", "/v1/live/explain_goods", (request, s) -> goodsPage(s, request, true));
        server.add("GET", "/v1/live/explain_url", (request, s) -> {
            Room room = room(request);
            long start = longParam(request, "start_at");
            long end = longParam(request, "end_at");
            if (room == null || start <= 0 || end <= start) {
                return ApiServer.error(404022, "讲解视频不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("replay_url", s.baseUrl() + "live/explain/" + room.id + ".m3u8?duration=" + (end - start) + "&start=" + start);
            return ApiServer.ok(data);
        });
    }

    /** What the anchor's console sends to every viewer of a room: type and its data. */
    public static void anchor(String liveId, String type, JsonElement data) {
        Room room = ROOMS.get(liveId);
        if (room != null) {
            send(room, null, type, data);
        }
    }

    /** The goods of a room (the server's goods in turn), numbered from 1, each with its intro time in the live. */
    static JsonObject goods(ApiServer server, Room room, int rank) {
        JsonArray all = server.state().goods;
        JsonObject source = all.get((rank - 1) % all.size()).getAsJsonObject();
        long price = Math.round(source.get("price").getAsDouble() * 100);
        JsonObject goods = new JsonObject();
        goods.addProperty("goods_id", source.get("id").getAsString());
        goods.addProperty("goods_name", source.get("title").getAsString());
        goods.addProperty("thumb_url", "");
        goods.addProperty("min_price", price * 8 / 10);
        goods.addProperty("original_price", price);
        goods.addProperty("rank", rank);
        goods.addProperty("is_hot", rank % 5 == 1);
        goods.addProperty("selling_text", "已售" + (rank * 37) + "件");
        goods.addProperty("tdata", "live=" + room.id);
        long introStart = room.startTime + (rank - 1) * 60_000L;
        goods.addProperty("introduce_start_time", introStart);
        goods.addProperty("introduce_end_time", introStart + 50_000L);
        int explaining = room.data.get("explaining").getAsInt();
        boolean replay = room.data.has("replay_minutes");
        goods.addProperty("explain_status", replay || rank < explaining ? 1 : rank == explaining ? 10 : 0);
        return goods;
    }

    private static JsonObject info(Room room, String base) {
        JsonObject info = new JsonObject();
        info.addProperty("viewer_count", room.data.get("viewers").getAsLong() + room.sockets.size());
        info.addProperty("like_count", room.likes);
        info.add("anchor", sData.get("anchor"));
        info.add("share", sData.get("share"));
        JsonObject live = new JsonObject();
        live.addProperty("live_id", Long.parseLong(room.id));
        live.addProperty("title", ApiServer.string(room.data, "title"));
        live.addProperty("start_time", room.startTime);
        live.addProperty("stream_status", room.data.get("stream_status").getAsInt());
        info.add("live", live);
        JsonObject stream = new JsonObject();
        JsonObject pull = new JsonObject();
        long expire;
        synchronized (room) {
            room.pullCount++;
            boolean expired = room.data.has("first_pull_expired") && room.pullCount == 1;
            expire = System.currentTimeMillis() + (expired ? -60_000L : HOUR);
        }
        stream.addProperty("expire_at", expire);
        boolean live1 = room.data.get("stream_status").getAsInt() == 1;
        pull.addProperty("flv", live1 ? base + "live/stream/" + room.id + ".flv?expire=" + expire : "");
        stream.add("pull", pull);
        if (room.data.has("replay_minutes")) {
            stream.addProperty("replay_addr", base + "live/replay/" + room.id + ".m3u8?duration="
                    + room.data.get("replay_minutes").getAsLong() * 60_000L);
        }
        info.add("stream", stream);
        JsonArray floats = new JsonArray();
        if (room.data.has("float_list")) {
            for (JsonElement item : room.data.getAsJsonArray("float_list")) {
                JsonObject copy = item.getAsJsonObject().deepCopy();
                copy.addProperty("icon", base + ApiServer.string(copy, "icon"));
                floats.add(copy);
            }
        }
        info.add("float_list", floats);
        info.addProperty("announcement", ApiServer.string(room.data, "announcement"));
        return info;
    }

    /** A page of the bag (or, explainedOnly, of the goods already explained), from offset, limit long. */
    private static MockResponse goodsPage(ApiServer server, RecordedRequest request, boolean explainedOnly) {
        Room room = room(request);
        if (room == null) {
            return noRoom();
        }
        List<JsonObject> all = new ArrayList<>();
        for (int rank = 1; rank <= room.data.get("goods_count").getAsInt(); rank++) {
            JsonObject goods = goods(server, room, rank);
            if (!explainedOnly || goods.get("explain_status").getAsInt() != 0) {
                all.add(goods);
            }
        }
        int offset = (int) Math.max(longParam(request, "offset"), 0);
        int limit = (int) longParam(request, "limit");
        limit = limit <= 0 ? 30 : limit;
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(offset + limit, all.size()); i++) {
            list.add(all.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("total", all.size());
        data.addProperty("offset", offset + limit < all.size() ? String.valueOf(offset + limit) : "");
        data.add("list", list);
        return ApiServer.ok(data);
    }

    /** A viewer's socket. */
    private static class Viewer extends WebSocketListener {
        private final Room room;
        private final ApiServer server;

        Viewer(Room room, ApiServer server) {
            this.room = room;
            this.server = server;
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            room.sockets.add(socket);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            String data = ApiServer.string(message, "data");
            String nickname = server.state().token == null ? "游客" : ApiServer.string(server.state().user, "nickname");
            switch (ApiServer.string(message, "type")) {
                case "enter":
                    send(room, null, "viewers", count(room.data.get("viewers").getAsLong() + room.sockets.size()));
                    send(room, socket, "danmu", chat(nickname, "来了", 1));
                    int explaining = room.data.get("explaining").getAsInt();
                    if (explaining > 0 && room.data.get("stream_status").getAsInt() == 1) {
                        sendTo(socket, room, "introduce", goods(server, room, explaining));
                    }
                    break;
                case "chat":
                    if (!data.trim().isEmpty() && data.length() <= 30) {
                        send(room, socket, "chat", chat(nickname, data, 0));
                    }
                    break;
                case "share":
                    send(room, socket, "share", chat(nickname, "分享了直播间", 0));
                    break;
                case "like":
                    int likes;
                    synchronized (room) {
                        likes = ++room.likes;
                    }
                    send(room, null, "like", count(likes));
                    break;
                case "buying":
                    send(room, socket, "danmu", chat(nickname, "正在去买", 2));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            room.sockets.remove(socket);
            socket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            room.sockets.remove(socket);
        }
    }

    /** To every viewer of the room but the one left out (null: all). */
    private static void send(Room room, WebSocket except, String type, JsonElement data) {
        for (WebSocket socket : room.sockets) {
            if (socket != except) {
                sendTo(socket, room, type, data);
            }
        }
    }

    private static void sendTo(WebSocket socket, Room room, String type, JsonElement data) {
        JsonObject message = new JsonObject();
        message.addProperty("live_id", room.id);
        message.addProperty("type", type);
        message.addProperty("data_type", "json");
        message.addProperty("data", data == null ? "" : data.toString());
        socket.send(message.toString());
    }

    private static JsonObject chat(String nickname, String msg, int type) {
        JsonObject chat = new JsonObject();
        chat.addProperty("nickname", nickname);
        chat.addProperty("msg", msg);
        chat.addProperty("type", type);
        return chat;
    }

    private static JsonObject count(long count) {
        JsonObject data = new JsonObject();
        data.addProperty("count", count);
        return data;
    }

    private static Room room(RecordedRequest request) {
        String id = request.getRequestUrl().queryParameter("live_id");
        return id == null ? null : ROOMS.get(id);
    }

    private static MockResponse noRoom() {
        return ApiServer.error(404020, "直播间不存在");
    }

    private static long longParam(RecordedRequest request, String name) {
        try {
            return Long.parseLong(request.getRequestUrl().queryParameter(name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static boolean hasCoupon(Room room, String couponId) {
        if (room.data.has("coupons")) {
            for (JsonElement coupon : room.data.getAsJsonArray("coupons")) {
                if (ApiServer.string(coupon.getAsJsonObject(), "coupon_id").equals(couponId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
