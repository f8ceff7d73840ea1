/*
 * Sign-in flow screen that swaps auth fragments inside one container and gives each fragment the
 * same option bundle. The bundle is built once in onCreate: first the activity's manifest
 * meta-data, then the launching intent's extras, with extras overwriting matching keys. The login
 * fragment starts the flow. Callbacks from the fragments move to the help or signup fragment, or
 * back one step. Each activity result is forwarded as a LoginEvent on the default EventBus, so the
 * fragment waiting on it never needs a reference to this activity.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.wellaren.auth.ui.AuthLoginFragment;
import com.wellaren.auth.ui.AuthLoginHelpFragment;
import com.wellaren.auth.ui.AuthSignupFragment;
import com.wellaren.core.LoginEvent;
import com.earthlink.share.cinemana.R;

import de.greenrobot.event.EventBus;

/**
 * Hosts the login, login help and signup fragments.
 */
public class AuthActivity extends AppCompatActivity
        implements AuthLoginFragment.AuthLoginFragmentListener, AuthLoginHelpFragment.AuthLoginHelpListener,
        AuthLoginSuccessListener, AuthOnLoadingListener {

    /** Manifest meta-data of this activity, overridden by the intent extras. */
    private Bundle options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);

        options = new Bundle();
        try {
            // GET_META_DATA is required; without it metaData comes back null and the manifest
            // options would be lost.
            Bundle metaData = getPackageManager()
                    .getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                options.putAll(metaData);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // This activity's own component is always installed, so this is treated as a broken
            // state rather than handled.
            throw new IllegalStateException(e);
        }
        if (getIntent().getExtras() != null) {
            // Put after the meta-data so a caller can override any manifest option for one launch,
            // such as a different button text.
            options.putAll(getIntent().getExtras());
        }

        // Only on first creation; after recreation the fragment manager restores the current
        // fragment and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, AuthLoginFragment.newInstance(options))
                    .commit();
        }
    }

    /**
     * Replacing while adding to the back stack lets Back return to the previous auth fragment and
     * is what onResetRequested undoes.
     */
    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLoginRequested() {
        show(AuthLoginHelpFragment.newInstance(options));
    }

    @Override
    public void onCredentialsEntered(String username, String password) {
        // The entered username and password go to the signup fragment so the user does not retype
        // them.
        show(AuthSignupFragment.newInstance(options, username, password));
    }

    @Override
    public void onResetRequested() {
        // Undoes the last show() and returns to the fragment that was under it; with an empty back
        // stack nothing changes.
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onLoadingStart() {
        // Only shows the view; no method here hides it again.
        findViewById(R.id.loading).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login fragment waits for this in onEventMainThread.
        EventBus.getDefault().post(new LoginEvent(requestCode, resultCode));
    }
}
