package com.wellaren.activity.auth;

/**
 * Marker for the activity hosting the auth fragments.
 */
public interface AuthLoginSuccessListener {
}
