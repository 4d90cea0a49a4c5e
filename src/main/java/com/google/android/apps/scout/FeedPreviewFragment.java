/*
 * Shows a feed's stored notification cards under a header coloured by the feed's parent category,
 * with a card for the feed itself. Loading runs on a shared cached thread pool.
 * NotificationLoadTask reads up to cardLimit cards, weights them by distance from the last known
 * location and posts them to the list on the UI thread. If fewer than fetchIfLess cards come back,
 * the loading view is shown, FeedQueryTask syncs with the server and the cards are loaded again.
 * Both limits are read in onCreate, before the first load starts in onCreateView.
 */
package com.google.android.apps.scout;

import app.notify.SyncManager;
import rpc.AuthClient;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.DrawableUtils;
import com.google.android.apps.scout.util.ScoutRpc;
import com.nianticproject.scout.R;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FeedPreviewFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Shared by all instances; each load or server query is a separate task on it.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    FragmentActivity activity;
    ListView feedList;
    ImageLoader imageLoader;
    FeedPreviewCards cards;
    RelativeLayout emptyLayout;
    RelativeLayout loadingLayout;
    RelativeLayout contentLayout;
    /**
     * Card count below which a server query follows the local load; read from remote config in
     * onCreate.
     */
    int fetchIfLess;
    private ImageButton backButton;
    private Set<String> subscribedIds;
    private ProviderUtils feedStore;
    private FeedCardController cardController;
    private Feed feed;
    private int cardLimit;

    @Override
    public void onAttach(Activity acivity) {
        super.onAttach(acivity);
        // Stored here because onCreate, which runs after attach, and the background tasks all use
        // this activity.
        this.activity = (FragmentActivity)acivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(activity, ScoutApplication.from(activity).getBitmapCache());
        feedStore = ScoutApplication.from(activity).getProviderUtils();
        KnobsStore remoteConfig = ScoutApplication.from(activity).getKnobsStore(activity);
        cardLimit = remoteConfig.getIntProperty("feedPreviewCardLimit");
        fetchIfLess = remoteConfig.getIntProperty("feedPreviewFetchIfLess");
        subscribedIds = ScoutPreferences.getSelectedFeeds(activity);

        Feed requestedFeed = getFeed();
        if (requestedFeed != null) {
            // The map lookup uses the requested feed's category, so feed holds the parent
            // category, whose name and colour the header shows. It stays null when the feed id is
            // unknown.
            feed = feedStore.getFeeds().get(requestedFeed.getCategory());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feedpreview, container, false);

        contentLayout = (RelativeLayout)root.findViewById(R.id.loadcontent);
        loadingLayout = (RelativeLayout)root.findViewById(R.id.loadingcontent);
        emptyLayout = (RelativeLayout)root.findViewById(R.id.emptycontent);

        // Without a parent category the header keeps its layout defaults.
        if (feed != null) {
            TextView categoryTitle = (TextView)root.findViewById(R.id.categorytitle);
            categoryTitle.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity));
            categoryTitle.setText(feed.getName());
            View categoryBgl = root.findViewById(R.id.categorybgl);
            categoryBgl.setBackgroundDrawable(DrawableUtils.createCategoryBackground(activity, feed.getColor()));
        }

        backButton = (ImageButton)root.findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));

        View cardContainer = root.findViewById(R.id.cardcontainer);
        // The card controller is told whether the feed was among the selected feeds when onCreate
        // ran.
        boolean isSubscribed = subscribedIds.contains(getFeedId());
        cardController = new FeedCardController(activity, getFeed(), cardContainer, true, isSubscribed, imageLoader);

        feedList = (ListView)root.findViewById(R.id.feedpreviewlist);
        feedList.setOnItemClickListener(this);

        // The first load starts only after feedList and the three layouts exist, since the
        // background tasks touch them.
        loadNotificationsAsync();

        return root;
    }

    @Override
    public void onDestroy() {
        imageLoader.release(activity);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Notification notification = (Notification) feedList.getAdapter().getItem(position);
        MainActivity.showNotification(activity, notification);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending subscription changes are saved, then synced, on every pause.
        SubscriptionAdapter.saveChanges(activity);
        SubscriptionAdapter.syncChanges(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().setContext((Context) activity);
        EasyTracker.getTracker().sendView(getClass().getCanonicalName());
    }

    /**
     * Callable from any thread; the visibility change itself is posted to the UI thread.
     */
    final void setViewEnabled(final View view, final boolean enabled) {
        activity.runOnUiThread(new SetViewEnabledTask(this, view, enabled));
    }

    final String getFeedId() {
        // Requires a "feedId" argument, which both FeedPreviewActivity and FeedsFragment supply.
        return getArguments().getString("feedId");
    }

    private Feed getFeed() {
        return feedStore.getFeed(getFeedId());
    }

    private void loadNotificationsAsync() {
        executor.submit(new NotificationLoadTask(this));
    }

    /**
     * Runs on an executor thread. Each card's weight becomes its distance in metres from the last
     * saved location; without a location the weights stay as loaded. The list is handed to the UI
     * thread, and its size is returned so the caller can decide whether to query the server.
     */
    final int loadNotifications() {
        List<Notification> notifications = feedStore.getNotifications(getFeedId(), cardLimit);

        Location currentLocation = ScoutPreferences.getLastLocation(activity);
        if (currentLocation != null) {
            for (Notification n : notifications) {
                n.setWeight(currentLocation.distanceTo(n.getLocation().getLocation()));
            }
        }
        activity.runOnUiThread(new ShowNotificationsTask(this, notifications));
        return notifications.size();
    }

    final void sendFeedQuery() {
        DebugLog.debug("Sending feed query to server.");
        // The loading view is shown before the query task is queued, and FeedQueryTask hides it
        // when done.
        setViewEnabled(loadingLayout, true);
        // The account may be null, in which case FeedQueryTask skips the sync and only reloads.
        Account account = ScoutPreferences.getSelectedAccount(activity);
        executor.submit(new FeedQueryTask(this, account));
    }

    protected void goBack() {
        activity.onBackPressed();
    }

    /**
     * Called by FeedsFragment.refresh to rerun the local load, which can again lead to a server
     * query.
     */
    public void reload() {
        loadNotificationsAsync();
    }

    static final class BackClickListener implements View.OnClickListener {
        final FeedPreviewFragment fragment;

        BackClickListener(FeedPreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.goBack();
        }
    }

    /** Shows or hides a view; runs on the UI thread. */
    static final class SetViewEnabledTask implements Runnable {
        final View view;
        final boolean enabled;

        SetViewEnabledTask(FeedPreviewFragment fragment, View view, boolean enabled) {
            this.view = view;
            this.enabled = enabled;
        }

        @Override
        public void run() {
            view.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the stored cards; with fewer than fetchIfLess it asks the server for more, otherwise an
     * empty result shows the empty view.
     */
    static final class NotificationLoadTask implements Runnable {
        final FeedPreviewFragment fragment;

        NotificationLoadTask(FeedPreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            int count = fragment.loadNotifications();
            // With fetchIfLess at 5, a load of 3 cards triggers a query, while 7 cards only hide
            // the empty view. With fetchIfLess at 0 no query is ever made, so 0 cards show the
            // empty view.
            if (count < fragment.fetchIfLess) {
                fragment.sendFeedQuery();
            } else {
                fragment.setViewEnabled(fragment.emptyLayout, count == 0);
            }
        }
    }

    /** Puts the loaded cards in the list; runs on the UI thread. */
    static final class ShowNotificationsTask implements Runnable {
        final FeedPreviewFragment fragment;
        final List<Notification> notifications;

        ShowNotificationsTask(FeedPreviewFragment fragment, List<Notification> notifications) {
            this.fragment = fragment;
            this.notifications = notifications;
        }

        @Override
        public void run() {
            // Distances are known only when a last location is.
            ListType type = ScoutPreferences.getLastLocation(fragment.activity) != null
                    ? ListType.DISTANCE : ListType.SAVED;
            // A new adapter is built on each call, so the reload after a server query replaces the
            // previous list.
            fragment.cards = new FeedPreviewCards(fragment.activity, fragment.imageLoader, type);
            fragment.cards.setNotifications(notifications);
            fragment.feedList.setAdapter(fragment.cards);
        }
    }

    /**
     * Syncs with the server for the account, then shows the stored cards again, or the empty view
     * when there are none.
     */
    static final class FeedQueryTask implements Runnable {
        final FeedPreviewFragment fragment;
        final Account account;

        FeedQueryTask(FeedPreviewFragment fragment, Account account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        public void run() {
            if (account != null) {
                AuthClient client = ScoutRpc.getRpcClient(fragment.activity, account);
                if (client != null) {
                    // The sync runs only when both an account and an RPC client exist; either way,
                    // the stored cards are reloaded afterwards.
                    new SyncManager().performSync(fragment.activity, account, client);
                }
            }
            int count = fragment.loadNotifications();
            // The loading view is hidden after the reload, and the empty view follows the reloaded
            // count. For example, a sync that stored nothing leaves 0 cards and shows the empty
            // view.
            fragment.setViewEnabled(fragment.loadingLayout, false);
            fragment.setViewEnabled(fragment.emptyLayout, count == 0);
        }
    }
}
