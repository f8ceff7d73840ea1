// Stands in for the outside forum server: one forum from stubs/standin/forum.json, held in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** JSON over /forums/<id>/: GET config, statistics; POST signin {user,password}, signout {token}. */
public class ForumServer {
    private static HttpServer server;
    private static JSONObject forum;
    private static final Map<String, JSONObject> members = new HashMap<>();
    /** Open sessions, token to member name; handlers run on one thread. */
    private static final Map<String, String> sessions = new HashMap<>();

    public static synchronized void start(int port) {
        if (server != null) {
            return;
        }
        try {
            forum = new JSONObject(Files.readString(Paths.get("stubs/standin/forum.json")));
            JSONArray list = forum.getJSONArray("members");
            for (int i = 0; i < list.length(); i++) {
                members.put(list.getJSONObject(i).getString("name"), list.getJSONObject(i));
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/forums/", ForumServer::handle);
            server.start();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        JSONObject reply;
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            byte[] body = exchange.getRequestBody().readAllBytes();
            reply = answer(path[2], path[3], body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null);
        } catch (Exception ex) {
            code = ex instanceof Refused ? ((Refused) ex).code : 400;
            reply = new JSONObject(Map.of("success", false, "message", String.valueOf(ex.getMessage())));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static JSONObject answer(String id, String action, JSONObject body) throws Exception {
        if (!id.equals(forum.getString("id"))) {
            throw new Refused(404, "No forum " + id);
        }
        JSONObject reply = new JSONObject().put("success", true);
        switch (action) {
            case "config":
                return reply.put("config", forum.getJSONObject("config"));
            case "signin":
                JSONObject m = members.get(body.optString("user"));
                if (m == null || !m.getString("password").equals(body.optString("password"))) {
                    throw new Refused(401, "Wrong user name or password");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, m.getString("name"));
                return reply.put("token", token).put("user", new JSONObject()
                        .put("id", m.getLong("id")).put("name", m.getString("name")).put("avatar", m.getString("avatar")));
            case "signout":
                if (sessions.remove(body.optString("token")) == null) {
                    throw new Refused(400, "No such session");
                }
                return reply;
            case "statistics":
                JSONArray threads = forum.getJSONArray("threads");
                Set<String> authors = new HashSet<>();
                int posts = 0;
                for (int i = 0; i < threads.length(); i++) {
                    JSONArray p = threads.getJSONObject(i).getJSONArray("posts");
                    posts += p.length();
                    for (int j = 0; j < p.length(); j++) {
                        authors.add(p.getJSONObject(j).getString("author"));
                    }
                }
                authors.retainAll(members.keySet());
                return reply.put("statistics", new JSONObject().put("totalThreads", threads.length()).put("totalPosts", posts)
                        .put("totalMembers", members.size()).put("activeMembers", authors.size())
                        .put("totalOnline", sessions.size()));
            default:
                throw new Refused(404, "No action " + action);
        }
    }

    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
