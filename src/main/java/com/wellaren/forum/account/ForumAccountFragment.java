/*
 * Shows a forum module's account screen as two cards: an account card whose rows depend on whether
 * the session is signed in, and a forum card with people and statistics links. When the activity
 * is created, the fragment reads the module id argument, looks up that module's session, hides
 * both cards and starts a load that fetches the config and signs in with stored credentials when
 * needed. When the load finishes, both cards are rebuilt from the session, shown, and the progress
 * bar fades out. The refresh item and an activity result with request code 111 run the same load
 * again. Row clicks open other forum activities keyed by the module id, and sign-out clears the
 * session user and stored credentials before a background sign-out call.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.forum.BaseFragment;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.earthlink.share.cinemana.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment's fields are shared with the inner card, item and task classes through
 * ForumAccountFragment.this, so the cards read the session as it is at the moment they are built.
 */
public final class ForumAccountFragment extends BaseFragment
        implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

    /**
     * Set in onCreate and used by nearly every method afterwards for the theme config,
     * forumManager and credentialStore, so nothing here may run before onCreate.
     */
    protected ApplicationContext appContext;
    /**
     * Read from the arguments in onActivityCreated and passed as ARG_MODULE_ID to every activity
     * this screen launches, and to each forumManager call.
     */
    protected long moduleId;
    /**
     * Looked up once per activity creation; loadAccount inspects its config and user fields to
     * decide which calls to make, and every card build reads it again.
     */
    private ForumSession session;
    private SearchView searchView;
    /**
     * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit collapses it after starting a
     * search.
     */
    protected MenuItem searchItem = null;
    private CardViewNative accountCard;
    private CardViewNative forumCard;
    /**
     * Holds the most recent load so the refresh handler can tell from its status whether a load is
     * still running.
     */
    private LoadAccountTask loadTask;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called, and neither the search item nor refresh would work.
        setHasOptionsMenu(true);

        // The cast requires the application object to be an ApplicationContext; any other
        // Application class throws ClassCastException here.
        this.appContext = ((ApplicationContext) getActivity().getApplicationContext());
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the exact string "DARK" picks the dark layout; any other theme value falls through
        // to the light one. getChildLayoutId and both headers use the same test.
        if (this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        return inflater.inflate(R.layout.forum_account_light, null);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a missing argument silently targets
        // module id 0.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");

        // Later loads reuse this same session object, so changes made to it by forumManager or by
        // sign-out show up on the next card build.
        this.session = this.appContext.forumManager.getSession(this.moduleId);

        // The card views are found through the activity's view hierarchy, which holds this
        // fragment's inflated layout by the time onActivityCreated runs.
        this.accountCard = ((CardViewNative) getActivity().findViewById(R.id.card_account));
        // Both cards stay hidden, taking no space, until the first load completes and shows
        // them.
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = ((CardViewNative) getActivity().findViewById(R.id.card_forum));
        this.forumCard.setVisibility(View.GONE);

        // Started only after session and both card views are assigned, because onPostExecute uses
        // all of them.
        this.loadTask = new LoadAccountTask();
        this.loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu must contain both menu_refresh and menu_search; a missing item gives
        // null and the outer catch logs the resulting exception.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

            this.searchItem = menu.findItem(R.id.menu_search);
            // Search is offered when guests may search or the user is signed in, and only inside
            // MainActivity; in every other case the item is hidden and the icons keep their menu
            // defaults.
            if ((this.session.isGuestSearchEnabled()) || (this.session.isSignedIn())) {
                if ((getActivity() instanceof MainActivity)) {
                    this.searchItem.setVisible(true);

                    // The menu XML must declare the support SearchView as this item's action view,
                    // or the cast throws and the outer catch skips the rest of the set-up.
                    this.searchView = ((SearchView) this.searchItem.getActionView());
                    try {
                        this.searchView.setIconifiedByDefault(true);

                        // A null manager only skips the searchable info; the listeners are still
                        // attached.
                        SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
                        if (searchManager != null) {
                            // Searchable info is taken from the host activity's component, so the
                            // activity's searchable metadata decides the hint and behaviour.
                            SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                            this.searchView.setSearchableInfo(info);
                        }
                        // The fragment itself receives submit and close events; only submit does
                        // anything.
                        this.searchView.setOnQueryTextListener(this);
                        this.searchView.setOnCloseListener(this);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                    // White icons are used when white contrasts with the action bar colour, black
                    // otherwise. A colour string that Color.parseColor rejects throws, and the
                    // outer catch leaves the default icons.
                    if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                        refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                        this.searchItem.setIcon(R.drawable.ic_search_white_24dp);
                    } else {
                        refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                        this.searchItem.setIcon(R.drawable.ic_search_black_24dp);
                    }
                } else {
                    // A host other than MainActivity hides search even when the session allows it.
                    this.searchItem.setVisible(false);
                }
            } else {
                this.searchItem.setVisible(false);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only refresh is handled here; every other id goes straight to the superclass.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only start a new load when no load is still running
                if ((this.loadTask == null) || (this.loadTask.status == BackgroundTask.TaskStatus.FINISHED)) {
                    // For example, tapping refresh twice quickly starts one load; the second tap
                    // sees a task whose status is not FINISHED and is ignored.
                    this.loadTask = new LoadAccountTask();
                    this.loadTask.execute();
                }
                break;
        }

        // The superclass result is returned even when refresh was handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The reload runs whatever resultCode and data hold, and the task field is replaced
        // without checking the status of the previous load.
        if (requestCode == 111) {
            this.loadTask = new LoadAccountTask();
            this.loadTask.execute();
        }
    }

    @Override
    public final boolean onClose() {
        // Returning false lets SearchView perform its own close behaviour of clearing and
        // iconifying the field.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        Intent searchIntent = new Intent(this.appContext, ForumSearchActivity.class);
        searchIntent.putExtra("ARG_MODULE_ID", this.moduleId);
        searchIntent.putExtra("ARG_SEARCH_QUERY", query);
        // The query and module id go to the search activity, which is started from the application
        // context rather than from the host activity.
        this.appContext.startActivity(searchIntent);

        // Collapsing after launch means the action bar is back to its normal state when the user
        // returns from the results.
        this.searchItem.collapseActionView();

        // Returning true marks the query as handled, so SearchView does not fire its own
        // searchable intent as well.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to SearchView's default handling; nothing is
        // searched until submit.
        return false;
    }

    /**
     * A fresh instance is built by every load and passed to the forum card view, so its rows
     * always reflect the session at that moment.
     */
    public final class ForumLinksCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumLinksCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            // imageUrl is never set on this header, so its setupInnerViewElements always takes the
            // empty-URL branch and hides the icon.
            ForumLinksHeader header = new ForumLinksHeader(this.mContext);
            header.setTitle(ForumAccountFragment.this.getString(R.string.forum));
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // The list is recreated on each call, so repeated init() calls never duplicate rows.
            this.items = new ArrayList<>();

            ForumSession linksSession = ForumAccountFragment.this.session;
            // The People row needs a loaded config, an enabled member list, and either the guest
            // flag "1" or a signed-in user. For example, a signed-out visitor with guestPeopleFlag
            // "0" sees only Statistics.
            if (linksSession.config != null && !linksSession.isMemberListDisabled()
                    && ((linksSession.config.guestPeopleFlag != null && linksSession.config.guestPeopleFlag.equals("1"))
                            || linksSession.isSignedIn())) {
                ForumLinkItem item = new ForumLinkItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.people);
                item.key = "PEOPLE";
                item.iconResId = R.drawable.ic_group_grey600_48dp;
                this.items.add(item);
            }

            // Statistics is added unconditionally, so this card always has at least one row.
            ForumLinkItem item = new ForumLinkItem(this);
            item.label = ForumAccountFragment.this.getString(R.string.statistics);
            item.key = "STATISTICS";
            item.iconResId = R.drawable.ic_view_list_grey600_18dp;
            this.items.add(item);

            return this.items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject card, View view) {
            // These ids must exist in both child layouts that getChildLayoutId can return.
            TextView name = (TextView) view.findViewById(R.id.row_label);
            TextView extra = (TextView) view.findViewById(R.id.row_value);
            ImageView icn = (ImageView) view.findViewById(R.id.icon);
            // The cast holds because initChildren() only adds ForumLinkItem rows.
            ForumLinkItem item = (ForumLinkItem) card;
            name.setText(item.label);
            // initChildren never assigns value, so the second text view shows nothing for these
            // rows.
            extra.setText(item.value);
            icn.setImageResource(item.iconResId);
            // Every icon gets the same tint: alpha 200 of 255 over RGB (60, 178, 239).
            icn.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            // Rows follow the same "DARK" theme test as the fragment layout, so the list matches
            // the screen background.
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }

            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Header used only by ForumLinksCard; with an empty imageUrl it hides the icon, and
         * otherwise it loads the icon from the URL.
         */
        public final class ForumLinksHeader extends CardHeader {
            public String imageUrl;

            public ForumLinksHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                // Each view lookup is guarded, so a header layout without the icon or the title
                // just skips that part.
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        if (TextUtils.isEmpty(this.imageUrl)) {
                            ico.setVisibility(View.GONE);
                        } else {
                            try {
                                // Fresco builds a new controller for the parsed URL and passes in
                                // the previous one so it can be reused; any exception is logged
                                // and the icon is left unchanged.
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).a(false)
                                        .setOldController(ico.getController()).build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        // mTitle is the text given to setTitle in initCardHeader.
                        tv.setText(this.mTitle);

                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            tv.setTextColor(ForumAccountFragment.this.appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            tv.setTextColor(ForumAccountFragment.this.appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row data for the forum card; the click listener is attached in the constructor, and key
         * decides which activity opens.
         */
        public final class ForumLinkItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String key;

            public ForumLinkItem(Card parent) {
                super(parent);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject cardItem) {
                        ForumAccountFragment.ForumLinksCard.ForumLinkItem item = (ForumAccountFragment.ForumLinksCard.ForumLinkItem) cardItem;
                        // The keys match the literals assigned in initChildren; a key matching
                        // neither branch does nothing.
                        if (item.key.equals("STATISTICS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Built anew by each load from the current session; initChildren picks its rows from the
     * sign-in state and the session's feature flags.
     */
    public final class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final CardHeader initCardHeader() {
            AccountHeader header = new AccountHeader(this.mContext);
            // A signed-in user with a non-empty name gets that name and avatar URL. Otherwise the
            // generic account title is used and imageUrl stays null, so the header shows the
            // theme's default avatar.
            if ((ForumAccountFragment.this.session.isSignedIn())
                    && (!TextUtils.isEmpty(ForumAccountFragment.this.session.user.userName))) {
                header.setTitle(ForumAccountFragment.this.session.user.userName);
                header.imageUrl = ForumAccountFragment.this.session.user.avatarUrl;
            } else {
                header.setTitle(ForumAccountFragment.this.getString(R.string.account));
            }
            return header;
        }

        @Override
        protected final void initCard() {
            a(false);
        }

        @Override
        protected final List<CardWithList.ListObject> initChildren() {
            // For example, a signed-out session with signUpFlag "1" yields Sign in, Sign up. A
            // signed-in session with messages enabled and conversations disabled yields Messages,
            // Profile, Sign out.
            this.items = new ArrayList<>();

            if (!ForumAccountFragment.this.session.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_in);
                item.key = "SIGNIN";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }

            // Sign-up also needs a loaded config whose signUpFlag is exactly "1"; a null config or
            // flag hides the row.
            if (!ForumAccountFragment.this.session.isSignedIn()) {
                ForumSession accountSession = ForumAccountFragment.this.session;
                if (accountSession.config != null && accountSession.config.signUpFlag != null
                        && accountSession.config.signUpFlag.equals("1")) {
                    AccountItem item = new AccountItem(this);
                    item.label = ForumAccountFragment.this.getString(R.string.sign_up);
                    item.key = "SIGNUP";
                    item.iconResId = R.drawable.ic_person_grey600_18dp;
                    this.items.add(item);
                }
            }

            // Messages and Conversations are gated separately by the session's own feature checks
            // and share the same icon.
            if ((ForumAccountFragment.this.session.isSignedIn()) && (ForumAccountFragment.this.session.isMessageEnabled())) {
                AccountItem item = new AccountItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.messages);
                item.key = "MESSAGE";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }

            if ((ForumAccountFragment.this.session.isSignedIn()) && (ForumAccountFragment.this.session.isConversationEnabled())) {
                AccountItem item = new AccountItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.conversations);
                item.key = "CONVERSATION";
                item.iconResId = R.drawable.ic_message_grey600_18dp;
                this.items.add(item);
            }

            if (ForumAccountFragment.this.session.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.profile);
                item.key = "PROFILE";
                item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
                this.items.add(item);
            }

            // Sign out is added last so it ends the signed-in list.
            if (ForumAccountFragment.this.session.isSignedIn()) {
                AccountItem item = new AccountItem(this);
                item.label = ForumAccountFragment.this.getString(R.string.sign_out);
                item.key = "SIGNOUT";
                item.iconResId = R.drawable.ic_person_grey600_18dp;
                this.items.add(item);
            }

            return this.items;
        }

        @Override
        public final View setupChildView(CardWithList.ListObject card, View view) {
            TextView name = (TextView) view.findViewById(R.id.row_label);
            TextView extra = (TextView) view.findViewById(R.id.row_value);
            ImageView icn = (ImageView) view.findViewById(R.id.icon);
            // The cast holds because initChildren() only adds AccountItem rows.
            AccountItem item = (AccountItem) card;
            name.setText(item.label);
            extra.setText(item.value);
            icn.setImageResource(item.iconResId);
            icn.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }

        @Override
        public final int getChildLayoutId() {
            if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_account_cardwithlist_item_dark;
            }

            return R.layout.forum_account_cardwithlist_item_light;
        }

        /**
         * Unlike ForumLinksHeader, this header always shows an icon: the user's avatar when a URL
         * is set, otherwise a default avatar resource.
         */
        public final class AccountHeader extends CardHeader {
            public String imageUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void setupInnerViewElements(View view) {
                if (view != null) {
                    SimpleDraweeView ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (ico != null) {
                        // One try covers both branches, so a bad URL or a failed controller build
                        // is logged and the icon keeps its previous image.
                        try {
                            // Without an avatar URL fall back to the theme's default avatar
                            if (TextUtils.isEmpty(this.imageUrl)) {
                                // The default avatar follows the same "DARK" theme test used for
                                // the layouts.
                                if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build()).a(false).setOldController(ico.getController()).build());
                                } else {
                                    ico.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build()).a(false).setOldController(ico.getController()).build());
                                }
                            } else {
                                ico.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).a(false)
                                        .setOldController(ico.getController()).build());
                            }
                        } catch (Exception ex) {
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView tv = (TextView) view.findViewById(R.id.card_header_title);
                    if (tv != null) {
                        tv.setText(this.mTitle);

                        if (ForumAccountFragment.this.appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            tv.setTextColor(ForumAccountFragment.this.appContext.getResources()
                                    .getColor(R.color.theme_dark_title));
                        } else {
                            tv.setTextColor(ForumAccountFragment.this.appContext.getResources()
                                    .getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * Row data for the account card; key selects the action in the click listener attached by
         * the constructor.
         */
        public final class AccountItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconResId;
            public String key;

            public AccountItem(Card parent) {
                super(parent);
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public final void onItemClick(CardWithList.ListObject cardItem) {
                        ForumAccountFragment.AccountCard.AccountItem item = (ForumAccountFragment.AccountCard.AccountItem) cardItem;

                        if (item.key.equals("MESSAGE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        } else if (item.key.equals("CONVERSATION")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        } else if (item.key.equals("SETTINGS")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        } else if (item.key.equals("PEOPLE")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            ForumAccountFragment.this.appContext.startActivity(intent);
                        } else if (item.key.equals("PROFILE")) {
                            // Sign-in is checked again at click time, because the session can
                            // change after the card was built; the profile activity receives the
                            // user's name and id as well as the module id.
                            if (ForumAccountFragment.this.session.isSignedIn()) {
                                Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                        ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                                intent.putExtra("ARG_USER_NAME", ForumAccountFragment.this.session.user.userName);

                                intent.putExtra("ARG_USER_ID", ForumAccountFragment.this.session.user.userId);
                                ForumAccountFragment.this.appContext.startActivity(intent);
                            }
                        } else if (item.key.equals("SIGNIN")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // Sign-in is started for a result through the host activity with
                            // request code 3, not with the 111 code this fragment's
                            // onActivityResult reloads on.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 3);
                        } else if (item.key.equals("SIGNUP")) {
                            Intent intent = new Intent(ForumAccountFragment.this.appContext,
                                    ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", ForumAccountFragment.this.moduleId);
                            // Sign-up is also started through the host activity, with request code
                            // 7.
                            ForumAccountFragment.this.getActivity().startActivityForResult(intent, 7);
                        } else if (item.key.equals("SIGNOUT")) {
                            // Sign-out asks for confirmation first; the "no" button has a null
                            // listener, so it only dismisses the dialog.
                            new AlertDialog.Builder(ForumAccountFragment.this.getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(ForumAccountFragment.this
                                            .getString(R.string.sign_out_prompt))
                                    .setPositiveButton(
                                    ForumAccountFragment.this.getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public final void onClick(DialogInterface dialog,
                                                int which) {
                                            // The local sign-out happens on the dialog click: the
                                            // session user and the stored name and password are
                                            // cleared before the server call starts. A later
                                            // loadAccount then finds no user and reads the cleared
                                            // credentials back from credentialStore.
                                            ForumAccountFragment.this.session.user = null;
                                            ForumAccountFragment.this.appContext.credentialStore
                                                    .setUserName(ForumAccountFragment.this.session, null);
                                            ForumAccountFragment.this.appContext.credentialStore
                                                    .setPassword(ForumAccountFragment.this.session, null);

                                            // The server-side sign-out runs in LogoutTask, after
                                            // the local state is already cleared.
                                            new LogoutTask().execute();

                                            // Only a MainActivity host has its navigation
                                            // refreshed; this fragment's cards are not rebuilt
                                            // here.
                                            if (ForumAccountFragment.this.getActivity() instanceof MainActivity) {
                                                ((MainActivity) ForumAccountFragment.this.getActivity()).refreshNavigation();
                                            }
                                        }
                                    }).setNegativeButton(ForumAccountFragment.this.getString(R.string.no),
                                    null)
                                    .show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Load cycle: onPreExecute shows the progress bar, doInBackground calls loadAccount, and
     * onPostExecute rebuilds both cards and fades the bar out.
     */
    private final class LoadAccountTask extends BackgroundTask {
        private LoadAccountTask() {
            super();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // If the fragment was detached before the load finished, nothing is touched, because
            // getString and getActivity need an attached fragment.
            if (ForumAccountFragment.this.isAdded()) {

                ForumAccountFragment.AccountCard accountCard = new ForumAccountFragment.AccountCard(
                        ForumAccountFragment.this.appContext);
                // init() runs the overrides above to build the header and rows, so the rows
                // reflect the session as loadAccount left it.
                accountCard.init();

                // The first load attaches the card with setCard; every later load swaps it in with
                // replaceCard.
                if (ForumAccountFragment.this.accountCard.getCard() == null) {
                    ForumAccountFragment.this.accountCard.setCard(accountCard);
                } else {
                    ForumAccountFragment.this.accountCard.replaceCard(accountCard);
                }
                // The cards are shown whatever loadAccount returned, so a failed load still shows
                // signed-out rows.
                ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);

                ForumAccountFragment.ForumLinksCard forumCard = new ForumAccountFragment.ForumLinksCard(
                        ForumAccountFragment.this.appContext);
                // The forum card is built and shown the same way, after the account card.
                forumCard.init();

                if (ForumAccountFragment.this.forumCard.getCard() == null) {
                    ForumAccountFragment.this.forumCard.setCard(forumCard);
                } else {
                    ForumAccountFragment.this.forumCard.replaceCard(forumCard);
                }
                ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);

                // Fade out the progress bar, then hide it
                try {
                    // getView can be null if the view was already destroyed; the whole fade-out is
                    // then skipped.
                    if (ForumAccountFragment.this.getView() != null) {
                        ProgressBar progress = (ProgressBar) ForumAccountFragment.this.getView()
                                .findViewById(R.id.progress);
                        Animation fadeOut = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(),
                                R.anim.fade_out_fast);
                        // The listener hides the bar with GONE once the fade ends, so it no longer
                        // takes layout space.
                        fadeOut.setAnimationListener(new ForumAccountFragment.ProgressHideListener(progress));
                        progress.startAnimation(fadeOut);
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        }

        @Override
        protected final Object doInBackground() {
            // The Boolean from loadAccount becomes the result argument of onPostExecute, which
            // does not read it.
            return loadAccount();
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
            try {
                // If the view is not available yet, the failed lookup is caught and logged, and
                // the load still goes ahead.
                ForumAccountFragment.this.getView().findViewById(R.id.progress)
                        .setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        private Boolean loadAccount() {
            // Starts false and becomes true only if every call below returns without throwing.
            Boolean result = false;
            try {

                // The config is requested only while the session has none, so repeated loads skip
                // this call once it is set.
                if (ForumAccountFragment.this.session.config == null) {
                    ForumAccountFragment.this.appContext.forumManager.loadConfig(ForumAccountFragment.this.moduleId);
                }

                // Sign-in is attempted only when the session has no user; a signed-in session
                // makes no manager calls here.
                if (ForumAccountFragment.this.session.user == null) {
                    // Credentials the manager already holds take precedence; the stored name and
                    // password are copied in only when it has none.
                    if (!ForumAccountFragment.this.appContext.forumManager.hasCredentials()) {
                        String userName = ForumAccountFragment.this.appContext.credentialStore
                                .getUserName(ForumAccountFragment.this.session);
                        String password = ForumAccountFragment.this.appContext.credentialStore
                                .getPassword(ForumAccountFragment.this.session);
                        ForumAccountFragment.this.appContext.forumManager.setCredentials(userName, password);
                    }
                    // signIn's outcome is not checked here; only an exception keeps result false.
                    ForumAccountFragment.this.appContext.forumManager.signIn(ForumAccountFragment.this.moduleId);
                }

                result = true;
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return result;
        }
    }

    /**
     * Sets the progress bar to GONE when the fade ends, so it stays hidden and frees its
     * layout space after the animation.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        /**
         * The progress bar that onAnimationEnd hides; it is set once in the constructor.
         */
        private ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progress) {
            this.progressBar = progress;
        }

        @Override
        public final void onAnimationStart(Animation animation) {
        }

        @Override
        public final void onAnimationRepeat(Animation animation) {
        }

        @Override
        public final void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Server-side sign-out; the local state was already cleared by the dialog handler before this
     * task starts.
     */
    private final class LogoutTask extends BackgroundTask {
        private boolean result;

        private LogoutTask() {
            super();
        }

        @Override
        protected final void onPostExecute(Object result) {
            try {
                ForumAccountFragment.this.isAdded();
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            // The signOut return value is kept in the result field, while doInBackground itself
            // returns null.
            this.result = ForumAccountFragment.this.appContext.forumManager.signOut(ForumAccountFragment.this.moduleId);

            ForumManager manager = ForumAccountFragment.this.appContext.forumManager;
            // The manager's userName and password fields are cleared after signOut returns,
            // matching the credentialStore entries cleared in the dialog handler.
            manager.userName = null;
            manager.password = null;
            return null;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPreExecute() {
        }
    }
}
