/*
 * Per-module credential storage in a private preferences file. Keys join a prefix with the
 * session's moduleId, so module 42's user name lives under "userName_42".
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumSession;

/** Keeps each forum module's user name and password in SharedPreferences. */
public class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumSession session) {
        // Only session.moduleId is used, so any session object for the same module finds the same
        // values.
        return prefs.getString("userName_" + session.moduleId, null);
    }

    public String getPassword(ForumSession session) {
        return prefs.getString("password_" + session.moduleId, null);
    }

    /** A null value removes the stored one. */
    public void setUserName(ForumSession session, String userName) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following get sees the new value.
        prefs.edit().putString("userName_" + session.moduleId, userName).apply();
    }

    public void setPassword(ForumSession session, String password) {
        prefs.edit().putString("password_" + session.moduleId, password).apply();
    }
}
