/*
 * Stand-in for the app's API server (http://app-api.demo888.example/) and the image API
 * (https://aip.baidubce.com/), which can't be had here. Compiled with the tests only.
 *
 * Two okhttp MockWebServers on 127.0.0.1 do the HTTP work: the http proxy (port from
 * "http.proxyPort", else 18787) and the https proxy (port from "https.proxyPort", else 18788),
 * which answers CONNECT and then speaks TLS itself with the self-signed certificate in standin.p12
 * (SubjectAltName dns:aip.baidubce.com); both speak HTTP/1.1. A JVM that runs the app is pointed at
 * them with
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18787 -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=18788
 *   -Djavax.net.ssl.trustStore=stubs/standin/standin.p12 -Djavax.net.ssl.trustStorePassword=standin
 *   -Djavax.net.ssl.trustStoreType=PKCS12
 * so the addresses in the app's code stay as they are.
 *
 * Every reply is computed from its request: the app's API answers from standin-data.json (configs,
 * protocol addresses) and keeps the feedback it is sent; the image API hands the uploaded image back,
 * since no package can do its effects here. It also runs as a program (main), and Robolectric tests
 * start it with ensureStarted().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartReader;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer extends Dispatcher {

    private static final String PASSWORD = "standin";
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private static boolean started;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject configs;
    private final JsonArray protocols;
    private final List<JsonObject> feedback = new ArrayList<>();

    private StandInServer(File dir) throws IOException {
        JsonObject root = gson.fromJson(new String(Files.readAllBytes(new File(dir, "standin-data.json").toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        configs = root.has("configs") ? root.getAsJsonObject("configs") : new JsonObject();
        protocols = root.has("protocols") ? root.getAsJsonArray("protocols") : new JsonArray();
    }

    /**
     * Starts the stand-in, files from System property "standin.dir" (else stubs/standin under the
     * working directory). Returns quietly when the ports are already bound (started by another
     * class loader in this JVM).
     */
    public static synchronized void ensureStarted() {
        if (started) return;
        start();
        started = true;
    }

    /** Returns false when the ports were already bound. */
    private static boolean start() {
        File dir = new File(System.getProperty("standin.dir", "stubs" + File.separator + "standin"));
        try {
            StandInServer routes = new StandInServer(dir);
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            MockWebServer http = new MockWebServer();
            http.setDispatcher(routes);
            http.start(loopback, Integer.parseInt(System.getProperty("http.proxyPort", "18787").trim()));
            MockWebServer https = new MockWebServer();
            https.useHttps(tls(dir), true);
            https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1)); // no ALPN upgrade to HTTP/2
            https.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return "CONNECT".equals(request.getMethod()) ? peek() : routes.dispatch(request);
                }

                /** Each connection starts with CONNECT, answered by switching to TLS. */
                @Override
                public MockResponse peek() {
                    return new MockResponse().clearHeaders().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                }
            });
            https.start(loopback, Integer.parseInt(System.getProperty("https.proxyPort", "18788").trim()));
            log("listening on 127.0.0.1:" + http.getPort() + " (http) and :" + https.getPort()
                    + " (https), files in " + dir.getAbsolutePath());
            return true;
        } catch (BindException alreadyRunning) {
            return false;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start from " + dir.getAbsolutePath(), e);
        }
    }

    /** TLS with the key in standin.p12, from whichever provider comes first (Conscrypt under Robolectric). */
    private static SSLSocketFactory tls(File dir) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx.getSocketFactory();
    }

    /** Runs the stand-in until the process is stopped. Optional arguments: the http and https ports. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) System.setProperty("http.proxyPort", args[0]);
        if (args.length > 1) System.setProperty("https.proxyPort", args[1]);
        if (System.getProperty("standin.log") == null) System.setProperty("standin.log", "true");
        if (!start()) {
            System.err.println("[standin] port already in use");
            System.exit(1);
        }
        new CountDownLatch(1).await();
    }

    private static void log(String line) {
        if (Boolean.getBoolean("standin.log")) System.err.println("[standin] " + line);
    }

    // ---------------------------------------------------------------- routes

    @Override
    public MockResponse dispatch(RecordedRequest req) {
        // through the http proxy the request line holds the absolute address; in the tunnel, the path
        String target = req.getRequestLine().split(" ")[1];
        HttpUrl url = HttpUrl.get(target.startsWith("/") ? "https://" + req.getHeader("Host") + target : target);
        int status = 200;
        JsonObject reply;
        try {
            reply = route(req, url.encodedPath());
            if (reply == null) {
                status = 404;
                reply = new JsonObject();
                reply.addProperty("error", "not_found");
                reply.addProperty("error_description", "the stand-in has no " + req.getMethod() + " " + url.encodedPath());
            }
        } catch (Exception e) {
            status = 500;
            reply = new JsonObject();
            reply.addProperty("error", "stand-in failed: " + e);
        }
        log(req.getMethod() + " " + url.host() + url.encodedPath() + " -> " + status);
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(reply));
    }

    /** The reply to a known route, null for any other. */
    private JsonObject route(RecordedRequest req, String path) throws IOException {
        if ("POST".equals(req.getMethod())) {
            switch (path) {
                case "/demoap/agmbrv/configInfo/list.json": return configInfo(req);
                case "/demoap/agmbrv/feedback/add.json": return feedbackAdd(req);
                case "/demoap/agmbrv/protocol/config/getConfig.json": return envelope(200, "success", protocols.deepCopy());
                case "/oauth/2.0/token": return token(req);
                case "/file/2.0/mt/pictrans/v1": return pictrans(req);
                default:
                    String prefix = "/rest/2.0/image-process/v1/";
                    if (path.startsWith(prefix) && IMAGE_PROCESSES.contains(path.substring(prefix.length()))) {
                        return imageProcess(req);
                    }
            }
        }
        return null;
    }

    private static final List<String> IMAGE_PROCESSES = Arrays.asList("colourize", "style_trans",
            "selfie_anime", "contrast_enhance", "dehaze", "image_quality_enhance", "stretch_restore");

    /** The app's envelope (CommonResultSM): code, message, data. */
    private static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    private JsonObject jsonBody(RecordedRequest req) {
        try {
            JsonElement e = gson.fromJson(req.getBody().readUtf8(), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    /** The urlencoded form fields, read by okhttp's own URL parsing. */
    private static HttpUrl form(RecordedRequest req) {
        return HttpUrl.get("http://form/?" + req.getBody().readUtf8());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private JsonObject configInfo(RecordedRequest req) {
        String key = str(jsonBody(req), "configKey");
        JsonElement value = key == null ? null : configs.get(key);
        if (value == null || value.isJsonNull()) {
            return envelope(404, "no config for key " + (key == null ? "" : key), null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("configKey", key);
        data.addProperty("configValue", value.isJsonPrimitive() ? value.getAsString() : value.toString());
        return envelope(200, "success", data);
    }

    private JsonObject feedbackAdd(RecordedRequest req) {
        JsonObject body = jsonBody(req);
        String content = str(body, "content");
        if (blank(content)) {
            return envelope(400, "feedback is empty", null);
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("content", content);
        kept.addProperty("contact", str(body, "contact"));
        int n;
        synchronized (feedback) {
            feedback.add(kept);
            n = feedback.size();
        }
        return envelope(200, "success", new JsonPrimitive("feedback " + n + " received"));
    }

    private JsonObject token(RecordedRequest req) {
        HttpUrl form = form(req);
        String id = form.queryParameter("client_id");
        String secret = form.queryParameter("client_secret");
        JsonObject o = new JsonObject();
        if (blank(id) || blank(secret)) {
            o.addProperty("error", "invalid_client");
            o.addProperty("error_description", "unknown client id");
            return o;
        }
        o.addProperty("access_token", "24." + sha256Hex(id + ":" + secret).substring(0, 32));
        o.addProperty("expires_in", 2592000);
        return o;
    }

    private JsonObject imageProcess(RecordedRequest req) {
        String image = form(req).queryParameter("image");
        byte[] decoded = null;
        if (!blank(image)) {
            try {
                decoded = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException notBase64) {
                decoded = null;
            }
        }
        JsonObject o = new JsonObject();
        if (decoded == null || decoded.length == 0) {
            o.addProperty("error_code", 216201);
            o.addProperty("error_msg", "image format error or empty");
            return o;
        }
        // no package can do these effects here: the uploaded image is handed back
        o.addProperty("log_id", (long) decoded.length);
        o.addProperty("image", image);
        return o;
    }

    private JsonObject pictrans(RecordedRequest req) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        MediaType type = MediaType.parse(String.valueOf(req.getHeader("Content-Type")));
        String boundary = type == null ? null : type.parameter("boundary");
        if (boundary != null) {
            try (MultipartReader reader = new MultipartReader(req.getBody(), boundary)) {
                for (MultipartReader.Part part; (part = reader.nextPart()) != null; ) {
                    Matcher name = PART_NAME.matcher(String.valueOf(part.headers().get("Content-Disposition")));
                    if (name.find()) parts.put(name.group(1), part.body().readByteArray());
                }
            }
        }
        byte[] image = parts.get("image");
        if (image == null || !isImage(image)) {
            return envelope(69003, "image is not valid", null);
        }
        JsonObject data = new JsonObject();
        data.addProperty("pasteImg", Base64.getEncoder().encodeToString(image));
        byte[] from = parts.get("from");
        byte[] to = parts.get("to");
        data.addProperty("from", from == null ? null : new String(from, StandardCharsets.UTF_8));
        data.addProperty("to", to == null ? null : new String(to, StandardCharsets.UTF_8));
        return envelope(0, "success", data);
    }

    /** PNG, JPEG, GIF, BMP or WEBP, by their first bytes. */
    private static boolean isImage(byte[] b) {
        if (b == null) return false;
        if (startsWith(b, 0, new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'})) return true;
        if (startsWith(b, 0, new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff})) return true;
        if (startsWith(b, 0, "GIF87a".getBytes(StandardCharsets.US_ASCII))
                || startsWith(b, 0, "GIF89a".getBytes(StandardCharsets.US_ASCII))) return true;
        if (b.length > 14 && startsWith(b, 0, "BM".getBytes(StandardCharsets.US_ASCII))) return true;
        return startsWith(b, 0, "RIFF".getBytes(StandardCharsets.US_ASCII))
                && startsWith(b, 8, "WEBP".getBytes(StandardCharsets.US_ASCII));
    }

    private static boolean startsWith(byte[] b, int at, byte[] prefix) {
        if (b.length < at + prefix.length) return false;
        for (int i = 0; i < prefix.length; i++) {
            if (b[at + i] != prefix[i]) return false;
        }
        return true;
    }

    private static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
