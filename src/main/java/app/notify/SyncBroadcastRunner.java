/*
 * Runnable that broadcasts the SYNC_CONTENT_CHANGED action through the owner's context; markShown
 * passes it to the asynchronous notification update.
 */
package app.notify;

import android.content.Intent;

final class SyncBroadcastRunner implements Runnable {

	final NotificationSender owner;

	SyncBroadcastRunner(NotificationSender owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		Intent intent = new Intent();
		intent.setAction("com.google.android.apps.scout.SYNC_CONTENT_CHANGED");
		owner.context.sendBroadcast(intent);
	}
}
