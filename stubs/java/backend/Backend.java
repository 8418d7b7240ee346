// Stand-in for the app's backend (not available here): a small HTTP server on this machine that
// computes each answer from the request: the WeChat QR signature, the one-key login key, the SMS
// code requests and file uploads (kept under the folder in -Dbackend.dir). Answers are plain
// business JSON {"code","msg","data"}, never encrypted: the signing key is not here.
// Start: mvn -B -q compile exec:java -Dexec.mainClass=backend.Backend [-Dbackend.port=8080]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public final class Backend {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.getInteger("backend.port", 8080));
        System.out.println("backend on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "{\"code\":500,\"msg\":" + q(String.valueOf(e)) + "}");
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        switch (exchange.getRequestURI().getPath()) {
            case "/login/wx/qrcode/signature": {
                String nonce = hex(16), timestamp = String.valueOf(System.currentTimeMillis() / 1000);
                String signature = digest("SHA-1", "noncestr=" + nonce + "&timestamp=" + timestamp);
                ok(exchange, "{\"nonceStr\":" + q(nonce) + ",\"signature\":" + q(signature)
                        + ",\"timestamp\":" + q(timestamp) + "}");
                break;
            }
            case "/base/sms/oauth/key":
                ok(exchange, "{\"key\":" + q(digest("SHA-256", hex(16) + exchange.getRequestHeaders().getFirst("qzRequestId"))) + "}");
                break;
            case "/base/sms/code": {
                String func = query.getOrDefault("func", ""), mobile = query.getOrDefault("mobile", "");
                if (!func.equals("bind") && !func.equals("sms_code") && !func.equals("close_account")) {
                    send(exchange, 200, "{\"code\":400,\"msg\":" + q("unknown func " + func) + "}");
                    break;
                }
                // The code is "sent" by printing it here.
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                System.out.println("backend: " + func + " code " + code + " for " + (mobile.isEmpty() ? "the signed-in user" : mobile));
                ok(exchange, "{\"func\":" + q(func) + ",\"mobile\":" + q(mobile) + ",\"sent\":true}");
                break;
            }
            case "/upload": {
                Path dir = new File(System.getProperty("backend.dir", System.getProperty("java.io.tmpdir") + "/backend-files"),
                        new File(query.getOrDefault("userId", "")).getName()).toPath();
                Files.createDirectories(dir);
                Path file = dir.resolve(new File(query.getOrDefault("name", "upload")).getName());
                Files.copy(exchange.getRequestBody(), file, StandardCopyOption.REPLACE_EXISTING);
                ok(exchange, q(file.toAbsolutePath().toString()));
                break;
            }
            default:
                send(exchange, 404, "");
        }
    }

    private static void ok(HttpExchange exchange, String data) throws IOException {
        send(exchange, 200, "{\"code\":0,\"msg\":\"ok\",\"data\":" + data + "}");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    /** A JSON string. */
    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return toHex(b);
    }

    private static String digest(String algorithm, String text) throws Exception {
        return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
