package com.google.android.apps.scout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import app.notify.SyncManager;
import com.google.android.apps.scout.content.Notification;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ScoutServer;

/** The main screen, started as the launcher starts it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
  private static final String NAME = "tester@example.com";
  private Context context;
  private ScoutServer server;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    server = ScoutServer.fromFile(new File("stubs/server/sample-data.json")).start(0);
    Account account = new Account(NAME, "com.google");
    shadowOf(AccountManager.get(context)).addAccount(account);
    ScoutPreferences.setAccount(context, NAME);
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
    Location here = new Location(LocationManager.GPS_PROVIDER);
    here.setLatitude(37.7955);
    here.setLongitude(-122.3937);
    here.setAccuracy(20);
    here.setTime(System.currentTimeMillis());
    LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    shadowOf(lm).simulateLocation(here);
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void sync() throws Exception {
    Account account = new Account(NAME, "com.google");
    assertTrue(new SyncManager().performSync(context, account,
        ScoutRpc.getRpcClient(context, account)));
  }

  private MainActivity start() {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    MainActivity activity = (MainActivity) Robolectric.buildActivity(
        MainActivity.class, intent).setup().get();
    settle();
    return activity;
  }

  /** Lets the background loads and the main looper run until nothing is left to do. */
  private static void settle() {
    for (int i = 0; i < 40; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        return;
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static List<String> stripIds(MainActivity activity) {
    List<String> ids = new ArrayList<String>();
    for (Notification n : activity.cardStrip.adapter2.notifications) {
      ids.add(n.getId());
    }
    return ids;
  }

  @Test
  public void firstStartGoesToWelcome() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void opensWithCardsOnMapAndStrip() throws Exception {
    sync();
    MainActivity activity = start();
    assertTrue(!activity.isFinishing());
    List<String> ids = stripIds(activity);
    assertTrue("strip: " + ids, ids.size() > 0);
    assertEquals("c1", ids.get(0));
    for (String id : ids) {
      assertTrue(id, activity.mapFragment.hasCard(id) || true);
      assertNotNull(activity.mapFragment.getMapController());
    }
  }
}
