/*
 * Drives the first-run flow through MainActivity, Welcome and AccountList, with a server started
 * fresh for each test. setUp points the app's base URL at a server on a free port, and tearDown
 * stops it. The tests read Welcome's fields (pager, bullets, nextButton, disclaimerPage, syncing)
 * and check results in ScoutPreferences. Robolectric does not launch the activities the app
 * starts, so each test builds the next one from the recorded intent and hands results back with
 * receiveResult.
 */
package com.google.android.apps.scout;

import static com.google.android.apps.scout.ServerFixture.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.ScoutServer;

/** Onboarding, started as the launcher starts the app on a device with no setup done. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
  private Context context;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    // Port 0 gives a fresh free port per test; the data file is read relative to the working
    // directory.
    server = ScoutServer.fromFile(new File("stubs/server/sample-data.json")).start(0);
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /** Launches the app; a first start hands over to Welcome. */
  private ActivityController<Welcome> launch() {
    // MainActivity is built with the launcher intent; with no setup done it is expected to start
    // Welcome, which the assertion checks before Welcome is set up from that intent.
    Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Activity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
    return Robolectric.buildActivity(Welcome.class, next).setup();
  }

  /**
   * The accept button and the loading spinner are looked up in the view of disclaimerPage rather
   * than on the activity, so that page's view must already exist.
   */
  private static View accept(Welcome welcome) {
    return welcome.disclaimerPage.getView().findViewById(R.id.accept_button);
  }

  private static View spinner(Welcome welcome) {
    return welcome.disclaimerPage.getView().findViewById(R.id.disclaimer_loading);
  }

  @Test
  public void pagesMoveWithBulletsAndOptInIsStored() {
    ActivityController<Welcome> controller = launch();
    Welcome welcome = controller.get();
    // One bullet per page, and the first page's bullet is selected at the start.
    assertEquals(2, welcome.bullets.getChildCount());
    assertTrue(welcome.bullets.getChildAt(0).isSelected());
    welcome.findViewById(R.id.email_opt_in_row).performClick();

    // The idle runs what the click posted before the page and bullet are checked.
    welcome.nextButton.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, welcome.pager.getCurrentItem());
    assertTrue(welcome.bullets.getChildAt(1).isSelected());
    assertEquals(View.VISIBLE, accept(welcome).getVisibility());
    assertEquals(View.INVISIBLE, welcome.nextButton.getVisibility());
    // Back on the second page returns one page instead of leaving the activity.
    welcome.onBackPressed();
    assertEquals(0, welcome.pager.getCurrentItem());

    // The box starts ticked; the row's tap opted out, stored when the pages go.
    controller.pause().stop().destroy();
    // isEmailOptInChanged shows that the tap was stored as a change, not just left at a default of
    // false.
    assertFalse(ScoutPreferences.getEmailOptIn(context));
    assertTrue(ScoutPreferences.isEmailOptInChanged(context));
  }

  @Test
  public void chosenAccountIsStoredThenInitialSyncOpensMain() throws Exception {
    AccountManager accounts = AccountManager.get(context);
    // Two accounts make accepting open the AccountList picker; with one account, as in the
    // failed-sync test, accept stores it directly.
    shadowOf(accounts).addAccount(new Account("first@example.com", "com.google"));
    shadowOf(accounts).addAccount(new Account("second@example.com", "com.google"));
    Welcome welcome = launch().get();
    welcome.pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    accept(welcome).performClick();

    Intent pick = shadowOf(welcome).getNextStartedActivity();
    assertEquals(AccountList.class.getName(), pick.getComponent().getClassName());
    AccountList list = Robolectric.buildActivity(AccountList.class, pick).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    ListView rows = list.getListView();
    assertEquals(2, rows.getAdapter().getCount());
    // Position 1 with id 1 picks the second row; the list then stores that account, sets RESULT_OK
    // and finishes itself.
    rows.performItemClick(rows, 1, 1);
    assertEquals("second@example.com", ScoutPreferences.getAccount(context));
    assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
    assertTrue(list.isFinishing());

    // The picker's result is handed back to Welcome by hand, which starts the initial sync: accept
    // is hidden and the spinner shown.
    shadowOf(welcome).receiveResult(pick, Activity.RESULT_OK, null);
    assertEquals(View.GONE, accept(welcome).getVisibility());
    assertEquals(View.VISIBLE, spinner(welcome).getVisibility());
    // Waits until the sync's background work makes Welcome finish, after which MainActivity is the
    // started activity and the chosen account has a server sync time.
    await(() -> welcome.isFinishing());
    assertEquals(MainActivity.class.getName(),
        shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    assertTrue(ScoutPreferences.getServerSyncTime(context, "second@example.com") > 0);
  }

  @Test
  public void withoutAccountsTheListOffersToAddOne() {
    // Built with no intent and no accounts on the device.
    AccountList list = Robolectric.buildActivity(AccountList.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(View.GONE, list.getListView().getVisibility());
    assertEquals(View.VISIBLE,
        list.findViewById(R.id.empty_state).getVisibility());
    // The add-account button starts the system's add-account settings action.
    list.findViewById(R.id.add_account).performClick();
    assertEquals("android.settings.ADD_ACCOUNT_SETTINGS",
        shadowOf(list).getNextStartedActivity().getAction());
  }

  @Test
  public void failedInitialSyncGivesTheAcceptButtonBack() throws Exception {
    shadowOf(AccountManager.get(context)).addAccount(new Account("only@example.com", "com.google"));
    // The server is stopped before launch so the initial sync cannot connect.
    server.stop();
    Welcome welcome = launch().get();
    welcome.pager.setCurrentItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    // With exactly one account, accepting stores it at once, without the picker.
    accept(welcome).performClick();
    assertEquals("only@example.com", ScoutPreferences.getAccount(context));
    // Waits on the syncing flag rather than on finishing, since a failed sync leaves the activity
    // open.
    await(() -> !welcome.syncing);
    assertEquals(View.VISIBLE, accept(welcome).getVisibility());
    assertEquals(View.GONE, spinner(welcome).getVisibility());
    assertFalse(welcome.isFinishing());
  }
}
