/*
 * Stand-in for the app's API server (http://app-api.demo888.example/) and the image API
 * (https://aip.baidubce.com/), which can't be had here.
 *
 * It is an HTTP proxy endpoint on 127.0.0.1 only. A JVM that runs the app is pointed at it with
 *   -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=P -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=P
 *   -Djavax.net.ssl.trustStore=stubs/standin/standin.p12 -Djavax.net.ssl.trustStorePassword=standin
 *   -Djavax.net.ssl.trustStoreType=PKCS12
 * so the addresses in the app's code stay as they are. Plain http requests arrive in absolute form;
 * https arrives as CONNECT aip.baidubce.com:443, after which the stand-in speaks TLS itself with the
 * self-signed certificate in standin.p12 (SubjectAltName dns:aip.baidubce.com).
 *
 * Every reply is computed from its request: the app's API answers from standin-data.json (configs,
 * protocol addresses) and keeps the feedback it is sent; the image API hands the uploaded image back,
 * since no package can do its effects here. Plain JDK plus Gson, no Android classes: it also runs as
 * a program (main), and Robolectric tests start it with ensureStarted().
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18787;
    /** The only host reached through CONNECT (the certificate names it). */
    static final String TLS_HOST = "aip.baidubce.com";
    static final String PASSWORD = "standin";

    private static boolean started;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject configs;
    private final JsonArray protocols;
    private final SSLSocketFactory tls;
    private final List<JsonObject> feedback = new ArrayList<>();

    private StandInServer(File dir) throws Exception {
        File data = new File(dir, "standin-data.json");
        JsonObject root = gson.fromJson(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8),
                JsonObject.class);
        configs = root.has("configs") ? root.getAsJsonObject("configs") : new JsonObject();
        protocols = root.has("protocols") ? root.getAsJsonArray("protocols") : new JsonArray();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "standin.p12"))) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        // Whichever TLS provider comes first: under Robolectric that is Conscrypt, and the JDK's own
        // (SunJSSE) then fails to initialise in that JVM, so it must not be asked for by name.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        tls = ctx.getSocketFactory();
    }

    /**
     * Starts the stand-in on 127.0.0.1, port from System property "https.proxyPort" (else 18787),
     * files from System property "standin.dir" (else stubs/standin under the working directory).
     * Returns quietly when the port is already bound (started by another class loader in this JVM).
     */
    public static synchronized void ensureStarted() {
        if (started) return;
        start();
    }

    /** Returns false when the port was already bound. */
    private static boolean start() {
        int port = Integer.parseInt(System.getProperty("https.proxyPort", String.valueOf(DEFAULT_PORT)).trim());
        File dir = new File(System.getProperty("standin.dir", "stubs" + File.separator + "standin"));
        final StandInServer server;
        final ServerSocket listener;
        try {
            server = new StandInServer(dir);
            listener = new ServerSocket();
            try {
                listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
            } catch (BindException alreadyRunning) {
                listener.close();
                started = true;
                return false;
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start from " + dir.getAbsolutePath()
                    + " on port " + port, e);
        }
        started = true;
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = listener.accept();
                    Thread t = new Thread(() -> server.serveConnection(socket), "standin-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    log("accept failed: " + e);
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        log("listening on 127.0.0.1:" + port + ", files in " + dir.getAbsolutePath());
        return true;
    }

    /** Runs the stand-in until the process is stopped. Optional argument: the port. */
    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) System.setProperty("https.proxyPort", args[0]);
        if (System.getProperty("standin.log") == null) System.setProperty("standin.log", "true");
        if (!start()) {
            System.err.println("[standin] port already in use: "
                    + System.getProperty("https.proxyPort", String.valueOf(DEFAULT_PORT)));
            System.exit(1);
        }
        new CountDownLatch(1).await();
    }

    private static void log(String line) {
        if (Boolean.getBoolean("standin.log")) System.err.println("[standin] " + line);
    }

    // ---------------------------------------------------------------- connections

    private void serveConnection(Socket socket) {
        try {
            socket.setSoTimeout(120_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = new BufferedOutputStream(socket.getOutputStream());
            Request first = readHead(in);
            if (first == null) return;
            if ("CONNECT".equals(first.method)) {
                String host = first.target.contains(":")
                        ? first.target.substring(0, first.target.lastIndexOf(':')) : first.target;
                if (!TLS_HOST.equalsIgnoreCase(host)) {
                    log("CONNECT " + first.target + " -> 502");
                    writeRaw(out, "HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                    return;
                }
                writeRaw(out, "HTTP/1.1 200 Connection established\r\n\r\n");
                // layered over the accepted socket, then switched to server mode (Conscrypt lacks
                // the server-only createSocket(Socket, InputStream, boolean))
                SSLSocket ssl = (SSLSocket) tls.createSocket(socket, host, socket.getPort(), true);
                ssl.setUseClientMode(false);
                ssl.startHandshake();
                serveRequests(new BufferedInputStream(ssl.getInputStream()),
                        new BufferedOutputStream(ssl.getOutputStream()), null, host);
            } else {
                serveRequests(in, out, first, null);
            }
        } catch (IOException e) {
            // the client went away or the handshake failed: the connection ends here
            log("connection ended: " + e);
        } catch (RuntimeException | Error e) {
            System.err.println("[standin] connection failed: " + e);
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Serves HTTP/1.1 requests (keep-alive) until the client closes or asks to close. */
    private void serveRequests(InputStream in, OutputStream out, Request pending, String tunnelHost)
            throws IOException {
        while (true) {
            Request req = pending != null ? pending : readHead(in);
            pending = null;
            if (req == null) return;
            if (tunnelHost != null) req.host = tunnelHost;
            req.resolveTarget();
            if ("100-continue".equalsIgnoreCase(req.header("expect"))) {
                writeRaw(out, "HTTP/1.1 100 Continue\r\n\r\n");
            }
            req.body = readBody(in, req);
            Reply reply;
            try {
                reply = route(req);
            } catch (Exception e) {
                JsonObject err = new JsonObject();
                err.addProperty("error", "stand-in failed: " + e);
                reply = new Reply(500, err);
            }
            boolean close = "close".equalsIgnoreCase(req.header("connection"))
                    || ("HTTP/1.0".equals(req.version) && !"keep-alive".equalsIgnoreCase(req.header("connection")));
            log(req.method + " " + req.host + req.path + " -> " + reply.status);
            byte[] body = gson.toJson(reply.json).getBytes(StandardCharsets.UTF_8);
            writeRaw(out, "HTTP/1.1 " + reply.status + " " + reason(reply.status) + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + body.length + "\r\n"
                    + "Connection: " + (close ? "close" : "keep-alive") + "\r\n\r\n");
            out.write(body);
            out.flush();
            if (close) return;
        }
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            default: return "Internal Server Error";
        }
    }

    private static void writeRaw(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    // ---------------------------------------------------------------- routes

    private Reply route(Request req) {
        String path = req.path;
        if ("POST".equals(req.method)) {
            switch (path) {
                case "/demoap/agmbrv/configInfo/list.json": return configInfo(req);
                case "/demoap/agmbrv/feedback/add.json": return feedbackAdd(req);
                case "/demoap/agmbrv/protocol/config/getConfig.json": return protocolConfig();
                case "/oauth/2.0/token": return token(req);
                case "/file/2.0/mt/pictrans/v1": return pictrans(req);
                default:
                    String prefix = "/rest/2.0/image-process/v1/";
                    if (path.startsWith(prefix) && IMAGE_PROCESSES.contains(path.substring(prefix.length()))) {
                        return imageProcess(req);
                    }
            }
        }
        JsonObject err = new JsonObject();
        err.addProperty("error", "not_found");
        err.addProperty("error_description", "the stand-in has no " + req.method + " " + path);
        return new Reply(404, err);
    }

    private static final List<String> IMAGE_PROCESSES = java.util.Arrays.asList("colourize", "style_trans",
            "selfie_anime", "contrast_enhance", "dehaze", "image_quality_enhance", "stretch_restore");

    /** The app's envelope (CommonResultSM): code, message, data. */
    private static Reply envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return new Reply(200, o);
    }

    private JsonObject jsonBody(Request req) {
        try {
            JsonElement e = gson.fromJson(new String(req.body, StandardCharsets.UTF_8), JsonElement.class);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private Reply configInfo(Request req) {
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

    private Reply feedbackAdd(Request req) {
        JsonObject body = jsonBody(req);
        String content = str(body, "content");
        if (content == null || content.trim().isEmpty()) {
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
        return envelope(200, "success", new com.google.gson.JsonPrimitive("feedback " + n + " received"));
    }

    private Reply protocolConfig() {
        return envelope(200, "success", protocols.deepCopy());
    }

    private Reply token(Request req) {
        Map<String, String> form = req.formAndQuery();
        String id = form.get("client_id");
        String secret = form.get("client_secret");
        JsonObject o = new JsonObject();
        if (id == null || id.trim().isEmpty() || secret == null || secret.trim().isEmpty()) {
            o.addProperty("error", "invalid_client");
            o.addProperty("error_description", "unknown client id");
            return new Reply(200, o);
        }
        o.addProperty("access_token", "24." + sha256Hex(id + ":" + secret).substring(0, 32));
        o.addProperty("expires_in", 2592000);
        return new Reply(200, o);
    }

    private Reply imageProcess(Request req) {
        String image = req.formAndQuery().get("image");
        byte[] decoded = null;
        if (image != null && !image.trim().isEmpty()) {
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
            return new Reply(200, o);
        }
        // no package can do these effects here: the uploaded image is handed back
        o.addProperty("log_id", (long) decoded.length);
        o.addProperty("image", image);
        return new Reply(200, o);
    }

    private Reply pictrans(Request req) {
        Map<String, byte[]> parts = req.multipart();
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
    static boolean isImage(byte[] b) {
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

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) sb.append(String.format("%02x", x & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- HTTP parsing

    private static final class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }
    }

    private static final class Request {
        String method;
        String target;
        String version;
        final Map<String, String> headers = new HashMap<>();
        String host;
        String path;
        String query;
        byte[] body = new byte[0];

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** Absolute form (through the proxy) or origin form with a Host header. */
        void resolveTarget() {
            String t = target;
            if (t.startsWith("http://") || t.startsWith("https://")) {
                URI uri = URI.create(t);
                host = uri.getHost();
                path = uri.getRawPath();
                query = uri.getRawQuery();
            } else {
                if (host == null) {
                    String h = header("host");
                    host = h == null ? "" : h.replaceFirst(":\\d+$", "");
                }
                int q = t.indexOf('?');
                path = q < 0 ? t : t.substring(0, q);
                query = q < 0 ? null : t.substring(q + 1);
            }
            if (path == null || path.isEmpty()) path = "/";
        }

        /** Query parameters, then urlencoded form fields (the form wins). */
        Map<String, String> formAndQuery() {
            Map<String, String> map = new HashMap<>();
            parseUrlEncoded(query, map);
            String type = header("content-type");
            if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.ISO_8859_1), map);
            }
            return map;
        }

        Map<String, byte[]> multipart() {
            Map<String, byte[]> parts = new HashMap<>();
            String type = header("content-type");
            if (type == null || !type.toLowerCase(Locale.ROOT).startsWith("multipart/")) return parts;
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(type);
            if (!m.find()) return parts;
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] nextDelimiter = ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            if (at < 0) return parts;
            at += delimiter.length;
            while (at + 2 <= body.length && !(body[at] == '-' && body[at + 1] == '-')) {
                at += 2; // CRLF after the delimiter
                int he = indexOf(body, headEnd, at);
                if (he < 0) break;
                Map<String, String> partHeaders = new HashMap<>();
                for (String line : new String(body, at, he - at, StandardCharsets.UTF_8).split("\r\n")) {
                    int c = line.indexOf(':');
                    if (c > 0) {
                        partHeaders.put(line.substring(0, c).trim().toLowerCase(Locale.ROOT), line.substring(c + 1).trim());
                    }
                }
                int start = he + headEnd.length;
                int end = indexOf(body, nextDelimiter, start);
                if (end < 0) break;
                byte[] content = java.util.Arrays.copyOfRange(body, start, end);
                String disposition = partHeaders.get("content-disposition");
                if (disposition != null) {
                    Matcher nm = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(disposition);
                    if (nm.find()) parts.put(nm.group(1), content);
                }
                at = end + nextDelimiter.length;
            }
            return parts;
        }
    }

    private static void parseUrlEncoded(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException bad) {
                into.put(k, v);
            }
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Request line and headers; null when the connection ends before a request. */
    private static Request readHead(InputStream in) throws IOException {
        String line = readLine(in);
        while (line != null && line.isEmpty()) line = readLine(in); // stray CRLF between requests
        if (line == null) return null;
        String[] first = line.split(" ");
        if (first.length < 3) throw new IOException("bad request line: " + line);
        Request req = new Request();
        req.method = first[0].toUpperCase(Locale.ROOT);
        req.target = first[1];
        req.version = first[2];
        while (true) {
            String h = readLine(in);
            if (h == null) throw new EOFException("headers cut short");
            if (h.isEmpty()) break;
            int c = h.indexOf(':');
            if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
        }
        return req;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            if (b == '\n') {
                byte[] bytes = buf.toByteArray();
                int len = bytes.length > 0 && bytes[bytes.length - 1] == '\r' ? bytes.length - 1 : bytes.length;
                return new String(bytes, 0, len, StandardCharsets.ISO_8859_1);
            }
            buf.write(b);
            if (buf.size() > 65536) throw new IOException("header line too long");
        }
        return buf.size() == 0 ? null : buf.toString("ISO-8859-1");
    }

    /** Content-Length or chunked body; none otherwise. */
    private static byte[] readBody(InputStream in, Request req) throws IOException {
        String te = req.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            while (true) {
                String sizeLine = readLine(in);
                if (sizeLine == null) throw new EOFException("chunked body cut short");
                int semi = sizeLine.indexOf(';');
                int size = Integer.parseInt((semi < 0 ? sizeLine : sizeLine.substring(0, semi)).trim(), 16);
                if (size == 0) {
                    String trailer;
                    do {
                        trailer = readLine(in);
                    } while (trailer != null && !trailer.isEmpty());
                    return body.toByteArray();
                }
                body.write(readFully(in, size));
                readLine(in); // CRLF after the chunk
            }
        }
        String cl = req.header("content-length");
        if (cl == null) return new byte[0];
        return readFully(in, Integer.parseInt(cl.trim()));
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(b, off, n - off);
            if (r < 0) throw new EOFException("body cut short");
            off += r;
        }
        return b;
    }
}
