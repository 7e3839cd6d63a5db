package apiserver;

import com.google.gson.JsonObject;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The billboard: the home top bar's rotating lines (HomeH5Frgt's TrumpetZoneV3VO) and a page's
 * floating banner (ActivityFloatManager) with its images, from stubs/server/data/billboard.json.
 */
class BillboardEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/v1/billboard/horns", (request, s) ->
                ApiServer.ok(ApiServer.dataJson("billboard.json").getAsJsonObject().get("horns")));
        // The float of the page asked for, its deadline counted from now; {on:false} for a page with none.
        server.add("GET", "/v1/billboard/float", (request, s) -> {
            String page = request.getRequestUrl().queryParameter("page");
            JsonObject floats = ApiServer.dataJson("billboard.json").getAsJsonObject().getAsJsonObject("floats");
            JsonObject answer = new JsonObject();
            if (page == null || !floats.has(page)) {
                answer.addProperty("on", false);
                return ApiServer.json(answer);
            }
            answer = floats.getAsJsonObject(page).deepCopy();
            long deadlineIn = answer.remove("deadline_in").getAsLong();
            answer.addProperty("deadline", deadlineIn == 0 ? 0 : System.currentTimeMillis() / 1000 + deadlineIn);
            String base = request.getRequestUrl().resolve("/v1/billboard/img/").toString();
            String bg = answer.remove("bg").getAsString();
            String ticktockBg = answer.remove("ticktock_bg").getAsString();
            answer.addProperty("bg_url", bg.isEmpty() ? "" : base + bg);
            answer.addProperty("ticktock_bg_url", ticktockBg.isEmpty() ? "" : base + ticktockBg);
            return ApiServer.json(answer);
        });
        // Only float.png is served; any other image name in billboard.json gets the 404 envelope.
        server.add("GET", "/v1/billboard/img/float.png", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/data/float.png")))));
    }
}
