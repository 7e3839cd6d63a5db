package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The splash ad (AdvertisingLoader) from stubs/server/data/splash_ad.json, and its image. There is
 * none ({} as data) unless State.app has "splash_ad": true.
 */
class SplashEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/splash/ad", (request, s) -> {
            JsonElement on = s.state().app.get("splash_ad");
            JsonObject ad = new JsonObject();
            if (on == null || !on.getAsBoolean()) {
                return ApiServer.ok(ad);
            }
            JsonObject data = ApiServer.dataJson("splash_ad.json").getAsJsonObject();
            ad.add("id", data.get("id"));
            ad.addProperty("image_url", s.baseUrl() + "v1/splash/img/" + data.get("image").getAsString());
            ad.addProperty("target_url", s.baseUrl() + data.get("target").getAsString());
            ad.add("count_down", data.get("count_down"));
            ad.add("max_shows", data.get("max_shows"));
            return ApiServer.ok(ad);
        });
        server.add("GET", "/v1/splash/img/splash_ad.png", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/data/splash_ad.png")))));
    }
}
