package com.wellaren.auth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.activity.auth.AuthConfig;
import com.wellaren.activity.auth.AuthOnLoadingListener;

import com.earthlink.share.cinemana.R;

/**
 * Fragment for the user login help screen.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements View.OnClickListener {

    /**
     * Chooses what the submit button does: check the email and load while false, request a reset
     * once true.
     */
    private boolean emailSent = false;

    private TextView instructionsView;
    private EditText emailInput;
    private Button submitButton;

    private AuthConfig authConfig;
    private AuthLoginHelpListener helpListener;

    /**
     * Creates a new instance of the fragment and sets the styling of the view based on the passed
     * bundle.
     *
     * @param args Bundle for configuring the style of the fragment.
     * @return The new instance of the fragment.
     */
    public static AuthLoginHelpFragment newInstance(Bundle args) {
        AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        // Load configuration from the parent activity, as well as any parameters
        // specified in the fragment arguments.
        authConfig = AuthConfig.fromBundle(getArguments(), getActivity());

        View v = inflater.inflate(R.layout.auth_login_help_fragment, parent, false);
        ImageView appLogo = (ImageView) v.findViewById(R.id.app_logo);
        instructionsView = (TextView) v.findViewById(R.id.login_help_instructions);
        emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
        submitButton = (Button) v.findViewById(R.id.login_help_submit);

        // Handle the view visibility based on configuration.
        if (appLogo != null && authConfig.appLogo != null) {
            appLogo.setImageResource(authConfig.appLogo);
        }
        // Unlike the logo, the submit button is not null-checked, so the layout must contain
        // login_help_submit.
        submitButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Both interfaces are required. A missing one throws during attach, before any view
        // exists.
        if (!(activity instanceof AuthOnLoadingListener)) {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
        onLoadingListener = (AuthOnLoadingListener) activity;

        if (!(activity instanceof AuthLoginHelpListener)) {
            throw new IllegalArgumentException(
                    "Activity must implemement AuthOnLoginHelpSuccessListener");
        }
        helpListener = (AuthLoginHelpListener) activity;
    }

    @Override
    public void onClick(View v) {
        if (!emailSent) {
            String email = emailInput.getText().toString();
            // An empty email only shows a toast; loading starts only for a non-empty value.
            if (email.length() == 0) {
                showToast(R.string.auth_no_email_toast);
            } else {

                startLoading();
            }
        } else {

            // After the email has been sent, the same button hands control back to the activity.
            helpListener.onResetRequested();
        }
    }

    /**
     * Interface for listening to button click events.
     */
    public interface AuthLoginHelpListener {
        void onResetRequested();
    }
}
