/*
 * AsyncTask that gets an RPC client and runs SyncManager.performSync on a background thread, then
 * reports the Boolean result to Welcome on the main thread.
 */
package com.google.android.apps.scout;

import android.accounts.Account;
import android.os.AsyncTask;

import app.notify.SyncManager;
import rpc.AuthClient;

import com.google.android.apps.scout.util.ScoutRpc;

/**
 * The first sync with the server. On success the main screen opens; on failure the disclaimer
 * gets its accept button back so the user can try again.
 */
final class InitialSyncTask extends AsyncTask<Void, Void, Boolean> {
  final Welcome welcome;
  final Account account;

  InitialSyncTask(Welcome welcome, Account account) {
    this.welcome = welcome;
    this.account = account;
  }

  @Override
  protected Boolean doInBackground(Void... params) {
    AuthClient client = ScoutRpc.getRpcClient(welcome, account);
    // A null RPC client short-circuits to false without any sync attempt, so it takes the same
    // failure path as a failed sync.
    return client != null && new SyncManager().performSync(welcome, account, client);
  }

  @Override
  protected void onPostExecute(Boolean success) {
    // Never null here, because doInBackground always returns a boolean expression.
    if (success) {
      welcome.openMain();
    } else {
      DebugLog.warnWithTag("welcome", "Initial sync failed.");
      // The syncing flag and the loading state are reset before the accept button is turned on
      // again with the same listener, returning the page to its state before the sync.
      welcome.syncing = false;
      welcome.disclaimerPage.setLoading(false);
      welcome.disclaimerPage.setAcceptButton(true, welcome.disclaimerClickListener);
    }
  }
}
