package apiserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Temporary upload keys for the pages (AkSkProcess): a new pair each time, valid for an hour.
 */
class UploadEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/upload/aksk", (request, s) -> {
            JsonObject data = new JsonObject();
            data.addProperty("ak", "ak-" + UUID.randomUUID());
            data.addProperty("sk", "sk-" + UUID.randomUUID());
            data.addProperty("token", "upload-" + UUID.randomUUID());
            data.addProperty("expire", System.currentTimeMillis() / 1000 + 3600);
            return ApiServer.ok(data);
        });
    }
}
