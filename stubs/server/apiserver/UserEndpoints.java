/*
 * Registers user, mission, device and reminder routes on the ApiServer, each a lambda working on
 * the shared State from s.state(). Login and refresh hand out tokens from issueTokens, and the
 * profile routes build their reply from the PROFILE_FIELDS of state.user. The profile update,
 * mobile binding and remind handlers write into user or reminders while holding a lock on that
 * State object. Flags in state.app switch the profile and remind routes to error replies.
 */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Login and token refresh (LoginAndRefreshTokenModel), the user profile and its updates
 * (UserInfoModel), missions, the permission-state and IMEI reports and seckill reminders. The
 * server has one user (stubs/server/data/user.json).
 */
class UserEndpoints {
    private static final String[] PROFILE_FIELDS = {"uid_h", "nickname", "avatar", "gender", "birthday",
            "signature", "mobile", "country_id", "province_id", "city_id", "district_id"};

    static void register(ApiServer server) {
        server.add("POST", "/v1/users/login", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            if (!body.has("code") && !body.has("mobile")) {
                return ApiServer.error(400001, "登录参数缺失");
            }
            // An sms login must bring the user's code; a ticket or WeChat code is taken as valid.
            if (body.has("mobile") && !ApiServer.string(body, "code").equals(s.state().user.get("sms_code").getAsString())) {
                return ApiServer.error(400002, "验证码错误");
            }
            return ApiServer.ok(s.state().issueTokens());
        });
        server.add("POST", "/v1/users/refresh_token", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            String refresh = body.has("refresh_token") ? body.get("refresh_token").getAsString() : null;
            if (refresh == null || !refresh.equals(s.state().refreshToken)) {
                return ApiServer.error(401000, "登录已过期");
            }
            return ApiServer.ok(s.state().issueTokens());
        });

        // app.session_expired: the user's session has ended, the profile is refused
        ApiServer.Endpoint profile = (request, s) -> s.state().app.has("session_expired")
                ? ApiServer.error(401000, "登录已过期") : ApiServer.ok(profile(s.state()));
        server.add("GET", "/v1/users/info", profile);
        server.add("GET", "/v1/users/me", profile);
        server.add("GET", "/v1/users/profile", profile);
        for (String field : new String[]{"birthday", "gender", "nickname", "signature", "location"}) {
            server.add("POST", "/v1/users/profile/" + field, (request, s) -> {
                JsonObject body = ApiServer.body(request);
                synchronized (s.state()) {
                    for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
                        s.state().user.add(entry.getKey(), entry.getValue());
                    }
                }
                return ApiServer.error(0, "ok");
            });
        }
        server.add("POST", "/v1/users/mobile/verify", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            if (!s.state().user.get("mobile").getAsString().equals(ApiServer.string(body, "mobile"))) {
                return ApiServer.error(400003, "不是当前绑定的手机号");
            }
            if (!s.state().user.get("sms_code").getAsString().equals(ApiServer.string(body, "code"))) {
                return ApiServer.error(400002, "验证码错误");
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("POST", "/v1/users/mobile", (request, s) -> {
            JsonObject body = ApiServer.body(request);
            if (!s.state().user.get("sms_code").getAsString().equals(ApiServer.string(body, "code"))) {
                return ApiServer.error(400002, "验证码错误");
            }
            synchronized (s.state()) {
                s.state().user.addProperty("mobile", ApiServer.string(body, "mobile"));
            }
            return ApiServer.error(0, "绑定成功");
        });
        // Guests get the sign-in popup, users the coupon tip.
        server.add("GET", "/v1/missions/user", (request, s) -> {
            boolean afterLogin = "1".equals(request.getRequestUrl().queryParameter("after_login"));
            JsonObject data = new JsonObject();
            JsonObject popup = new JsonObject();
            popup.addProperty("type", afterLogin ? "coupon" : "sign_in");
            data.add("popup", popup);
            if (afterLogin) {
                JsonObject notify = new JsonObject();
                notify.addProperty("text", "你有1张优惠券即将过期");
                data.add("my_notify", notify);
            }
            return ApiServer.ok(data);
        });

        server.add("POST", "/v1/users/privileges", (request, s) -> ApiServer.error(0, "ok"));
        server.add("POST", "/v1/device/imei", (request, s) -> {
            if (ApiServer.string(ApiServer.body(request), "imei").isEmpty()) {
                return ApiServer.error(400001, "imei missing");
            }
            return ApiServer.ok(new JsonObject());
        });
        server.add("POST", "/v1/users/remind", (request, s) -> {
            // app.remind_refused: the reminder service is down
            if (s.state().app.has("remind_refused")) {
                return ApiServer.error(500000, "提醒服务繁忙");
            }
            JsonObject body = ApiServer.body(request);
            int status = body.get("status").getAsInt();
            synchronized (s.state()) {
                s.state().reminders.put(ApiServer.string(body, "key"), status);
            }
            JsonObject data = new JsonObject();
            data.addProperty("status", status);
            return ApiServer.ok(data);
        });
    }

    private static JsonObject profile(State state) {
        JsonObject data = new JsonObject();
        synchronized (state) {
            for (String field : PROFILE_FIELDS) {
                data.add(field, state.user.get(field));
            }
        }
        return data;
    }
}
