/*
 * Application object created before any activity. It reads the settings once and builds the shared
 * forum manager, credential store and sign-in manager that the screens reach by casting
 * getApplicationContext(). The managers are built after config because they take its server
 * addresses.
 */
package com.wellaren.context;

import android.app.Application;

import com.earthlink.share.cinemana.R;
import com.wellaren.manager.AuthManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.ForumManager;

import java.io.IOException;

/**
 * The application: reads the settings and holds what the screens share.
 */
public class ApplicationContext extends Application {
    public AppConfig config;
    public ForumManager forumManager;
    public CredentialStore credentialStore;
    public AuthManager authManager;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            config = new AppConfig(getResources().openRawResource(R.raw.settings));
        } catch (IOException ex) {
            // Rethrown unchecked because Application.onCreate cannot throw IOException; without
            // settings the app cannot start.
            throw new IllegalStateException(ex);
        }
        forumManager = new ForumManager(config.forumServer);
        credentialStore = new CredentialStore(this);
        authManager = new AuthManager(config.loginServer);
    }
}
