package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the IM server stand-in keeps while it runs: the user's IM account, the shops' IM ids, the
 * threads with their messages and read offsets, the notices and the ads of the message centre. It
 * starts from stubs/server/data/im.json, whose times are minutes before the server started.
 */
public class ImState {
    public final String uid;
    public final JsonObject account;
    public final JsonArray sellers;
    /** The threads by the peer's IM id. */
    public final Map<String, ImThread> threads = new LinkedHashMap<>();
    /** Notices by type ("1" logistics, "2" activity, "3" brand, "4" good product), each {sub_title, time (s), read}. */
    public final JsonObject notices;
    public final JsonArray ads;
    /** false: the IM server refuses logins (the app shows its IM-offline banner). */
    public volatile boolean online = true;
    /** The coins for opening notifications were handed out. */
    public boolean pushRewardGot;

    public static class ImThread {
        public final String csid;
        public final List<JsonObject> msgs = new ArrayList<>();
        /** The id of the last message the user read. */
        public long offset;

        ImThread(String csid) {
            this.csid = csid;
        }

        JsonObject toJson() {
            JsonObject thread = new JsonObject();
            JsonObject peer = new JsonObject();
            peer.addProperty("csid", csid);
            thread.add("peer", peer);
            thread.add("snap_msg", msgs.get(msgs.size() - 1));
            thread.addProperty("offset", offset);
            return thread;
        }
    }

    ImState() throws IOException {
        JsonObject data = ApiServer.dataJson("im.json").getAsJsonObject();
        long now = System.currentTimeMillis();
        uid = data.get("uid").getAsString();
        account = new JsonObject();
        account.addProperty("a", data.get("alias").getAsString());
        account.addProperty("uid", uid);
        account.add("guanfang_csid", data.get("guanfang_csid"));
        account.add("switch_guanfang", data.get("switch_guanfang"));
        sellers = data.getAsJsonArray("sellers");
        loadThreads(data, now);
        notices = data.getAsJsonObject("notices");
        ads = data.getAsJsonArray("ads");
        for (Map.Entry<String, JsonElement> list : notices.entrySet()) {
            secondsOf(list.getValue().getAsJsonArray(), now);
        }
        secondsOf(ads, now);
    }

    /** The threads as stubs/server/data/im.json has them (a test that changed them puts them back). */
    public synchronized void resetThreads() throws IOException {
        threads.clear();
        loadThreads(ApiServer.dataJson("im.json").getAsJsonObject(), System.currentTimeMillis());
    }

    private void loadThreads(JsonObject data, long now) {
        for (JsonElement element : data.getAsJsonArray("threads")) {
            JsonObject item = element.getAsJsonObject();
            ImThread thread = new ImThread(item.get("csid").getAsString());
            int read = item.get("read").getAsInt();
            for (JsonElement m : item.getAsJsonArray("msgs")) {
                JsonObject msg = m.getAsJsonObject();
                boolean mine = "me".equals(msg.get("from").getAsString());
                JsonObject kept = new JsonObject();
                kept.addProperty("type", 0);
                kept.addProperty("content", msg.get("content").getAsString());
                kept.addProperty("from_uid", mine ? uid : thread.csid);
                kept.addProperty("from_csid", mine ? "" : thread.csid);
                kept.addProperty("to_csid", mine ? thread.csid : "");
                add(thread, kept, (now - msg.get("minutes_ago").getAsLong() * 60000L) * 1000000L);
                if (thread.msgs.size() == read) {
                    thread.offset = read;
                }
            }
            threads.put(thread.csid, thread);
        }
    }

    private static void secondsOf(JsonArray items, long now) {
        for (JsonElement item : items) {
            JsonObject o = item.getAsJsonObject();
            o.addProperty("time", (now - o.remove("minutes_ago").getAsLong() * 60000L) / 1000L);
        }
    }

    /** Numbers the message in its thread (1, 2 ...), stamps it (created in ns) and puts it last in the thread. */
    synchronized JsonObject add(ImThread thread, JsonObject msg, long createdNanos) {
        msg.addProperty("msg_id", thread.msgs.size() + 1);
        msg.addProperty("created", createdNanos);
        msg.addProperty("session_id", "s_" + uid + "_" + thread.csid);
        thread.msgs.add(msg);
        return msg;
    }
}
