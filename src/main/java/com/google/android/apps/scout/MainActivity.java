/*
 * Entry screen that first sends users who are not set up to Welcome. Otherwise it wires the
 * toolbar, the drawer's filter selector, the map fragment, the card strip and the place search. It
 * registers a broadcast receiver and a call state listener for the activity's lifetime. Location
 * updates are requested in onResume and removed in onPause. Card loading goes through reload,
 * which builds a NotificationQuery from a filter, the map's view radius and the centre, and runs
 * it in a ReloadTask. queryFilter first swaps in an ID filter when the current intent names a
 * card.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.google.android.apps.scout.autocomplete.AutoCompleteDelegateImpl;
import com.google.android.apps.scout.content.Feed;
import com.google.android.apps.scout.content.FilterType;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.content.NotificationQuery;
import com.google.android.apps.scout.content.ProviderUtils;
import com.google.android.apps.scout.content.QueryExecutor;
import com.google.android.apps.scout.content.QueryFilter;
import com.google.android.apps.scout.content.RpcCardProvider;
import com.google.android.apps.scout.settings.SettingsActivity;
import com.google.android.apps.scout.util.LocationUtil;
import com.google.android.apps.scout.util.NotificationHelper;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.h_2;
import com.nianticproject.scout.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen: a map of the cards near the user with a strip of cards below the toolbar and a
 * drawer of filters. Its listeners, receivers and tasks reach into the fields below.
 */
public class MainActivity extends ActionBarActivity {
  /** Cards per page of a query. */
  private static final int PAGE_SIZE = 20;

  /** Fewest cards a query widens its radius for when allowed. */
  private static final int MIN_COUNT = 5;

  /**
   * Created during field initialisation on the main thread, so runnables posted to it, like
   * ChildWaitRunnable, run on the UI thread.
   */
  Handler handler = new Handler();

  Toolbar toolbar;
  CustomDrawerLayout drawerLayout;
  private DrawerToggle drawerToggle;
  CardStrip cardStrip;
  ScoutMapFragment mapFragment;
  FilterSelector filterSelector;

  View actionBarView;
  View actionsContainer;
  View notificationsOffBanner;
  View notificationBanner;
  View locationBanner;
  View quickTipView;
  View settingsButton;
  View fakeLocationButton;
  View overlayView;
  SearchView searchView;
  View emptyView;

  /** The filter of the cards shown; null until the first query. */
  QueryFilter filter;

  /** The task that loads the next page; null when there is none. */
  ReloadTask queryTask;

  /** Runs card queries (on a background thread). */
  QueryExecutor cardRepository;

  /** The local store of cards and feeds. */
  ProviderUtils cardProvider;

  /** Card ids of the current filter; NavigationListener clears them when the filter changes. */
  List<String> cardIds = new ArrayList<String>();

  AutoCompleteDelegateImpl autoCompleteDelegate;

  LocationManager locationManager;
  /**
   * Built with the field so that onCreate can pass it the last known location before any updates
   * are requested.
   */
  private LocationListener locationListener = new LocationUpdateListener(this);
  private PhoneStateListener callStateListener = new CallStateListener(this);
  private MainBroadcastReceiver receiver = new MainBroadcastReceiver(this);
  private View.OnClickListener viewClickListener = new ViewClickListener(this);

  /** Called once the map has moved to the first location. */
  h_2 mapListener = new MapReadyListener(this);

  /**
   * Set to true at the start of onDestroy and never reset.
   */
  boolean destroyed = false;
  /**
   * Cleared by reload each time a new query starts.
   */
  boolean hasResults = false;
  boolean hasLocation = false;

  /** Time of the latest GPS fix, 0 if none. */
  long lastTime = 0;

  /**
   * Starts as DEFAULT; onNewIntent sets it from each new intent through launchModeFor.
   */
  private OpenSource launchMode = OpenSource.DEFAULT;

  /**
   * Opens the main screen on the given card.
   */
  public static void showNotification(Activity activity, Notification notification) {
    // The card travels as the "cardId" extra, the same key that launchModeFor, onNewIntent and
    // queryFilter read.
    Intent intent = new Intent(activity, MainActivity.class);
    intent.putExtra("cardId", notification.getId());
    activity.startActivity(intent);
  }

  /**
   * Returns the best last known location of the device, or null.
   */
  public static Location getLastKnownLocation(Activity activity, LocationManager locationManager) {
    return LocationUtil.getBestLastLocation(activity, locationManager);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A first-time user (no account or no initial sync yet) goes through the welcome screens.
    Account account = ScoutPreferences.getSelectedAccount(this);
    // Example: an account exists but has never synced, so its server sync time is 0 and Welcome
    // opens unless canSkip returns true.
    if (!Welcome.canSkip(this)
        && (account == null || ScoutPreferences.getServerSyncTime(this, account.name) == 0)) {
      startActivity(new Intent(this, Welcome.class));
      finish();
      // Returning right after finish keeps the rest of onCreate from running, so views, listeners
      // and the receiver are never set up in this case.
      return;
    }

    setContentView(R.layout.main_activity);
    cardProvider = ScoutApplication.from(this).getProviderUtils();
    // The card source keeps the account read above for the rest of this activity's life.
    cardRepository = new RpcCardProvider(this, account);
    autoCompleteDelegate = new AutoCompleteDelegateImpl(this);
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
    drawerToggle = new DrawerToggle(this, this, drawerLayout);
    drawerLayout.setDrawerListener(drawerToggle);
    filterSelector = (FilterSelector) findViewById(R.id.filter_selector);
    filterSelector.setFilterListener(new NavigationListener(this));
    // The filter selector starts from the stored notification mode.
    filterSelector.setFilter(ScoutPreferences.getNotificationMode(this));

    mapFragment = (ScoutMapFragment) getSupportFragmentManager()
        .findFragmentById(R.id.map_fragment);

    cardStrip = (CardStrip) findViewById(R.id.card_strip);
    cardStrip.setToolbar(toolbar);
    cardStrip.setContainer((RelativeLayout) findViewById(R.id.card_container));
    cardStrip.setPager((ViewPager) findViewById(R.id.pager));
    cardStrip.setOverlay(findViewById(R.id.strip_overlay));
    cardStrip.setMapFragment(mapFragment);
    mapFragment.setFeeds(cardProvider.getFeeds());
    cardStrip.setListener(new ResultListener(this));
    drawerLayout.addIgnoredView(cardStrip);

    actionBarView = findViewById(R.id.action_bar_view);
    actionsContainer = findViewById(R.id.actions_container);
    notificationsOffBanner = findViewById(R.id.notifications_off_banner);
    notificationBanner = findViewById(R.id.notification_banner);
    locationBanner = findViewById(R.id.location_banner);
    quickTipView = findViewById(R.id.quick_tip);
    settingsButton = findViewById(R.id.settings_button);
    fakeLocationButton = findViewById(R.id.fake_location_button);
    overlayView = findViewById(R.id.empty_overlay);
    emptyView = findViewById(R.id.empty_state);
    searchView = (SearchView) findViewById(R.id.search_view);
    // All these views share one ViewClickListener instance, whose onClick receives the clicked
    // view to tell them apart.
    for (View v : new View[] {actionBarView, notificationBanner, locationBanner, quickTipView,
        settingsButton, fakeLocationButton, overlayView}) {
      v.setOnClickListener(viewClickListener);
    }
    searchView.setOnSearchClickListener(viewClickListener);
    // One PlaceSearchListener supplies the suggestions adapter and handles both query text and
    // suggestion picks, so the search state lives in a single object.
    PlaceSearchListener placeSearchListener = new PlaceSearchListener(this);
    searchView.setSuggestionsAdapter(placeSearchListener.adapter);
    searchView.setOnQueryTextListener(placeSearchListener);
    searchView.setOnSuggestionListener(placeSearchListener);

    drawerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, 0));

    // Registered here and unregistered in onDestroy, so broadcasts are received for the whole life
    // of the activity, not only while it is visible.
    registerReceiver(receiver, receiver.createIntentFilter());
    ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
        .listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    checkPlayServices();
    // The map starts at the last known location, then the strip loads the first cards.
    Location last = getLastKnownLocation(this, locationManager);
    if (last != null) {
      locationListener.onLocationChanged(last);
    }
    // Posted rather than called, so it runs after onCreate has returned.
    handler.post(new ChildWaitRunnable(this));
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onCreate may already have finished the activity to open Welcome, and then the views and
    // location manager used below were never set.
    if (isFinishing()) {
      return;
    }
    updateBannerVisibility();
    // The debug items follow the setting, which may have changed while settings were open.
    supportInvalidateOptionsMenu();
    for (String provider : locationManager.getProviders(true)) {
      // Every enabled provider is asked for updates at most every 5000 ms or 10 m of movement;
      // onPause removes them all in one call.
      locationManager.requestLocationUpdates(provider, 5000, 10, locationListener);
    }
  }

  @Override
  protected void onPause() {
    // Null when onCreate left early for Welcome.
    if (locationManager != null) {
      locationManager.removeUpdates(locationListener);
    }
    super.onPause();
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // setIntent makes getIntent, which queryFilter reads, return this new intent instead of the
    // one that started the activity.
    setIntent(intent);
    setLaunchMode(launchModeFor(intent));
    if (intent.hasExtra("cardId")) {
      // Falls back to RECOMMENDED when no query has run yet; queryFilter then swaps in an ID
      // filter for the card, with radius expansion off.
      queryFilter(filter == null ? new QueryFilter(FilterType.RECOMMENDED) : filter, false);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The debug dialogs are offered while the "debug" setting is on.
    if (ScoutPreferences.isDebug(this)) {
      menu.add(Menu.NONE, R.id.menu_fake_location, Menu.NONE,
          R.string.fake_location_title);
      menu.add(Menu.NONE, R.id.menu_server, Menu.NONE,
          R.string.server_dialog_title);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == R.id.menu_fake_location) {
      showFakeLocationDialog();
      return true;
    } else if (item.getItemId() == R.id.menu_server) {
      showServerDialog();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    destroyed = true;
    // drawerLayout is null when onCreate left early for Welcome; then the receiver and call
    // listener were never registered and must not be removed.
    if (drawerLayout != null) {
      unregisterReceiver(receiver);
      ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
          .listen(callStateListener, PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
  }

  public CardStrip getCardStrip() {
    return cardStrip;
  }

  public OpenSource getLaunchMode() {
    return launchMode;
  }

  void setLaunchMode(OpenSource mode) {
    launchMode = mode;
  }

  /**
   * A card named by a notification opens from it.
   */
  OpenSource launchModeFor(Intent intent) {
    return intent.hasExtra("cardId") ? OpenSource.FROM_ANDROID_NOTIFICATION : OpenSource.DEFAULT;
  }

  boolean isExternalLaunch() {
    // True after onNewIntent has handled an intent with a card id, because launchModeFor maps that
    // case to FROM_ANDROID_NOTIFICATION.
    return launchMode != OpenSource.DEFAULT;
  }

  /**
   * Runs the first query of a launch: the card the launch names, else the given filter.
   */
  void queryFilter(QueryFilter queryFilter, boolean allowExpandRadius) {
    // The extra stays in the intent, so every later queryFilter call with this intent queries the
    // same card again.
    String cardId = getIntent().getStringExtra("cardId");
    reload(cardId != null ? new QueryFilter(FilterType.ID, cardId) : queryFilter,
        allowExpandRadius, true);
  }

  /**
   * Queries the cards of a filter around the map's centre and shows them in the strip and map.
   * Without force, a query still loading is left to finish.
   */
  void reload(QueryFilter queryFilter, boolean allowExpandRadius, boolean force) {
    // Example: with force false, while queryTask.isRunning() is true the call returns and even the
    // filter stays unchanged; with force true the running task is cancelled below.
    if (!force && queryTask != null && queryTask.isRunning()) {
      return;
    }
    // ID queries leave filter as it was, so after one card is opened the drawer's filter is still
    // the one to go back to.
    if (queryFilter.filterType != FilterType.ID) {
      filter = queryFilter;
    }
    if (queryTask != null) {
      queryTask.cancel();
    }
    // The radius follows the map's current view; each page holds at most PAGE_SIZE cards, and
    // widening applies only when allowExpandRadius is set.
    NotificationQuery query = new NotificationQuery()
        .setQueryFilter(queryFilter)
        .setRadius(mapFragment.getMapController().getViewRadius())
        .setLimit(PAGE_SIZE)
        .setMinCount(MIN_COUNT)
        .setAutoExpandSearch(allowExpandRadius);
    Location center = mapFragment.getCurrentLocation();
    // Uses the device's last known location when the map has none; with neither, the query is sent
    // without a centre.
    if (center == null) {
      center = getLastKnownLocation(this, locationManager);
    }
    if (center != null) {
      query.setCenterLat(center.getLatitude()).setCenterLng(center.getLongitude());
    }
    // Read before reset clears the strip, then passed to the new ReloadTask.
    String selectedId = cardStrip.getSelectedId();
    cardStrip.reset();
    hasResults = false;
    queryTask = new ReloadTask(this, query, selectedId);
    queryTask.run();
  }

  /**
   * Shows the filter in the drawer and the toolbar title.
   */
  void applyFilterUi(QueryFilter queryFilter) {
    if (queryFilter == null) {
      return;
    }
    filterSelector.selectCategory(queryFilter.filterType, queryFilter.filterValue);
    // RECOMMENDED and any type not matched below keep this default title.
    String title = getString(R.string.filter_recommended);
    if (queryFilter.filterType == FilterType.SAVED) {
      title = getString(R.string.filter_saved);
    } else if (queryFilter.filterType == FilterType.RECENT) {
      title = getString(R.string.filter_recent);
    } else if (queryFilter.filterType == FilterType.CATEGORY) {
      Feed feed = cardProvider.getFeeds().get(queryFilter.filterValue);
      // A category id missing from the stored feeds is shown as the raw filter value instead of a
      // blank title.
      title = feed != null ? feed.getName() : queryFilter.filterValue;
    }
    toolbar.setTitle(title);
  }

  /**
   * Opens a card in the card pager.
   */
  void openNotification(Notification notification) {
    // No query runs here, so the filter, the map centre and hasResults are left as they were.
    cardStrip.addCards(java.util.Collections.singletonList(notification));
    cardStrip.onCardsLoaded(false);
    cardStrip.showAt(0);
  }

  void updateEmptyState() {
    // Reads the strip's count when called, so it reflects only cards the strip already holds.
    emptyView.setVisibility(cardStrip.getCount() == 0 ? View.VISIBLE : View.GONE);
  }

  /**
   * Shows the banner for notifications off (its button turns them on), the one for location off
   * (notifications need it; it opens the location settings), the one for the network location
   * off (it opens the Wi-Fi settings), and the quick tip while notifications are snoozed.
   */
  void updateBannerVisibility() {
    boolean notificationsOff =
        ScoutPreferences.getNotificationMode(this) == ExploreMode.DISABLED;
    boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    notificationsOffBanner.setVisibility(notificationsOff ? View.VISIBLE : View.GONE);
    // Example: GPS and network both off shows notificationBanner; GPS on with network off shows
    // locationBanner; network on hides both banners.
    notificationBanner.setVisibility(!gpsOn && !networkOn ? View.VISIBLE : View.GONE);
    locationBanner.setVisibility(gpsOn && !networkOn ? View.VISIBLE : View.GONE);
    // Snoozing counts only while notifications are on; when they are off, the off banner is shown
    // instead.
    quickTipView.setVisibility(!notificationsOff && NotificationHelper.isSnoozed(this)
        ? View.VISIBLE : View.GONE);
  }

  /**
   * Stores the notification mode; the MODE_CHANGED broadcast brings the screen and the services
   * in line with it.
   */
  void applyPreference(ExploreMode mode) {
    ScoutPreferences.setNotificationMode(this, mode);
    sendBroadcast(new Intent("com.google.android.apps.scout.MODE_CHANGED"));
  }

  void showNotificationsPrompt() {
    new AlertDialog.Builder(this)
        .setTitle(R.string.notifications_prompt_title)
        .setMessage(R.string.notifications_prompt_message)
        .setPositiveButton(R.string.notifications_prompt_accept,
            new NotificationsAcceptListener(this))
        .setNegativeButton(R.string.notifications_prompt_decline,
            new NotificationsDeclineListener(this))
        .show();
  }

  void openSettings() {
    startActivity(new Intent(this, SettingsActivity.class));
  }

  /**
   * Forgets the sync times of the account, so the next sync starts from scratch.
   */
  void clearSyncState() {
    Account account = ScoutPreferences.getSelectedAccount(this);
    if (account != null) {
      // Both times drop to 0. A server time of 0 also sends the user to Welcome on the next
      // onCreate unless canSkip returns true.
      ScoutPreferences.setServerSyncTime(this, account.name, 0);
      ScoutPreferences.setClientSyncTime(this, account.name, 0);
    }
  }

  /**
   * Stops reading a card aloud.
   */
  void stopSpeech() {
    sendBroadcast(new Intent("com.google.android.apps.scout.action.READ_STOP"));
  }

  /**
   * Shows an error the user can dismiss while the map services are unavailable.
   */
  void checkPlayServices() {
    int result = MapsInitializer.initialize(this);
    // Any nonzero result counts as unavailable. The dialog has no buttons, so cancelling it is the
    // only way to close it, and CancelListener handles that.
    if (result != 0) {
      new AlertDialog.Builder(this)
          .setMessage(R.string.play_services_error)
          .setOnCancelListener(new CancelListener(this))
          .show();
    }
  }

  /**
   * Debug: asks for a location that stands in for the device's.
   */
  void showFakeLocationDialog() {
    EditText locationEdit = new EditText(this);
    locationEdit.setHint(R.string.location_dialog_hint);
    // The dismiss listener runs whether OK, Cancel or Back closed the dialog, so the map pans in
    // every case.
    new AlertDialog.Builder(this)
        .setTitle(R.string.fake_location_title)
        .setView(locationEdit)
        .setPositiveButton(android.R.string.ok, new LocationSetClickListener(this, locationEdit))
        .setNegativeButton(android.R.string.cancel, null)
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override
          public void onDismiss(DialogInterface dialog) {
            // The map moves to the (possibly fake) location and loads its cards.
            mapFragment.panToLastKnownLocation();
          }
        })
        .show();
  }

  /**
   * Debug: picks the server the app talks to.
   */
  void showServerDialog() {
    // Inflated without a parent because the dialog provides the container.
    View view = getLayoutInflater().inflate(R.layout.server_dialog, null);
    RadioGroup group = (RadioGroup) view.findViewById(R.id.server_group);
    // The radio listener sees each change while the dialog is open; OK passes the same group to
    // ServerSelectClickListener to read its choice.
    group.setOnCheckedChangeListener(new RadioGroupListener(this));
    new AlertDialog.Builder(this)
        .setTitle(R.string.server_dialog_title)
        .setView(view)
        .setPositiveButton(android.R.string.ok, new ServerSelectClickListener(this, group))
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }
}
