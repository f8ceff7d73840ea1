/*
 * Plain result of LoginService.login with nullable fields.
 */
package com.wellaren.core.api;

/**
 * Answer of the sign-in service; session is null unless status is "SUCCESS".
 */
public class LoginResponse {
    public String status;
    public String session;
}
