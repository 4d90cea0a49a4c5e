/*
 * Lists cards around the device's last known location, widening the search radius until enough are
 * found. fetchNotifications throttles fixes and queues a FetchTask on a single-thread executor
 * shared by all instances. On that thread loadNearby reads cached cells, asks the cache manager to
 * update them, and after each read posts the filtered, sorted list to the UI thread through
 * ListUpdater. Loading, no-results and error states are likewise shown by posting Runnables.
 * Broadcasts about feeds or markers only reveal a refresh banner, and tapping it reloads while
 * bypassing the throttle.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.scout.content.NotificationComparator;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.GeoCellUtil;
import com.google.android.apps.scout.content.ContentCacheManager;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.RankComparator;
import com.google.android.apps.scout.content.UpdateResult;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.DisplayPrefs;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NearbyFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

  /**
   * Static, so fetches from every instance queue on one thread and run in submission order.
   */
  private static final ExecutorService executor = Executors.newSingleThreadExecutor();
  /**
   * Upper bound on the cards shown, and also the count at which widening the radius stops.
   */
  private static final int maxResults = 30;
  /**
   * Search radii in metres, tried smallest first; weights from Location.distanceTo are in metres
   * too, so the two compare directly.
   */
  private static final int[] distances = {500, 1000, 2000, 4000};
  private static final SortOrder distanceSortOrder = SortOrder.BY_DISTANCE_ASCENDING;
  private static final SortOrder rankSortOrder = SortOrder.BY_RANK_DESCENDING;

  private BroadcastReceiver receiver;
  ListView listView;
  RelativeLayout refreshBanner;
  RelativeLayout loadingView;
  private RelativeLayout noResultsView;
  private ImageLoader loader;
  private LocationManager locationManager;
  Activity activity;
  Handler handler;
  long lastFetchTime = 0;
  /**
   * Chosen once in onCreate from DisplayPrefs, so a changed setting applies to the next instance.
   */
  private SortOrder sortOrder;

  /**
   * Runs on the executor thread. Keeps cards whose feed is both known to the provider and enabled,
   * and that lie within radiusMeters; a card with no location, or any card when no fix is given,
   * is judged on the weight it already holds.
   */
  private int collectNearby(Location location, Set<String> prefixes, Map<String, Notification> all, int radiusMeters) {
    List<Notification> nearby = new ArrayList<Notification>();

    Map<String, Feed> feeds = ScoutApplication.from(activity).getProviderUtils().getFeeds();

    for (Notification notification : all.values()) {
      if (feeds.containsKey(notification.getFeed()) && prefixes.contains(notification.getFeed())) {
        if (location != null && notification.hasLocation()) {
          // The weight becomes the straight-line distance in metres, which the radius test below
          // uses.
          float dist = location.distanceTo(notification.getLocation().getLocation());
          notification.setWeight(dist);
        }
        if (notification.getWeight() < radiusMeters) {
          nearby.add(notification);
        }
      }
    }
    Collections.sort(nearby, NotificationComparator.getInstance());

    // Keeps only the first 30 in the comparator's order; with 45 matches, indexes 30 to 44 are
    // cleared.
    if (nearby.size() >= maxResults) {
      nearby.subList(maxResults, nearby.size()).clear();
    }

    // Rank order is applied after trimming, so it reorders the same 30 cards rather than picking
    // others.
    if (sortOrder == SortOrder.BY_RANK_DESCENDING) {
      Collections.sort(nearby, RankComparator.getInstance());
    }

    // The list is posted for display on every call, so cached cards appear before an update
    // arrives.
    activity.runOnUiThread(new ListUpdater(this, nearby));

    // The count after trimming, so at most 30.
    return nearby.size();
  }

  final void refreshLocation() {
    if (activity == null) {
      return;
    }
    // Clearing the last fix lets this fetch through the 20-second throttle in fetchNotifications.
    lastLocation = null;
    Location location = MainActivity.getLastKnownLocation(activity, locationManager);
    // With no last known fix, nothing is fetched.
    if (location != null) {
      fetchNotifications(location);
    }
  }

  private void restoreScrollPosition(Bundle savedInstanceState) {
    if (savedInstanceState == null || listView == null) {
      return;
    }

    int position = savedInstanceState.getInt("nearbyposition", -1);
    int top = savedInstanceState.getInt("nearbylisttop", 0);
    if (position >= 0) {
      listView.setSelectionFromTop(position, top);
    }
  }

  private void setViewVisible(View v, boolean shouldShow) {
    // Posts the change, so loadNearby can call this from the executor thread.
    activity.runOnUiThread(new ViewVisibilityUpdater(this, v, shouldShow));
  }

  // handled on the ui thread
  private void showNotifications(Collection<Notification> notifications) {
    FeedPreviewCards newListAdapter = new FeedPreviewCards(activity, loader, ListType.DISTANCE);
    newListAdapter.setNotifications(notifications);

    // Set the adapter
    listView.setAdapter(newListAdapter);
  }

  /**
   * Runs on the executor thread, started by FetchTask.
   */
  final void loadNearby(Location location) {
    if (activity == null) {
      return;
    }

    ContentCacheManager repo = ScoutApplication.from(activity).getContentCacheManager();

    setViewVisible(noResultsView, false);
    setViewVisible(loadingView, true);

    boolean errorEncountered = false;

    Set<String> enabledFeeds = ScoutPreferences.getEnabledFeeds(activity);

    int nearbyCount = 0;

    // Each radius is tried in turn: cached cards are shown first, then the cells are updated and,
    // if anything changed, read and shown again. With 12 cards within 500 m and 34 within 1000 m
    // the loop stops after 1000 m; a failed update shows the error toast and ends the search.
    for (int distance : distances) {
      List<Long> keys = new LinkedList<Long>();
      long fetchRequestTime = System.currentTimeMillis();
      Set<Long> cells = GeoCellUtil.cellIdsWithinRadius(location.getLatitude(),
          location.getLongitude(), distance);

      Map<String, Notification> map = repo.getNotifications(cells);
      nearbyCount = collectNearby(location, enabledFeeds, map, distance);
      UpdateResult updateResult = repo.updateCells(fetchRequestTime, cells, keys);
      if (updateResult == UpdateResult.UPDATED) {
        map = repo.getNotifications(cells);
        nearbyCount = collectNearby(location, enabledFeeds, map, distance);
      } else if (updateResult == UpdateResult.UPDATE_FAILED) {
        activity.runOnUiThread(new ErrorNotifier(this));
        errorEncountered = true;
        break;
      }
      if (nearbyCount >= maxResults) {
        break;
      }
    }

    // Hidden whether the loop ended on enough results, on the last radius or on an error.
    setViewVisible(loadingView, false);

    // nearbyCount comes from the last radius tried, so no-results shows only when even that radius
    // found nothing, and not after an error, which already has its toast.
    if (!errorEncountered && nearbyCount == 0) {
      setViewVisible(noResultsView, true);
    }
  }

  Location lastLocation = null;

  public void fetchNotifications(Location loc) {
    // Location times are in milliseconds, so a fix less than 20 s newer than the last fetched one
    // is dropped: last at 100000 and new at 115000 differ by 15000. An older fix gives a negative
    // difference and is dropped too.
    if (loc != null && lastLocation != null &&
        loc.getTime() - lastLocation.getTime() < 20000.0F) {
      // last location is too recent
      return;
    }
    if (activity == null) {
      return;
    }
    if (loc == null) {
      return;
    }

    // Loading needs a selected account; without one, nothing is queued.
    Account account = ScoutPreferences.getSelectedAccount(activity);
    if (account == null) {
      return;
    }

    lastFetchTime = ScoutPreferences.getLastSyncTime(activity, account.name);
    executor.submit(new FetchTask(this, loc, account));
  }

  @Override
  public void onAttach(Activity a) {
    super.onAttach(a);
    activity = a;
    locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public void onClick(View v) {
    if (v == refreshBanner) {
      refreshBanner.setVisibility(View.GONE);
      refreshLocation();
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    handler = new Handler();
    // Uses activity, which onAttach sets before onCreate runs.
    loader = new ImageLoader(activity, ScoutApplication.from(activity).getBitmapCache());

    IntentFilter filter = new IntentFilter();
    filter.addAction("com.google.android.apps.scout.FEEDS_CHANGED");
    filter.addAction("com.google.android.apps.scout.MARKER_CHANGED");
    filter.addAction("come.google.android.apps.scout.MARKER_BATCH_CHANGED_INTENT");
    receiver = new ChangeReceiver(this);
    // Registered here and unregistered in onDestroy, so the banner can be revealed for the whole
    // life of the fragment; the receiver checks for a missing banner view.
    activity.registerReceiver(receiver, filter);

    restoreScrollPosition(savedInstanceState);

    sortOrder = DisplayPrefs.isRankSortEnabled(activity) ? rankSortOrder : distanceSortOrder;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.nearby_fragment, container, false);

    listView = (ListView) root.findViewById(R.id.nearby_list);
    refreshBanner = (RelativeLayout) root.findViewById(R.id.refresh_banner);
    refreshBanner.setOnClickListener(this);
    listView.setOnCreateContextMenuListener(this);
    listView.setOnItemClickListener(this);
    noResultsView = (RelativeLayout) root.findViewById(R.id.no_results);
    TextView textView = (TextView) root.findViewById(R.id.no_results_text);
    textView.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity));
    textView = (TextView) root.findViewById(R.id.refresh_banner_text);
    textView.setTypeface(ScoutApplication.from(activity).getMediumTypeface(activity));

    loadingView = (RelativeLayout) root.findViewById(R.id.loading);

    restoreScrollPosition(savedInstanceState);

    // Starts loading as soon as the view exists; fetchNotifications ignores a null fix.
    fetchNotifications(MainActivity.getLastKnownLocation(activity, locationManager));

    return root;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (receiver != null) {
      activity.unregisterReceiver(receiver);
      // Cleared so a later onDestroy does not unregister the same receiver again.
      receiver = null;
    }
    if (loader != null) {
      loader.release(activity);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if(activity != null) {
      Notification item = (Notification) listView.getItemAtPosition(position);
      MainActivity.showNotification(activity, item);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    if (listView != null) {
      // The same row-and-offset pair as in the list fragment, but under fixed keys, so one bundle
      // holds a single nearby position.
      int firstVisible = listView.getFirstVisiblePosition();
      View firstView = listView.getChildAt(0);
      int top = 0;
      if (firstView != null) {
        top = firstView != null ? firstView.getTop() : 0;
        outState.putInt("nearbyposition", firstVisible);
        outState.putInt("nearbylisttop", top);
      }
    }
  }

  /** Shows a list of cards; runs on the UI thread. */
  static final class ListUpdater implements Runnable {
    final NearbyFragment fragment;
    final List<Notification> notifications;

    ListUpdater(NearbyFragment fragment, List<Notification> notifications) {
      this.fragment = fragment;
      this.notifications = notifications;
    }

    @Override
    public void run() {
      // The update is dropped when no view was created, since nothing could show the cards.
      if (fragment.listView != null) {
        fragment.showNotifications(notifications);
      }
    }
  }

  static final class ViewVisibilityUpdater implements Runnable {
    final View view;
    final boolean visible;

    ViewVisibilityUpdater(NearbyFragment fragment, View view, boolean visible) {
      this.view = view;
      this.visible = visible;
    }

    @Override
    public void run() {
      // A view that onCreateView has not yet found is null and is skipped.
      if (view != null) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
      }
    }
  }

  /** Tells the user the cards could not be updated. */
  static final class ErrorNotifier implements Runnable {
    final NearbyFragment fragment;

    ErrorNotifier(NearbyFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void run() {
      if (fragment.activity != null) {
        Toast.makeText(fragment.activity, R.string.nearby_error, Toast.LENGTH_SHORT).show();
      }
    }
  }

  /** Loads the cards around a fix; the fix is the one later fixes are throttled against. */
  static final class FetchTask implements Runnable {
    final NearbyFragment fragment;
    final Location location;
    final Account account;

    FetchTask(NearbyFragment fragment, Location location, Account account) {
      this.fragment = fragment;
      this.location = location;
      this.account = account;
    }

    @Override
    public void run() {
      // Recorded when the task starts, not when it is queued, so a fix arriving while a fetch
      // waits in the queue is throttled against the previous one.
      fragment.lastLocation = location;
      fragment.loadNearby(location);
    }
  }

  /** Cards or feeds changed: the banner offers a refresh. */
  static final class ChangeReceiver extends BroadcastReceiver {
    final NearbyFragment fragment;

    ChangeReceiver(NearbyFragment fragment) {
      this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      if (fragment.refreshBanner != null) {
        // Only the banner is shown here; the cards are reloaded when the user taps it.
        fragment.refreshBanner.setVisibility(View.VISIBLE);
      }
    }
  }
}
