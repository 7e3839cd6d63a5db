package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's API server: okhttp's MockWebServer on 127.0.0.1 and a free port, with a
 * dispatcher that answers each endpoint from the request, from the JSON files in stubs/server/data
 * and from the state it keeps while it runs. start() sets the system property "app.api.base"
 * (read by UrlConfig) to its base URL. Each *Endpoints class adds its endpoints with
 * add(method, path, endpoint).
 */
public class ApiServer {
    public static final String BASE_PROPERTY = "app.api.base";

    private static ApiServer sInstance;

    private final MockWebServer mServer = new MockWebServer();
    private final Map<String, Endpoint> mEndpoints = new ConcurrentHashMap<>();
    /**
     * Everything the endpoints change lives only in this object, so it starts over in each new
     * process, unlike a real backend.
     */
    private final State mState = new State();

    /** Answers one request. */
    public interface Endpoint {
        MockResponse answer(RecordedRequest request, ApiServer server) throws Exception;
    }

    public static synchronized ApiServer start() {
        if (sInstance == null) {
            ApiServer server = new ApiServer();
            try {
                server.registerEndpoints();
                server.mServer.setDispatcher(server.new Router());
                // It listens on loopback only, at a port the system picks, so the base URL differs
                // on each start and start() must run before the property is read.
                server.mServer.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
            } catch (IOException e) {
                throw new IllegalStateException("API server stand-in cannot start", e);
            }
            sInstance = server;
        }
        System.setProperty(BASE_PROPERTY, sInstance.baseUrl());
        return sInstance;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getPort() + "/";
    }

    /** What the server keeps while it runs (user, cart, reminders, bindings ...). */
    public State state() {
        return mState;
    }

    /** The requests answered so far, oldest first (takeRequest of MockWebServer). */
    public MockWebServer server() {
        return mServer;
    }

    private void registerEndpoints() {
        AccountEndpoints.register(this);
        CartEndpoints.register(this);
        CommonEndpoints.register(this);
        ImEndpoints.register(this);
        ChatEndpoints.register(this);
        PageEndpoints.register(this);
        RecommendEndpoints.register(this);
        ShopEndpoints.register(this);
        SmartPushEndpoints.register(this);
        UploadEndpoints.register(this);
        ReactEndpoints.register(this);
        UserEndpoints.register(this);
        AssessEndpoints.register(this);
        LiveEndpoints.register(this);
        OrderSearchEndpoints.register(this);
        NewGoodsEndpoints.register(this);
        BillboardEndpoints.register(this);
        SplashEndpoints.register(this);
    }

    public void add(String method, String path, Endpoint endpoint) {
        mEndpoints.put(method + " " + path, endpoint);
    }

    private static final Object HOLD = new Object();
    private static boolean sHold;

    /**
     * While held, answers wait (15 s at most): a host starting an activity holds them until its first
     * frame is drawn, as a phone draws it before answers to the requests of onCreate come.
     */
    public static void hold(boolean hold) {
        synchronized (HOLD) {
            sHold = hold;
            HOLD.notifyAll();
        }
    }

    private class Router extends Dispatcher {
        @Override
        public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
            synchronized (HOLD) {
                long end = System.currentTimeMillis() + 15000;
                // A request that has waited out its 15 s is answered even though the hold is still
                // on; a real server has no such pause.
                while (sHold && System.currentTimeMillis() < end) {
                    HOLD.wait(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            String path = request.getRequestUrl().encodedPath();
            Endpoint endpoint = mEndpoints.get(request.getMethod() + " " + path);
            if (endpoint == null) {
                return new MockResponse().setResponseCode(404)
                        .setHeader("Content-Type", "application/json; charset=utf-8")
                        .setBody(envelope(404, "no such endpoint: " + request.getMethod() + " " + path, null).toString());
            }
            try {
                return endpoint.answer(request, ApiServer.this);
            } catch (Exception e) {
                return new MockResponse().setResponseCode(500).setBody(String.valueOf(e));
            }
        }
    }

    /** The text of stubs/server/data/<name>. */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
    }

    public static JsonElement dataJson(String name) throws IOException {
        return JsonParser.parseString(data(name));
    }

    public static JsonObject envelope(int code, String message, Object data) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("message", message);
        if (data != null) {
            body.add("data", data instanceof JsonElement ? (JsonElement) data : new Gson().toJsonTree(data));
        }
        return body;
    }

    public static MockResponse json(JsonElement body) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }

    /** {code:0, message:"ok", data}. */
    public static MockResponse ok(Object data) {
        return json(envelope(0, "ok", data));
    }

    public static MockResponse error(int code, String message) {
        return json(envelope(code, message, null));
    }

    /** A member of a JSON body as text, "" when it is missing or null. */
    public static String string(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The request body as a JSON object (empty when there is none). */
    public static JsonObject body(RecordedRequest request) {
        String text = request.getBody().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
