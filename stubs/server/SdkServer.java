// Stand-in for the SDK's server (not the maker's server): a small HTTP server on this machine's
// loopback address that answers unpaid. POST /device registers a device (a user id and a token).
// On /sdk (network.Method.ENDPOINT, headers all nameless) it tells requests apart by method and body:
// a GET (product list, and the sync of owned purchases) gets the product file as it is, which read
// as a sync holds no purchase list; a POST of {"detail":...} (verification) or of {"": <paid time>}
// (report) gets {"": {}}, no error and nothing paid; any other POST (order of {"": sku}) gets
// {"": {"": <order number>}}.
// Start: java -cp target/classes server.SdkServer PRODUCT_FILE [PORT]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicLong;

public class SdkServer {
    private final HttpServer http;
    private final AtomicLong users = new AtomicLong(1000);
    private final AtomicLong orders = new AtomicLong(System.currentTimeMillis());

    private SdkServer(Path productFile, int port) throws IOException {
        final String products = new String(Files.readAllBytes(productFile), StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/device", exchange -> {
            long user = users.incrementAndGet();
            answer(exchange, "device", "{\"user_id\": " + user + ", \"token\": \"token-" + user + "\"}");
        });
        http.createContext("/sdk", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if ("GET".equals(exchange.getRequestMethod())) {
                answer(exchange, "products/sync", products);
            } else if (body.contains("\"detail\"")) {
                answer(exchange, "verify " + body, "{\"\": {}}");
            } else if (body.matches("\\{\\s*\"\"\\s*:\\s*-?\\d+\\s*}")) {
                answer(exchange, "report " + body, "{\"\": {}}");
            } else {
                answer(exchange, "order " + body, "{\"\": {\"\": " + orders.incrementAndGet() + "}}");
            }
        });
        http.start();
    }

    public static SdkServer start(Path productFile, int port) throws IOException {
        return new SdkServer(productFile, port);
    }

    // The address to set as sdk.server.url.
    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private static void answer(HttpExchange exchange, String what, String json) throws IOException {
        System.out.println("[server] " + what + " -> " + json.replaceAll("\\s+", " "));
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: server.SdkServer PRODUCT_FILE [PORT]");
            System.exit(2);
        }
        SdkServer server = start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("SDK server stand-in at " + server.url() + " (set -Dsdk.server.url=" + server.url() + ")");
    }
}
