// Stand-in for the outside sign-in service (POST /login), which is not part of this build.
package standin;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Answers SUCCESS with a new session for provider "GOOGLE" with a non-empty token, else REFUSED.
 */
public class LoginServer {
    private static HttpServer server;

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/login", exchange -> {
            String answer = "{\"status\":\"REFUSED\"}";
            try {
                JSONObject request = new JSONObject(
                        new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if ("POST".equals(exchange.getRequestMethod())
                        && "GOOGLE".equals(request.optString("provider"))
                        && !request.optString("token").isEmpty()) {
                    answer = "{\"status\":\"SUCCESS\",\"session\":\"" + UUID.randomUUID() + "\"}";
                }
            } catch (JSONException e) {
                // Not JSON: refused.
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }
}
