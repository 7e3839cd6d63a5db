package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Smart-push config (SmartPushConfig) and the strategy answer for a hit (SmartPushWorkFlow), from
 * stubs/server/data/smart_push.json.
 */
class SmartPushEndpoints {

    static void register(ApiServer server) {
        // The actions of one scene, or of all with scene=all.
        server.add("GET", "/v1/ads_platform/intelligence_reach_action", (request, s) -> {
            String scene = request.getRequestUrl().queryParameter("scene");
            JsonArray actions = new JsonArray();
            for (JsonElement item : ApiServer.dataJson("smart_push.json").getAsJsonObject().getAsJsonArray("actions")) {
                if (scene == null || "all".equals(scene)
                        || scene.equalsIgnoreCase(item.getAsJsonObject().get("scene").getAsString())) {
                    actions.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("actions", actions);
            return ApiServer.ok(data);
        });
        // The push to show for scene.action; a pair without one answers only the report data.
        server.add("GET", "/v1/ads_platform/intelligence_reach_strategy", (request, s) -> {
            String scene = request.getRequestUrl().queryParameter("scene");
            String action = request.getRequestUrl().queryParameter("action");
            JsonObject strategies = ApiServer.dataJson("smart_push.json").getAsJsonObject().getAsJsonObject("strategies");
            String key = scene + "." + action;
            JsonObject data = new JsonObject();
            data.addProperty("tdata", "reach:" + key);
            if (strategies.has(key)) {
                JsonObject push = strategies.getAsJsonObject(key).deepCopy();
                data.addProperty("expire_at", System.currentTimeMillis() / 1000 + push.remove("cool_down").getAsLong());
                data.addProperty("show_type", "notification");
                data.addProperty("report", true);
                data.add("push_info", push);
            } else {
                data.addProperty("report", true);
            }
            return ApiServer.ok(data);
        });
    }
}
