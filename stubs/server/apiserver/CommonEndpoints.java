package apiserver;

import com.google.gson.JsonObject;

/**
 * Common config (CommonModel.loadData), price instruction, the address file and the server clock.
 */
class CommonEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/common/config", (request, s) -> {
            String platform = request.getRequestUrl().queryParameter("platform");
            if (platform == null) {
                return ApiServer.error(400001, "platform missing");
            }
            JsonObject config;
            synchronized (s.state()) {
                config = s.state().common.deepCopy();
            }
            // The agreement text goes only to a client that has an older version or none.
            String known = request.getRequestUrl().queryParameter("agreement_version");
            int current = config.get("agreement_version").getAsInt();
            if (known != null && Integer.parseInt(known) >= current) {
                config.addProperty("agreement_content", "");
            }
            config.addProperty("addrs_url", s.baseUrl() + "v1/common/addrs?ver=" + config.get("addrs_ver").getAsString());
            return ApiServer.ok(config);
        });
        server.add("GET", "/v1/common/price_instruction", (request, s) ->
                ApiServer.ok(ApiServer.dataJson("price_instruction.json")));
        // The address file itself ({data:{addrs}}), for the version the config names.
        server.add("GET", "/v1/common/addrs", (request, s) -> {
            String ver = request.getRequestUrl().queryParameter("ver");
            if (ver != null && !ver.equals(s.state().common.get("addrs_ver").getAsString())) {
                return ApiServer.error(404001, "no address file of version " + ver).setResponseCode(404);
            }
            return ApiServer.json(ApiServer.dataJson("addrs.json"));
        });
    }
}
