/*
 * Blocking HTTP client for the sign-in service. login copies the request's fields into a JSON
 * object and POSTs it as UTF-8 to the server's /login path. It then reads the whole reply as JSON
 * and copies status and session into a LoginResponse. The connection is always disconnected, even
 * when writing or parsing fails.
 */
package com.wellaren.core.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the sign-in service.
 */
public class LoginService {
    private final String server;

    public LoginService(String server) {
        this.server = server;
    }

    /** POSTs the request as JSON to server/login; blocks, so call it off the main thread. */
    public LoginResponse login(LoginRequest request) throws IOException, JSONException {
        JSONObject body = new JSONObject();
        // The UUID goes out as its string form. Putting null removes the key, so unset fields are
        // simply left out of the body.
        body.put("appId", request.appId == null ? null : request.appId.toString());
        body.put("provider", request.provider);
        body.put("token", request.token);
        body.put("displayName", request.displayName);
        body.put("accountName", request.accountName);
        body.put("clientId", request.clientId);

        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/login").openConnection();
        try {
            connection.setRequestMethod("POST");
            // setDoOutput is needed before getOutputStream, or writing the body fails.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            JSONObject answer;
            // getInputStream throws IOException for an HTTP error status, so a 4xx or 5xx reply
            // reaches the caller as an exception, not as a LoginResponse.
            try (InputStream in = connection.getInputStream()) {
                answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            LoginResponse response = new LoginResponse();
            // optString with a null fallback leaves the field null when the reply lacks the key.
            response.status = answer.optString("status", null);
            response.session = answer.optString("session", null);
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
