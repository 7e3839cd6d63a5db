package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The IM server (under /im/, what the IM replacement calls: login, threads, read offsets, delete,
 * send, shops) and the message centre's app API (notices, ads). IM answers are {err, msg, result}
 * as the IM SDK reads them; only a logged-in user (a token handed out) gets them. Also the notice
 * pages and the coins for opening notifications.
 */
class ImEndpoints {

    static void register(ApiServer server) {
        server.add("POST", "/im/login", (request, s) -> {
            if (s.state().token == null) {
                return ApiServer.error(401, "未登录");
            }
            if (!s.state().im.online) {
                return ApiServer.error(503, "IM服务不可用");
            }
            return ApiServer.ok(s.state().im.account);
        });
        server.add("GET", "/im/threads", (request, s) -> {
            if (s.state().token == null) {
                return reply(401, "未登录", null);
            }
            String offset = request.getRequestUrl().queryParameter("offset");
            String limit = request.getRequestUrl().queryParameter("limit");
            List<ImState.ImThread> list;
            synchronized (s.state().im) {
                list = new ArrayList<>(s.state().im.threads.values());
            }
            list.removeIf(t -> t.msgs.isEmpty());
            // The newest message first.
            list.sort((a, b) -> Long.compare(created(b), created(a)));
            int from = Math.min(list.size(), offset == null ? 0 : Integer.parseInt(offset));
            int to = limit == null ? list.size() : Math.min(list.size(), from + Integer.parseInt(limit));
            JsonArray threads = new JsonArray();
            synchronized (s.state().im) {
                for (ImState.ImThread thread : list.subList(from, to)) {
                    threads.add(thread.toJson());
                }
            }
            JsonObject result = new JsonObject();
            result.add("threads", threads);
            return reply(0, "", result);
        });
        server.add("POST", "/im/offsets", (request, s) -> {
            JsonArray offsets = new JsonArray();
            synchronized (s.state().im) {
                for (JsonElement csid : ApiServer.body(request).getAsJsonArray("csids")) {
                    ImState.ImThread thread = s.state().im.threads.get(csid.getAsString());
                    offsets.add(thread == null ? 0 : thread.offset);
                }
            }
            JsonObject answer = im(0, "", null);
            answer.add("offsets", offsets);
            return ApiServer.json(answer);
        });
        server.add("POST", "/im/threads/delete", (request, s) -> {
            String csid = ApiServer.string(ApiServer.body(request), "csid");
            synchronized (s.state().im) {
                return s.state().im.threads.remove(csid) == null ? reply(404, "会话不存在", null) : reply(0, "", null);
            }
        });
        server.add("POST", "/im/msgs/send", (request, s) -> {
            if (s.state().token == null || !s.state().im.online) {
                return reply(401, "IM未登录", null);
            }
            JsonObject msg = ApiServer.body(request);
            String csid = ApiServer.string(msg, "to_csid");
            if (csid.isEmpty()) {
                return reply(400, "没有收信人", null);
            }
            if (ChatEndpoints.shop(csid) == null) {
                return reply(404, "账号不存在", null);
            }
            msg.addProperty("from_uid", s.state().im.uid);
            JsonObject result = new JsonObject();
            synchronized (s.state().im) {
                ImState.ImThread thread = s.state().im.threads.computeIfAbsent(csid, ImState.ImThread::new);
                result.add("msg", s.state().im.add(thread, msg, System.currentTimeMillis() * 1000000L));
                thread.offset = msg.get("msg_id").getAsLong();
                ChatEndpoints.shopReply(s, thread, msg);
            }
            return reply(0, "", result);
        });
        server.add("GET", "/im/sellers", (request, s) -> {
            List<String> ids = Arrays.asList(String.valueOf(request.getRequestUrl().queryParameter("ids")).split(","));
            JsonArray items = new JsonArray();
            for (JsonElement seller : s.state().im.sellers) {
                if (ids.contains(seller.getAsJsonObject().get("im_id").getAsString())) {
                    items.add(seller);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("items", items);
            return ApiServer.json(answer);
        });

        server.add("GET", "/v1/im/notices/unread", (request, s) -> {
            JsonObject data = new JsonObject();
            String[] names = {"logistics", "activity", "famous", "boutique"};
            synchronized (s.state().im) {
                for (int i = 0; i < names.length; i++) {
                    data.add(names[i], noticeEntry(s.state().im.notices.getAsJsonArray(String.valueOf(i + 1))));
                }
            }
            return ApiServer.ok(data);
        });
        server.add("GET", "/h5/notice.html", ImEndpoints::noticePage);
        // The coins for opening notifications (common config reward_point.push_coins), once.
        server.add("POST", "/v1/missions/push_reward", (request, s) -> {
            synchronized (s.state().im) {
                if (s.state().im.pushRewardGot) {
                    return ApiServer.error(400010, "已领取");
                }
                s.state().im.pushRewardGot = true;
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("GET", "/v1/im/adver", (request, s) -> {
            JsonObject data = new JsonObject();
            data.add("items", s.state().im.ads);
            return ApiServer.ok(data);
        });
    }

    /** The notices of a kind as a page; opening it reads them. */
    private static MockResponse noticePage(RecordedRequest request, ApiServer s) {
        String type = String.valueOf(request.getRequestUrl().queryParameter("type"));
        StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>")
                .append(request.getRequestUrl().queryParameter("title")).append("</title></head><body>");
        synchronized (s.state().im) {
            JsonArray notices = s.state().im.notices.getAsJsonArray(type);
            for (JsonElement notice : notices == null ? new JsonArray() : notices) {
                html.append("<p>").append(notice.getAsJsonObject().get("sub_title").getAsString()).append("</p>");
                notice.getAsJsonObject().addProperty("read", true);
            }
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html + "</body></html>");
    }

    private static long created(ImState.ImThread thread) {
        return thread.msgs.get(thread.msgs.size() - 1).get("created").getAsLong();
    }

    /** Count, unread count, the newest notice's text and time (the list is newest first). */
    private static JsonObject noticeEntry(JsonArray notices) {
        JsonObject entry = new JsonObject();
        int unread = 0;
        for (JsonElement notice : notices) {
            unread += notice.getAsJsonObject().get("read").getAsBoolean() ? 0 : 1;
        }
        entry.addProperty("notice_count", notices.size());
        entry.addProperty("unread_count", unread);
        if (notices.size() > 0) {
            entry.add("sub_title", notices.get(0).getAsJsonObject().get("sub_title"));
            entry.add("last_notice_time", notices.get(0).getAsJsonObject().get("time"));
        }
        return entry;
    }

    private static JsonObject im(int err, String msg, JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("err", err);
        answer.addProperty("msg", msg);
        if (result != null) {
            answer.add("result", result);
        }
        return answer;
    }

    private static MockResponse reply(int err, String msg, JsonObject result) {
        return ApiServer.json(im(err, msg, result));
    }
}
