package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Dynamic templates (stubs/server/data/react_templates.json): by id, the template as JSON text and
 * its params, with "end_time" two hours from now (for its countdown); and the image they show.
 */
class ReactEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/react/template", (request, s) -> {
            JsonElement template = ApiServer.dataJson("react_templates.json").getAsJsonObject()
                    .get(String.valueOf(request.getRequestUrl().queryParameter("id")));
            if (template == null) {
                return ApiServer.error(404, "no such template");
            }
            JsonObject params = template.getAsJsonObject().getAsJsonObject("params").deepCopy();
            params.addProperty("end_time", System.currentTimeMillis() / 1000 + 2 * 3600);
            params.addProperty("image", s.baseUrl() + "react/banner.png");
            JsonObject data = new JsonObject();
            data.add("params", params);
            data.addProperty("json", template.getAsJsonObject().get("template").toString());
            return ApiServer.ok(data);
        });
        server.add("GET", "/react/banner.png", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(Files.readAllBytes(Paths.get("stubs/server/data/react/banner.png")))));
    }
}
