/*
 * Callback an auth fragment calls on its host activity when a slow step begins, so the host can
 * show its loading view.
 */
package com.wellaren.activity.auth;

/**
 * Told when an auth fragment starts loading.
 */
public interface AuthOnLoadingListener {
    void onLoadingStart();
}
