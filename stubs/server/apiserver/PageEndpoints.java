package apiserver;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * A small H5 page for the in-app browser (stubs/server/data/h5/index.html) and the file its
 * download link points at.
 */
class PageEndpoints {

    static void register(ApiServer server) {
        server.add("GET", "/h5/index.html", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "text/html; charset=utf-8")
                .setBody(ApiServer.data("h5/index.html")));
        // The body here is the plain text "not a real apk", not the ZIP archive that an APK file
        // is, so an installer cannot parse what this download returns.
        server.add("GET", "/h5/download/app.apk", (request, s) -> new MockResponse()
                .setHeader("Content-Type", "application/vnd.android.package-archive")
                .setHeader("Content-Disposition", "attachment; filename=\"app.apk\"")
                .setBody(new Buffer().writeUtf8("not a real apk")));
    }
}
