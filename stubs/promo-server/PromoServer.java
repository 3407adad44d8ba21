/*
 * Stand-in for the promotion server at api.promo-sdk.example (an ad service that can't be had
 * here), on the JDK's own HTTPS server at 127.0.0.1:443. It serves the promote reply from
 * promote.json, records install referrers, serves placeholder videos, takes impressions and
 * redirects tracking links to the promoted app's market page. Each request is logged on stdout.
 *
 * java PromoServer.java <keystore.p12> <password> <promote.json>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a local HTTPS server that answers a fixed set of request paths for the app's promotion
 * calls. main loads a PKCS12 key, builds a TLS context, registers one handler per path prefix and
 * starts the server. Handlers run on a cached thread pool and share only the reply bytes read at
 * startup and the synchronized log. Request data comes from the request body through form or from
 * the URL through query, and parse decodes both. Every handler except /track answers through
 * reply.
 */
public class PromoServer {

    public static void main(String[] args) throws Exception {
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source make the JSSE defaults apply; the server
        // presents only the keystore's key.
        ssl.init(kmf.getKeyManagers(), null, null);

        // The reply file is read once at startup, so edits to it take effect only after a restart.
        final byte[] promote = Files.readAllBytes(Paths.get(args[2]));

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());

        // Contexts match by path prefix, so a path such as /promote/x also reaches this handler.
        server.createContext("/promote", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = form(ex);
                log("promote " + form);
                if (isEmpty(form.get("packagename"))) {
                    reply(ex, 400, "{\"error\":\"packagename missing\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(ex, 200, promote);
                }
            }
        });

        server.createContext("/install", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> form = form(ex);
                int code = 200;
                // All three keys are checked, and any one that is missing or empty gives 400.
                for (String key : new String[]{"packagename", "uuid", "referrer"}) {
                    if (isEmpty(form.get(key))) {
                        code = 400;
                    }
                }
                // The default applies only when type is absent; a present but empty type is kept
                // as "".
                String type = form.containsKey("type") ? form.get("type") : "broadcast";
                log("install " + (code == 200 ? "recorded" : "refused") + " referrer=" + form.get("referrer")
                        + " type=" + type + " uuid=" + form.get("uuid") + " packagename=" + form.get("packagename"));
                // The HTTP status is always 200, and a refusal shows only in the body: a missing
                // referrer gives {"code":400}.
                reply(ex, 200, ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
            }
        });

        server.createContext("/videos/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String name = ex.getRequestURI().getPath().substring("/videos/".length());
                log("video " + name);
                StringBuilder body = new StringBuilder();
                // The body size follows the name: for "a.mp4" each line is 24 bytes, so 64 lines
                // make 1536.
                for (int i = 0; i < 64; i++) {
                    body.append("placeholder video ").append(name).append('\n');
                }
                reply(ex, 200, body.toString().getBytes(StandardCharsets.UTF_8));
            }
        });

        server.createContext("/impression/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                log("impression " + ex.getRequestURI().getPath().substring("/impression/".length())
                        + " " + query(ex));
                // An empty body makes reply send no content at all.
                reply(ex, 200, new byte[0]);
            }
        });

        server.createContext("/track", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Map<String, String> query = query(ex);
                log("track " + query);
                ex.getResponseHeaders().set("Location",
                        "market://details?id=" + query.get("app") + "&referrer=utm_source%3Dpromo");
                // A length of -1 sends no body, and close ends the exchange because reply is not
                // used here.
                ex.sendResponseHeaders(302, -1);
                ex.close();
            }
        });

        server.start();
        log("listening on 127.0.0.1:443");
    }

    static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * Handlers run on pool threads, so this lock keeps whole log lines from interleaving.
     */
    static synchronized void log(String line) {
        System.out.println(line);
    }

    static Map<String, String> form(HttpExchange ex) throws IOException {
        return parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange ex) {
        // The raw query is used so that parse decodes each key and value only once, after
        // splitting; a pre-decoded %26 would otherwise split a value.
        return parse(ex.getRequestURI().getRawQuery());
    }

    /**
     * A pair without '=' maps to "", a repeated key keeps its last value ("a=1&a=2" gives a=2),
     * '+' decodes to a space, and a malformed % escape throws IllegalArgumentException.
     */
    static Map<String, String> parse(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        // The type is guessed from the first byte only, so a promote.json that starts with
        // whitespace or '[' is sent as octet-stream.
        ex.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "application/octet-stream");
        // A length of -1 tells the exchange that there is no body.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        // Closing the response stream completes the exchange.
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
