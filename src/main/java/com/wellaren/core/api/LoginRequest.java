/*
 * Plain fields that LoginService copies one by one into a JSON body.
 */
package com.wellaren.core.api;

import java.util.UUID;

/**
 * Body of a sign-in request.
 */
public class LoginRequest {
    public UUID appId;
    public String provider;
    public String token;
    public String displayName;
    public String accountName;
    public String clientId;
}
