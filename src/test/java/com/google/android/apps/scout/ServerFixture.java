/*
 * Setup the Robolectric tests share: reading the sample JSON, starting the server on a free port
 * and pointing the app at it, a first sync, and polling for background work. start registers one
 * fixed com.google account on the device and stores it and the server's base URL in the app's
 * preferences. Tests therefore call start before anything that reads those preferences, and they
 * stop the returned server themselves.
 */
package com.google.android.apps.scout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import app.notify.SyncManager;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.google.android.apps.scout.util.ScoutRpc;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import server.ScoutServer;

/**
 * The setup the tests share: the server stand-in in-process, and a Google account on the device
 * that the app uses, with the app's baseUrl pointed at the server (each test stops the server);
 * the first sync, and a wait for background work.
 */
public final class ServerFixture {
  /**
   * NAME is the account name inside ACCOUNT; both must stay the same identity, because preferences
   * store the name and the shadow AccountManager holds the Account.
   */
  public static final String NAME = "tester@example.com";
  public static final Account ACCOUNT = new Account(NAME, "com.google");

  private ServerFixture() {}

  /** The sample data file README names. */
  public static JSONObject sampleData() throws Exception {
    // The path is relative, so tests must run from the project root; the bytes are decoded as
    // UTF-8.
    return new JSONObject(new String(Files.readAllBytes(
        new File("stubs/server/sample-data.json").toPath()), StandardCharsets.UTF_8));
  }

  /** Starts the server on the sample data; see {@link #start(Context, JSONObject)}. */
  public static ScoutServer start(Context context) throws Exception {
    return start(context, sampleData());
  }

  /** Starts the server on data, adds the account to the device, sets it and the baseUrl. */
  public static ScoutServer start(Context context, JSONObject data) throws Exception {
    // Port 0 lets the OS pick a free port so tests do not collide, and the actual address comes
    // back through getBaseUrl.
    ScoutServer server = new ScoutServer(data).start(0);
    shadowOf(AccountManager.get(context)).addAccount(ACCOUNT);
    ScoutPreferences.setAccount(context, NAME);
    ScoutPreferences.setBaseUrl(context, server.getBaseUrl());
    return server;
  }

  /** The app's first sync, as sign-in runs it. */
  public static boolean sync(Context context) {
    // Syncs against whatever base URL is stored at that moment, so start must come first; it
    // returns performSync's result.
    return new SyncManager().performSync(context, ACCOUNT, ScoutRpc.getRpcClient(context, ACCOUNT));
  }

  /** Waits for the app's background tasks, running the main looper meanwhile. */
  public static void await(Callable<Boolean> done) throws Exception {
    // Polls up to 500 times about 10 ms apart, roughly five seconds plus idle time. Each round
    // idles the main looper so results posted from background threads are delivered; the final
    // assertTrue fails the test if done is still false.
    for (int i = 0; i < 500 && !done.call(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertTrue(done.call());
  }
}
