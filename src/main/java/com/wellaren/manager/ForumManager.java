/*
 * Client of the forum server, shared through ApplicationContext. Every call builds a URL of the
 * form server/forums/moduleId/action. GETs go without a body; POSTs carry a JSON body. request()
 * parses the reply into JSON, including error replies. One ForumSession per module id is kept and
 * created on first use. loadConfig and signIn write into that session, and signOut clears its
 * token. A single credential pair is held for all modules, so setCredentials must run before
 * signIn; the sign-in screen does this.
 */
package com.wellaren.manager;

import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the forum server: one ForumSession per module, sign-in with the held credentials,
 * config and statistics. Requests go to server + "/forums/<moduleId>/<action>".
 */
public class ForumManager {
    /**
     * One credential pair for all modules; setting it for one module also changes what signIn
     * sends for any other.
     */
    public String userName;
    public String password;
    private final String server;
    /**
     * Guarded by getSession's lock; the other methods reach it only through getSession.
     */
    private final Map<Long, ForumSession> sessions = new HashMap<>();

    public ForumManager(String server) {
        this.server = server;
    }

    /**
     * synchronized so two threads asking for a new module get the same instance, not one lost to a
     * race.
     */
    public synchronized ForumSession getSession(long moduleId) {
        ForumSession session = sessions.get(moduleId);
        if (session == null) {
            session = new ForumSession(moduleId);
            sessions.put(moduleId, session);
        }
        return session;
    }

    /** Fetches the forum's config into the session; a refused request leaves it as is. */
    public void loadConfig(long moduleId) throws Exception {
        // A null body makes request() send a GET.
        JSONObject reply = request(moduleId, "config", null);
        // optBoolean is false when "success" is missing, so a reply without it leaves the old
        // config in place.
        if (reply.optBoolean("success")) {
            // Once success is true, a missing "config" object throws JSONException to the caller.
            JSONObject json = reply.getJSONObject("config");
            ForumSession.Config config = new ForumSession.Config();
            config.guestPeopleFlag = json.optString("guestPeopleFlag", null);
            config.signUpFlag = json.optString("signUpFlag", null);
            config.guestSearchFlag = json.optString("guestSearchFlag", null);
            config.memberListFlag = json.optString("memberListFlag", null);
            config.messageFlag = json.optString("messageFlag", null);
            config.conversationFlag = json.optString("conversationFlag", null);
            // Replaces the whole config, so a flag absent from the reply becomes null rather than
            // keeping its old value.
            getSession(moduleId).config = config;
        }
    }

    public boolean hasCredentials() {
        return userName != null && password != null;
    }

    public void setCredentials(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Signs in with the held credentials; on success fills session.user and keeps the token. */
    public boolean signIn(long moduleId) throws Exception {
        // No credentials means false without any request being sent.
        if (!hasCredentials()) {
            return false;
        }
        JSONObject reply = request(moduleId, "signin",
                new JSONObject().put("user", userName).put("password", password));
        if (!reply.optBoolean("success")) {
            return false;
        }
        // Everything is parsed before the session is touched. If id, name or token is missing,
        // JSONException leaves the session as it was.
        JSONObject json = reply.getJSONObject("user");
        ForumSession.User user = new ForumSession.User();
        user.userId = json.getLong("id");
        user.userName = json.getString("name");
        user.avatarUrl = json.optString("avatar", null);
        ForumSession session = getSession(moduleId);
        // The token is set before user, so a signed-in session always has both from the same
        // reply.
        session.token = reply.getString("token");
        session.user = user;
        return true;
    }

    /** Closes the server session of the held token; false when there is none or on any failure. */
    public boolean signOut(long moduleId) {
        ForumSession session = getSession(moduleId);
        // The token is cleared locally before the request, so even a failed or refused sign-out
        // drops it. user is not cleared, so isSignedIn stays true.
        String token = session.token;
        session.token = null;
        try {
            // With no token this short-circuits to false without any request.
            return token != null && request(moduleId, "signout", new JSONObject().put("token", token)).optBoolean("success");
        } catch (Exception ex) {
            return false;
        }
    }

    public Result<ForumStatistics> getStatistics(long moduleId) throws Exception {
        JSONObject reply = request(moduleId, "statistics", null);
        Result<ForumStatistics> result = new Result<>();
        result.success = reply.optBoolean("success");
        // The message is kept whether or not the request succeeded, and it is null when the reply
        // has none.
        result.message = reply.optString("message", null);
        if (result.success) {
            JSONObject json = reply.getJSONObject("statistics");
            ForumStatistics stats = new ForumStatistics();
            stats.totalThreads = number(json, "totalThreads");
            stats.totalPosts = number(json, "totalPosts");
            stats.totalMembers = number(json, "totalMembers");
            stats.activeMembers = number(json, "activeMembers");
            stats.totalOnline = number(json, "totalOnline");
            stats.guestOnline = number(json, "guestOnline");
            result.data = stats;
        }
        return result;
    }

    private static Long number(JSONObject json, String name) throws JSONException {
        // For {"totalPosts": 12} this gives 12L; a missing key gives null rather than 0.
        return json.has(name) ? json.getLong(name) : null;
    }

    /** GETs (or POSTs body as JSON) and parses the JSON reply, read from the error stream on a 4xx/5xx. */
    private JSONObject request(long moduleId, String action, JSONObject body) throws Exception {
        // For module 42 and action "signin" this is server + "/forums/42/signin".
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/forums/" + moduleId + "/" + action).openConnection();
        try {
            // Without a body the connection keeps its default GET method.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Codes 400 and up are read from the error stream, since getInputStream would throw
            // there; this lets callers read the server's success flag and message.
            try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // In finally so the connection is released even when writing or parsing throws.
            conn.disconnect();
        }
    }

    /** Outcome of a request; message is the server's message on failure. */
    public static class Result<T> {
        /**
         * False both when the server refuses and when the reply has no success flag.
         */
        public boolean success;
        public T data;
        public String message;
    }
}
