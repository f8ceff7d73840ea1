/*
 * Tests AuthActivity's login, login-help and sign-up screens under Robolectric. Each test builds
 * the activity through start, with option extras named in AuthConfig, then drives views by id with
 * type and tap and checks toasts, visibilities and the application's authManager. start records
 * every controller so tearDown can end their lifecycles, and it repoints the field a, which every
 * view lookup uses. Google sign-in tests add accounts to the shadow AccountManager.
 */
package com.wellaren.auth.ui;

import static com.earthlink.share.cinemana.R.id.*;
import static com.earthlink.share.cinemana.R.string.*;
import static com.wellaren.TestSupport.await;
import static com.wellaren.activity.auth.AuthConfig.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;
import static org.robolectric.shadows.ShadowToast.showedToast;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.earthlink.share.cinemana.R;
import com.wellaren.TestSupport;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.core.api.LoginRequest;
import com.wellaren.core.api.LoginResponse;
import com.wellaren.core.api.LoginService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {
    private ApplicationContext app;
    /**
     * Every controller start made, so tearDown can take each through pause, stop and destroy.
     */
    private final List<ActivityController<?>> built = new ArrayList<>();
    /**
     * The newest activity from start; after a second start, lookups no longer reach the first one.
     */
    private Activity a;

    @Before
    public void setUp() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Servers start before any activity, so sign-in attempts reach LoginServer.
        TestSupport.startServers(app);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : built) c.pause().stop().destroy();
    }

    private Intent in() {
        // A fresh intent on each call, so extras from one start never carry into the next.
        return new Intent(app, AuthActivity.class);
    }

    private AuthActivity start(Intent i) {
        // setup runs create through resume and makes the activity visible, so views can be looked
        // up at once.
        ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class, i).setup();
        built.add(c);
        a = c.get();
        return c.get();
    }

    private void addAccount() {
        // com.google equals GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE, the type GoogleApiClient.connect
        // and getToken look up.
        shadowOf(AccountManager.get(app)).addAccount(new Account("ann@example.com", "com.google"));
    }

    private View v(int id) {
        return a.findViewById(id);
    }

    private void type(int id, String s) {
        ((EditText) v(id)).setText(s);
    }

    private void tap(int id) {
        v(id).performClick();
        // Runs what the click posted, such as fragment swaps and toasts, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps and checks the latest toast is the string. */
    private void tapToasts(int id, String toast) {
        tap(id);
        // The latest toast is the last one in the whole test, so a tap that shows none is compared
        // with an earlier toast.
        assertEquals(toast, getTextOfLatestToast());
    }

    private String s(int id) {
        return app.getString(id);
    }

    @Test
    public void loginScreenShowsWhatOptionsEnable() {
        // EMAIL_AS_USERNAME changes the user-name hint, LOGIN_BUTTON_TEXT the button label and
        // APP_LOGO the logo; with no other extras user-name login and Google show while Facebook
        // and Twitter stay hidden.
        start(in().putExtra(EMAIL_AS_USERNAME, true).putExtra(LOGIN_BUTTON_TEXT, "Go")
                .putExtra(APP_LOGO, R.drawable.default_avatar_dark));
        assertEquals(View.VISIBLE, v(auth_login).getVisibility());
        assertEquals(View.VISIBLE, v(google_login).getVisibility());
        assertEquals(View.GONE, v(facebook_login).getVisibility());
        assertEquals(View.GONE, v(twitter_login).getVisibility());
        assertEquals(R.drawable.default_avatar_dark,
                shadowOf(((ImageView) v(app_logo)).getDrawable()).getCreatedFromResId());
        assertEquals(s(auth_email_input_hint), ((EditText) v(login_username_input)).getHint().toString());
        assertEquals("Go", ((TextView) v(auth_login_button)).getText().toString());
    }

    @Test
    public void loginButtonChecksUserNameThenPassword() {
        start(in());
        tapToasts(auth_login_button, s(auth_no_username_toast));
        type(login_username_input, "ann");
        tapToasts(auth_login_button, s(auth_no_password_toast));
        // The second start replaces a; with EMAIL_AS_USERNAME its empty user-name field gives the
        // email toast instead of the user-name one.
        start(in().putExtra(EMAIL_AS_USERNAME, true));
        tapToasts(auth_login_button, s(auth_no_email_toast));
    }

    @Test
    public void signupButtonOpensPrefilledSignup() {
        start(in());
        type(login_username_input, "ann");
        type(login_password_input, "secret1");
        // Sign up swaps in the sign-up fragment in the same activity, carrying over the typed user
        // name and password.
        tap(auth_signup_button);
        assertEquals("ann", ((EditText) v(signup_username_input)).getText().toString());
        assertEquals("secret1", ((EditText) v(signup_password_input)).getText().toString());
    }

    @Test
    public void loginHelpNeedsEmailThenLoads() {
        AuthActivity act = start(in());
        tap(R.id.auth_login_help);
        // The empty-email toast comes first and nothing loads until an email is given.
        tapToasts(login_help_submit, s(auth_no_email_toast));
        assertEquals(View.GONE, v(loading).getVisibility());
        type(login_help_email_input, "ann@example.com");
        tap(login_help_submit);
        assertEquals(View.VISIBLE, v(loading).getVisibility());
        // Called directly as if the reset had finished; after the looper runs, the help fragment
        // is gone and the login fragment is back.
        act.onResetRequested();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(v(login_help_email_input));
        assertNotNull(v(login_username_input));
    }

    @Test
    public void signupChecksRunInOrder() {
        // Each tap fixes one more field, so the toasts trace the check order: user name, password,
        // at least 6 characters (5 fail), confirmation given, confirmation equal, email, name.
        start(in());
        tap(auth_signup_button);
        tapToasts(create_account, s(auth_no_username_toast));
        type(signup_username_input, "ann");
        tapToasts(create_account, s(auth_no_password_toast));
        type(signup_password_input, "abcde");
        tapToasts(create_account, "The password must be at least 6 characters long.");
        type(signup_password_input, "abcdef");
        tapToasts(create_account, s(auth_reenter_password_toast));
        type(signup_confirm_password_input, "abcdeX");
        tapToasts(create_account, s(auth_mismatch_confirm_password_toast));
        // On a mismatch the whole confirmation is selected: 0 to 6 for the six characters typed.
        EditText confirm = (EditText) v(signup_confirm_password_input);
        assertEquals(0, confirm.getSelectionStart());
        assertEquals(6, confirm.getSelectionEnd());
        type(signup_confirm_password_input, "abcdef");
        tapToasts(create_account, s(auth_no_email_toast));
        type(signup_email_input, "ann@example.com");
        tapToasts(create_account, s(auth_no_name_toast));
    }

    @Test
    public void minPasswordLengthOptionSetsTheMinimum() {
        // A minimum of 8 rejects the 7-character password carried over from login, which the
        // default of 6 would accept; length is checked before the empty confirmation.
        start(in().putExtra(MIN_PASSWORD_LENGTH, 8));
        type(login_username_input, "ann");
        type(login_password_input, "abcdefg");
        tap(auth_signup_button);
        tapToasts(create_account, "The password must be at least 8 characters long.");
    }

    @Test
    public void signupWithEmailAsUserNameTakesEmailFromUserName() {
        start(in().putExtra(EMAIL_AS_USERNAME, true));
        tap(auth_signup_button);
        // The email field is hidden and the user name is checked as the email, so an empty form
        // gives the email toast before any other.
        assertEquals(View.GONE, v(signup_email_input).getVisibility());
        tapToasts(create_account, s(auth_no_email_toast));
        type(signup_username_input, "ann@example.com");
        type(signup_password_input, "abcdef");
        type(signup_confirm_password_input, "abcdef");
        tapToasts(create_account, s(auth_no_name_toast));
    }

    @Test
    public void nullOrFalseOptionIsOff() {
        // A null String extra and a false boolean extra both turn an option off.
        start(in().putExtra(USERNAME_PASSWORD_LOGIN_ENABLED, (String) null)
                .putExtra(GOOGLE_LOGIN_ENABLED, false));
        assertEquals(View.GONE, v(auth_login).getVisibility());
        assertEquals(View.GONE, v(google_login).getVisibility());
    }

    @Test
    public void accountOnDeviceSignsIn() {
        addAccount();
        AuthActivity act = start(in());
        // With a Google account on the device the activity signs in without any tap and finishes.
        await(() -> app.authManager.session != null && act.isFinishing());
    }

    @Test
    public void failedOrRefusedLoginToastsFailed() {
        start(in());
        // No account yet, so tapping Google ends in the "failed" toast.
        tap(google_login);
        await(() -> "failed".equals(getTextOfLatestToast()));
        addAccount();
        // Replaced before the second start, so that activity's login gets REFUSED from this
        // service without reaching LoginServer.
        app.authManager.loginService = new LoginService(null) {
            @Override
            public LoginResponse login(LoginRequest request) {
                LoginResponse r = new LoginResponse();
                r.status = "REFUSED";
                return r;
            }
        };
        AuthActivity act = start(in());
        // The refused status is toasted, then "failed"; no session is stored and the activity
        // stays open.
        await(() -> showedToast("REFUSED") && "failed".equals(getTextOfLatestToast()));
        assertNull(app.authManager.session);
        assertFalse(act.isFinishing());
    }

    @Test
    public void failedConnectionIsResolvedThenSignsIn() {
        AuthActivity act = start(in());
        IntentForResult r = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(0, r.requestCode);
        // Without an account the activity asks for the add-account screen with request code 0, the
        // same action GoogleApiClient.connect builds when no Google account exists.
        assertEquals(Settings.ACTION_ADD_ACCOUNT, r.intent.getAction());
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A cancelled result starts nothing again right away.
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // The only controller of this test; pausing and resuming it retries the connection and
        // yields a new request.
        built.get(0).pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        r = shadowOf(act).getNextStartedActivityForResult();
        addAccount();
        // With the account now present, an OK result leads to sign-in and finishing.
        shadowOf(act).receiveResult(r.intent, Activity.RESULT_OK, null);
        await(() -> app.authManager.session != null && act.isFinishing());
    }

    @Test
    public void fragmentsRejectActivityWithoutListeners() {
        // Not destroyed: the rejected fragments stay added and would throw again; none registered.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Each fragment checks its host on attach; a plain FragmentActivity lacks the needed
        // listeners, so commitNow throws.
        for (Fragment f : new Fragment[] {AuthLoginFragment.newInstance(new Bundle()),
                AuthLoginHelpFragment.newInstance(new Bundle()),
                AuthSignupFragment.newInstance(new Bundle(), null, null)}) {
            assertThrows(IllegalArgumentException.class,
                    () -> c.get().getSupportFragmentManager().beginTransaction().add(f, null).commitNow());
        }
    }
}
