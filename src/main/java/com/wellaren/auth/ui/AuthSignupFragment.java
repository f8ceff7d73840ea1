/*
 * Builds the signup form, prefills the username and password passed to newInstance, and validates
 * the fields when the create button is tapped. When AuthConfig makes the email the username, the
 * username field takes the email hint and keyboard, and the separate email field is hidden.
 * onClick checks the fields in a fixed order and shows a toast for the first problem only. The
 * hosting activity must implement AuthLoginSuccessListener and AuthOnLoadingListener, checked in
 * onAttach.
 */
package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthLoginSuccessListener;
import com.wellaren.activity.auth.AuthOnLoadingListener;

import com.earthlink.share.cinemana.R;

/**
 * Fragment for the user signup screen.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Stored in the same bundle as the AuthConfig arguments and read back in onCreateView.
     */
    private static final String ARGUMENT_USERNAME = "com.parse.ui.AuthSignupFragment.USERNAME";
    private static final String ARGUMENT_PASSWORD = "com.parse.ui.AuthSignupFragment.PASSWORD";

    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createButton;

    private AuthConfig authConfig;
    private AuthLoginSuccessListener signupListener;

    private int minPasswordLength;

    /**
     * Creates a new instance of the fragment and sets the styling of the view based on the passed
     * bundle.
     * <p/>
     * Optionally, you can pass a username and password to prefill in the username and password
     * fields.
     *
     * @param args     Bundle for configuring the style of the fragment.
     * @param username Optional parameter to pre-fill in the username field.
     * @param password Optional parameter to pre-fill in the password field.
     * @return The new instance of the fragment.
     */
    public static AuthSignupFragment newInstance(Bundle args, String username, String password) {
        AuthSignupFragment fragment = new AuthSignupFragment();
        // The copy leaves the caller's bundle unchanged; a null username or password is stored as
        // null and shows as an empty field.
        Bundle prefillArgs = new Bundle(args);
        prefillArgs.putString(ARGUMENT_USERNAME, username);
        prefillArgs.putString(ARGUMENT_PASSWORD, password);
        fragment.setArguments(prefillArgs);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Load configuration from the parent activity, as well as any parameters
        // specified in the fragment arguments.
        Bundle args = getArguments();
        authConfig = AuthConfig.fromBundle(args, getActivity());
        // Falls back to 6 when the configuration leaves minPasswordLength null.
        minPasswordLength = 6;
        if (authConfig.minPasswordLength != null) {
            minPasswordLength = authConfig.minPasswordLength;
        }

        // Load optional prefilled username and password values.
        String username = args.getString(ARGUMENT_USERNAME);
        String password = args.getString(ARGUMENT_PASSWORD);

        View v = inflater.inflate(R.layout.auth_signup_fragment, parent, false);
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createButton = (Button) v.findViewById(R.id.create_account);

        // Handle the view visibility based on configuration.
        usernameInput.setText(username);
        passwordInput.setText(password);

        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }

        if (authConfig.isEmailAsUsername()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The email field may be absent from the layout; onClick then leaves email null unless
            // the email is the username.
            if (emailInput != null) {
                emailInput.setVisibility(View.GONE);
            }
        }

        if (authConfig.createAccountButtonText != null) {
            createButton.setText(authConfig.createAccountButtonText);
        }
        createButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (!(activity instanceof AuthLoginSuccessListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        signupListener = (AuthLoginSuccessListener) activity;

        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;
    }

    @Override
    public void onClick(View v) {
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        String email = null;
        // With the email as username, email copies the username, so its empty check can never fire
        // once the username check has passed.
        if (authConfig.isEmailAsUsername()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null) {
            email = emailInput.getText().toString();
        }
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        }

        // Checks run in this order and stop at the first failure: with password "abc" and a
        // minimum of 6, only the too-short toast shows and the confirmation is not checked.
        if (username.length() == 0) {
            if (authConfig.isEmailAsUsername()) {
                showToast(R.string.auth_no_email_toast);
            } else {
                showToast(R.string.auth_no_username_toast);
            }
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // getQuantityString picks the plural form for the count and formats that count into
            // the message, so a minimum of 6 yields the text for 6.
            showToast(getResources().getQuantityString(R.plurals.auth_password_too_short_toast,
                    minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.auth_reenter_password_toast);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Selecting the confirmation text and focusing it lets the user retype it straight
            // away.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        }
    }
}
