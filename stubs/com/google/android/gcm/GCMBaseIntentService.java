// Stand-in for the GCM client library's base intent service (see the class comment).
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the GCM client library's base service. GCMBroadcastReceiver hands each push intent
 * to the app's subclass; onHandleIntent sorts it into onMessage, onRegistered, onUnregistered and
 * onError by its action and extras, as the library does.
 */
public abstract class GCMBaseIntentService extends IntentService {

  public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
  public static final String ACTION_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

  protected GCMBaseIntentService(String... senderIds) {
    super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
  }

  protected abstract void onMessage(Context context, Intent intent);

  protected abstract void onError(Context context, String errorId);

  protected abstract void onRegistered(Context context, String registrationId);

  protected abstract void onUnregistered(Context context, String registrationId);

  @Override
  protected final void onHandleIntent(Intent intent) {
    if (intent == null) {
      return;
    }
    Context context = getApplicationContext();
    // In this stub every RECEIVE intent goes to onMessage, and no wake lock is released. The GCM
    // library sends deleted-messages notices to onDeletedMessages.
    if (ACTION_MESSAGE.equals(intent.getAction())) {
      onMessage(context, intent);
    } else if (ACTION_REGISTRATION.equals(intent.getAction())) {
      String registrationId = intent.getStringExtra("registration_id");
      String unregistered = intent.getStringExtra("unregistered");
      String error = intent.getStringExtra("error");
      if (registrationId != null) {
        onRegistered(context, registrationId);
      } else if (unregistered != null) {
        onUnregistered(context, unregistered);
      } else if (error != null) {
        onError(context, error);
      }
    }
  }
}
