/*
 * Typed view of the auth screens' options, filled from the merged option bundle that AuthActivity
 * builds from meta-data and intent extras. Every key is a namespaced string usable as a manifest
 * meta-data name. Each bundle value is cast to the type of its field. Texts accept either a string
 * or a resource id, which is resolved through the given Context. The boxed fields stay null when
 * their key is absent; only the two default-option flags are plain booleans set through setters.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * Options of the auth screens, read from a bundle (activity meta-data and intent extras).
 * Unset options are null.
 */
public class AuthConfig {
    /**
     * Bundle keys; the same strings name the manifest meta-data entries and the intent extras.
     */
    public static final String APP_LOGO = "com.wellaren.auth.APP_LOGO";
    public static final String USERNAME_PASSWORD_LOGIN_ENABLED = "com.wellaren.auth.USERNAME_PASSWORD_LOGIN_ENABLED";
    public static final String LOGIN_BUTTON_TEXT = "com.wellaren.auth.LOGIN_BUTTON_TEXT";
    public static final String SIGNUP_BUTTON_TEXT = "com.wellaren.auth.SIGNUP_BUTTON_TEXT";
    public static final String LOGIN_HELP_TEXT = "com.wellaren.auth.LOGIN_HELP_TEXT";
    public static final String FACEBOOK_LOGIN_ENABLED = "com.wellaren.auth.FACEBOOK_LOGIN_ENABLED";
    public static final String TWITTER_LOGIN_ENABLED = "com.wellaren.auth.TWITTER_LOGIN_ENABLED";
    public static final String GOOGLE_LOGIN_ENABLED = "com.wellaren.auth.GOOGLE_LOGIN_ENABLED";
    public static final String FACEBOOK_LOGIN_BUTTON_TEXT = "com.wellaren.auth.FACEBOOK_LOGIN_BUTTON_TEXT";
    public static final String TWITTER_LOGIN_BUTTON_TEXT = "com.wellaren.auth.TWITTER_LOGIN_BUTTON_TEXT";
    public static final String GOOGLE_LOGIN_BUTTON_TEXT = "com.wellaren.auth.GOOGLE_LOGIN_BUTTON_TEXT";
    public static final String MIN_PASSWORD_LENGTH = "com.wellaren.auth.MIN_PASSWORD_LENGTH";
    public static final String CREATE_ACCOUNT_BUTTON_TEXT = "com.wellaren.auth.CREATE_ACCOUNT_BUTTON_TEXT";
    public static final String EMAIL_AS_USERNAME = "com.wellaren.auth.EMAIL_AS_USERNAME";

    public Integer appLogo;
    public Boolean usernamePasswordLoginEnabled;
    public CharSequence loginButtonText;
    public CharSequence signupButtonText;
    public CharSequence loginHelpText;
    public Boolean facebookLoginEnabled;
    public Boolean twitterLoginEnabled;
    public Boolean googleLoginEnabled;
    public CharSequence facebookLoginButtonText;
    public CharSequence twitterLoginButtonText;
    public CharSequence googleLoginButtonText;
    public Integer minPasswordLength;
    public CharSequence createAccountButtonText;
    public Boolean emailAsUsername;
    /**
     * Never read from the bundle; false until the setter below is called.
     */
    public boolean defaultLoginOption;
    public boolean defaultSignupOption;

    /**
     * Reads the options from the bundle; a null bundle leaves them all null. A text given as a
     * resource id (android:resource) is looked up with the context.
     */
    public static AuthConfig fromBundle(Bundle b, Context context) {
        AuthConfig c = new AuthConfig();
        if (b == null) {
            return c;
        }
        // Plain casts: an absent key gives null, but a value of another type, such as a string for
        // an integer option, throws ClassCastException.
        c.appLogo = (Integer) b.get(APP_LOGO);
        c.usernamePasswordLoginEnabled = (Boolean) b.get(USERNAME_PASSWORD_LOGIN_ENABLED);
        // Texts go through text() so a meta-data entry declared with android:resource, which
        // arrives as an Integer id, becomes the resource's text.
        c.loginButtonText = text(b, context, LOGIN_BUTTON_TEXT);
        c.signupButtonText = text(b, context, SIGNUP_BUTTON_TEXT);
        c.loginHelpText = text(b, context, LOGIN_HELP_TEXT);
        c.facebookLoginEnabled = (Boolean) b.get(FACEBOOK_LOGIN_ENABLED);
        c.twitterLoginEnabled = (Boolean) b.get(TWITTER_LOGIN_ENABLED);
        c.googleLoginEnabled = (Boolean) b.get(GOOGLE_LOGIN_ENABLED);
        c.facebookLoginButtonText = text(b, context, FACEBOOK_LOGIN_BUTTON_TEXT);
        c.twitterLoginButtonText = text(b, context, TWITTER_LOGIN_BUTTON_TEXT);
        c.googleLoginButtonText = text(b, context, GOOGLE_LOGIN_BUTTON_TEXT);
        c.minPasswordLength = (Integer) b.get(MIN_PASSWORD_LENGTH);
        c.createAccountButtonText = text(b, context, CREATE_ACCOUNT_BUTTON_TEXT);
        c.emailAsUsername = (Boolean) b.get(EMAIL_AS_USERNAME);
        return c;
    }

    /**
     * A missing key gives null, because instanceof is false for null and casting null succeeds. An
     * Integer is taken as a resource id, so a value of 2131230720 becomes context.getText of that
     * id. Any other non-CharSequence value throws ClassCastException.
     */
    private static CharSequence text(Bundle b, Context context, String key) {
        Object value = b.get(key);
        return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
    }

    /** A null option counts as off. */
    public boolean isEmailAsUsername() {
        // The null check comes first because unboxing a null Boolean would throw
        // NullPointerException.
        return emailAsUsername != null && emailAsUsername;
    }

    public void setDefaultLoginOption(boolean enabled) {
        defaultLoginOption = enabled;
    }

    public void setDefaultSignupOption(boolean enabled) {
        defaultSignupOption = enabled;
    }
}
