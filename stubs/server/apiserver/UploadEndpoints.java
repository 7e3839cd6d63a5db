package apiserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Temporary upload keys for the pages (AkSkProcess): a new pair each time, valid for an hour.
 * Short videos (VideoRecordStore): the clip is kept under a new name, answered with its URL and
 * the URL of its snapshot.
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
        server.add("POST", "/v1/upload/video", (request, s) -> {
            if (request.getBodySize() <= 0) {
                return ApiServer.error(400, "no file");
            }
            // app.upload_refused: the upload service is down (a chat's video then shows its retry)
            if (s.state().app.has("upload_refused") && s.state().app.get("upload_refused").getAsBoolean()) {
                return ApiServer.error(503, "上传服务不可用");
            }
            String name = UUID.randomUUID().toString();
            s.state().uploads.put(name, request.getBody().readByteArray());
            JsonObject data = new JsonObject();
            data.addProperty("url", s.baseUrl() + "media/" + name + ".mp4");
            data.addProperty("snapshot_url", s.baseUrl() + "media/" + name + ".jpg");
            return ApiServer.ok(data);
        });
    }
}
