/*
 * Builds the login screen from an AuthConfig, showing the username/password block and each social
 * sign-in button only when its config flag is true and its view exists in the layout. A Google API
 * client with the Plus profile and login scopes is built in onCreate and connected in onStart.
 * Each connection, and each tap on the Google button, runs GoogleLoginTask, which reads the
 * signed-in person and account name, gets an ID token from GoogleAuthUtil and sends a LoginRequest
 * through the app's auth manager. Resolution results come back as LoginEvents on the EventBus,
 * which this fragment joins in onCreate and leaves in onDestroy.
 */
package com.wellaren.auth.ui;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.LoginEvent;
import com.wellaren.core.api.LoginRequest;
import com.wellaren.core.api.LoginResponse;
import com.wellaren.task.BackgroundTask;
import com.earthlink.share.cinemana.R;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.UUID;

/**
 * Fragment for the user login screen.
 */
public final class AuthLoginFragment extends AuthBaseFragment
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback {

    /**
     * True while a resolution intent started in onConnectionFailed is outstanding; it stops a
     * second one from being started and is cleared when a LoginEvent with request code 0 arrives
     * or the intent fails to send.
     */
    private boolean resolvingError;

    private View loginContainer;

    private Button loginButton;
    private Button signupButton;
    private TextView loginHelpButton;
    EditText usernameInput;
    EditText passwordInput;
    private Button facebookButton;
    private Button twitterButton;
    private Button googleButton;

    AuthConfig authConfig;
    /**
     * Set in onAttach from the hosting activity; the signup button and the login help link report
     * to it.
     */
    AuthLoginFragmentListener listener;
    private AuthLoginSuccessListener loginSuccessListener;

    boolean loginSucceeded;

    /**
     * Built in onCreate and connected in onStart; it is connected again after a suspension or a
     * successful resolution, and GoogleLoginTask reads the person and account from it.
     */
    GoogleApiClient googleApiClient;
    private ApplicationContext appContext;

    /**
     * Creates a new instance of the fragment and sets the styling of the view based on the passed
     * bundle.
     *
     * @param args Bundle for configuring the style of the fragment.
     * @return The new instance of the fragment.
     */
    public static AuthLoginFragment newInstance(Bundle args) {
        AuthLoginFragment fragment = new AuthLoginFragment();
        // These arguments are read back in onCreateView through AuthConfig.fromBundle, so they
        // survive the fragment being recreated.
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, after which
     * the configuration comes back from the arguments set in newInstance.
     */
    public AuthLoginFragment() {
        // Use newInstance instead.
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the application object to be an ApplicationContext; its authManager
        // supplies the login service and holds the session GoogleLoginTask stores.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

        // The client is built here and connected in onStart. Both Plus scopes are requested because
        // fetchIdToken reads the current person and the account name.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();

        // The isRegistered guard keeps a repeated onCreate on the same instance from registering
        // twice, which EventBus refuses with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Load configuration from the parent activity, as well as any parameters
        // specified in the fragment arguments.
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

        // Change default configuration based specific to the view you're at.
        authConfig.setDefaultLoginOption(false);
        // Both defaults are switched off for this screen before any view reads the configuration.
        authConfig.setDefaultSignupOption(false);

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.auth_login_fragment, parent, false);
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        loginContainer = v.findViewById(R.id.auth_login);
        usernameInput = (EditText) v.findViewById(R.id.login_username_input);
        passwordInput = (EditText) v.findViewById(R.id.login_password_input);
        loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
        loginButton = (Button) v.findViewById(R.id.auth_login_button);
        signupButton = (Button) v.findViewById(R.id.auth_signup_button);
        facebookButton = (Button) v.findViewById(R.id.facebook_login);
        twitterButton = (Button) v.findViewById(R.id.twitter_login);
        googleButton = (Button) v.findViewById(R.id.google_login);

        // Handle the view visibility based on configuration.
        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        // Username and password login if it is enabled and the username field, password field,
        // login button, sign up button, and login help button are all present.
        boolean usernamePasswordEnabled = true;
        // A null flag counts as disabled, so the block appears only when the configuration sets it
        // to true explicitly.
        if (authConfig.usernamePasswordLoginEnabled == null || !authConfig.usernamePasswordLoginEnabled) {
            usernamePasswordEnabled = false;
        } else {
            // Any one of the five views being absent from the layout turns the whole
            // username/password block off, not only the missing part.
            boolean missingConfiguration = false;
            String warning;
            if (usernameInput == null) {
                missingConfiguration = true;
                warning = getString(R.string.auth_login_warning_layout_missing_username_field);
            }
            if (passwordInput == null) {
                missingConfiguration = true;
                warning = getString(R.string.auth_login_warning_layout_missing_password_field);
            }
            if (loginButton == null) {
                missingConfiguration = true;
                warning = getString(R.string.auth_login_warning_layout_missing_login_button);
            }
            if (signupButton == null) {
                missingConfiguration = true;
                warning = getString(R.string.auth_login_warning_layout_missing_signup_button);
            }
            if (loginHelpButton == null) {
                missingConfiguration = true;
                warning = getString(R.string.auth_login_warning_layout_missing_login_help_button);
            }

            if (missingConfiguration) {
                usernamePasswordEnabled = false;
                warning = getString(R.string.auth_login_warning_disabled_username_password_login);
            }
        }

        if (usernamePasswordEnabled) {
            // The container is made visible only on the enabled path; otherwise it keeps the
            // visibility the layout gives it.
            loginContainer.setVisibility(View.VISIBLE);

            if (authConfig.isEmailAsUsername()) {
                usernameInput.setHint(R.string.auth_email_input_hint);
                // The email variation brings up the email keyboard to match the email hint.
                usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            }

            if (authConfig.loginButtonText != null) {
                loginButton.setText(authConfig.loginButtonText);
            }
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // Only the first failing check shows a toast: with both fields empty, a tap
                    // shows just the username or email toast, and the password is not checked.
                    if (username.length() == 0) {
                        if (authConfig.isEmailAsUsername()) {
                            showToast(R.string.auth_no_email_toast);
                        } else {
                            showToast(R.string.auth_no_username_toast);
                        }
                    } else if (password.length() == 0) {
                        showToast(R.string.auth_no_password_toast);
                    }
                }
            });

            if (authConfig.signupButtonText != null) {
                signupButton.setText(authConfig.signupButtonText);
            }
            signupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current text, which may be empty, straight to the activity
                    // without the empty-field checks the login button applies.
                    listener.onCredentialsEntered(
                            usernameInput.getText().toString(),
                            passwordInput.getText().toString());
                }
            });

            if (authConfig.loginHelpText != null) {
                loginHelpButton.setText(authConfig.loginHelpText);
            }
            loginHelpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onLoginRequested();
                }
            });
        }

        // Facebook login if it is enabled and the login button is present.
        boolean facebookLoginEnabled = true;
        // Same rule as the username block: a null or false flag, or no button in the layout,
        // leaves the button hidden.
        if (authConfig.facebookLoginEnabled == null || !authConfig.facebookLoginEnabled) {
            facebookLoginEnabled = false;
        } else if (facebookButton == null) {
            facebookLoginEnabled = false;
            String warning = getString(R.string.auth_login_warning_disabled_facebook_login);
        }
        if (facebookLoginEnabled) {
            // Social buttons are made visible only here, when their flag is on and the view
            // exists.
            facebookButton.setVisibility(View.VISIBLE);
            if (authConfig.facebookLoginButtonText != null) {
                facebookButton.setText(authConfig.facebookLoginButtonText);
            }
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Twitter login if it is enabled and the login button is present.
        boolean twitterLoginEnabled = true;
        if (authConfig.twitterLoginEnabled == null || !authConfig.twitterLoginEnabled) {
            twitterLoginEnabled = false;
        } else if (twitterButton == null) {
            twitterLoginEnabled = false;
            String warning = getString(R.string.auth_login_warning_disabled_twitter_login);
        }
        if (twitterLoginEnabled) {
            twitterButton.setVisibility(View.VISIBLE);
            if (authConfig.twitterLoginButtonText != null) {
                twitterButton.setText(authConfig.twitterLoginButtonText);
            }
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        // Google login if it is enabled and the login button is present.
        boolean googleLoginEnabled = true;
        if (authConfig.googleLoginEnabled == null || !authConfig.googleLoginEnabled) {
            googleLoginEnabled = false;
        } else if (googleButton == null) {
            googleLoginEnabled = false;
            String warning = getString(R.string.auth_login_warning_disabled_google_login);
        }
        if (googleLoginEnabled) {
            googleButton.setVisibility(View.VISIBLE);
            if (authConfig.googleLoginButtonText != null) {
                googleButton.setText(authConfig.googleLoginButtonText);
            }
            googleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new task is created on every tap; when the client is not connected yet,
                    // fetchIdToken finds no person and sends no request.
                    new GoogleLoginTask().execute();
                }
            });
        }

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each cast is preceded by an instanceof check, so a host activity missing one of the
        // three interfaces fails here at attach time with a named interface instead of a
        // ClassCastException later.
        if (!(activity instanceof AuthLoginFragmentListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthLoginFragmentListener");
        }
        listener = (AuthLoginFragmentListener) activity;

        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        loginSuccessListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        // The field is declared outside this class; the three checks run in order, so the first
        // missing interface is the one reported.
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A connection runs GoogleLoginTask through onConnected.
        googleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The loaded people are delivered to onResult.
        Plus.PeopleApi.loadVisible(googleApiClient, null).setResultCallback(this);
        // The login runs on every connection, including the ones that follow onConnectionSuspended
        // and a successful resolution.
        new GoogleLoginTask().execute();
    }

    @Override
    public void onResult(Result result) {
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once; the following onConnected starts another GoogleLoginTask.
        googleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!resolvingError) {
            // A failure with no resolution is dropped, and the client stays disconnected until the
            // next onStart calls connect.
            if (connectionResult.hasResolution()) {
                try {
                    resolvingError = true;
                    // The intent is started on the activity, so this fragment learns its outcome
                    // only through a LoginEvent whose requestCode is 0, handled in
                    // onEventMainThread.
                    getActivity().startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), 0, null, 0, 0, 0);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    resolvingError = false;
                    googleApiClient.connect();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        // Unregistering before super.onDestroy stops LoginEvents from reaching a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this for every posted LoginEvent, on the main thread because of the
     * onEventMainThread name.
     */
    public void onEventMainThread(final LoginEvent event) {
        // Result of the resolution started with request code 0 in onConnectionFailed.
        if (event.requestCode == 0) {
            if (event.resultCode != Activity.RESULT_OK) {
                loginSucceeded = false;
            }

            // Cleared for any result, OK or not, so a later failure can start a new resolution.
            resolvingError = false;
            // Reconnects only after a resolution that went through, when not already connected; a
            // cancelled one is not reopened until the screen starts again.
            if (event.resultCode == Activity.RESULT_OK && !googleApiClient.isConnected()) {
                googleApiClient.reconnect();
            }
        }
    }

    /**
     * loginResponse is written in fetchIdToken and read in onPostExecute; it stays null when no
     * person is available or when getToken or the login call throws before assigning it.
     */
    private final class GoogleLoginTask extends BackgroundTask {
        private LoginResponse loginResponse;
        private String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        private String serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";

        @Override
        protected void onPostExecute(Object result) {
            try
            {
                // A null loginResponse makes this status read throw, and the catch turns that into
                // the "failed" toast; for example, not connected gives no person, hence no
                // response, hence "failed".
                Toast.makeText(getActivity(), loginResponse.status, Toast.LENGTH_LONG).show();
                if (loginResponse.status.equals("SUCCESS"))
                {
                    // The session is stored on the application's auth manager before the activity
                    // finishes, so it outlives this screen.
                    appContext.authManager.session = loginResponse.session;
                    getActivity().finish();
                }
                else {
                    Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
                }
            }
            catch (Exception ex)
            {
                Toast.makeText(getActivity(), "failed", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected Object doInBackground() {
            // onPostExecute reads loginResponse rather than this return value.
            return fetchIdToken();
        }

        private String fetchIdToken() {
            // The client refuses to read the person while it isn't connected.
            Person person = googleApiClient.isConnected() ? Plus.PeopleApi.getCurrentPerson(googleApiClient) : null;
            // No profile is available. Returns null without sending a login request.
            if (person == null) {
                return null;
            }

            String fullname = person.getDisplayName();
            person.getImage();
            String profileUrl = person.getUrl();
            // accountName and email both hold the account name; email builds the Account for the
            // token and accountName goes into the request.
            String accountName = Plus.AccountApi.getAccountName(googleApiClient);
            String email = Plus.AccountApi.getAccountName(googleApiClient);

            Account account = new Account(email, GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE);
            // The "audience:server:client_id:" prefix asks GoogleAuthUtil for an ID token
            // addressed to that client rather than an OAuth access token.
            String scope = "audience:server:client_id:" + webClientId;

            // Starts empty, so a failure inside the try returns an empty string, unlike the null
            // returned when there is no person.
            String idToken = "";
            try {
                // getToken blocks on the network and refuses to run on the main thread, which is
                // why this runs inside the background task.
                idToken = GoogleAuthUtil.getToken(getActivity(), account, scope);
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.appId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                loginRequest.provider = "GOOGLE";
                loginRequest.token = idToken;
                loginRequest.displayName = fullname;
                loginRequest.accountName = accountName;
                loginRequest.clientId = serverClientId;
                // A blocking call; the response is kept in the field for onPostExecute rather than
                // returned.
                loginResponse = appContext.authManager.loginService.login(loginRequest);
            } catch (IOException e) {
                // Each catch only logs, so after any failure loginResponse keeps its previous
                // value, null on a fresh task.
                Log.e("AppLog", "Error retrieving ID token.", e);
            } catch (GoogleAuthException e) {
                Log.e("AppLog", "Error retrieving ID token.", e);
            } catch (Exception e) {
                Log.e("AppLog", "Error retrieving ID token.", e);
            }
            return idToken;
        }
    }

    /**
     * Interface for listening to button click events.
     */
    public interface AuthLoginFragmentListener {
        /**
         * Called by the login help link; onCredentialsEntered is called by the signup button with
         * the raw field text.
         */
        void onLoginRequested();

        void onCredentialsEntered(String username, String password);
    }
}
