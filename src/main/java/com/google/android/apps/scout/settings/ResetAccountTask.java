/*
 * Resets the account on the backend off the UI thread and then reports the outcome on it.
 * doInBackground gets an RPC client for the account, calls the reset method with an empty JSON
 * body and, only on success, clears the account's local data. onPostExecute then either opens the
 * welcome screen and closes the activity or shows a failure toast. The progress dialog is created
 * by the caller and closed here.
 */
package com.google.android.apps.scout.settings;

import android.accounts.Account;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.analytics.tracking.android.n_2;
import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutRpc;
import com.nianticproject.scout.R;
import rpc.RpcException;
import rpc.Transformer;

import org.json.JSONObject;

/**
 * AsyncTask that does the reset-account backend RPC in the background.
 */
final class ResetAccountTask extends AsyncTask<Void, Void, Boolean> {
    final Activity activity;
    final Account account;
    final ProgressDialog progressDialog;

    ResetAccountTask(Activity activity, Account account,
            ProgressDialog progressDialog) {
        this.activity = activity;
        this.account = account;
        this.progressDialog = progressDialog;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Transformer rpc = ScoutRpc.getRpcClient(activity, account);
        // With no client no call is made, and false makes onPostExecute show the failure toast.
        if (rpc == null) {
            DebugLog.warn("Cannot get rpc client.");
            return false;
        }

        try {
            rpc.transform("notifications.reset", new JSONObject());
            n_2.b().a("Application",
                                                         "ResetSucccess",
                                                         "",
                                                         Long.valueOf(1));
            // Local data is cleared only after the RPC returns without throwing, so a failed reset
            // leaves it in place.
            SettingsActivity.clearAccountData(activity, account);
            return true;

        } catch (RpcException e) {
            DebugLog.warnWithThrowable("RPC error while resetting account.", e);
            n_2.b().a("Application",
                                                         "ResetError",
                                                         "",
                                                         Long.valueOf(1));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the UI thread. The dialog is dismissed for either outcome. Only success leaves
        // this activity for the welcome screen; failure stays here and shows a toast.
        progressDialog.dismiss();
        // Every return in doInBackground gives true or false, so the unboxing here always has a
        // value.
        if (result) {
            SettingsActivity.openWelcome(activity);
            activity.finish();

        } else {
            Toast.makeText(
                    activity, activity.getString(R.string.reset_failed_message),
                    Toast.LENGTH_LONG).show();
        }
    }
}
