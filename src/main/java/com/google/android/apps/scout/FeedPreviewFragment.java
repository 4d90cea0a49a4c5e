package com.google.android.apps.scout;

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
import com.google.android.apps.scout.content.FeedStore;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.AppSettings;
import com.google.android.apps.scout.util.DrawableUtils;
import com.nianticproject.scout.R;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a feed's header, its subscription card and its notifications, which are loaded off the UI
 * thread. Expects a "feedId" argument.
 */
public class FeedPreviewFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Static, so all instances share it. Threads are created on demand and reused while idle.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    FragmentActivity activity;
    ListView feedList;
    ImageLoader imageLoader;
    FeedPreviewCards cards;
    RelativeLayout emptyLayout;
    RelativeLayout loadingLayout;
    RelativeLayout contentLayout;
    int fetchIfLess;
    private ImageButton backButton;
    private Set<String> subscribedIds;
    private FeedStore feedStore;
    private FeedCardController cardController;
    private Feed feed;
    private int cardLimit;

    @Override
    public void onAttach(Activity acivity) {
        super.onAttach(acivity);
        this.activity = (FragmentActivity)acivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onAttach runs before onCreate, so activity is already set here.
        imageLoader = new ImageLoader(activity, ScoutApplication.getInstance(activity).getImageCache());
        feedStore = ScoutApplication.getInstance(activity).getFeedStore();
        RemoteConfig remoteConfig = ScoutApplication.getInstance(activity).getRemoteConfig(activity);
        cardLimit = remoteConfig.getInt("feedPreviewCardLimit");
        fetchIfLess = remoteConfig.getInt("feedPreviewFetchIfLess");
        subscribedIds = AppSettings.getSubscribedFeedIds(activity);

        // The header shows the feed stored under the requested feed's category id, not the
        // requested feed itself. feed stays null when the id is unknown, and onCreateView then
        // skips the header.
        Feed requestedFeed = getFeed();
        if (requestedFeed != null) {
            feed = feedStore.getFeeds().get(requestedFeed.getCategoryId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feedpreview, container, false);

        contentLayout = (RelativeLayout)root.findViewById(R.id.loadcontent);
        loadingLayout = (RelativeLayout)root.findViewById(R.id.loadingcontent);
        emptyLayout = (RelativeLayout)root.findViewById(R.id.emptycontent);

        if (feed != null) {
            TextView categoryTitle = (TextView)root.findViewById(R.id.categorytitle);
            categoryTitle.setTypeface(ScoutApplication.getInstance(activity).getTitleTypeface(activity));
            categoryTitle.setText(feed.getTitle());
            View categoryBgl = root.findViewById(R.id.categorybgl);
            categoryBgl.setBackgroundDrawable(DrawableUtils.createCategoryBackground(activity, feed.getBackgroundColor()));
        }

        backButton = (ImageButton)root.findViewById(R.id.back);
        backButton.setOnClickListener(new BackClickListener(this));

        View cardContainer = root.findViewById(R.id.cardcontainer);
        // subscribedIds is read once in onCreate. Subscription changes made elsewhere show only
        // when the fragment is created again.
        boolean isSubscribed = subscribedIds.contains(getFeedId());
        cardController = new FeedCardController(activity, getFeed(), cardContainer, true, isSubscribed, imageLoader);

        feedList = (ListView)root.findViewById(R.id.feedpreviewlist);
        feedList.setOnItemClickListener(this);

        // Runs on every view creation, including a return from the back stack.
        loadNotificationsAsync();

        return root;
    }

    @Override
    public void onDestroy() {
        // Released in onDestroy, not onDestroyView, so the loader survives view recreation, just
        // as it was created in onCreate.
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
        // Runs on every pause, so pending subscription changes are saved and synced even if the
        // fragment never resumes.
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
     * Safe to call from worker threads, because the view change is posted to the UI thread.
     */
    final void setViewEnabled(final View view, final boolean enabled) {
        activity.runOnUiThread(new SetViewEnabledTask(this, view, enabled));
    }

    final String getFeedId() {
        return getArguments().getString("feedId");
    }

    private Feed getFeed() {
        return feedStore.getFeed(getFeedId());
    }

    private void loadNotificationsAsync() {
        executor.submit(new NotificationLoadTask(this));
    }

    /**
     * Runs on a worker thread. Distances are set only when a last location is known. The list is
     * then handed to the UI thread, and its size returned to the calling thread.
     */
    final int loadNotifications() {
        List<Notification> notifications = feedStore.getNotifications(getFeedId(), cardLimit);

        Location currentLocation = AppSettings.getLastLocation(activity);
        if (currentLocation != null) {
            for (Notification n : notifications) {
                // Location.distanceTo returns metres.
                n.setDistance(currentLocation.distanceTo(n.getPlace().getLocation()));
            }
        }
        activity.runOnUiThread(new ShowNotificationsTask(this, notifications));
        return notifications.size();
    }

    final void sendFeedQuery() {
        Logger.debug("Sending feed query to server.");
        setViewEnabled(loadingLayout, true);
        Account account = AppSettings.getAccount(activity);
        executor.submit(new FeedQueryTask(this, account));
    }

    protected void goBack() {
        activity.onBackPressed();
    }

    public void reload() {
        loadNotificationsAsync();
    }
}
