package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.UUID;

/**
 * The account: sms codes (login and, for the logged-in user, binding a number), the one-tap
 * passport auth, binding WeChat, the collected ids and the app's newest version (State.app).
 */
class AccountEndpoints {

    static void register(ApiServer server) {
        // No code is ever sent: any mobile of 1 and ten more digits just gets the sent message.
        server.add("POST", "/v1/sms/code", (request, s) -> {
            String mobile = ApiServer.string(ApiServer.body(request), "mobile");
            return validMobile(mobile) ? ApiServer.error(0, "验证码已发送") : ApiServer.error(400001, "手机号格式不正确");
        });
        server.add("POST", "/v1/users/sms/code", (request, s) -> {
            String mobile = ApiServer.string(ApiServer.body(request), "mobile");
            if (!validMobile(mobile)) {
                return ApiServer.error(400001, "手机号格式不正确");
            }
            // A number of another account can only log in to that account.
            for (com.google.gson.JsonElement taken : s.state().user.getAsJsonArray("other_accounts_mobiles")) {
                if (taken.getAsString().equals(mobile)) {
                    return ApiServer.error(400005, "该手机号已注册，请使用该手机号登录");
                }
            }
            return ApiServer.error(0, "验证码已发送");
        });
        // The token is only checked for being non-empty, and any such pair gets a fresh random
        // ticket; the carrier is never asked.
        server.add("POST", "/thirdpartyauth/cmcc/passport/auth", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            if (ApiServer.string(body, "token").isEmpty() || ApiServer.string(body, "appid").isEmpty()) {
                return ApiServer.error(400001, "token 无效");
            }
            JsonObject data = new JsonObject();
            data.addProperty("ticket", "ticket-" + UUID.randomUUID());
            return ApiServer.ok(data);
        });
        // The WeChat code is never exchanged; any non-empty one binds the account, once.
        server.add("POST", "/v1/users/wechat/bind", (request, s) -> {
            if (ApiServer.string(ApiServer.body(request), "code").isEmpty()) {
                return ApiServer.error(400001, "授权码缺失");
            }
            synchronized (s.state()) {
                if (s.state().user.get("wechat_bound").getAsBoolean()) {
                    return ApiServer.error(400006, "该帐号已绑定微信");
                }
                s.state().user.addProperty("wechat_bound", true);
            }
            return ApiServer.error(0, "绑定成功");
        });
        server.add("GET", "/v1/goods/collect/ids", (request, s) -> ids(s.state(), s.state().collected));
        server.add("GET", "/v1/shops/collect/ids", (request, s) -> ids(s.state(), s.state().collectedShops));
        server.add("GET", "/v1/app/version", (request, s) -> {
            String current = request.getRequestUrl().queryParameter("version_name");
            if (current == null) {
                return ApiServer.error(400001, "version_name missing");
            }
            JsonObject latest;
            synchronized (s.state()) {
                latest = s.state().app.deepCopy();
            }
            latest.addProperty("has_new", compare(latest.get("version_name").getAsString(), current) > 0);
            return ApiServer.ok(latest);
        });
    }

    private static boolean validMobile(String mobile) {
        return mobile.matches("1\\d{10}");
    }

    private static okhttp3.mockwebserver.MockResponse ids(State state, Collection<String> ids) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (String id : ids) {
                list.add(id);
            }
        }
        JsonObject data = new JsonObject();
        data.add("ids", list);
        return ApiServer.ok(data);
    }

    /** Compares dotted version names part by part as numbers ("1.10" is newer than "1.9"). */
    static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
