/*
 * Runs ScoutRpc.setSubscriptions for one account on a background thread, keeping the network call
 * off the UI thread.
 */
package com.google.android.apps.scout.settings;

import android.accounts.Account;
import android.content.Context;
import android.os.AsyncTask;

import com.google.android.apps.scout.util.ScoutRpc;

/**
 * AsyncTask that saves the subscriptions to the service.
 */
final class SubscriptionSaveTask extends
        AsyncTask<Void, Void, Void> {
    final Context context;
    final Account account;

    SubscriptionSaveTask(Context context, Account account) {
        this.context = context;
        this.account = account;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any failure is reported only through the callback, which logs it; the task's own result
        // is always null.
        ScoutRpc.setSubscriptions(context, account,
                new SubscriptionSaveCallback(this));
        return null;
    }
}
