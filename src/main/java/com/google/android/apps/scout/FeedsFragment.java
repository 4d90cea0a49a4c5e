/*
 * Lists the selectable feeds that belong to one category, named by the "categoryId" argument,
 * under a header in that category's name and colour. Tapping a row replaces the screen with a
 * FeedPreviewFragment for that feed and puts it on the back stack, and the back button pops the
 * stack. Each pause saves and syncs subscription changes, then clears the row selection. refresh
 * rebuilds the list and reloads the last opened preview.
 */
package com.google.android.apps.scout;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.util.DrawableUtils;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.Collections;

public class FeedsFragment extends Fragment implements
        android.widget.AdapterView.OnItemClickListener {
    private SubscriptionAdapter adapter;
    private ListView listView;
    private FragmentActivity activity;
    private ImageLoader imageLoader;
    private ProviderUtils feedStore;
    private FeedPreviewFragment previewFragment;

    /**
     * Requires the "categoryId" argument that InterestsFragment sets from the tapped top-level
     * feed's id.
     */
    private String getCategoryId() {
        return getArguments().getString("categoryId");
    }

    private Feed getCategory() {
        return feedStore.getFeed(getCategoryId());
    }

    final void closeFragment() {
        activity.getSupportFragmentManager().popBackStack();
    }

    private void loadFeeds() {
        // A fresh adapter is built on each load, so refresh discards earlier row state.
        adapter = new SubscriptionAdapter(activity, R.layout.feeddetailrow, imageLoader);

        ArrayList<Feed> feeds = new ArrayList<Feed>();

        for (Feed f : feedStore.getFeeds().values()) {
            // A feed belongs here when its category equals this category's id; feeds that are not
            // selectable are left out.
            if (f.isSelectable() && f.getCategory().equals(getCategoryId())) {
                feeds.add(f);
            }
        }

        // Sorted by Feed's natural ordering before being handed to the adapter.
        Collections.sort(feeds);
        adapter.setFeeds(feeds);
        listView.setAdapter(adapter);
    }

    @Override
    public void onAttach(Activity acivity) {
        super.onAttach(acivity);
        this.activity = (FragmentActivity)acivity;

        // Set in onAttach because getCategory, called from onCreateView, needs it.
        feedStore = ScoutApplication.from(activity).getProviderUtils();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageLoader = new ImageLoader(activity, ScoutApplication.from(activity).getBitmapCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.feeddetail, container, false);

        Feed category = getCategory();
        if (category != null) {
            TextView instanceTitle = (TextView)root.findViewById(R.id.categorytitle);
            instanceTitle.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity));
            instanceTitle.setText(category.getName());
            View instanceBgl = root.findViewById(R.id.categorybgl);
            instanceBgl.setBackgroundDrawable(DrawableUtils.createCategoryBackground(activity, category.getColor()));
        }

        View instanceBack = root.findViewById(R.id.back);
        instanceBack.setOnClickListener(new FeedsBackClickListener(this));

        listView = (ListView)root.findViewById(R.id.categoryfeeds);
        listView.setChoiceMode(2);
        listView.setOnItemClickListener(this);
        loadFeeds();

        return root;
    }

    @Override
    public void onDestroy() {
        imageLoader.release(activity);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Feed feed = adapter.getItem(position);

        previewFragment = new FeedPreviewFragment();
        Bundle args = new Bundle();
        args.putString("feedId", feed.getFeedId());
        previewFragment.setArguments(args);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.setTransition(4097);
        // Added to the back stack so that back returns to this list.
        transaction.addToBackStack("feedpreview");
        transaction.replace(android.R.id.content, previewFragment).commit();
    }

    @Override
    public void onPause()
    {
        // Changes are saved and synced before the selection is cleared.
        super.onPause();
        SubscriptionAdapter.saveChanges(activity);
        SubscriptionAdapter.syncChanges(activity);
        unselectAll();
    }

    @Override
    public void onStart() {
        super.onStart();

        EasyTracker.getInstance().setContext((Context) activity);
        EasyTracker.getTracker().sendView(getClass().getCanonicalName());
    }

    /**
     * Clears each row's selection in the adapter, then the stored selection for this category.
     */
    public void unselectAll() {
        // Unselect all subcategories
        for (int j = 0; j < adapter.getCount(); j++) {
            adapter.setItemSelected(j, false);
        }
        SubscriptionAdapter.clearCategorySelection(activity, getCategoryId());
    }

    public void refresh() {
        // Skipped while detached, since loadFeeds needs the activity. The preview that was opened
        // last is reloaded too.
        if (activity != null) {
            loadFeeds();
            if (previewFragment != null) { previewFragment.reload(); }
        }
    }

    static final class FeedsBackClickListener implements View.OnClickListener {
        final FeedsFragment fragment;

        FeedsBackClickListener(FeedsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.closeFragment();
        }
    }
}
