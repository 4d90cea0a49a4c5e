/*
 * Handles the batched reply to a ping from PingSender. An error increments the consecutive-failure
 * count that PingSender's backoff grows with. A reply with one result per request resets that
 * count, finds the ping's own result by its position in the request list, and stores the ping
 * location and the server backoff in seconds. The owner's stopwatch is stopped on both paths,
 * except on the early return for a mismatched count.
 */
package app.notify;

import android.accounts.Account;
import android.content.Context;
import android.location.Location;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.util.ScoutPreferences;
import com.nianticproject.scout.R;

import java.util.List;

import org.json.JSONObject;

import rpc.KeyValue;
import rpc.ResultListener;
import rpc.RpcException;

final class PingCallback implements ResultListener {

	final PingSender owner;
	final Context context;
	final List requests;
	final KeyValue pingRequest;
	final Location location;
	final Account account;

	PingCallback(PingSender owner, Context context, List requests,
			KeyValue pingRequest, Location location, Account account) {
		this.owner = owner;
		this.context = context;
		this.requests = requests;
		this.pingRequest = pingRequest;
		this.location = location;
		this.account = account;
	}

	@Override
	public void reportError(int requestId, RpcException error) {
		DebugLog.warnWithTagAndThrowable("ping", "Call " + requestId + " failed.",
				error);
		ScoutPreferences.incrementConsecutiveRpcFailures(context);
		owner.stopwatch.stop();
		owner.logStatus(R.raw.error);
	}

	@Override
	public void reportResult(Object[] results) {
		// A mismatched result count leaves the failure count, the backoff and the stopwatch
		// untouched.
		if (results == null || results.length != requests.size()) {
			DebugLog.errorWithTag("ping", "Invalid number of data records.");
			return;
		}
		ScoutPreferences.resetConsecutiveRpcFailures(context);
		// The result is located by its request's index, so results must come back in request
		// order.
		int pingIndex = requests.indexOf(pingRequest);
		JSONObject payload = (JSONObject) results[pingIndex];
		if (payload != null) {
			if (location != null) {
				ScoutPreferences.setPingLocation(context, location);
			}
			// A missing key reads as -1. For example, 90500 ms stores 90 s because integer
			// division truncates, and zero or a negative value clears the backoff.
			int backoffTime = payload.optInt("backoffMillis", -1);
			if (backoffTime > 0) {
				ScoutPreferences.setServerBackoffSeconds(context, backoffTime / 1000);
			} else {
				ScoutPreferences.setServerBackoffSeconds(context, 0L);
			}
			if (account != null) {
				// Read only for the log line.
				long clientTs = ScoutPreferences.getClientSyncTime(context, account.name);
				DebugLog.info("ping",
						"Sync time: client =" + clientTs);
			}
			DebugLog.debugWithTag("ping", "Ping was sent successfully.");
		}
		owner.stopwatch.stop();
	}
}
