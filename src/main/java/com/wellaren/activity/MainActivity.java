/*
 * Launch screen of the app. On first creation it puts the account fragment of the forum module
 * named in the settings into the content area. Whenever there is no sign-in session, it also opens
 * AuthActivity on top. refreshNavigation swaps in a new account fragment and redraws the menu. It
 * runs on first start and again when a forum sign-in (request 3) or sign-up (request 7) result
 * comes back, so the screen shows the new forum state.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the settings' forum module, after the sign-in screen
 * while no one is signed in.
 */
public class MainActivity extends AppCompatActivity {
    private ApplicationContext appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest's application class is ApplicationContext, which
        // builds config and the managers in its own onCreate before any activity starts.
        appContext = (ApplicationContext) getApplicationContext();
        // parseColor throws IllegalArgumentException when theme.ActionBarBgColor is missing or not
        // a colour string, so a bad settings file stops this screen here.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.config.theme.ActionBarBgColor)));
        // After recreation the fragment manager restores the old fragment itself, so building one
        // here too would stack a second copy.
        if (savedInstanceState == null) {
            refreshNavigation();
        }
        // This is checked on every onCreate, recreation included, so the sign-in screen opens
        // again while session stays null.
        if (appContext.authManager.session == null) {
            startActivity(new Intent(this, AuthActivity.class));
        }
    }

    /**
     * Rebuilds the account screen and the options menu from the current session.
     */
    public void refreshNavigation() {
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", appContext.config.forumModuleId);
        ForumAccountFragment fragment = new ForumAccountFragment();
        fragment.setArguments(args);
        // replace, not add, so repeated refreshes leave exactly one account fragment in the
        // content area.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        // Makes the menu be rebuilt, so any items that depend on the session match the new
        // fragment.
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 is the forum sign-in, 7 the forum sign-up.
        if (requestCode == 3 || requestCode == 7) {
            refreshNavigation();
        }
    }
}
