/*
 * Tests the forum screens against ForumServer: the account fragment hosted in MainActivity, the
 * statistics activity and the sign-in activity. Tests share session, the application's session for
 * module 1, and change its config flags or stored credentials directly, then build or refresh a
 * screen to see which card rows appear. Helpers find cards by id, read a card's texts, tap a row
 * by its first text, and wait for a card to be rebuilt. started checks that the next started
 * activity is the given class with ARG_MODULE_ID 1.
 */
package com.wellaren.forum.account;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.wellaren.TestSupport.await;
import static com.wellaren.TestSupport.startServers;
import static com.wellaren.TestSupport.texts;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;

import com.earthlink.share.cinemana.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.activity.forum.*;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumSession;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumScreensTest {
    private ApplicationContext app;
    private ForumSession session;

    @Before
    public void setUp() {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        startServers(app);
        // Taken before any screen is built; the tests then read user and config from this object,
        // so the screens for module 1 fill in this same session.
        session = app.forumManager.getSession(1);
    }

    private void member() {
        // Saved before a screen loads, the credentials make it sign in as a member; saved
        // afterwards they count only after a refresh.
        app.credentialStore.setUserName(session, "alice");
        app.credentialStore.setPassword(session, "secret1");
    }

    private MainActivity main() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> card(a, R.id.card_forum).getVisibility() == VISIBLE);
        // Drops the activities started while loading, such as the AuthActivity launch, so later
        // checks see only what the test taps.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    private static ForumAccountFragment frag(MainActivity a) {
        // The account fragment sits in android.R.id.content, so lookup by that id finds it.
        return (ForumAccountFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static CardViewNative card(Activity a, int id) {
        return a.findViewById(id);
    }

    /** The card's header title, then its rows' texts. */
    private static List<String> rows(Activity a, int id) {
        return texts(card(a, id));
    }

    private static void tap(Activity a, int id, String label) {
        CardViewNative c = card(a, id);
        // Child 0 is the card header, so rows start at 1 and are matched by their first text; a
        // row with no visible text makes get(0) throw.
        for (int i = 1; i < c.getChildCount(); i++) {
            if (texts(c.getChildAt(i)).get(0).equals(label)) {
                c.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + label);
    }

    /** Runs the action and waits until the cards are rebuilt. */
    private static void reload(MainActivity a, Runnable action) {
        // Cards are replaced, not updated, so a new Card reference marks the rebuild; taking it
        // before the action keeps a fast rebuild from being missed.
        Object before = card(a, R.id.card_forum).getCard();
        action.run();
        await(() -> card(a, R.id.card_forum).getCard() != before);
    }

    private static void refresh(MainActivity a) {
        // The menu item is made by id and passed straight to the fragment's handler, without a
        // menu.
        reload(a, () -> frag(a).onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh)));
    }

    private Intent started(Class<?> type) {
        // Reads the application's queue of started activities; an empty queue fails with a
        // NullPointerException, not an assertion.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        assertEquals(1L, i.getLongExtra("ARG_MODULE_ID", 0));
        return i;
    }

    private ForumStatisticsActivity statistics(long moduleId) {
        // Module 1 is served with figures; module 5 brings back an error message.
        Intent i = new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId);
        return Robolectric.buildActivity(ForumStatisticsActivity.class, i).setup().get();
    }

    @Test
    public void accountScreenLoadsSignsInAndShowsCards() {
        member();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Even with credentials saved, the first thing MainActivity starts is AuthActivity.
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        await(() -> card(a, R.id.card_forum).getVisibility() == VISIBLE);
        // After loading the session has a config and a signed-in user, and the progress view is
        // hidden.
        assertEquals(app.getColor(R.color.bg_light), bg(frag(a).getView()));
        assertNotNull(session.config);
        assertEquals("alice", session.user.userName);
        assertEquals(VISIBLE, card(a, R.id.card_account).getVisibility());
        assertEquals(GONE, a.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void darkThemeAndLightActionBarPickDarkLayoutsAndBlackIcons() {
        // PrimaryBgColor DARK picks dark backgrounds for the fragment and account rows; a white
        // action bar gets the black search icon, unlike the white icon of the default theme.
        app.config.theme.PrimaryBgColor = "DARK";
        app.config.theme.ActionBarBgColor = "#FFFFFF";
        MainActivity a = main();
        assertEquals(app.getColor(R.color.bg_dark), bg(frag(a).getView()));
        assertEquals(app.getColor(R.color.bg_dark), bg(card(a, R.id.card_account).getChildAt(1)));
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(frag(a).searchItem.getIcon()).getCreatedFromResId());
    }

    private static int bg(View v) {
        // The background must be a ColorDrawable or the cast throws.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void accountCardRowsFollowSignInState() {
        MainActivity a = main();
        // A guest's account card shows the title "Account"; a member's shows the user name
        // instead.
        assertEquals(asList("Account", "Sign in", "Sign up"), rows(a, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), rows(a, R.id.card_forum));
        member();
        a = main();
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), rows(a, R.id.card_account));
        // Under the default config People appears only for a member.
        assertEquals(asList("Forum", "People", "Statistics"), rows(a, R.id.card_forum));
    }

    @Test
    public void guestTapsOpenSignInSignUpAndStatistics() {
        MainActivity a = main();
        tap(a, R.id.card_account, "Sign in");
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Sign in and sign up start for a result with request codes 3 and 7; Statistics is a plain
        // start.
        assertEquals(3, r.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(1L, r.intent.getLongExtra("ARG_MODULE_ID", 0));
        tap(a, R.id.card_account, "Sign up");
        r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(7, r.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), r.intent.getComponent().getClassName());
        tap(a, R.id.card_forum, "Statistics");
        started(ForumStatisticsActivity.class);
    }

    @Test
    public void memberTapsOpenMessagesProfileAndPeople() {
        member();
        MainActivity a = main();
        tap(a, R.id.card_account, "Messages");
        started(ForumMessageActivity.class);
        tap(a, R.id.card_account, "Profile");
        Intent i = started(ForumProfileActivity.class);
        assertEquals("alice", i.getStringExtra("ARG_USER_NAME"));
        // Profile carries the signed-in user's name and id, 101 here, besides the module id.
        assertEquals(101L, i.getLongExtra("ARG_USER_ID", 0));
        tap(a, R.id.card_forum, "People");
        started(ForumPeopleActivity.class);
    }

    @Test
    public void signOutConfirmedClearsUserAndCredentials() {
        member();
        MainActivity a = main();
        tap(a, R.id.card_account, "Sign out");
        // Confirming the dialog signs out; the clearing runs later, hence the awaits.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> session.user == null);
        assertNull(app.credentialStore.getUserName(session));
        assertNull(app.credentialStore.getPassword(session));
        // The card is rebuilt afterwards, so its rows are awaited before being compared.
        await(() -> rows(a, R.id.card_account).contains("Sign in"));
        assertEquals(asList("Account", "Sign in", "Sign up"), rows(a, R.id.card_account));
    }

    @Test
    public void searchSubmitOpensSearchScreen() {
        MainActivity a = main();
        ForumAccountFragment f = frag(a);
        assertTrue(f.searchItem.isVisible());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(f.searchItem.getIcon()).getCreatedFromResId());
        ((SearchView) f.searchItem.getActionView()).setQuery("films", true);
        assertEquals("films", started(ForumSearchActivity.class).getStringExtra("ARG_SEARCH_QUERY"));
    }

    @Test
    public void refreshAndResult111Reload() {
        MainActivity a = main();
        // Saved after loading, the credentials show only once refresh rebuilds the cards.
        member();
        refresh(a);
        assertEquals(asList("alice", "Messages", "Profile", "Sign out"), rows(a, R.id.card_account));
        // messageFlag "0" drops Messages; result code 111 reloads even when the result is
        // RESULT_CANCELED.
        session.config.messageFlag = "0";
        reload(a, () -> frag(a).onActivityResult(111, Activity.RESULT_CANCELED, null));
        assertEquals(asList("alice", "Profile", "Sign out"), rows(a, R.id.card_account));
    }

    @Test
    public void statisticsScreenShowsFiguresToastsAndRefreshes() {
        ForumStatisticsActivity a = statistics(1);
        await(() -> card(a, R.id.card_statistics_stats).getVisibility() == VISIBLE);
        assertNotNull(session.config);
        // The action bar takes the config's ActionBarBgColor, read from the container's private
        // mBackground field.
        assertEquals(Color.parseColor(app.config.theme.ActionBarBgColor), ((ColorDrawable) ReflectionHelpers.getField(
                a.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground")).getColor());
        List<String> t = rows(a, R.id.card_statistics_stats);
        // Title, then label and value texts per row; 11 texts means the "Users online" value is
        // one more text after the ten checked.
        assertEquals(asList("Statistics", "Threads", "3", "Posts", "6", "Members", "3", "Active members", "2",
                "Users online"), t.subList(0, 10));
        assertEquals(11, t.size());
        assertEquals(GONE, a.findViewById(R.id.empty).getVisibility());
        // Tapping a row toasts its full value.
        tap(a, R.id.card_statistics_stats, "Posts");
        assertEquals("6", ShadowToast.getTextOfLatestToast());
        Object before = card(a, R.id.card_statistics_stats).getCard();
        a.getSupportFragmentManager().findFragmentById(android.R.id.content)
                .onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        await(() -> card(a, R.id.card_statistics_stats).getCard() != before);
    }

    @Test
    public void signInScreenStaysOnWrongPasswordAndStoresRightOne() {
        Intent i = new Intent(app, ForumSignInActivity.class).putExtra("ARG_MODULE_ID", 1L);
        ForumSignInActivity a = Robolectric.buildActivity(ForumSignInActivity.class, i).setup().get();
        ((EditText) a.findViewById(R.id.sign_in_user_name)).setText("alice");
        ((EditText) a.findViewById(R.id.sign_in_password)).setText("wrong");
        a.findViewById(R.id.sign_in_button).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
        // A wrong password toasts the failure and leaves the screen open with nothing stored.
        assertEquals(app.getString(R.string.sign_in_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.sign_in_password)).setText("secret1");
        a.findViewById(R.id.sign_in_button).performClick();
        await(a::isFinishing);
        // The right password finishes with RESULT_OK and stores both credentials for this session.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("alice", app.credentialStore.getUserName(session));
        assertEquals("secret1", app.credentialStore.getPassword(session));
    }

    @Test
    public void failedStatisticsLoadShowsEmptyViewAndServerMessage() {
        ForumStatisticsActivity a = statistics(5);
        await(() -> a.findViewById(R.id.empty).getVisibility() == VISIBLE);
        // A failed load hides the card, shows the empty view and toasts the server's message.
        assertEquals(GONE, card(a, R.id.card_statistics_stats).getVisibility());
        assertEquals("No forum 5", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longStatisticsValuesAreCutAt20() {
        ForumStatisticsActivity a = statistics(1);
        ForumStatisticsFragment f = (ForumStatisticsFragment) a.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // The card is built off screen from hand-made items; f.new is needed because the card
        // class is an inner class of the fragment.
        ForumStatisticsFragment.StatisticsListCard c = f.new StatisticsListCard(app);
        c.items = asList(item("A", "12345678901234567890"), item("B", "1234567890123456789012345"));
        c.init();
        CardViewNative v = new CardViewNative(a, null);
        v.setCard(c);
        // A 20-character value stays whole; a longer one keeps 19 characters plus "...", so 25
        // characters show as 22.
        assertEquals(asList("Statistics", "A", "12345678901234567890", "B", "1234567890123456789..."), texts(v));
        // Child 2 is row B (child 0 is the header); its toast shows the untruncated value.
        v.getChildAt(2).performClick();
        assertEquals("1234567890123456789012345", ShadowToast.getTextOfLatestToast());
    }

    private static LabelValueItem item(String label, String value) {
        LabelValueItem i = new LabelValueItem();
        i.label = label;
        i.value = value;
        return i;
    }

    @Test
    public void configFlagsDecidePeopleSignUpAndConversations() {
        MainActivity a = main();
        // guestPeopleFlag "1" shows People to a guest.
        session.config.guestPeopleFlag = "1";
        refresh(a);
        assertEquals(asList("Forum", "People", "Statistics"), rows(a, R.id.card_forum));
        // memberListFlag "0" hides People again and signUpFlag "0" removes Sign up.
        session.config.memberListFlag = "0";
        session.config.signUpFlag = "0";
        refresh(a);
        assertEquals(asList("Forum", "Statistics"), rows(a, R.id.card_forum));
        assertEquals(asList("Account", "Sign in"), rows(a, R.id.card_account));
        member();
        // conversationFlag "1" adds Conversations after Messages; People stays hidden for the
        // member because memberListFlag is still "0".
        session.config.conversationFlag = "1";
        refresh(a);
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), rows(a, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), rows(a, R.id.card_forum));
        tap(a, R.id.card_account, "Conversations");
        started(ForumConversationActivity.class);
    }
}
