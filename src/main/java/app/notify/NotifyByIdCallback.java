/*
 * Handles the end of the contents fetch started by notifyCardById. On success it reloads the card,
 * which by then holds the stored contents, and passes it to notifyUser if the card still exists.
 * It ignores the result argument and only logs errors.
 */
package app.notify;

import com.google.android.apps.scout.DebugLog;
import com.google.android.apps.scout.content.Notification;

import rpc.Callback;
import rpc.RpcException;

final class NotifyByIdCallback implements Callback {

	final NotificationSender owner;
	final String cardId;

	NotifyByIdCallback(NotificationSender owner, String cardId) {
		this.owner = owner;
		this.cardId = cardId;
	}

	@Override
	public void onResult(Object result) {
		Notification card = owner.providerUtils.getNotification(cardId);
		if (card != null) {
			owner.notifyUser(card);
		}
	}

	@Override
	public void onError(RpcException error) {
		DebugLog.warnWithTagAndThrowable("notification", "Unable to get content.", error);
	}
}
