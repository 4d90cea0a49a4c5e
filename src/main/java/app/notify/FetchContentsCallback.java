/*
 * Handles the reply to the notifications.getContents call made by NotificationSender. Each element
 * of the reply's contents array is stored under the id at the same index of the requested list,
 * and then the wrapped callback is told the outcome. Elements that fail to parse are skipped with
 * a warning. A null reply, a missing contents array or an RPC error fails the whole call.
 */
package app.notify;

import com.google.android.apps.scout.DebugLog;
import com.nianticproject.scout.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rpc.Callback;
import rpc.RpcException;

final class FetchContentsCallback implements Callback {

	final NotificationSender owner;
	final Callback callback;
	final List ids;

	FetchContentsCallback(NotificationSender owner, Callback callback,
			List ids) {
		this.owner = owner;
		this.callback = callback;
		this.ids = ids;
	}

	@Override
	public void onResult(Object result) {
		if (result == null) {
			DebugLog.errorWithTag("notification", "Get call response has no data.");
			owner.logStatus(R.raw.error);
			callback.onError(null);
			return;
		}
		JSONObject data = (JSONObject) result;
		try {
			JSONArray array = data.getJSONArray("contents");
			for (int i = 0; i < array.length(); i++) {
				try {
					JSONObject contents = array.getJSONObject(i);
					// Contents are matched to ids by position, so the reply is expected in request
					// order.
					String id = (String) ids.get(i);
					owner.providerUtils.updateNotificationFromJson(id, contents, null);
				} catch (JSONException e) {
					DebugLog.warnWithTag("notification", "Failed to parse json.");
				}
			}
		} catch (JSONException e) {
			// Unlike the null-reply path, this failure plays no status sound.
			callback.onError(null);
			return;
		}
		DebugLog.debugWithTag("notification", "Get was sent successfully.");
		callback.onResult(null);
	}

	@Override
	public void onError(RpcException error) {
		DebugLog.warnWithTagAndThrowable("notification", "Get call failed.", error);
		owner.logStatus(R.raw.error);
		callback.onError(error);
	}
}
