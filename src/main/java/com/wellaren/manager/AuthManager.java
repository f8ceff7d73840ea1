/*
 * Shared holder of the sign-in session string and a LoginService aimed at the configured login
 * server.
 */
package com.wellaren.manager;

import com.wellaren.core.api.LoginService;

/**
 * Holds the sign-in session and the client of the sign-in service.
 */
public class AuthManager {
    /** Null until signed in. */
    public String session;
    public LoginService loginService;

    public AuthManager(String loginServer) {
        // Every call through loginService goes to this one server.
        loginService = new LoginService(loginServer);
    }
}
