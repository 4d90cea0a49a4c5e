/*
 * Shows the top-level feed categories. Tapping one opens a FeedsFragment on the back stack, which
 * in turn opens previews. On creation it asks TaskService for a sync. When no feeds are selected
 * yet, it also runs a background sync for the selected account and redraws the list afterwards. A
 * receiver, registered in onCreateView and removed in onDestroyView, redraws the list and the open
 * FeedsFragment whenever the feeds-changed broadcast arrives.
 */
package com.google.android.apps.scout;

import app.notify.SyncManager;
import rpc.AuthClient;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.services.TaskService;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.DrawableUtils;
import com.google.android.apps.scout.util.ScoutRpc;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class InterestsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    FragmentActivity activity;
    private SubscriptionAdapter adapter;
    private ListView listView;
    private BroadcastReceiver feedsReceiver;
    private FeedsFragment feedsFragment;
    private ImageLoader imageLoader;
    private ImageButton backButton;

    private void loadSubscriptions(Account account) {
        DebugLog.debugWithTag("interests", "Loading subscriptions.");
        new LoadSubscriptionsTask(this, account).execute(new Void[0]);
    }

    /**
     * Starts TaskService with a "sync" extra set to true; usable from any context.
     */
    public static void sendSync(Context context) {
        DebugLog.debugWithTag("interests", "Sending sync.");
        Intent intent = new Intent(context, TaskService.class);
        intent.putExtra("sync", true);
        context.startService(intent);
    }

    /**
     * Stores the selection first, then saves the pending subscription changes.
     */
    public static void saveSubscriptions(Context context, Set<String> subscribed, Set<String> unsubscribed) {
        ScoutPreferences.setFeedSelection(context, subscribed, unsubscribed, false);
        SubscriptionAdapter.saveChanges(context);
    }

    /**
     * Rebuilds the adapter from the store on each call while keeping the scroll position. The
     * first visible row and its top offset are read before the rebuild and restored after, so row
     * 12 scrolled 30 pixels up returns to the same spot. Before the list view exists, both values
     * default to 0.
     */
    private void updateList() {
        int index = 0;
        int top = 0;
        if (listView != null) {
            index = listView.getFirstVisiblePosition();
            View v = listView.getChildAt(0);
            top = (v == null) ? 0 : v.getTop();
        }
        ProviderUtils store = ScoutApplication.from(activity).getProviderUtils();
        adapter = new SubscriptionAdapter(activity, R.layout.notificationrow, imageLoader);
        ArrayList<Feed> feeds = new ArrayList<Feed>();
        for (Feed f : store.getFeeds().values()) {
            // Only selectable feeds with an empty category are listed; their ids are the category
            // ids that FeedsFragment filters by.
            if (f.isSelectable() && "".equals(f.getCategory())) {
                feeds.add(f);
            }
        }
        Collections.sort(feeds);
        // adapter.addAll needs API level 11, so older devices add the feeds one at a time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            adapter.addAll(feeds);
        } else {
            for (Feed f : feeds) {
                adapter.add(f);
            }
        }
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setSelectionFromTop(index, top);
        }
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        updateList();
        // This is the last FeedsFragment opened; its own refresh does nothing once it is detached.
        if (feedsFragment != null) {
            feedsFragment.refresh();
        }
    }

    @Override
    public void onAttach(Activity acivity) {
        super.onAttach(acivity);
        this.activity = (FragmentActivity)acivity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageLoader = new ImageLoader(activity, ScoutApplication.from(activity).getBitmapCache());
        // The sync request goes out on every creation, before any view exists.
        sendSync(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.interests, container, false);

        View titleView = root.findViewById(R.id.headerbar);
        titleView.setBackgroundDrawable(DrawableUtils.createHeaderBackground(activity));
        TextView titleTextView = (TextView)root.findViewById(R.id.headertitle);
        titleTextView.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity));
        listView = (ListView)root.findViewById(R.id.feedslist);
        listView.setEmptyView(root.findViewById(R.id.emptyview));
        listView.setOnItemClickListener(this);
        updateList();

        backButton = (ImageButton)root.findViewById(R.id.back);
        backButton.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.google.android.apps.scout.FEEDS_CHANGED");

        feedsReceiver = new FeedsChangedReceiver(this);
        // The receiver is registered only when there is an activity; onDestroyView unregisters it.
        if (activity != null) {
            activity.registerReceiver(feedsReceiver, intentFilter);
        }

        // With no selected feeds, the server's subscriptions are loaded in the background.
        // Otherwise the store's caches are invalidated so the store is read afresh.
        if (ScoutPreferences.getSelectedFeeds(activity).isEmpty()) {
            loadSubscriptions(ScoutPreferences.getSelectedAccount(activity));
        } else {
            ScoutApplication.from(activity).getProviderUtils().invalidateCaches();
        }
    return root;
    }

    @Override
    public void onDestroy() {
        imageLoader.release(activity);
        super.onDestroy();
    }

    public void onDestroyView()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The exception is ignored so the view is still torn down.
        try
        {
            if (feedsReceiver != null)
            {
                if (this.activity != null) { this.activity.unregisterReceiver(feedsReceiver); }
                feedsReceiver = null;
            }
        }
        catch (IllegalArgumentException localIllegalArgumentException) {}
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Feed feed = adapter.getItem(position);
        feedsFragment = new FeedsFragment();
        Bundle args = new Bundle();
        // The tapped feed's id becomes the category id that the FeedsFragment filters its feeds
        // by.
        args.putString("categoryId", feed.getFeedId());
        feedsFragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack("feeds");
        transaction.replace(android.R.id.content, feedsFragment);
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().setContext((Context) activity);
        EasyTracker.getTracker().sendView(getClass().getCanonicalName());
    }

    /**
     * Syncs for the account, which fetches the server's subscriptions while none are stored, then
     * shows the categories again.
     */
    static final class LoadSubscriptionsTask extends AsyncTask<Void, Void, Boolean> {
        final InterestsFragment fragment;
        final Account account;

        LoadSubscriptionsTask(InterestsFragment fragment, Account account) {
            this.fragment = fragment;
            this.account = account;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without an account no sync is attempted and the result is false.
            if (account == null) {
                return false;
            }
            AuthClient client = ScoutRpc.getRpcClient(fragment.activity, account);
            // False when no RPC client is available; otherwise the result of performSync.
            return client != null && new SyncManager().performSync(fragment.activity, account, client);
        }

        @Override
        protected void onPostExecute(Boolean synced) {
            // The sync result is not checked, so the list is redrawn either way. It is redrawn
            // only while the fragment is still added, since the task can finish after the fragment
            // has left.
            if (fragment.activity != null && fragment.isAdded()) {
                fragment.refresh();
            }
        }
    }

    static final class FeedsChangedReceiver extends BroadcastReceiver {
        final InterestsFragment fragment;

        FeedsChangedReceiver(InterestsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as for any receiver registered through registerReceiver
            // without a handler.
            fragment.refresh();
        }
    }
}
