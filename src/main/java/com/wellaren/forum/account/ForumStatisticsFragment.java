/*
 * Fetches a forum's statistics on a background task and shows them either as a themed list card or
 * as an empty-state text view. onCreate stores the application context that every later step
 * reads. onActivityCreated looks up the forum session by module id, hides both result views and
 * starts StatisticsLoadTask. The task loads the session config if it is missing, fetches the
 * statistics, turns each non-null count into a label/value row and hands the rows to
 * StatisticsListCard. The refresh menu item and an activity result with request code 111 start the
 * load again.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.data.LabelValueItem;
import com.wellaren.data.forum.ForumSession;
import com.wellaren.data.forum.ForumStatistics;
import com.wellaren.manager.ForumManager;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.earthlink.share.cinemana.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Read from the fragment arguments in onActivityCreated, then used by the load task for every
     * ForumManager call.
     */
    protected long moduleId;
    protected ApplicationContext appContext;

    /**
     * Holds the most recent load task; the refresh handler checks its status so a refresh tap does
     * not start a second load while one is running.
     */
    private StatisticsLoadTask loadTask;
    /**
     * Found in onActivityCreated and hidden until a load ends, after which exactly one of these
     * two views is visible.
     */
    private CardViewNative statisticsCard;
    private TextView emptyView;

    /**
     * Session looked up by moduleId; loadStatistics checks its config to decide whether the config
     * must be loaded before fetching.
     */
    private ForumSession forumModule;

    /**
     * Card holding one row per statistic; the caller must assign items before init(), because
     * initChildren iterates items and a null list would throw.
     */
    public final class StatisticsListCard extends CardWithList {
        public StatisticsListCard(final Context context) {
            super(context);
        }

        private List<CardWithList.ListObject> rows;
        List<LabelValueItem> items;

        @Override
        protected CardHeader initCardHeader() {
            // The header uses its own layout, so the title and icon are bound in
            // setupInnerViewElements rather than by the library default.
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);

            header.setTitle(getString(R.string.statistics));

            return header;
        }

        public final class StatisticsHeaderCard extends CardHeader {
            public String headerImageUrl;

            public StatisticsHeaderCard(final Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public final void setupInnerViewElements(final View view) {
                if (view != null) {
                    // header icon
                    SimpleDraweeView thumb = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (thumb != null) {
                        // A null or empty image URL hides the icon view completely rather than
                        // leaving an empty space.
                        if (TextUtils.isEmpty(headerImageUrl)) {
                            thumb.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the current controller as the old controller lets the
                                // drawee view reuse it; any failure while parsing the URI or
                                // building the request is only logged, and the header still shows.
                                thumb.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(headerImageUrl))
                                                .build()).a(false)
                                        .setOldController(thumb.getController())
                                        .build());
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        title.setText(mTitle);
                        // The title color follows the app theme: the exact string "DARK" selects
                        // the dark color, and any other value selects the light one.
                        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        @Override
        protected void initCard() {
            a(false);
        }

        @Override
        protected List<CardWithList.ListObject> initChildren() {
            // The row list is rebuilt on each call, one row per item and in the same order as
            // items.
            rows = new ArrayList<CardWithList.ListObject>();

            for (LabelValueItem item : items) {
                StatisticsRowItem row = new StatisticsRowItem(this);
                row.label = item.label;
                row.value = item.value;
                // Every row gets the same list icon; it is tinted later in setupChildView.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                rows.add(row);
            }
            return rows;
        }

        @Override
        public int getChildLayoutId() {
            // The row layout follows the same theme check as the header, so rows and header always
            // match.
            if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
                return R.layout.forum_statistics_cardwithlist_item_dark;
            else
                return R.layout.forum_statistics_cardwithlist_item_light;
        }

        public final class StatisticsRowItem extends CardWithList.DefaultListObject {
            public String label;
            public String value;
            public int iconRes;

            public StatisticsRowItem(final Card parentCard) {
                super(parentCard);
                // Tapping a row shows its full value in a toast, which matters when setupChildView
                // has shortened that value.
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(final CardWithList.ListObject cardObject) {
                        StatisticsRowItem item = (StatisticsRowItem) cardObject;
                        Toast.makeText(appContext, item.value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        @Override
        public final View setupChildView(final CardWithList.ListObject row, final View convertView) {
            TextView label = (TextView) convertView.findViewById(R.id.row_label);
            TextView value = (TextView) convertView.findViewById(R.id.row_value);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

            StatisticsRowItem rowItem = (StatisticsRowItem) row;

            label.setText(rowItem.label);

            // Values longer than 20 characters are cut to their first 19 plus "...": a
            // 25-character value shows as 22 characters, while a value of exactly 20 is shown
            // whole.
            if (rowItem.value.length() > 20) {
                value.setText(rowItem.value.substring(0, 19) + "...");
            } else
                value.setText(rowItem.value);

            icon.setImageResource(rowItem.iconRes);
            // A fixed translucent color filter is applied to the row icon whatever the theme.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));

            return convertView;
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the system calls onCreateOptionsMenu and the refresh item appears.
        this.setHasOptionsMenu(true);

        // Must be set here because onCreateView and every later step read the theme config and the
        // forum manager from it.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The dark or light layout is picked with the same theme check used by the card.
        if (appContext.config.theme.PrimaryBgColor.equals("DARK")) {
            return inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            return inflater.inflate(R.layout.forum_statistics_light, null);
        }
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The session is looked up by module id. The load task later reads its config.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumModule = appContext.forumManager.getSession(moduleId);

        // Both views stay hidden while loading; onPostExecute makes one of them visible.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);

        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // The first load starts here, once the views it writes to have been looked up.
        loadTask = new StatisticsLoadTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem mnu = menu.findItem(R.id.menu_refresh);

            // The refresh icon is white or black, depending on the contrast color of the action
            // bar color; an unparsable color string throws and is only logged, which leaves the
            // icon from the menu resource.
            if (ColorUtils.getContrastColor(Color.parseColor(appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                mnu.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                mnu.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // A tap is ignored while a load is running; a new task starts only when there is
                // none yet or the previous one has finished.
                if (loadTask == null || loadTask.status == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new StatisticsLoadTask();
                    loadTask.execute();
                }
                break;
        }
        // The superclass result is returned even after the refresh is handled.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // refresh if changes
        if (requestCode == 111) {
            // Unlike the menu refresh, this replaces the task without checking whether a previous
            // load is still running.
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
    }

    /**
     * Runs loadStatistics off the main thread and updates the views in onPostExecute; the fetch
     * result is passed between the two as an Object.
     */
    private final class StatisticsLoadTask extends BackgroundTask {
        @Override
        protected final void onPreExecute() {
            try {
                // show progressWheel
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                // If the view or progress bar is missing, the exception is logged and the load
                // goes ahead without a spinner.
                progress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final Object doInBackground() {
            return loadStatistics();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            ForumManager.Result<ForumStatistics> fetchResult = (ForumManager.Result<ForumStatistics>) result;

            // getString and getActivity need an attached fragment, so a result that arrives after
            // detach is dropped, and the spinner is left alone too.
            if (!isAdded())
                return;

            // A null result, a false success flag or missing data all lead to the empty view.
            if (fetchResult != null && fetchResult.success && fetchResult.data != null) {
                // formatter
                DecimalFormat df = new DecimalFormat();

                // List items
                List<LabelValueItem> items = new ArrayList<LabelValueItem>();

                // Each count adds a row only when it is non-null, so missing fields are left out
                // while the fixed order of the rest is kept.
                if (fetchResult.data.totalThreads != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.total_threads);
                    // DecimalFormat uses the default locale's grouping, so 1234567 becomes
                    // "1,234,567" in a locale that groups with commas.
                    item.value = df.format(fetchResult.data.totalThreads);
                    items.add(item);
                }

                if (fetchResult.data.totalPosts != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.total_posts);
                    item.value = df.format(fetchResult.data.totalPosts);
                    items.add(item);
                }

                if (fetchResult.data.totalMembers != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.total_members);
                    item.value = df.format(fetchResult.data.totalMembers);
                    items.add(item);
                }

                if (fetchResult.data.activeMembers != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.active_members);
                    item.value = df.format(fetchResult.data.activeMembers);
                    items.add(item);
                }

                if (fetchResult.data.totalOnline != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.total_online);
                    item.value = df.format(fetchResult.data.totalOnline);
                    items.add(item);
                }

                if (fetchResult.data.guestOnline != null) {
                    LabelValueItem item = new LabelValueItem();
                    item.label = getString(R.string.guest_online);
                    item.value = df.format(fetchResult.data.guestOnline);
                    items.add(item);
                }

                // All six counts being null also counts as empty and shows the empty view.
                if (items.size() > 0) {
                    StatisticsListCard card = new StatisticsListCard(appContext);
                    card.items = items;

                    // init must run after items is assigned, since building the children reads it.
                    card.init();

                    // The first result sets the card; later refreshes replace it in the same view.
                    if (statisticsCard.getCard() == null)
                        statisticsCard.setCard(card);
                    else
                        statisticsCard.replaceCard(card);

                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                statisticsCard.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);

                String message = null;

                // The toast appears only for a non-empty message; a null result, as returned when
                // loadStatistics catches an exception, shows the empty view with no toast.
                if (fetchResult != null && fetchResult.message != null && fetchResult.message.length() > 0) {
                    message = fetchResult.message;

                    // Toast
                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                }
            }

            try {
                // Hide progressWheel
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                    anim.setAnimationListener(new ProgressHideListener(progress));
                    progress.startAnimation(anim);
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onCancelled() {

        }

        /**
         * Returns null when loading the config or fetching throws, after logging the exception;
         * onPostExecute treats that as a failure.
         */
        private ForumManager.Result<ForumStatistics> loadStatistics() {
            ForumManager.Result<ForumStatistics> fetchResult = null;
            try {
                // The config is loaded first only when the session has none, so later loads skip
                // that call.
                if (forumModule.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // Fetch statistics
                fetchResult = appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            return fetchResult;
        }
    }

    /**
     * Sets the progress bar to GONE at the end of the fade, so the bar stays hidden once the
     * animation ends.
     */
    final class ProgressHideListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public ProgressHideListener(final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        public final void onAnimationStart(final Animation animation) {

        }

        public final void onAnimationRepeat(final Animation animation) {

        }

        public final void onAnimationEnd(final Animation animation) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
