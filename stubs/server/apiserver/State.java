package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * What the server stand-in keeps while it runs. It starts from the data files; tests may change it
 * (for example raise the agreement version) to see how the app reacts.
 */
public class State {
    /** The one user (stubs/server/data/user.json), changed by the profile endpoints. */
    public final JsonObject user;
    /** The common config (stubs/server/data/common.json) without the computed address URL. */
    public final JsonObject common;
    /** The app's newest version (stubs/server/data/app_version.json). */
    public final JsonObject app;
    /** Goods and orders (stubs/server/data/goods.json, orders.json). */
    public final JsonArray goods;
    public final JsonArray orders;
    /** The IM server's and the message centre's (stubs/server/data/im.json). */
    public final ImState im;
    /** Cart lines: "goods_id/sku_id" to the number in the cart; it starts with the lines of cart.json. */
    public final Map<String, Integer> cart = new LinkedHashMap<>();
    /** The shops and their promotions (stubs/server/data/cart.json). */
    public final JsonObject shops;
    /** The promotion a cart line ("goods_id/sku_id") took. */
    public final Map<String, String> linePromotions = new LinkedHashMap<>();
    /** The lines and price of the last order the cart was checked out for. */
    public volatile JsonObject preOrder;
    /** Ids of the collected goods. */
    public final Set<String> collected = new LinkedHashSet<>();
    /** Ids of the shops the user collected. */
    public final Set<String> collectedShops = new LinkedHashSet<>();
    /** Ids of the orders the user deleted. */
    public final Set<String> deletedOrders = new LinkedHashSet<>();
    /** Seckill reminders by key: 1 set, 0 cancelled. */
    public final Map<String, Integer> reminders = new LinkedHashMap<>();
    /** Goods evaluations by "order_id/goods_id" (an added one under "order_id/goods_id/append"). */
    public final Map<String, JsonObject> assessments = new LinkedHashMap<>();
    /** Uploaded short videos: name, the bytes received. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();
    /** The token pair handed out last; null while nobody is logged in. */
    public volatile String token;
    public volatile String refreshToken;

    private final AtomicInteger mTokenCount = new AtomicInteger();

    State() {
        try {
            user = ApiServer.dataJson("user.json").getAsJsonObject();
            common = ApiServer.dataJson("common.json").getAsJsonObject();
            app = ApiServer.dataJson("app_version.json").getAsJsonObject();
            goods = ApiServer.dataJson("goods.json").getAsJsonArray();
            orders = ApiServer.dataJson("orders.json").getAsJsonArray();
            im = new ImState();
            shops = ApiServer.dataJson("cart.json").getAsJsonObject();
            for (JsonElement line : shops.getAsJsonArray("lines")) {
                JsonObject l = line.getAsJsonObject();
                cart.put(l.get("goods_id").getAsString() + "/" + l.get("sku_id").getAsString(), l.get("num").getAsInt());
            }
        } catch (IOException e) {
            throw new IllegalStateException("server data missing", e);
        }
    }

    /** A new agreement: the app stores its text and asks for consent again. */
    public synchronized void setAgreement(int version, String content) {
        common.addProperty("agreement_version", version);
        common.addProperty("agreement_content", content);
    }

    /** The item of list whose "id" is id, or null. */
    public static JsonObject byId(JsonArray list, String id) {
        for (JsonElement item : list) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands out a new token pair for the user. */
    synchronized JsonObject issueTokens() {
        int n = mTokenCount.incrementAndGet();
        token = "tk-" + user.get("uid_h").getAsString() + "-" + n;
        refreshToken = "rt-" + user.get("uid_h").getAsString() + "-" + n;
        JsonObject data = new JsonObject();
        data.addProperty("uid_h", user.get("uid_h").getAsString());
        data.addProperty("token", token);
        data.addProperty("refresh_token", refreshToken);
        data.addProperty("expires_in", 7200);
        data.addProperty("n", false);
        data.addProperty("need_bind", needBind());
        return data;
    }

    /** 101: no mobile bound, 100: no WeChat bound, 0: both are. */
    synchronized int needBind() {
        if (user.get("mobile").getAsString().isEmpty()) {
            return 101;
        }
        return user.get("wechat_bound").getAsBoolean() ? 0 : 100;
    }
}
